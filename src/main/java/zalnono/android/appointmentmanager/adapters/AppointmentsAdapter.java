/*
 * Shows appointments in a RecyclerView, with an optional progress row at the end that serves as a
 * paging footer. Callers change rows through add, addAll, update, remove and clear; each edits the
 * results list and then sends the matching change notification. addLoadingFooter and
 * removeLoadingFooter append or drop a blank Appointment and set or clear isLoadingAdded, and
 * getItemViewType treats the last row as the progress row only while that flag is set, so the flag
 * and the footer entry must change together. onBindViewHolder styles each appointment row by its
 * status, then DataViewHolder.bind routes taps and swipe buttons to the listener given to
 * setOnItemListener.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class AppointmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Context context;
    private OnAppointmentItemListener appointmentItemListener;
    /**
     * Backing list for every row, including the blank placeholder added as the loading footer; a
     * row's position is its index here.
     */
    private ArrayList<Appointment> results;
    /**
     * True from addLoadingFooter until removeLoadingFooter or clear; while true, the last entry is
     * drawn as the progress row instead of an appointment.
     */
    private boolean isLoadingAdded = false;
    private SharedPreferences sharedPrefs;
    /**
     * Read once in the constructor, defaulting to "$"; this adapter does not see a later change to
     * the stored symbol.
     */
    private String mCurrencySymbol;

    public AppointmentsAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
        sharedPrefs = AppController.getInstance().getPrefsManager();
        mCurrencySymbol = sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
    }

    public void setOnItemListener(OnAppointmentItemListener appointmentItemListener) {
        this.appointmentItemListener = appointmentItemListener;
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits change what is shown without
     * any notification.
     */
    public ArrayList<Appointment> getAllAppointments() {
        return results;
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
                View view = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.appointment_item_new, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is fetched before the type check, so the footer's blank Appointment is fetched
        // too, but only ITEM rows use it.
        Appointment appointment = results.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;

                // Status 1 is the open state: default calendar background, no strike-through, no
                // amount, with complete and cancel offered. Every branch sets each view it
                // touches, so a recycled holder keeps nothing from the row it showed before.
                if (appointment.getAppointmentStatus() == 1) {
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal12);
                    //clear strike-through flag of time view
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    dataViewHolder.amountView.setVisibility(View.GONE);
                    dataViewHolder.completeButton.setVisibility(View.VISIBLE);
                    dataViewHolder.cancelButton.setVisibility(View.VISIBLE);
                    // The assign action appears only when this stored integer is above 2; if the
                    // key is absent, the default 0 hides it.
                    if (sharedPrefs.getInt("3mmsa87273la73m", 0) > 2) {
                        dataViewHolder.assignToButton.setVisibility(View.VISIBLE);
                    } else {
                        dataViewHolder.assignToButton.setVisibility(View.GONE);
                    }
                } else if (appointment.getAppointmentStatus() == 2) {
                    //show completed note if available
                    if (appointment.getCompletedNote() != null && appointment.getCompletedNote().length() > 0) {
                        // Copies the completed note into the appointment's own note field, so the
                        // note block further down shows it; this changes the model object, not
                        // just the view.
                        appointment.setNote(appointment.getCompletedNote());
                    }
                    //change background only if it is in completed state
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal_green);
                    // Status 2 is the completed state: no actions, the time struck through, and
                    // the amount shown as symbol, space and bill amount, e.g. "$" and 40 give "$
                    // 40".
                    dataViewHolder.completeButton.setVisibility(View.GONE);
                    dataViewHolder.cancelButton.setVisibility(View.GONE);
                    dataViewHolder.assignToButton.setVisibility(View.GONE);
                    //strike out time view
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    //show amount view
                    dataViewHolder.amountView.setText(mCurrencySymbol + " " + appointment.getBillAmount());
                    dataViewHolder.amountView.setVisibility(View.VISIBLE);
                } else {
                    //change background to old one
                    dataViewHolder.monthView.setBackgroundResource(R.drawable.cal1);
                    // Any other status value gets the old background, no actions, a struck-through
                    // time and no amount.
                    dataViewHolder.completeButton.setVisibility(View.GONE);
                    dataViewHolder.cancelButton.setVisibility(View.GONE);
                    dataViewHolder.assignToButton.setVisibility(View.GONE);
                    //strike out time view
                    dataViewHolder.timeView.setPaintFlags(dataViewHolder.timeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    //hide amount view
                    dataViewHolder.amountView.setVisibility(View.GONE);
                }

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the service colour code must be a colour string such as "#RRGGBB".
                dataViewHolder.serviceColorBar.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
                dataViewHolder.monthView.setText(appointment.getMonth());
                dataViewHolder.weekDayView.setText(appointment.getWeekDay());
                dataViewHolder.dayView.setText(appointment.getDay());
                dataViewHolder.yearView.setText(appointment.getYear());
                dataViewHolder.timeView.setText(appointment.getTime());
                // The extra client count is appended straight after the last name, with no
                // separator.
                dataViewHolder.customerView.setText(appointment.getCustomerFirstName() +
                        " " + appointment.getCustomerLastName() + appointment.getExtraClientCount());
                dataViewHolder.serviceView.setText(appointment.getServiceName());
                //show/hide "Assigned to:" label
                if (appointment.getMemberName().length() > 0) {
                    // getMemberName and getNote are called without a null check, so both must be
                    // non-null; an empty string hides the matching view.
                    dataViewHolder.assignedToView.setText("Assigned to " + appointment.getMemberName());
                    dataViewHolder.assignedToView.setVisibility(View.VISIBLE);
                } else {
                    dataViewHolder.assignedToView.setVisibility(View.GONE);
                }
                //show / hide note
                if (appointment.getNote().length() > 0) {
                    dataViewHolder.noteView.setText(appointment.getNote());
                    dataViewHolder.noteView.setVisibility(View.VISIBLE);
                } else {
                    dataViewHolder.noteView.setVisibility(View.GONE);
                }
                //appointment listener
                dataViewHolder.bind(appointment, appointmentItemListener);
                break;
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
        // Example: with 10 entries and the footer flag set, position 9 is LOADING and 0 to 8 are
        // ITEM; without the flag, all ten are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
        Helpers
        _________________________________________________________________________________________________
     */

    public void add(Appointment appointment) {
        // Appends after any footer already present, so remove the footer before adding rows if it
        // is to stay last.
        results.add(appointment);
        notifyItemInserted(results.size() - 1);
    }

    /**
     * Sends one insertion notice per item rather than a single range notice.
     */
    public void addAll(List<Appointment> appointmentList) {
        for (Appointment appointment : appointmentList) {
            add(appointment);
        }
    }

    public void update(Appointment appointment, int position) {
        // ArrayList.set throws IndexOutOfBoundsException for a position outside the list.
        results.set(position, appointment);
        notifyItemChanged(position);
    }

    public void remove(Appointment appointment) {
        // indexOf matches by equals, so the first equal entry is the one removed; if nothing
        // matches, nothing changes.
        int position = results.indexOf(appointment);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first, then rows are removed from the front one at a time, each with
        // its own removal notice.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The flag is set before the blank entry is inserted, so when the new last row is bound it
        // already reports LOADING.
        isLoadingAdded = true;
        add(new Appointment());
    }

    public void removeLoadingFooter() {
        // Takes the last entry to be the footer and removes whatever sits there; the list must be
        // non-empty, because getItem(-1) throws.
        isLoadingAdded = false;

        int position = results.size() - 1;
        Appointment item = getItem(position);

        if (item != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Appointment getItem(int position) {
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

    /**
     * Looks up the row's views once per inflated layout; bind re-attaches click handlers for the
     * current appointment each time the holder is reused.
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {
        public SwipeRevealLayout swipeLayout;
        public LinearLayout itemLayout;
        public TextView timeView, amountView, serviceColorBar;
        public TextView monthView, dayView, weekDayView, yearView;
        public TextView customerView, serviceView, assignedToView, noteView;
        public ImageButton completeButton, cancelButton, assignToButton, phoneCallButton, smsButton, deleteButton;

        public DataViewHolder(View view) {
            super(view);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            itemLayout = view.findViewById(R.id.appointment_item_layout);
            timeView = view.findViewById(R.id.from_time);
            amountView = view.findViewById(R.id.amount);
            serviceColorBar = view.findViewById(R.id.service_color);
            completeButton = view.findViewById(R.id.complete_app_button);
            cancelButton = view.findViewById(R.id.cancel_app_button);
            assignToButton = view.findViewById(R.id.assign_button);
            smsButton = view.findViewById(R.id.sms_button);
            deleteButton = view.findViewById(R.id.delete_button);
            phoneCallButton = view.findViewById(R.id.call_button);
            monthView = view.findViewById(R.id.month);
            dayView = view.findViewById(R.id.day);
            weekDayView = view.findViewById(R.id.week_day);
            yearView = view.findViewById(R.id.year);
            customerView = view.findViewById(R.id.customer_name);
            serviceView = view.findViewById(R.id.appointment_service);
            assignedToView = view.findViewById(R.id.assigned_to);
            noteView = view.findViewById(R.id.note);
        }

        public void bind(final Appointment appointment,
                         final OnAppointmentItemListener appointmentItemListener) {

            // A tap first closes an open swipe panel, and only a tap on a closed row reaches
            // onItemClick. This handler reads the adapter's listener field at tap time, while the
            // others use the listener passed to bind.
            itemLayout.setOnClickListener(view -> {
                if (swipeLayout.isOpen()) {
                    swipeLayout.close(true);
                } else {
                    AppointmentsAdapter.this.appointmentItemListener.onItemClick(appointment, getAdapterPosition());
                }
            });

            completeButton.setOnClickListener(view -> {
                // Each action closes the swipe panel without animation, then reports
                // getAdapterPosition read at click time; that position reflects changes made since
                // binding and can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                swipeLayout.close(false);
                appointmentItemListener.onCompleteClick(appointment, getAdapterPosition());
            });

            cancelButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                appointmentItemListener.onCancelClick(appointment, getAdapterPosition());
            });

            phoneCallButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                appointmentItemListener.onPhoneCallClick(appointment, getAdapterPosition());
            });

            smsButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                appointmentItemListener.onSMSClick(appointment, getAdapterPosition());
            });

            deleteButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                appointmentItemListener.onDeleteClick(appointment, getAdapterPosition());
            });

            assignToButton.setOnClickListener(view -> {
                swipeLayout.close(false);
                // Also passes the whole row view to the listener.
                appointmentItemListener.onAssignClick(appointment, getAdapterPosition(), itemView);
            });
        }
    }

    /*
        Interfaces
        _________________________________________________________________________________________________
     */

    public interface OnAppointmentItemListener {
        void onItemClick(Appointment appointment, int position);

        void onCompleteClick(Appointment appointment, int position);

        void onCancelClick(Appointment appointment, int position);

        void onDeleteClick(Appointment appointment, int position);

        void onPhoneCallClick(Appointment appointment, int position);

        void onSMSClick(Appointment appointment, int position);

        void onAssignClick(Appointment appointment, int position, View v);
    }
}
