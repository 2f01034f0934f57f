/*
 * Stand-in for the RadioButtonDialog of the net.lvtushiguang UI library, which no registry serves:
 * a small working replacement with only the members the app calls.
 */
package net.lvtushiguang.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A list of choices, one of them picked; confirm hands the picked text to the listener. */
public class RadioButtonDialog {
    private final Activity activity;
    private List<String> data = new ArrayList<>();
    private OnConfirmListener listener;
    private int selectIndex;

    public interface OnConfirmListener {
        void onConfirm(String data);
    }

    public RadioButtonDialog(Activity activity) {
        this.activity = activity;
    }

    public RadioButtonDialog setData(List<String> data) {
        this.data = data;
        return this;
    }

    public RadioButtonDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public RadioButtonDialog setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(data.toArray(new String[0]), selectIndex, (dialog, which) -> selectIndex = which)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null && selectIndex >= 0 && selectIndex < data.size()) {
                        listener.onConfirm(data.get(selectIndex));
                    }
                })
                .show();
    }
}
