/*
 * Base for the app's screens. onCreate registers the activity with AppManager and then runs the
 * three hooks, each of which is empty unless a subclass overrides it. The loading dialog is
 * created on first use, kept per activity and reused. onDestroy dismisses the dialog and
 * unregisters the activity.
 */
package com.zendavo.nulle.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zendavo.nulle.utils.AppManager;

import net.lvtushiguang.widget.dialog.LoadingDailog;

/** Every screen: onCreate calls setContentLayout(), initView() and initData(), in that order. */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context ct;
    private LoadingDailog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ct is set before the hooks run, so subclasses can use it inside them.
        ct = this;
        // The activity is added here and removed in onDestroy, so AppManager holds it only for
        // that span.
        AppManager.getAppManager().addActivity(this);
        setContentLayout();
        initView();
        initData();
    }

    public void setContentLayout() {
    }

    public void initView() {
    }

    public void initData() {
    }

    /** Safe to call from any thread. */
    public void showLoadingDialog() {
        runOnUiThread(() -> {
            // No dialog is shown while the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Created on the first call and reused by every later one.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDailog(this);
            }
            loadingDialog.show();
        });
    }

    /** Safe to call from any thread: the spinner with a line of text. */
    public void showLoadingDialog(String message) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new LoadingDailog(this);
            }
            loadingDialog.setMessage(message);
            loadingDialog.show();
        });
    }

    /** Safe to call from any thread. */
    public void dismissLoadingDialog() {
        runOnUiThread(() -> {
            // Nothing happens if the dialog was never created or is already hidden.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it does not outlive its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
