/*
 * Feeds a RecyclerView list of rating reviews, with an optional progress row at the end for paged
 * loading. While loading, the list holds the real reviews plus one placeholder RatingReview
 * appended last. The isLoadingAdded flag is what makes getItemViewType draw that last row with the
 * progress layout instead of review data. Callers add pages through add or addAll, call
 * addLoadingFooter before fetching more, and call removeLoadingFooter once the page arrives. Each
 * of these changes issues a per-row insert or remove notification. Binding fills in the name, a
 * Base64-decoded photo, the star rating, the date and an optional comment.
 */
package zalnono.android.appointmentmanager.ratings.utils;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.ratings.models.RatingReview;

public class RatingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * getItemViewType produces only these two.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    private ArrayList<RatingReview> results;
    /**
     * Set by addLoadingFooter and cleared by removeLoadingFooter or clear; while it is set, the
     * last list entry is the placeholder footer rather than a review.
     */
    private boolean isLoadingAdded = false;

    public RatingsAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, so edits made through it reach the adapter without any
     * change notification.
     */
    public List<RatingReview> getClients() {
        return results;
    }

    /**
     * Replaces the backing list reference without notifying the RecyclerView and without touching
     * isLoadingAdded.
     */
    public void setClients(ArrayList<RatingReview> results) {
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.rating_item, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is fetched before the type check, so the footer row also reads its placeholder
        // RatingReview here, though the LOADING case does nothing with it.
        RatingReview result = results.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                dataViewHolder.clientNameView.setText(result.getClientName());
                String clientPhotoPath = result.getClientPhotoPath();
                if (clientPhotoPath.equals(""))
                    dataViewHolder.clientImage.setImageResource(R.drawable.ic_no_photo);
                else {
                    // A malformed Base64 string throws IllegalArgumentException from decode; the
                    // recycled view then shows the default image.
                    try {
                        byte[] decode = Base64.decode(clientPhotoPath, Base64.DEFAULT);
                        Glide.with(context)
                                .load(decode)
                                .asBitmap()
                                .placeholder(R.drawable.ic_no_photo)
                                .into(dataViewHolder.clientImage);
                    } catch(Exception e) {
                        // Cancels any Glide request left on this recycled view, so a load from an
                        // earlier binding cannot replace the default image set next.
                        Glide.clear(dataViewHolder.clientImage);
                        dataViewHolder.clientImage.setImageResource(R.drawable.ic_no_photo);
                    }
                }
                // The rating string is parsed as a whole number: "4" shows four stars, while
                // "4.5", an empty string or null throws NumberFormatException and leaves zero
                // stars.
                float rating = 0;
                try {
                    rating = Integer.parseInt(result.getRating());
                } catch (NumberFormatException e) {}
                dataViewHolder.ratingView.setRating(rating);
                dataViewHolder.dateView.setText(result.getDateTime());
                // Both branches set visibility because views are recycled; a row without a review
                // must hide a comment view that an earlier row made visible. A blank or
                // whitespace-only review counts as none.
                if(result.getUserReview() != null && result.getUserReview().trim().length() > 0) {
                    dataViewHolder.commentView.setText(result.getUserReview().trim());
                    dataViewHolder.commentView.setVisibility(View.VISIBLE);
                } else {
                    dataViewHolder.commentView.setVisibility(View.GONE);
                }
                break;
            case LOADING:
//                Do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, and only while the flag is set. For example,
        // five reviews plus a footer give size 6, so position 5 is LOADING and positions 0 to 4
        // are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers
    _________________________________________________________________________________________________
     */
    public void add(RatingReview r) {
        results.add(r);
        notifyItemInserted(results.size() - 1);
    }

    /**
     * Adds one at a time, so each row gets its own insert notification at the end of the list.
     */
    public void addAll(List<RatingReview> moveResults) {
        for (RatingReview result : moveResults) {
            add(result);
        }
    }

    public void remove(RatingReview r) {
        // indexOf finds the first entry equal to r; when none matches, it returns -1 and nothing
        // changes or is notified.
        int position = results.indexOf(r);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clearing the flag first keeps getItemViewType from tagging a remaining last row as the
        // footer while rows are being removed. Rows are then taken from the head one by one, each
        // with its own removal notification, until getItemCount reports zero.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder is an empty RatingReview appended last, so it gets an insert
        // notification like any real item.
        add(new RatingReview());
    }

    public void removeLoadingFooter() {
        // The flag is cleared before removal, and the last entry is taken to be the footer
        // appended by addLoadingFooter. It is removed whatever it holds, as long as it is not
        // null.
        isLoadingAdded = false;

        int position = results.size() - 1;
        RatingReview result = getItem(position);

        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public RatingReview getItem(int position) {
        return results.get(position);
    }

    /**
     * Looks up the five child views of rating_item once per inflated row, so binding only sets
     * their contents.
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {

        public TextView clientNameView;
        public RatingBar ratingView;
        public TextView dateView;
        public CircleImageView clientImage;
        public TextView commentView;

        public DataViewHolder(View v) {
            super(v);
            this.clientNameView = (TextView) v.findViewById(R.id.client_name);
            this.ratingView = (RatingBar) v.findViewById(R.id.ratingBar);
            this.dateView = (TextView) v.findViewById(R.id.review_date);
            this.commentView = (TextView) v.findViewById(R.id.comment_view);
            this.clientImage = (CircleImageView) v.findViewById(R.id.contactImage);
        }
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
