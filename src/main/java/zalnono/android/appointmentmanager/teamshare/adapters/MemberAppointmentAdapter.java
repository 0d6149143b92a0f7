/*
 * Feeds a RecyclerView with a paged list of Appointment rows, each inflated from
 * appointment_item_new, plus an optional progress row as a footer. Callers fill the list through
 * add or addAll. While another page loads they call addLoadingFooter, which appends a blank
 * Appointment that getItemViewType reports as LOADING while isLoadingAdded is true, and they call
 * removeLoadingFooter before adding the next page. onBindViewHolder styles each row by its
 * appointment status, and DataViewHolder.bind wires the row's buttons to the
 * OnAppointmentItemListener given through setOnItemListener, closing the swipe panel before each
 * callback.
 */
package zalnono.android.appointmentmanager.teamshare.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class MemberAppointmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Appointment> results;
    private OnAppointmentItemListener appointmentItemListener;
    /**
     * Read once in the constructor from preferences, with "$" as the fallback, so a later change
     * to the stored symbol does not reach an adapter that already exists.
     */
    private String mCurrencySymbol;

    private final static int ITEM = 0;
    private final static int LOADING = 1;
    /**
     * True while the last list entry is the placeholder footer; getItemViewType depends on it, and
     * clear and removeLoadingFooter reset it.
     */
    private boolean isLoadingAdded = false;

    public MemberAppointmentAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
        mCurrencySymbol = AppController.getInstance().getPrefsManager().getString(AppConstants.CURRENCY_SYMBOL, "$");
    }

    /**
     * Each callback receives the appointment captured at bind time and the holder's adapter
     * position at the moment of the click.
     */
    public interface OnAppointmentItemListener {
        void onItemClick(Appointment appointment, int position);
        void onPhoneCallClick(Appointment appointment, int position);
        void onSMSClick(Appointment appointment, int position);
        void onDeleteClick(Appointment appointment, int position);
        void onCompleteClick(Appointment appointment, int position);
        void onCancelClick(Appointment appointment, int position);
    }

    public void setOnItemListener(OnAppointmentItemListener appointmentItemListener) {
        this.appointmentItemListener = appointmentItemListener;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it skip the notify calls
     * and the RecyclerView will not redraw on its own.
     */
    public ArrayList<Appointment> getAllAppointments() {
        return results;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType only returns ITEM or LOADING, so one of these two branches runs for
        // every row.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;

            case LOADING:
                v = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View itemView = inflater.inflate(R.layout.appointment_item_new, parent, false);
        viewHolder = new DataViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type check, so a LOADING row also reads its blank placeholder
        // Appointment, which is then left unused.
        Appointment result = results.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                final DataViewHolder dataViewHolder = (DataViewHolder) holder;
                // Delete and assign are hidden on every bind, so rows in this adapter never show
                // them, whatever the layout's default.
                dataViewHolder.deleteButton.setVisibility(View.GONE);
                dataViewHolder.assignButton.setVisibility(View.GONE);
                if (result.getAppointmentStatus() == 1) {
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal12);
                    // The strike-through flag is cleared here to undo the strike-through a recycled
                    // holder may carry from a status-2 or other row.
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    dataViewHolder.amountView.setVisibility(View.GONE);
                    dataViewHolder.completeButton.setVisibility(View.VISIBLE);
                    dataViewHolder.cancelButton.setVisibility(View.VISIBLE);
                } else if (result.getAppointmentStatus() == 2) {
                    // For a status-2 row, a non-empty completed note overwrites the note on the
                    // model itself, so the change stays in the list and the note view below shows
                    // it.
                    if (result.getCompletedNote() != null && result.getCompletedNote().length() > 0) {
                        result.setNote(result.getCompletedNote());
                    }
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal_green);
                    dataViewHolder.completeButton.setVisibility(View.GONE);
                    dataViewHolder.cancelButton.setVisibility(View.GONE);
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Shown as the symbol, one space, then the bill amount; for example "$" and 40
                    // give "$ 40".
                    dataViewHolder.amountView.setText(mCurrencySymbol + " " + result.getBillAmount());
                    dataViewHolder.amountView.setVisibility(View.VISIBLE);
                } else {
                    // Any status other than 1 or 2 gets the cal1 background and a struck-through
                    // time, with no amount and no complete or cancel buttons. Each branch sets
                    // every view it toggles because holders are reused across rows.
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal1);
                    dataViewHolder.completeButton.setVisibility(View.GONE);
                    dataViewHolder.cancelButton.setVisibility(View.GONE);
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    dataViewHolder.amountView.setVisibility(View.GONE);
                }

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the service color code must be in a form such as "#RRGGBB" or binding this
                // row fails.
                dataViewHolder.serviceColorBar.setBackgroundColor(Color.parseColor(result.getServiceColorCode()));
                dataViewHolder.monthView.setText(result.getMonth());
                dataViewHolder.weekDayView.setText(result.getWeekDay());
                dataViewHolder.dayView.setText(result.getDay());
                dataViewHolder.yearView.setText(result.getYear());
                dataViewHolder.timeView.setText(result.getTime());
                dataViewHolder.customerView.setText(result.getCustomerFirstName() + " " + result.getCustomerLastName());
                dataViewHolder.serviceView.setText(result.getServiceName());
                // The note must be non-null at this point. An empty note hides the view, so a
                // recycled holder does not keep showing a previous row's text.
                if (result.getNote().length() > 0) {
                    dataViewHolder.noteView.setVisibility(View.VISIBLE);
                    dataViewHolder.noteView.setText(result.getNote());
                } else {
                    dataViewHolder.noteView.setVisibility(View.GONE);
                }

                // Listeners are attached again on every bind because a recycled holder would
                // otherwise call back with the appointment of the row it showed before.
                dataViewHolder.bind(result, appointmentItemListener);
                break;

            case LOADING:
                //Do nothing
                break;
        }
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer. For example, five appointments plus the footer
        // give a size of 6, so position 5 is LOADING and positions 0 to 4 are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void add(Appointment m) {
        results.add(m);
        // Notifies only the appended index, so RecyclerView animates a single insertion.
        notifyItemInserted(results.size() - 1);
    }

    /**
     * Adds items one at a time, so each one gets its own insert notification instead of one range
     * notification.
     */
    public void addAll(List<Appointment> mcList) {
        for (Appointment mc : mcList) {
            add(mc);
        }
    }

    /**
     * position must lie within the list, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void update(Appointment mc, int position) {
        results.set(position, mc);
        notifyItemChanged(position);
    }

    public void remove(Appointment city) {
        // indexOf finds the first entry equal to the argument under Appointment.equals. An item
        // that is not in the list is ignored.
        int position = results.indexOf(city);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Reset first so that no remaining row is reported as the footer while the rows are being
        // removed.
        isLoadingAdded = false;
        // Removes index 0 over and over through remove, which sends one removal notification per
        // entry rather than a single data-set change.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The footer is a blank Appointment that takes up a real slot in the list, so getItemCount
        // counts it.
        add(new Appointment());
    }

    /**
     * Removes whatever entry is last and needs a non-empty list, so call it only while the footer
     * added by addLoadingFooter is still in place.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = results.size() - 1;
        Appointment result = getItem(position);
        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Appointment getItem(int position) {
        return results.get(position);
    }


    protected class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one appointment row, looked up once when the row is inflated and reused
     * on every bind.
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {

        public TextView monthView;
        public TextView dayView;
        public TextView weekDayView;
        public TextView yearView;
        public TextView timeView;
        public TextView customerView;
        public TextView serviceView;
        public TextView noteView;
        public TextView amountView;
        public TextView serviceColorBar;

        public ImageButton smsButton;
        public ImageButton deleteButton;
        public ImageButton phoneCallButton;
        public ImageButton completeButton;
        public ImageButton cancelButton;
        public ImageButton assignButton;

        public SwipeRevealLayout swipeLayout;
        public LinearLayout itemLayout;

        public DataViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            itemLayout = itemView.findViewById(R.id.appointment_item_layout);

            timeView = itemView.findViewById(R.id.from_time);
            amountView = itemView.findViewById(R.id.amount);
            serviceColorBar = itemView.findViewById(R.id.service_color);
            completeButton = itemView.findViewById(R.id.complete_app_button);
            cancelButton = itemView.findViewById(R.id.cancel_app_button);
            assignButton = itemView.findViewById(R.id.assign_button);
            smsButton = itemView.findViewById(R.id.sms_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
            phoneCallButton = itemView.findViewById(R.id.call_button);
            monthView = itemView.findViewById(R.id.month);
            dayView = itemView.findViewById(R.id.day);
            weekDayView = itemView.findViewById(R.id.week_day);
            yearView = itemView.findViewById(R.id.year);
            customerView = itemView.findViewById(R.id.customer_name);
            serviceView = itemView.findViewById(R.id.appointment_service);
            noteView = itemView.findViewById(R.id.note);
        }

        public void bind(final Appointment appointment, final OnAppointmentItemListener listener) {

            // A tap while the swipe panel is open only closes it, with animation; only a tap on a
            // closed row reaches onItemClick. This handler calls the adapter's stored listener,
            // not the listener passed to bind.
            itemLayout.setOnClickListener(view -> {
                if (swipeLayout.isOpen()) {
                    swipeLayout.close(true);
                } else {
                    appointmentItemListener.onItemClick(appointment, getAdapterPosition());
                }
            });

            completeButton.setOnClickListener(view -> {
                // Each button closes the panel without animation before calling back.
                // getAdapterPosition gives the row's position at click time and can be
                // RecyclerView.NO_POSITION while an update is pending.
                swipeLayout.close(false);
                listener.onCompleteClick(appointment, getAdapterPosition());
            });

            cancelButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                listener.onCancelClick(appointment, getAdapterPosition());
            });

            phoneCallButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                listener.onPhoneCallClick(appointment, getAdapterPosition());
            });

            smsButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                listener.onSMSClick(appointment, getAdapterPosition());
            });

            deleteButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                listener.onDeleteClick(appointment, getAdapterPosition());
            });
        }
    }
}
