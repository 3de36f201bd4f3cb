/*
 * Stand-in for the JPush SDK (an outside push service that can't be had here): it keeps the
 * device's alias and tags and answers success to the callback, asynchronously on the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static String alias;
    private static Set<String> tags;

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (alias != null) JPushInterface.alias = alias;
        if (tags != null) JPushInterface.tags = tags;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always reports 0 here, unlike the SDK, which can report failure codes.
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
