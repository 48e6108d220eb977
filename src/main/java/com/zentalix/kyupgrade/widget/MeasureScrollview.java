/*
 * A ScrollView whose height is capped at two-thirds of the screen width, measured through the
 * hosting Activity's default display.
 */
package com.zentalix.kyupgrade.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 * @describe 修改ScrollView在界面的占比
 */


public class MeasureScrollview extends ScrollView {

    public Context activity;

    public MeasureScrollview(Context context) {
        this(context, null);
    }

    public MeasureScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Context must be an Activity. Otherwise the cast fails, the exception is printed, and
            // the original height spec is kept.
            Display defaultDisplay = ((Activity) activity).getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            // Uses the screen width, not the height. On a 1080 px wide screen the view is at most
            // 720 px tall.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(2 * displayMetrics.widthPixels / 3, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
