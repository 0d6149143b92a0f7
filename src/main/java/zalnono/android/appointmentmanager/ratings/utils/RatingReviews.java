package zalnono.android.appointmentmanager.ratings.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical stack of horizontal rating bars, one row per label: the label, then a bar filled to
 * its value out of the common maximum.
 */
public class RatingReviews extends LinearLayout {

    public RatingReviews(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces any bars with one per label; values[i] belongs to labels[i], so values needs at
     * least as many entries as labels.
     *
     * @param maxBarValue value of a full bar
     * @param color       fill colour of every bar
     */
    public void createRatingBars(int maxBarValue, String[] labels, int color, int[] values) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(0, 4, 0, 4);

            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setMinEms(2);
            row.addView(label);

            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(maxBarValue);
            bar.setProgress(values[i]);
            bar.setProgressTintList(ColorStateList.valueOf(color));
            row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            addView(row);
        }
    }
}
