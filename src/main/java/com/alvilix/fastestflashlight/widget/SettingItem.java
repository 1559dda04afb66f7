package com.alvilix.fastestflashlight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;

/**
 * A settings row: its title (the layout's android:text) and a check mark at the end.
 */
public class SettingItem extends LinearLayout {

    private final ImageView mCheckView;
    private boolean mChecked;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        title.setTextSize(16);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckView = new ImageView(context);
        addView(mCheckView);
        setCheck(false);
    }

    public void setCheck(boolean checked) {
        mChecked = checked;
        mCheckView.setImageResource(checked ? R.drawable.setting_check_on : R.drawable.setting_check_off);
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * False hides the check mark, for rows that open a screen instead of switching a setting.
     */
    public void setCheckAble(boolean checkAble) {
        mCheckView.setVisibility(checkAble ? VISIBLE : GONE);
    }
}
