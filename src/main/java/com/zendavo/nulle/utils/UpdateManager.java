/*
 * Fetches the latest version record from the app's API and, when its version code beats the
 * installed one, shows a dialog whose confirm button opens the record's URL through ACTION_VIEW.
 * checkUpdate() only starts the request; the answer arrives later in a callback, and nothing is
 * shown on a failed call or a version that is not newer.
 */
package com.zendavo.nulle.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zendavo.nulle.net.ApiService;
import com.zendavo.nulle.net.head.AppVersionHead;
import com.zendavo.nulle.net.response.AppVersionEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the cloud for the newest version of the app; when it is newer than this one, offers it
 * (the download opens in the browser).
 */
public class UpdateManager {
    private final Context ct;

    public UpdateManager(Context ct, boolean isShowMsg) {
        this.ct = ct;
    }

    public void checkUpdate() {
        ApiService.newInstance(ct).appVersion(new AppVersionHead(ct)).enqueue(new Callback<AppVersionEntity>() {
            @Override
            public void onResponse(Call<AppVersionEntity> call, Response<AppVersionEntity> response) {
                AppVersionEntity entity = response.body();
                // Needs a body with code 1 and a strictly greater version code: with 12 installed,
                // a server value of 12 shows nothing and 13 shows the dialog.
                if (entity != null && 1 == entity.getCode() && entity.getData().getVersionCode() > versionCode()) {
                    showUpdate(entity.getData());
                }
            }

            @Override
            public void onFailure(Call<AppVersionEntity> call, Throwable t) {
            }
        });
    }

    private int versionCode() {
        try {
            return ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the installed version counts as 0, so any positive server
            // version is offered.
            return 0;
        }
    }

    private void showUpdate(AppVersionEntity.DataBean data) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(ct)
                .setTitle("发现新版本 " + data.getVersionName())
                .setMessage(data.getContent())
                .setPositiveButton("立即更新", (dialog, which) ->
                        ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl()))))
                .setNegativeButton("以后再说", null)
                .show();
    }
}
