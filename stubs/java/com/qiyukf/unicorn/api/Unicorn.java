/*
 * Stand-in for the Qiyu customer-service SDK (an outside chat service that can't be had here):
 * it keeps the chat's user and, instead of the chat screen, shows a toast with the title given.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.widget.Toast;

public class Unicorn {
    private static YSFUserInfo userInfo;

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
    }

    public static void logout() {
        userInfo = null;
    }
}
