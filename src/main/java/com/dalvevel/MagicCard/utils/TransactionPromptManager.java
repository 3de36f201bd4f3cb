/*
 * Follows the same one-at-a-time progress dialog flow as PromptManager, but with the progress_hud1
 * layout. Its static field is separate, so one dialog from each class can be on screen at the same
 * time. show dismisses any held dialog before building the next one. showProgreeDialog ignores a
 * null context and makes the dialog non-cancelable.
 */
package com.dalvevel.MagicCard.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.view.ProgressHUD;

public class TransactionPromptManager {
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
        mProgressHUD = null;
    }

    public static void show(Context mContext, boolean cancelable) {
        dismissDialog();
        mProgressHUD = new ProgressHUD(mContext, R.style.ProgressHUD);
        mProgressHUD.setTitle("");
        mProgressHUD.setContentView(R.layout.progress_hud1);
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
        // setAttributes applies to the window both the center gravity set above and the 0.2 dim
        // level; editing the returned attributes object alone is not enough to update the window.
        mProgressHUD.getWindow().setAttributes(lp);
        mProgressHUD.show();


    }
}
