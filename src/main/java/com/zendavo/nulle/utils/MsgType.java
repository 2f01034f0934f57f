/*
 * Turns a cloud answer code into a Chinese message and shows it as a short toast through
 * CustomToast.
 */
package com.zendavo.nulle.utils;

import android.content.Context;

/** Tells the user what a cloud answer's code means. */
public class MsgType {
    public static void showMsg(Context ct, int code) {
        String msg;
        // Codes 0, -1, -2 and -3 mean failure, bad parameters, and an expired or invalid sign-in.
        // Codes 10010 to 10015 mean stale data, a missing device, gateway or scene, an
        // already-bound gateway, and a wrong code.
        switch (code) {
            case 0:
                msg = "操作失败";
                break;
            case -1:
                msg = "参数错误";
                break;
            case -2:
                msg = "登录已过期";
                break;
            case -3:
                msg = "登录已失效，请重新登录";
                break;
            case 10010:
                msg = "数据已更新，请重试";
                break;
            case 10011:
                msg = "设备不存在";
                break;
            case 10012:
                msg = "网关已被绑定";
                break;
            case 10013:
                msg = "网关不存在";
                break;
            case 10014:
                msg = "验证码错误";
                break;
            case 10015:
                msg = "情景不存在";
                break;
            // Any other code still shows the generic failure text with the number appended; for
            // example, 500 gives "操作失败(500)".
            default:
                msg = "操作失败(" + code + ")";
                break;
        }
        CustomToast.INSTANCE.showToast(ct, msg);
    }
}
