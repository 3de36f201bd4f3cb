/*
 * Builds one bottom navigation tab in code. It is a FrameLayout whose background is the theme's
 * borderless selectable background, holding a centered vertical column with an icon above an 11sp
 * title. Selecting the tab swaps in the pressed icon and the highlight color, and deselecting
 * restores the normal icon and gray text. The owner assigns a position with setTabPosition, and
 * position 0 selects itself at that moment.
 */
package com.dalvevel.MagicCard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevel.MagicCard.R;
import com.dalvevel.MagicCard.utils.UIUtils;

public class BottomBarTab extends FrameLayout {

    /**
     * Stays -1 until setTabPosition is called.
     */
    private int mTabPosition = -1;
    private int iconPressed;
    private int iconNormal;
    private ImageView mIcon;
    private TextView mTitle;
    private Context mContext;

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr,
                        @DrawableRes int icon,
                        CharSequence title,
                        int iconPressed) {
        super(context, attrs, defStyleAttr);
        init(context, icon, title, iconPressed);
    }

    /**
     * This constructor takes the pressed icon second, while the others take it last. It ends up in
     * the six-argument constructor with null attrs and default style 0.
     */
    public BottomBarTab(Context context, @DrawableRes int icon, @DrawableRes int iconPressed, CharSequence title) {
        this(context, null, icon, title, iconPressed);
    }

    public BottomBarTab(Context context, AttributeSet attrs, @DrawableRes int icon, CharSequence title,  int iconPressed) {
        this(context, attrs, 0, icon, title, iconPressed);
    }

    private void init(Context context, @DrawableRes int icon, CharSequence title, int iconPressed) {
        mContext = context;
        this.iconPressed = iconPressed;
        this.iconNormal = icon;
        // Resolves the single theme attribute, so index 0 holds its drawable; the array is
        // recycled once that drawable has been read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});

        Drawable drawable = typedArray.getDrawable(0);
        setBackgroundDrawable(drawable);
        typedArray.recycle();

        LinearLayout lLContainer = new LinearLayout(context);
        lLContainer.setOrientation(LinearLayout.VERTICAL);
        lLContainer.setGravity(Gravity.CENTER);
        // These are FrameLayout params, so the gravity centers the column inside the tab.
        LayoutParams paramsContainer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsContainer.gravity = Gravity.CENTER;
        lLContainer.setLayoutParams(paramsContainer);

        mIcon = new ImageView(context);
        mIcon.setImageResource(icon);
        lLContainer.addView(mIcon);

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(11);
        mTitle.setTextColor(ContextCompat.getColor(context, R.color._666666));
        lLContainer.addView(mTitle);

        addView(lLContainer);
    }


    /**
     * The unselected branch uses the same gray as init, so a deselected tab looks as it did when
     * first built.
     */
    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        if (isSelected) {
            mIcon.setImageResource(iconPressed);
            mTitle.setTextColor(UIUtils.getColor(R.color._5A78FF));
        } else {
            mIcon.setImageResource(iconNormal);
            mTitle.setTextColor(UIUtils.getColor(R.color._666666));
        }
    }

    /**
     * 初始化Tab位置并且如果是在第一位，则将其设置为选择状态
     *
     * @param position 位置
     */
    public void setTabPosition(int position) {
        mTabPosition = position;

        // Only position 0 is selected here, and no other tab is deselected by this call.
        if (position == 0) {
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return mTabPosition;
    }
}
