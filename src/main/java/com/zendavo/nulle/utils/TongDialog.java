package com.zendavo.nulle.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.zendavo.nulle.R;

/** A plain notice with one button that closes it. */
public class TongDialog {
    public static void showDialog(String msg, Context ct) {
        new AlertDialog.Builder(ct)
                .setMessage(msg)
                .setPositiveButton(ct.getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
