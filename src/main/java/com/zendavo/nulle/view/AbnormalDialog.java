/*
 * Builds the app's two-button question dialog from a layout. The builder collects the texts, an
 * optional body view and two listeners. create() then inflates the layout, fills it, hides empty
 * text rows and wires both buttons to the dialog it returns.
 */
package com.zendavo.nulle.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendavo.nulle.R;

/**
 * The app's question dialog: a heading (setSet), a line under it (setTitle), an optional body and
 * two buttons. The screens put cancel on the positive button and confirm on the negative one.
 */
public class AbnormalDialog extends Dialog {

    public AbnormalDialog(Context context) {
        super(context);
    }

    /**
     * The setters only store values and return the builder for chaining; nothing is read until
     * create().
     */
    public static class Builder {
        private final Context context;
        private String set;
        private String title;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSet(String set) {
            this.set = set;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        protected Context getContext() {
            return context;
        }

        /**
         * Each call makes a new dialog and inflates the layout again. The body view goes into the
         * dialog_content frame, so it must not have a parent yet, since addView throws for a view
         * that already has one.
         */
        public AbnormalDialog create() {
            AbnormalDialog dialog = new AbnormalDialog(context);
            View root = LayoutInflater.from(context).inflate(R.layout.abnormal_dialog, null);
            show(root.findViewById(R.id.dialog_set), set);
            show(root.findViewById(R.id.dialog_title), title);
            if (contentView != null) {
                ((FrameLayout) root.findViewById(R.id.dialog_content)).addView(contentView);
            }
            button(dialog, root.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            button(dialog, root.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(root);
            return dialog;
        }

        /**
         * A null or empty text hides the row with GONE, so an unset heading, subtitle or button
         * takes no space.
         */
        private static void show(TextView view, String text) {
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }

        /**
         * The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. With a listener the
         * dialog stays open unless the listener dismisses it; without one, a tap just dismisses
         * it.
         */
        private static void button(Dialog dialog, TextView view, String text, OnClickListener listener, int which) {
            show(view, text);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
