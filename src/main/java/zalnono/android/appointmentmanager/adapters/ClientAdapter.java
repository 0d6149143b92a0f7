/*
 * Lists clients in a RecyclerView, using the same paging-footer scheme as the appointment list:
 * while isLoadingAdded is set, a blank Client appended by addLoadingFooter is drawn with the
 * progress layout, and removeLoadingFooter drops it. Helpers edit results and then send the
 * matching notification. onBindViewHolder decodes a Base64 photo into the avatar through Glide and
 * fills name, phone, service, last visit and revenue, hiding the optional lines when they are
 * empty. DataViewHolder.bind then routes taps and swipe buttons to the OnClientItemListener.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class ClientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;
    private OnClientItemListener clientItemListener;
    /**
     * Backing list; a row's position is its index, and while isLoadingAdded is true the footer
     * placeholder is the last entry.
     */
    private ArrayList<Client> results;
    private boolean isLoadingAdded = false;

    public ClientAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
    }

    public void setOnItemListener(OnClientItemListener clientItemListener) {
        this.clientItemListener = clientItemListener;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<Client> getClients() {
        return results;
    }

    /**
     * Swaps in the caller's list object itself, so later add and remove calls edit that caller's
     * list; no change notification is sent here.
     */
    public void setClients(ArrayList<Client> clients) {
        this.results = clients;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than ITEM or LOADING; getItemViewType returns only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View view = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.customer_detailed_item, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Client client = results.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                // The value is treated as Base64 image data, not a file path; null or an empty
                // string skips decoding and shows the placeholder.
                String photo = client.getPhotoPath();
                if (photo != null && !photo.equals("")) {
                    try {
                        // Bad Base64 makes decode throw IllegalArgumentException; the catch then
                        // shows the placeholder image.
                        byte[] imageAsBytes = Base64.decode(photo, Base64.DEFAULT);
                        // Glide loads the decoded bytes as a bitmap into the avatar
                        // asynchronously.
                        Glide.with(context)
                                .load(imageAsBytes)
                                .asBitmap()
                                .into(dataViewHolder.customerImage);
                    } catch (Exception e) {
                        // Glide.clear cancels any load still pending for this recycled view, so an
                        // earlier row's photo cannot overwrite the placeholder set next.
                        Glide.clear(dataViewHolder.customerImage);
                        dataViewHolder.customerImage.setImageResource(R.drawable.ic_no_photo);
                    }
                } else {
                    Glide.clear(dataViewHolder.customerImage);
                    dataViewHolder.customerImage.setImageResource(R.drawable.ic_no_photo);
                }
                // With string concatenation, a null name part or number prints as "null".
                dataViewHolder.customerView.setText(client.getFirstName() + " " + client.getLastName());
                dataViewHolder.mobView.setText("Cell: " + client.getMobileNumber());
                // getServiceName, getLastAppointmentDateTime and getRevenue are called without
                // null checks, so they must be non-null; an empty service or date hides that line.
                if (client.getServiceName().length() > 0) {
                    dataViewHolder.serviceView.setVisibility(View.VISIBLE);
                    dataViewHolder.serviceView.setText(client.getServiceName());
                } else {
                    dataViewHolder.serviceView.setVisibility(View.GONE);
                }
                if (client.getLastAppointmentDateTime().length() > 0) {
                    dataViewHolder.lastDateView.setVisibility(View.VISIBLE);
                    dataViewHolder.lastDateView.setText(client.getLastAppointmentDateTime());
                } else {
                    dataViewHolder.lastDateView.setVisibility(View.GONE);
                }
                // Revenue is compared as the exact string "0": "0" hides the line, while "0.00"
                // would still show "Revenue: 0.00".
                if (! client.getRevenue().equals("0")) {
                    dataViewHolder.revenueView.setVisibility(View.VISIBLE);
                    dataViewHolder.revenueView.setText("Revenue: "+ client.getRevenue());
                } else {
                    dataViewHolder.revenueView.setVisibility(View.GONE);
                }
                //client listener
                dataViewHolder.bind(client, clientItemListener);
                break;
            // The progress row needs no binding.
            case LOADING:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 entries and the flag set, position 4 is LOADING and 0 to 3 are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers
        _________________________________________________________________________________________________
     */

    public void add(Client client) {
        // Appends after any footer, so remove the footer first if it is to stay last.
        results.add(client);
        notifyItemInserted(results.size() - 1);
    }

    public void addAll(List<Client> clientList) {
        for (Client client : clientList) {
            add(client);
        }
    }

    public void update(Client client, int position) {
        // ArrayList.set throws IndexOutOfBoundsException for a position outside the list.
        results.set(position, client);
        notifyItemChanged(position);
    }

    public void remove(Client client) {
        // indexOf matches by equals and removes the first equal entry; if nothing matches, nothing
        // changes.
        int position = results.indexOf(client);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clears the flag, then removes rows from the front one at a time, each with its own
        // removal notice.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The flag is set before the blank Client is inserted, so the new last row binds as
        // LOADING.
        isLoadingAdded = true;
        add(new Client());
    }

    public void removeLoadingFooter() {
        // Takes the last entry to be the footer; the list must be non-empty, because getItem(-1)
        // throws.
        isLoadingAdded = false;

        int position = results.size() - 1;
        Client item = getItem(position);

        if (item != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Client getItem(int position) {
        return results.get(position);
    }

    /*
        ViewHolders
        _________________________________________________________________________________________________
     */

    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    protected class DataViewHolder extends RecyclerView.ViewHolder {
        public SwipeRevealLayout swipeLayout;
        public RelativeLayout itemLayout;
        public TextView customerView, mobView, lastDateView, serviceView, revenueView;
        public CircleImageView customerImage;
        public ImageButton bookView, phoneCallButton, smsButton, deleteButton;

        public DataViewHolder(View view) {
            super(view);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            itemLayout = view.findViewById(R.id.client_item_layout);
            customerView = view.findViewById(R.id.customer_name);
            mobView = view.findViewById(R.id.mobile_number);
            lastDateView = view.findViewById(R.id.last_appointment_date_time);
            serviceView = view.findViewById(R.id.service_name);
            revenueView = view.findViewById(R.id.revenue);
            bookView = view.findViewById(R.id.book_button);
            customerImage = view.findViewById(R.id.contactImage);
            phoneCallButton = view.findViewById(R.id.call_button);
            smsButton = view.findViewById(R.id.sms_button);
            deleteButton = view.findViewById(R.id.delete_button);
        }

        public void bind(final Client client,
                         final OnClientItemListener clientItemListener) {

            // A tap first closes an open swipe panel; only a tap on a closed row reaches
            // onItemClick.
            itemLayout.setOnClickListener(view -> {
                if (swipeLayout.isOpen()) {
                    swipeLayout.close(true);
                } else {
                    clientItemListener.onItemClick(client, getAdapterPosition());
                }
            });

            phoneCallButton.setOnClickListener(view -> {
                // Each button closes the swipe panel without animation, then reports the position
                // read at tap time, which can be NO_POSITION (-1) while the row is being removed.
                swipeLayout.close(false);
                clientItemListener.onPhoneCallClick(client, getAdapterPosition());
            });

            bookView.setOnClickListener(view -> {
                swipeLayout.close(false);
                clientItemListener.onBookClick(client, getAdapterPosition());
            });

            smsButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                clientItemListener.onSMSClick(client, getAdapterPosition());
            });

            deleteButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                clientItemListener.onDeleteClick(client, getAdapterPosition());
            });
        }
    }

    /*
        Interfaces
        _________________________________________________________________________________________________
     */

    public interface OnClientItemListener {
        void onItemClick(Client client, int position);

        void onPhoneCallClick(Client client, int position);

        void onBookClick(Client client, int position);

        void onSMSClick(Client client, int position);

        void onDeleteClick(Client client, int position);
    }
}
