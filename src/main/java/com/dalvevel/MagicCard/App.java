/*
 * Keeps the session in static fields shared by the whole process: initCookie sets the user and
 * cookie together, the home overview is held in bean, and logout clears all three. onCreate starts
 * the two libraries before any screen uses them.
 */
package com.dalvevel.MagicCard;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.dalvevel.MagicCard.bean.HomeBean;
import com.dalvevel.MagicCard.bean.UserBean;

import org.xutils.x;

/**
 * Holds the session: the logged-in user with its cookie, and the last home overview.
 */
public class App extends Application {

    public static UserBean user;
    public static HomeBean bean;
    private static String cookie;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        x.Ext.init(this);
    }

    public static boolean getIsLogin() {
        // Logged in only when a user is set and the cookie is non-empty, so a user with an empty
        // cookie counts as logged out.
        return user != null && !TextUtils.isEmpty(cookie);
    }

    public static void initCookie(String cookie, UserBean bean) {
        App.cookie = cookie;
        user = bean;
    }

    public static void logout() {
        cookie = null;
        user = null;
        bean = null;
    }
}
