/*
 * Binds AppointmentService records into service_item rows and sends taps on a row or its edit,
 * delete and favourite buttons to the hosting context, which must implement
 * OnServiceActionListener. Each bind decides which labels and buttons show from the service's
 * name, cost, description, used and favourite values and from the shared calendar flag. The
 * favourite button is handled here: it updates the record, writes it through the database helper,
 * refreshes every row and then informs the listener. Row taps go through the holder, which reaches
 * the list and the listener through the adapter reference set when the holder is created.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Adapter used to show the services in a {@link RecyclerView}.
 * This class uses {@link OnServiceActionListener} to return different call backs.
 *
 */
public class ServicesRecyclerAdapter extends RecyclerView.Adapter<ServicesRecyclerAdapter.DataObjectHolder> {
    /**
     * Each adapter keeps its own list; the calendar flag is static, so it is shared across
     * instances and the newest adapter wins.
     */
    private ArrayList<AppointmentService> mDataSet;
    private Context mContext;
    private OnServiceActionListener onServiceActionListener;
    private AppointmentManagerDatabase mDbAdapter;
    private SharedPreferences mSharedPrefs;
    /**
     * When true, every bound row hides its action layout and favourite button.
     */
    private static boolean mStartedByCalendar;

    /**
     * Used to clear the {@link ServicesRecyclerAdapter}
     */
    public void clearData() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is held by reference, not copied, so addItem and deleteItem change the caller's
     * list. The preferences are read once here and supply the currency symbol at bind time.
     */
    public ServicesRecyclerAdapter(ArrayList<AppointmentService> dataSet, Context context, boolean startedFromCalendar, AppointmentManagerDatabase dbAdapter) {
        mDataSet = dataSet;
        mContext = context;
        mStartedByCalendar = startedFromCalendar;
        mDbAdapter = dbAdapter;
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        try {
            // The context must implement the listener. Otherwise the cast fails and is rethrown
            // with a message naming the context.
            onServiceActionListener = (OnServiceActionListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext
                    + " must implement OnServiceActionListener");
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        // The holder is a static nested class, so it has no outer reference; this field is how its
        // onClick reaches mDataSet and the listener.
        dataObjectHolder.mAdapter = this;
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final DataObjectHolder dataHolder = holder;
        final AppointmentService appointmentService = mDataSet.get(position);
        dataHolder.colorLabel.setBackgroundColor(Color.parseColor(appointmentService.getColor()));
        String serviceName = appointmentService.getServiceName();
        // A service named Other, in any letter case, shows the localized label wrapped in newlines
        // instead of its stored name.
        if(serviceName.equalsIgnoreCase("Other")) {
            serviceName = "\n" + mContext.getString(R.string.label_other) + "\n";
        }
        dataHolder.nameLabel.setText(serviceName);


        if(appointmentService.getServiceName().equalsIgnoreCase("Other")) {
            dataHolder.durationLabel.setVisibility(View.GONE);
        } else {
            // The duration text plus the timed-service suffix is shown for every service except
            // Other, which has its duration row hidden.
            String duration = Utilities.getFormatterDuration(appointmentService.getDuration(),mContext);
            dataHolder.durationLabel.setText(duration + mContext.getString(R.string.label_timed_service));
            dataHolder.durationLabel.setVisibility(View.VISIBLE);
        }
        // Cost is compared as text, so only the exact string "0" hides the label. Cost "25" with
        // no stored symbol shows "$ 25".
        if(!appointmentService.getCost().equals("0")) {
            String formattedCost = mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$")
                    + " " + appointmentService.getCost();
            dataHolder.costLabel.setText(formattedCost);
            dataHolder.costLabel.setVisibility(View.VISIBLE);
        } else {
            dataHolder.costLabel.setVisibility(View.GONE);
        }

        if(appointmentService.getDescription() != null && appointmentService.getDescription().length() != 0) {
            dataHolder.descLabel.setText(appointmentService.getDescription());
            dataHolder.descLabel.setVisibility(View.VISIBLE);
        } else {
            dataHolder.descLabel.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because holders are recycled and may still carry the
        // state of an earlier row.
        if(mStartedByCalendar) {
            dataHolder.mActionLayout.setVisibility(View.GONE);
            dataHolder.favButton.setVisibility(View.GONE);

        } else {
            dataHolder.mActionLayout.setVisibility(View.VISIBLE);
            dataHolder.favButton.setVisibility(View.VISIBLE);
        }

        if(appointmentService.getIsFavourite() > 0) {
            dataHolder.favButton.setImageResource(R.drawable.ic_action_fav);
        } else {
            dataHolder.favButton.setImageResource(R.drawable.ic_action_un_fav);
        }

        // A service that is in use, or the Other entry, never offers delete.
        if(appointmentService.getIsUsed() > 0 || appointmentService.getServiceName()
                .equalsIgnoreCase("Other")) {
            dataHolder.deleteButton.setVisibility(View.GONE);
        } else {
            dataHolder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on each bind so they capture this bind's service. The position
        // is read only at tap time, so it follows later inserts and removals.
        dataHolder.editButton.setOnClickListener(view -> onServiceActionListener.onServiceEditButtonTapped(dataHolder.getAdapterPosition(), view, appointmentService));

        dataHolder.deleteButton.setOnClickListener(view -> onServiceActionListener.onServiceDeleteButtonTapped(dataHolder.getAdapterPosition(), view, appointmentService));

        dataHolder.favButton.setOnClickListener(view -> {
            // The date is set to the current time before the write, so the favourite change is
            // stored with a fresh timestamp.
            appointmentService.setDate(AppController.getInstance().getCurrentDateTime());
            if(appointmentService.getIsFavourite() > 0) {
                appointmentService.setIsFavourite(0);
                dataHolder.favButton.setImageResource(R.drawable.ic_action_un_fav);
            } else {
                appointmentService.setIsFavourite(1);
                dataHolder.favButton.setImageResource(R.drawable.ic_action_fav);
            }

            // The database is opened just for this single write and closed straight after.
            mDbAdapter.open();
            mDbAdapter.editFavoriteStatus(appointmentService);
            mDbAdapter.close();

            // The position is read before notifyDataSetChanged. The full refresh also rebinds this
            // row with the toggled icon.
            int adapterPosition = dataHolder.getAdapterPosition();
            notifyDataSetChanged();

            // The last argument is passed as true whichever way the flag was toggled.
            onServiceActionListener.onServiceFavouriteButtonTapped(adapterPosition,view, appointmentService, true);

        });



    }

    /**
     * This method is used to add a single service item in the list of the {@link RecyclerView}.
     *
     * @param data     the {@link AppointmentService} object
     * @param position int - the position on the list where to add the item
     */
    public void addItem(AppointmentService data, int position) {
        // Position must lie between 0 and the list size; the insert notification lets the list
        // animate only the new row.
        mDataSet.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * * This method is used to delete a single service item from the list of the {@link RecyclerView}.
     *
     * @param position int - item to delete at
     */
    public void deleteItem(int position) {
        // Position must be a valid index; the removal notification shifts the rows below it up by
        // one.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameLabel;
        protected TextView colorLabel;
        protected TextView costLabel;
        protected TextView durationLabel;
        protected TextView descLabel;
        protected Button editButton;
        protected Button deleteButton;
        protected ImageButton favButton;
        protected LinearLayout mActionLayout;
        private ServicesRecyclerAdapter mAdapter;

        public DataObjectHolder(View itemView) {
            super(itemView);
            colorLabel = itemView.findViewById(R.id.service_color);
            nameLabel = itemView.findViewById(R.id.appointment_service);
            durationLabel = itemView.findViewById(R.id.duration);
            costLabel = itemView.findViewById(R.id.cost);
            descLabel = itemView.findViewById(R.id.note);
            mActionLayout = itemView.findViewById(R.id.action_layout);
            editButton = itemView.findViewById(R.id.edit_button);
            deleteButton = itemView.findViewById(R.id.delete_button);
            favButton = itemView.findViewById(R.id.fav_button);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // A tap can arrive while the row is being removed or moved, when it has no position
            // yet; such taps are ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            AppointmentService serviceData = mAdapter.mDataSet.get(adapterPosition);
            mAdapter.onServiceActionListener.onServiceItemTapped(serviceData);
        }

    }

    public interface  OnServiceActionListener {
        void onServiceItemTapped(AppointmentService appointmentService);
        void onServiceEditButtonTapped(int position, View v, AppointmentService appointmentService);
        void onServiceDeleteButtonTapped(int position, View v, AppointmentService appointmentService);
        void onServiceFavouriteButtonTapped(int position, View v, AppointmentService appointmentService, boolean isFavSelected);
    }
}
