/*
 * Trades the stored refresh token for a new access token and refresh token, saves both to
 * preferences, then reports to RefreshCallback. Because ApiService posts callbacks to the main
 * thread, onSuccess and onFailed run there.
 */
package com.zendavo.nulle.net;

import android.content.Context;

import com.zendavo.nulle.net.head.RefreshTokenHead;
import com.zendavo.nulle.net.response.RefreshTokenEntity;
import com.zendavo.nulle.utils.SP_Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Gets a new access token for an expired one (code -2), stores it, then tells the caller. */
public class RefreshTokenHelper {
    private final Context ct;
    private final RefreshCallback callback;

    public RefreshTokenHelper(Context ct, RefreshCallback callback) {
        this.ct = ct;
        this.callback = callback;
    }

    /**
     * Returns at once; the outcome reaches the callback later, once the call completes.
     */
    public void refreshAccessToken() {
        ApiService.newInstance(ct).refreshToken(new RefreshTokenHead(ct)).enqueue(new Callback<RefreshTokenEntity>() {
            @Override
            public void onResponse(Call<RefreshTokenEntity> call, Response<RefreshTokenEntity> response) {
                RefreshTokenEntity entity = response.body();
                if (entity == null) {
                    // With no parsed body, for example after an HTTP 500, the HTTP status is
                    // passed on as the failure code.
                    callback.onFailed(response.code());
                } else if (1 == entity.getCode()) {
                    // Both tokens are saved before onSuccess, so a retry made from onSuccess
                    // builds its BaseHead with the new access token.
                    SP_Utils.saveString("accessToken", entity.getData().getAccess_token());
                    SP_Utils.saveString("refreshToken", entity.getData().getRefresh_token());
                    callback.onSuccess();
                } else {
                    callback.onFailed(entity.getCode());
                }
            }

            @Override
            public void onFailure(Call<RefreshTokenEntity> call, Throwable t) {
                // Network and parsing failures report -1, a value that no HTTP status takes.
                callback.onFailed(-1);
            }
        });
    }

    public interface RefreshCallback {
        void onSuccess();

        void onFailed(int code);
    }
}
