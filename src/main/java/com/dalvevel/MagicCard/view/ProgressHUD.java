package com.dalvevel.MagicCard.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The loading dialog PromptManager shows while a request runs; its look comes from the theme and
 * the layout it is given.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, int theme) {
        // Adds nothing to Dialog; the theme is passed straight through.
        super(context, theme);
    }
}
