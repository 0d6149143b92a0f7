/*
 * Shows a list of clients in a RecyclerView, each with name, an optional mobile number and a photo
 * stored as Base64 text. A paging spinner is shown as a blank Client appended at the end while
 * isLoadingAdded is true, and getItemViewType uses that flag to treat the last position as the
 * LOADING row. Tapping a row sends its Client to the registered OnClientItemListener. Tapping the
 * photo opens a dialog with a larger copy. The add, remove and clear methods change the backing
 * list and send the matching item notifications so the view animates each change.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Client;

public class PickClientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    /**
     * Holds both real clients and, while loading, one trailing placeholder Client. Positions in
     * the view map one-to-one onto this list.
     */
    private ArrayList<Client> results;
    private Context context;

    private boolean isLoadingAdded = false;
    private OnClientItemListener clientItemListener;

    public interface OnClientItemListener {
        void onItemClick(Client item);
    }

    public void setOnItemListener(OnClientItemListener listener) {
        clientItemListener = listener;
    }


    private String searchQuery = "";

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public PickClientAdapter(Context context) {
        this.context = context;
        results = new ArrayList<Client>();
    }

    public List<Client> getClients() {
        return results;
    }

    /**
     * Replaces the backing list by reference and sends no change notification.
     */
    public void setClients(ArrayList<Client> mc) {
        results = mc;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A view type other than ITEM or LOADING leaves the holder null.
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
        View v1 = inflater.inflate(R.layout.client_item, parent, false);
        return new DataViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched before the type check, so the loading footer's blank Client is read
        // too but never displayed.
        Client result = results.get(position);
        switch (getItemViewType(position)) {

            case ITEM:
                DataViewHolder holder2 = ((DataViewHolder) holder);
                holder2.clientNameView.setText(result.getFirstName() + " " + result.getLastName());
                // An empty number hides the view with GONE, so the row collapses instead of
                // leaving a gap. A recycled row gets the number shown again in the other branch.
                if (result.getMobileNumber().length() > 0) {
                    holder2.mobileNumberView.setText(result.getMobileNumber());
                    holder2.mobileNumberView.setVisibility(View.VISIBLE);
                } else {
                    holder2.mobileNumberView.setVisibility(View.GONE);
                }

                String photoPath = result.getPhotoPath();

                // An empty photo path means no photo; a non-empty one is treated as Base64 image
                // data, and a decode failure shows the no-photo image instead.
                if (photoPath.equals("")) {
                    // Clearing Glide first cancels any request still pending from the row's
                    // previous use. Otherwise a late image from another client could overwrite the
                    // placeholder.
                    Glide.clear(holder2.clientImage);
                    holder2.clientImage.setImageResource(R.drawable.ic_no_photo);
                } else {
                    // A string that is not valid Base64 throws on decode. That case falls back to
                    // the same no-photo image as an empty path.
                    try {
                        byte[] decodedString = Base64.decode(photoPath, Base64.DEFAULT);
                        Glide.with(context)
                                .load(decodedString)
                                .asBitmap()
                                .placeholder(R.drawable.ic_no_photo)
                                .into(holder2.clientImage);
                    } catch (Exception e) {
                        Glide.clear(holder2.clientImage);
                        holder2.clientImage.setImageResource(R.drawable.ic_no_photo);
                    }
                }

                // The lambda captures this row's photoPath, so the dialog always shows the client
                // bound at the time of the tap.
                holder2.clientImage.setOnClickListener(v -> {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.image_custom_dialog);
                    TextView clientName = (TextView) dialog.findViewById(R.id.clientName);
                    ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
                    clientName.setText(holder2.clientNameView.getText().toString());

                    if (photoPath.equals("")) {
                        image.setImageResource(R.drawable.ic_no_photo);
                    } else {
                        try {
                            byte[] decodedString = Base64.decode(photoPath, Base64.DEFAULT);
                            // The dialog copy is scaled and cropped to 400×400 pixels. A decode
                            // failure leaves the dialog image as the layout defines it.
                            Glide.with(context)
                                    .load(decodedString)
                                    .asBitmap()
                                    .override(400, 400)
                                    .centerCrop()
                                    .into(image);
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    }

                    dialog.show();
                });

                // The row click is rebound on every bind, so a recycled row reports its current
                // client, not an earlier one.
                holder2.bind(result, clientItemListener);
                break;

            case LOADING:

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be LOADING, and only while the flag is set. For example, 20
        // clients plus the footer make 21 items, and position 20 is the spinner.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Client r) {
        results.add(r);
        // Notifying only the new last index lets the view insert one row rather than rebind the
        // whole list.
        notifyItemInserted(results.size() - 1);
    }

    public void addAll(List<Client> moveResults) {
        // Each item is inserted and notified separately, one event per client.
        for (Client result : moveResults) {
            add(result);
        }
    }

    public void remove(Client r) {
        // indexOf matches by equals(), so only the first equal client is removed. A client that is
        // not found leaves the list unchanged.
        int position = results.indexOf(r);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is reset first so that no position is treated as LOADING while rows are being
        // removed. The loop then always removes the head, sending one notifyItemRemoved(0) per
        // item.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The footer is a blank Client whose only role is to occupy the last position. The flag must
     * be set so getItemViewType renders it as the spinner.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Client());
    }

    /**
     * Expects the footer to be the last item and removes whatever item is last. The flag is
     * cleared first so the row is no longer typed as LOADING.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = results.size() - 1;
        Client result = getItem(position);

        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Client getItem(int position) {
        return results.get(position);
    }

    /**
     * Main list's content ViewHolder
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {
        public TextView clientNameView;
        public TextView mobileNumberView;
        public CircleImageView clientImage;

        /**
         * The view IDs must exist in the client_item layout, because these lookups run once per
         * created holder.
         */
        public DataViewHolder(View v) {
            super(v);
            clientNameView = (TextView) v.findViewById(R.id.client_name);
            mobileNumberView = (TextView) v.findViewById(R.id.mobile_number);
            clientImage = (CircleImageView) v.findViewById(R.id.contactImage);
        }

        /**
         * Captures both the item and the listener at bind time. A later setOnItemListener call
         * takes effect only on rows bound after it.
         */
        public void bind(final Client item, final OnClientItemListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * The loading row carries no data. Its layout alone shows the spinner.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
