/*
 * Builds a one-button message dialog. The builder keeps a title, a button text and a listener, and
 * create() inflates the layout, puts them in and binds the button to the new dialog.
 */
package com.zendavo.nulle.zxing.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zendavo.nulle.R;

/** A message with one button. */
public class ErrorDialog extends Dialog {

    public ErrorDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public ErrorDialog create() {
            // Each call returns a new dialog with a freshly inflated layout. The title is set as
            // given, so a null title leaves an empty row that is never hidden.
            final ErrorDialog dialog = new ErrorDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.error_dialog, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            TextView positive = layout.findViewById(R.id.dialog_positive);
            positive.setText(positiveText);
            // With a listener, the tap calls it with BUTTON_POSITIVE and leaves dismissing to it;
            // without one, the tap only dismisses.
            positive.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
