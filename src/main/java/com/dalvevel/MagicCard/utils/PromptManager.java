/*
 * Keeps at most one progress dialog in its static field. show first dismisses and drops any dialog
 * still held, then builds a new one from the progress_hud layout, centers it and sets a light dim
 * behind it. showProgreeDialog is the non-cancelable shortcut and ignores a null context.
 * dismissDialog closes the current dialog.
 */
package com.dalvevel.MagicCard.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.view.ProgressHUD;

public class PromptManager {
    private static ProgressHUD mProgressHUD;
    public static void showProgreeDialog(Context context) {
        if(context != null){
            show(context, false);
        }
    }
    public static void dismissDialog() {
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();
        }
        // The reference is cleared even when the dialog is no longer showing, for example after a
        // cancelable dialog was cancelled with back.
        mProgressHUD = null;
    }

    public static void show(Context mContext, boolean cancelable) {
        dismissDialog();
        mProgressHUD = new ProgressHUD(mContext, R.style.ProgressHUD);
        mProgressHUD.setTitle("");
        mProgressHUD.setContentView(R.layout.progress_hud);
        mProgressHUD.setCancelable(cancelable);
        mProgressHUD.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        mProgressHUD.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = mProgressHUD.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        mProgressHUD.getWindow().setAttributes(lp);
        mProgressHUD.show();


    }
}
