package com.dalvevel.MagicCard.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;

/**
 * A bottom sheet with two options and a cancel button. Option clicks call the listener and then
 * always dismiss the sheet.
 */
public class BottomMessageDialog extends BottomSheetDialog {
    TextView mOption1;
    TextView mOption2;
    TextView mBtnCancel;

    public BottomMessageDialog(@NonNull Context context) {
        // Theme 0 leaves the choice of theme to BottomSheetDialog.
        this(context, 0);
    }

    public BottomMessageDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_bottom_message);
        mOption1 = findViewById(R.id.textOption1);
        mOption2 = findViewById(R.id.textOption2);
        mBtnCancel = findViewById(R.id.btnCancel);
        // Cancel dismisses the dialog by default, even if negative() is never called.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMessageDialog.this.dismiss();
            }
        });
    }
    /**
     * Set a text and listener for top item
     *
     * @param option   Option1 content
     * @param listener Listener of the Option1
     * @return Dialog
     */
    public BottomMessageDialog option1(CharSequence option, DialogInterface.OnClickListener listener) {
        mOption1.setText(option);
        // A null listener is not checked, so clicking option1 would throw when it calls onClick.
        setOnOption1ClickListener(listener);
        return this;
    }

    /**
     * Set a text and listener for the next item
     *
     * @param option   Option2 content
     * @param listener Listener of the Option2
     * @return Dialog
     */
    public BottomMessageDialog option2(CharSequence option, DialogInterface.OnClickListener listener) {
        mOption2.setText(option);
        setOnOption2ClickListener(listener);
        return this;
    }

    /**
     * Set a text for the cancel item, which dismisses the dialog
     *
     * @param text     cancel content
     * @return Dialog
     */
    public BottomMessageDialog negative(CharSequence text) {
        mBtnCancel.setText(text);
        setOnNegativeClickListener();
        return this;
    }
    /**
     * The listener passed here is ignored, so cancel keeps its dismiss-only behaviour.
     */
    public BottomMessageDialog negative(CharSequence text, DialogInterface.OnClickListener listener) {
        mBtnCancel.setText(text);
        return this;
    }
    /**
     * 设置Option1监听
     *
     * @param listener Listener
     */
    public void setOnOption1ClickListener(final DialogInterface.OnClickListener listener) {
        mOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id of the clicked view is passed as the "which" argument, not a
                // DialogInterface BUTTON constant.
                listener.onClick(BottomMessageDialog.this, view.getId());
                BottomMessageDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置Option2监听
     *
     * @param listener Listener
     */
    public void setOnOption2ClickListener(final DialogInterface.OnClickListener listener) {
        mOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it still sees the dialog showing.
                listener.onClick(BottomMessageDialog.this, view.getId());
                BottomMessageDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置NegativeBtn监听
     *
     */
    public void setOnNegativeClickListener() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMessageDialog.this.dismiss();
            }
        });
    }
}
