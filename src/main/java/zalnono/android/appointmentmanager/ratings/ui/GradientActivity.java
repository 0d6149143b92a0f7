/*
 * Inflates the activity_gradient layout and fills its RatingReviews view with one createRatingBars
 * call, passing 100, the STYPE3 labels, a green colour parsed from hex and five fixed counts.
 */
package zalnono.android.appointmentmanager.ratings.ui;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.ratings.utils.BarLabels;
import zalnono.android.appointmentmanager.ratings.utils.RatingReviews;

public class GradientActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradient);

        RatingReviews ratingReviews = (RatingReviews) findViewById(R.id.rating_reviews);
        // Fixed counts that are not read from any stored data; createRatingBars receives them in
        // this order.
        final int[] ratings = {10, 4, 3, 9, 2};
        ratingReviews.createRatingBars(100, BarLabels.STYPE3, Color.parseColor("#0f9d58"), ratings);
    }
}
