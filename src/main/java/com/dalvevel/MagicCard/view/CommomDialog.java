/*
 * A plain dialog whose layout is chosen by the caller. The constructors only store the context,
 * the outside-touch flag and the layout id; onCreate applies them when the dialog is first
 * created. The cancel flag governs taps outside the dialog only. Back-key cancelling comes from
 * the protected constructor's cancelable argument or from the Dialog default.
 */
package com.dalvevel.MagicCard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;

public class CommomDialog extends Dialog {
   
    /**
     * 上下文对象 Context
     */
    private Context mContext;
    /**
     * 是否点外面消失
     */
    private boolean cancel;
    /**
     * 布局
     */
    private int layoutResID;

    public CommomDialog(Context context, boolean cancel, @LayoutRes int layoutResID) {
        super(context);
        this.mContext = context;
        this.cancel = cancel;
        this.layoutResID = layoutResID;
    }

    /**
     * themeResId picks the dialog style; the first constructor uses the default theme instead.
     */
    public  CommomDialog(Context context, boolean cancel, int themeResId, @LayoutRes int layoutResID) {
        super(context, themeResId);
        this.mContext = context;
        this.cancel = cancel;
        this.layoutResID = layoutResID;
    }

    protected  CommomDialog(Context context, boolean cancel, @LayoutRes int layoutResID, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        this.cancel = cancel;
        this.layoutResID = layoutResID;
    }
    /**
     * 布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        setCanceledOnTouchOutside(cancel);

    }
}
