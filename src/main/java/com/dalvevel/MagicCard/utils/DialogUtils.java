/*
 * Builds a dialog from the shared style and image layout, fills its two ImageViews with the
 * caller's resources, shows it, and returns it.
 */
package com.dalvevel.MagicCard.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalvevel.MagicCard.R;

/**
 * Small dialogs shared by the screens.
 */
public class DialogUtils {

    /**
     * A picture dialog (e.g. "investment succeeded") with a close icon; tapping either closes it.
     */
    public static Dialog showImageDialog(Context context, int closeIconRes, int imageRes) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_image_layout);
        // The back key also dismisses it.
        dialog.setCancelable(true);
        ImageView close = dialog.findViewById(R.id.iv_close);
        ImageView image = dialog.findViewById(R.id.image);
        close.setImageResource(closeIconRes);
        image.setImageResource(imageRes);
        // One listener serves both views, so a tap on the picture closes the dialog just like a
        // tap on the icon.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        close.setOnClickListener(dismiss);
        image.setOnClickListener(dismiss);
        dialog.show();
        // Returned already showing, so the caller can dismiss it early or add listeners.
        return dialog;
    }
}
