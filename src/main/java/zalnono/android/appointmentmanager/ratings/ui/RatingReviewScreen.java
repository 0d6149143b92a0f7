/*
 * Loads every stored rating from the local database on a background AsyncTask and hands each row
 * to the list adapter as it is read. When loading ends, it averages the ratings, shows the average
 * and the row count, and posts "average|count" to a remote service through Retrofit. The task owns
 * the database session: it opens the adapter in onPreExecute and closes it in onPostExecute. A
 * non-cancelable progress dialog is shown for the whole load. The ratingTask field is non-null
 * only while a load is running, and the pagination scroll listener reads its state straight from
 * the activity's fields.
 */
package zalnono.android.appointmentmanager.ratings.ui;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.PaginationScrollListener;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.ratings.models.RatingReview;
import zalnono.android.appointmentmanager.ratings.utils.RatingsAdapter;

public class RatingReviewScreen extends AppCompatActivity {

    /**
     * First page number; mCurrentPage starts from it.
     */
    private static final int PAGE_START = 1;
    private AppointmentManagerDatabase mDbAdapter;
    private RatingsAdapter mRatingsAdapter;
    private ProgressDialog mProgressDialog;
    private TextView mNotFoundTextView;
    /**
     * Reported to the scroll listener through isLoading().
     */
    private boolean mIsLoading = false;

// If current page is the last page (Pagination will stop after this page load)
    private boolean mIsLastPage = false;

// indicates the total number of pages
    private int TOTAL_PAGES = 1;

// indicates the current page which Pagination is fetching.
    private int mCurrentPage = PAGE_START;
    /**
     * Non-null only while a load is running; onPostExecute clears it, and onProgressUpdate adds
     * rows only while it is set.
     */
    private GetRatingsAsyncTask ratingTask;
    private RecyclerView mMainRecyclerView;
    /**
     * Shared app formatter that turns each review's stored long timestamp into display text.
     */
    private DateFormat dateFormat;
    private TextView mRatingAverageView;
    private RatingBar mMainRatingBar;
    private TextView mRatingUserCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings_and_reviews);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        setTitle("Ratings & Reviews");
        mRatingAverageView = (TextView) findViewById(R.id.rating_avg_view);
        mRatingUserCountView = (TextView) findViewById(R.id.user_count);
        mMainRatingBar = (RatingBar) findViewById(R.id.main_rating_bar);
        mMainRecyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        mNotFoundTextView = (TextView) findViewById(R.id.not_found);
        mRatingsAdapter = new RatingsAdapter(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false);
        mMainRecyclerView.setLayoutManager(layoutManager);
        mMainRecyclerView.addItemDecoration(
            new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mMainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMainRecyclerView.setAdapter(mRatingsAdapter);

        // The listener queries these fields each time it is asked, so it always sees their current
        // values rather than a copy.
        mMainRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return mIsLastPage;
            }

            @Override
            public boolean isLoading() {
                return mIsLoading;
            }
        });
        dateFormat = AppController.getInstance().getDateFormatter();
        // Must be obtained before the task starts, because onPreExecute opens it.
        mDbAdapter = AppController.getInstance().getDbAdapter();

        // Non-cancelable, so the spinner stays up until onPostExecute dismisses it.
        mProgressDialog =
            new ProgressDialog(RatingReviewScreen.this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Started last, so the adapter, views, database adapter and dialog already exist when
        // onPreExecute and later callbacks use them.
        ratingTask = new GetRatingsAsyncTask();
        ratingTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the toolbar's up arrow is handled here, and it closes the screen; every other item
        // goes to the superclass.
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the summary string asynchronously; neither the response nor a failure changes the
     * screen.
     */
    private void postTotalRatingsToCloud(String rating) {
        // The pin is read from preferences under this key and falls back to "0" when the key is
        // absent.
        String businessPin = AppController.getInstance().getPrefsManager()
            .getString("5gj854b36mn8m", "0");

        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("UserId", businessPin);
        params.put("Ratings", rating);

        MigrationService migrationService =
            RemoteApi.getClient().create(MigrationService.class);

        final Call<AddUserResponse> mCall = migrationService.updateBusinessRatings(params);

        mCall.enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call,
                Response<AddUserResponse> response) {}

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {}
        });
    }

    /**
     * The String parameters are not read; the progress type is RatingReview, so rows reach the UI
     * one at a time.
     */
    private class GetRatingsAsyncTask extends AsyncTask<String, RatingReview, Void> {

        /**
         * Written only on the background thread and read in onPostExecute after doInBackground
         * returns.
         */
        private int ratingSum = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();
            mRatingsAdapter.clear();
            // Opened before doInBackground queries it; a null or empty cursor still leads to
            // onPostExecute, which closes it.
            mDbAdapter.open();
        }

        @Override
        protected Void doInBackground(String... strings) {

            Cursor mCursor = mDbAdapter.getAllRatings();

            if (mCursor != null) {

                if (mCursor.moveToFirst()) {

                    // Row position; 0 marks the first row, which switches the list into view.
                    int index = 0;

                    do {
                        RatingReview review = new RatingReview();

                        review.setIndex(index);
                        review.setClientPhotoPath(mCursor.getString(
                            mCursor.getColumnIndex("photoPath")));

                        String clientName = mCursor.getString(
                            mCursor.getColumnIndex("firstName"));

                        clientName +=
                            " " + mCursor.getString(mCursor.getColumnIndex("lastName"));

                        review.setClientName(clientName);

                        String rating = mCursor.getString(
                            mCursor.getColumnIndex("rating"));

                        int calculatedRating;

                        // Integer.parseInt throws NumberFormatException for both null and
                        // non-numeric text, so such rows count as 0 in the sum and in the
                        // displayed rating.
                        try {
                            calculatedRating = Integer.parseInt(rating);

                        } catch (NumberFormatException nfe) {
                            calculatedRating = 0;
                        }

                        ratingSum += calculatedRating;

                        review.setRating(String.valueOf(calculatedRating));

                        long dateTime = mCursor.getLong(
                            mCursor.getColumnIndex("reviewDateTime"));

                        // DateFormat.format treats a Number argument as milliseconds since the
                        // epoch.
                        review.setDateTime(dateFormat.format(dateTime));
                        review.setUserReview(
                            mCursor.getString(mCursor.getColumnIndex("userReview")));

                        // Passes the row to onProgressUpdate on the UI thread, so the adapter is
                        // only changed there.
                        publishProgress(review);

                        index++;

                    } while (mCursor.moveToNext());
                }

                // Closed on the background thread once every row has been read.
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(RatingReview... values) {
            super.onProgressUpdate(values);

            if (ratingTask != null) {
                final RatingReview review = values[0];

                // Only the first row changes visibility; later rows are only added.
                if (review.getIndex() == 0) {
                    mMainRecyclerView.setVisibility(View.VISIBLE);
                    mNotFoundTextView.setVisibility(View.GONE);
                }

                mRatingsAdapter.add(review);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mProgressDialog.dismiss();
            // Cleared before the database is closed, so late progress updates are ignored.
            ratingTask = null;
            mDbAdapter.close();

            // The adapter was cleared in onPreExecute, so its count reflects only this load.
            if (mRatingsAdapter.getItemCount() > 0) {
                // Example: ratings 5, 4 and 4 give a sum of 13, and 13 / 3 = 4.333…
                float average = ratingSum / (float) mRatingsAdapter.getItemCount();

                // US symbols so the rounded text always parses back as a float
                DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

                // "#.#" rounds to one decimal with half-even rounding: 4.333 becomes "4.3", 4.25
                // becomes "4.2", and 4.0 becomes "4", which parses back to 4.0.
                float finalAverage = Float.valueOf(format.format(average));

                mRatingAverageView.setText(String.valueOf(finalAverage));
                mMainRatingBar.setRating(finalAverage);

                // Grouped with US commas, so 1234 shows as "1,234".
                String userCount =
                    String.format(Locale.US, "%,d", mRatingsAdapter.getItemCount());
                mRatingUserCountView.setText(userCount);

                // For example, "4.3|3" for an average of 4.3 over three rows.
                String totalRatings = finalAverage + "|" + mRatingsAdapter.getItemCount();

                postTotalRatingsToCloud(totalRatings);

            } else {
                // With no rows, the summary and the list are hidden and only the not-found text
                // stays visible.
                mRatingAverageView.setVisibility(View.GONE);
                mMainRatingBar.setVisibility(View.GONE);
                mRatingUserCountView.setVisibility(View.GONE);
                mMainRecyclerView.setVisibility(View.GONE);
                mNotFoundTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
