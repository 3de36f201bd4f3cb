/*
 * Drives a countdown on a TextView. While the timer runs, each tick shows the whole seconds left,
 * makes the view unclickable and applies the pressed color and background. When it ends, the view
 * gets a fixed label, becomes clickable again and goes back to the normal color and background.
 * Nothing happens until the caller invokes start, inherited from CountDownTimer.
 */
package com.dalvevel.MagicCard.utils;

import android.os.CountDownTimer;
import android.widget.TextView;


public class CountDownTimerUtils extends CountDownTimer{
    /**
     * 计时过程显示
     */
    private TextView mTextView;
    /**
     * Both color fields go through UIUtils.getColor before use, and both background fields are
     * drawable resource ids passed to setBackgroundResource.
     */
    private int normalColor;
    private int pressedColor;
    private int normalbg;
    private int pressedbg;

    /**
     * @param textView 计时显示的控件
     * @param millisInFuture　总计时长
     * @param countDownInterval 时间间隔
     * @param normalColor 默认状态下显示的颜色
     * @param pressedColor 不可点击状态下显示的颜色
     * @param normalbg 默认状态下显示的背景
     * @param pressedbg 不可点击状态下显示的背景
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture,
                               long countDownInterval, int normalColor, int pressedColor, int normalbg, int pressedbg
    ) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.normalbg = normalbg;
        this.normalColor = normalColor;
        this.pressedbg = pressedbg;
        this.pressedColor = pressedColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division drops the fraction, so 59,500 ms left shows as "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");
        mTextView.setTextColor(UIUtils.getColor(pressedColor));
        mTextView.setBackgroundResource(pressedbg);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新发送");
        mTextView.setClickable(true);
        mTextView.setTextColor(UIUtils.getColor(normalColor));
        mTextView.setBackgroundResource(normalbg);
    }
}
