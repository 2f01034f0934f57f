package com.zendavo.nulle.view;

import android.content.Context;

/** The question dialog whose heading may also come from a string resource. */
public class AbnormalDialog1 extends AbnormalDialog {

    public AbnormalDialog1(Context context) {
        super(context);
    }

    public static class Builder extends AbnormalDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder setSet(int resId) {
            setSet(getContext().getString(resId));
            return this;
        }
    }
}
