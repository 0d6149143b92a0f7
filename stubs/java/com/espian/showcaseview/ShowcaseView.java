/*
 * Stand-in written for this project: the ShowcaseView library (com.espian.showcaseview) is not
 * served by any package registry. Only what HomeScreenActivity calls is here.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dimmed overlay over the whole window with a title, a text and an OK button, plus a ring around
 * the target view when that view is on screen. It takes every touch; OK (or, with
 * hideOnClickOutside, a tap anywhere) hides it and tells the listener.
 */
public class ShowcaseView extends FrameLayout {
    /**
     * Ring radius in dp before setScaleMultiplier is applied.
     */
    private static final float RING_RADIUS_DP = 94f;

    private final View mTarget;
    private final ConfigOptions mOptions;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mScaleMultiplier = 1f;
    private OnShowcaseEventListener mListener;

    public static class ConfigOptions {
        public boolean hideOnClickOutside = false;
        /**
         * Free for the caller, which uses it as a step counter.
         */
        public int showcaseId = 0;
    }

    private ShowcaseView(Context context, View target, String title, String text, ConfigOptions options) {
        super(context);
        mTarget = target;
        mOptions = options != null ? options : new ConfigOptions();
        setBackgroundColor(0xCC000000);
        setWillNotDraw(false);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        panel.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        panel.addView(titleView);
        panel.addView(textView);
        panel.addView(okButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows the overlay for an action-bar item; type is accepted for the item kind and not
     * needed here.
     */
    public static ShowcaseView insertShowcaseViewWithType(int type, int itemId, Activity activity,
            String title, String text, ConfigOptions options) {
        return insertShowcaseView(itemId, activity, title, text, options);
    }

    public static ShowcaseView insertShowcaseView(int viewId, Activity activity, String title,
            String text, ConfigOptions options) {
        ShowcaseView showcaseView = new ShowcaseView(activity, activity.findViewById(viewId),
                title, text, options);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return showcaseView;
    }

    /**
     * Scales the ring drawn around the target, e.g. 0.5f halves it.
     */
    public void setScaleMultiplier(float scaleMultiplier) {
        mScaleMultiplier = scaleMultiplier;
        invalidate();
    }

    /**
     * The overlay is already on screen when callers set the listener, so only hide events reach
     * it.
     */
    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        mListener = listener;
    }

    public void hide() {
        if (mListener != null) {
            mListener.onShowcaseViewHide(this);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onShowcaseViewDidHide(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOptions.hideOnClickOutside && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTarget != null && mTarget.isShown()) {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            float centerX = target[0] - self[0] + mTarget.getWidth() / 2f;
            float centerY = target[1] - self[1] + mTarget.getHeight() / 2f;
            canvas.drawCircle(centerX, centerY,
                    RING_RADIUS_DP * mScaleMultiplier * getResources().getDisplayMetrics().density, mRingPaint);
        }
    }
}
