/*
 * Stand-in for Umeng's ShareAction (an outside share SDK that can't be had here): share() hands
 * the link (title, description, URL) to Android's own share sheet (ACTION_SEND, text/plain)
 * started from the activity, and reports onStart, then onResult (or onError) to the listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        StringBuilder text = new StringBuilder();
        if (web != null) {
            if (web.getTitle() != null) text.append(web.getTitle()).append('\n');
            if (web.getDescription() != null) text.append(web.getDescription()).append('\n');
            text.append(web.toUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (web != null && web.getTitle() != null) intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        try {
            activity.startActivity(Intent.createChooser(intent, web != null ? web.getTitle() : null));
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        // This is reported once the chooser opens, whatever the user does, and onCancel never
        // fires. Umeng reports the platform's actual outcome instead.
        if (listener != null) listener.onResult(platform);
    }
}
