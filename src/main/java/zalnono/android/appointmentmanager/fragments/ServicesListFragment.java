/*
 * Lists every stored appointment service in a RecyclerView under a banner ad, in one of two modes
 * chosen by the "from_calendar" argument. In management mode each row shows edit, delete and
 * favourite controls. Edits come back through onActivityResult with request code 100, while
 * deletes and favourite toggles write to the database straight from the row. In calendar mode
 * those controls are hidden, and tapping a row replaces the current fragment with a slot picker,
 * forwarding the date and client details read in onAttach. getAllAppointmentServices re-reads all
 * services and installs a fresh adapter; the fragment calls it after creating a view, after an
 * edit and after a delete.
 */
package zalnono.android.appointmentmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.AddEditServiceActivity;
import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Implements SubscribeNowDialog.SubscribeListener so that dialog can call onTapSubscribeNow on
 * this fragment.
 */
public class ServicesListFragment extends Fragment implements SubscribeNowDialog.SubscribeListener {

    /**
     * These views and adapters belong to this instance and are replaced each time a view is
     * created. Only the most recently created view is updated by getAllAppointmentServices.
     */
    private RecyclerView mServiceRecyclerView;
    /**
     * Replaced by a new instance on every reload, so rows never outlive the list they were built
     * from.
     */
    private ServicesAdapter mServicesAdapter;
    /**
     * Shared database adapter taken from AppController; every use in this file opens it, does one
     * call and closes it again.
     */
    private AppointmentManagerDatabase mDbAdapter;
    private TextView mNotFoundLabel;
    private SharedPreferences mSharedPrefs;
    /**
     * These values are copied from the arguments in onAttach and passed on unchanged in the bundle
     * given to the slot picker when a row is tapped in calendar mode.
     */
    private boolean mStartedByCalendar = false;
    private long mAppointmentDate = 0;
    private String mClientFirstName = "";
    private String mClientLastName = "";
    private String mClientMobileNumber = "";
    private int mClientId = 0;
    private String mStarterScreen;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Preferences and database come from the application singleton, so they are ready before
        // any view exists.
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mDbAdapter = AppController.getInstance().getDbAdapter();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys fall back to defaults: "NA" for the starter screen, false for the
            // calendar flag, 0 for the date and client id, and "" for the client strings.
            mStarterScreen = bundle.getString(AppConstants.STARTER_SCREEN, "NA");
            // This flag uses the literal key "from_calendar" rather than an AppConstants key, so
            // callers must use the same string.
            mStartedByCalendar = bundle.getBoolean("from_calendar", false);
            mAppointmentDate = bundle.getLong(AppConstants.APPOINTMENT_DATE, 0);
            mClientId = bundle.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = bundle.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = bundle.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = bundle.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        return inflater.inflate(R.layout.activity_services_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh ad request is made for each created view; whether it stays visible is decided
        // only when onAdLoaded fires.
        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        mServiceRecyclerView = view.findViewById(R.id.services_recyclerView);
        mNotFoundLabel = view.findViewById(R.id.not_found);
        // The layout manager is set before getAllAppointmentServices installs an adapter, because
        // a RecyclerView lays out no rows without one.
        mServiceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Ads stay visible only when no premium subscription is stored
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
        // Runs last because it needs mServiceRecyclerView and mNotFoundLabel, which are looked up
        // above.
        getAllAppointmentServices();
    }

    private void getAllAppointmentServices() {
        // The whole list is read between open and close, so the database is not held open while
        // rows bind.
        mDbAdapter.open();
        ArrayList<AppointmentService> servicesData = mDbAdapter.getAllServices();
        mDbAdapter.close();

        // Passes the activity as context and the same database adapter, which rows use later for
        // deletes and favourite updates.
        mServicesAdapter = new ServicesAdapter(servicesData, getActivity(), mStartedByCalendar, mDbAdapter);
        mServiceRecyclerView.setAdapter(mServicesAdapter);

        // An empty list swaps the list for the not-found label; any other size hides the label and
        // shows the list.
        if (servicesData.size() > 0) {
            mNotFoundLabel.setVisibility(View.GONE);
            mServiceRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mNotFoundLabel.setVisibility(View.VISIBLE);
            mServiceRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used by the edit button, so only an edit that ended with
        // RESULT_OK triggers a reload; a cancelled edit leaves the list as is.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getAllAppointmentServices();
        }
    }

    @Override
    public void onTapSubscribeNow() {
        // Called by SubscribeNowDialog through the listener interface and opens the premium
        // details screen.
        startActivity(new Intent(getActivity(), PremiumDetailsActivity.class));
    }

    /**
     * Inner, non-static adapter, so rows can reach the fragment's argument fields,
     * startActivityForResult and getAllAppointmentServices. It renders a fixed list; changes show
     * up only when a new adapter is built or notifyDataSetChanged runs.
     */
    private class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.DataObjectHolder> {

        private ArrayList<AppointmentService> mDataSet;
        private Context mContext;
        /**
         * These three fields shadow the fragment's fields of the same names; code inside the
         * adapter reads these copies.
         */
        private boolean mStartedByCalendar;
        private AppointmentManagerDatabase mDbAdapter;
        private SharedPreferences mSharedPrefs;


        public ServicesAdapter(ArrayList<AppointmentService> mDataSet, Context mContext, boolean fromCalendar, AppointmentManagerDatabase dbAdapter) {
            super();
            this.mDataSet = mDataSet;
            this.mContext = mContext;
            this.mStartedByCalendar = fromCalendar;
            this.mDbAdapter = dbAdapter;
            mSharedPrefs = AppController.getInstance().getPrefsManager();
        }

        /**
         * Holds the views of one row, and the row itself acts as the click listener for taps on
         * the whole item.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
            protected TextView colorLabel;
            protected TextView nameLabel;
            protected TextView durationLabel;
            protected TextView costLabel;
            protected TextView descLabel;

            protected LinearLayout mActionLayout;
            protected Button editButton;
            protected Button deleteButton;
            protected ImageButton favButton;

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

                // Taps on the edit, delete and favourite buttons go to their own listeners set in
                // onBindViewHolder, not to this handler.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Position comes from the adapter at tap time, not from bind time. If a click
                // arrives while the list is changing, it can be NO_POSITION (-1), and such a tap
                // is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // In management mode a tap on the row body does nothing; only the calendar branch
                // below reacts.
                AppointmentService appointmentService = mDataSet.get(position);
                if (mStartedByCalendar) {
                    // Services named "Other" (any letter case) open the start-time picker; all
                    // other services open the slot picker. Both get the same set of bundle keys.
                    if(appointmentService.getServiceName().equalsIgnoreCase("Other")){
                        PickStartTimeSlotFragment fragment = new PickStartTimeSlotFragment();
                        Bundle bundle;
                        bundle = new Bundle();
                        bundle.putInt(AppConstants.SERVICE_ID, appointmentService.getServiceId());
                        bundle.putString(AppConstants.SERVICE_NAME, appointmentService.getServiceName());
                        // The stored duration is forwarded even for "Other", whose row hides the
                        // duration.
                        bundle.putInt(AppConstants.SERVICE_DURATION, appointmentService.getDuration());
                        bundle.putLong(AppConstants.APPOINTMENT_DATE, mAppointmentDate);
                        bundle.putInt(AppConstants.CLIENT_ID, mClientId);
                        bundle.putString(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        bundle.putString(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        bundle.putString(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                        bundle.putString(AppConstants.STARTER_SCREEN, mStarterScreen);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Pops the most recent "root_fragment" entry and everything above it
                        // before adding a new one with that name. Repeated taps therefore replace
                        // the picker instead of piling up back-stack entries.
                        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Animations must be set before replace to apply to it.
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.fragment_placeholder, fragment);
                        transaction.addToBackStack("root_fragment");
                        transaction.commit();
                    }else {
                        // Same bundle and back-stack handling as the "Other" branch; only the
                        // target fragment differs.
                        PickAppointmentSlotFragment fragment = new PickAppointmentSlotFragment();
                        Bundle bundle;
                        bundle = new Bundle();
                        bundle.putInt(AppConstants.SERVICE_ID, appointmentService.getServiceId());
                        bundle.putString(AppConstants.SERVICE_NAME, appointmentService.getServiceName());
                        bundle.putInt(AppConstants.SERVICE_DURATION, appointmentService.getDuration());
                        bundle.putLong(AppConstants.APPOINTMENT_DATE, mAppointmentDate);
                        bundle.putInt(AppConstants.CLIENT_ID, mClientId);
                        bundle.putString(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        bundle.putString(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        bundle.putString(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                        bundle.putString(AppConstants.STARTER_SCREEN, mStarterScreen);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.fragment_placeholder, fragment);
                        transaction.addToBackStack("root_fragment");
                        transaction.commit();
                    }
                    if (!mStarterScreen.equalsIgnoreCase("NA")){

                    }
                }
            }
        }




        @Override
        public ServicesAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same service_item layout, since viewType is not used.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(final DataObjectHolder holder, int position) {

            final AppointmentService appointmentService = mDataSet.get(position);
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so each
            // stored color must be in a form it accepts, such as "#FF0000".
            holder.colorLabel.setBackgroundColor(Color.parseColor(appointmentService.getColor()));

            String serviceName = appointmentService.getServiceName();
            // "Other" is shown as the localized label with a blank line above and below, which
            // pads the row because it has no duration line.
            if (serviceName.equalsIgnoreCase("Other")) {
                serviceName = "\n" + mContext.getString(R.string.label_other) + "\n";
            }
            holder.nameLabel.setText(serviceName);

            // "Other" has no duration line. Other services show the formatted duration followed by
            // the timed-service label.
            if (appointmentService.getServiceName().equalsIgnoreCase("Other")) {
                holder.durationLabel.setVisibility(View.GONE);
            } else {
                String duration = Utilities.getFormatterDuration(appointmentService.getDuration(), mContext);
                duration += mContext.getString(R.string.label_timed_service);
                holder.durationLabel.setText(duration);
                holder.durationLabel.setVisibility(View.VISIBLE);
            }

            // Only the exact string "0" hides the cost. "25" shows as "$ 25" when no currency
            // symbol is saved, because "$" is the default.
            if (!appointmentService.getCost().equals("0")) {
                holder.costLabel.setText(mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$") + " " + appointmentService.getCost());
                holder.costLabel.setVisibility(View.VISIBLE);
            } else {
                holder.costLabel.setVisibility(View.GONE);
            }

            // Null and empty descriptions both hide the note view, so recycled rows never keep an
            // older row's text.
            if (appointmentService.getDescription() == null || appointmentService.getDescription().length() == 0) {
                holder.descLabel.setVisibility(View.GONE);
            } else {
                holder.descLabel.setText(appointmentService.getDescription());
                holder.descLabel.setVisibility(View.VISIBLE);
            }

            // Calendar mode hides the edit/delete block and the favourite star, leaving the row
            // tap as the only action.
            if (mStartedByCalendar) {
                holder.mActionLayout.setVisibility(View.GONE);
                holder.favButton.setVisibility(View.GONE);
            } else {
                holder.mActionLayout.setVisibility(View.VISIBLE);
                holder.favButton.setVisibility(View.VISIBLE);
            }


            // Any value above 0 counts as a favourite; 0 or below shows the empty star.
            if (appointmentService.getIsFavourite() > 0) {
                holder.favButton.setImageResource(R.drawable.ic_action_fav);
            } else {
                holder.favButton.setImageResource(R.drawable.ic_action_un_fav);
            }

            // The delete button appears only for services with a use count of 0 or less, and never
            // for "Other", so services still in use cannot be removed from this list.
            if (appointmentService.getIsUsed() <= 0 && !appointmentService.getServiceName().equalsIgnoreCase("Other")) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is read again when the edit screen returns RESULT_OK.
                    Intent editIntent = new Intent(mContext, AddEditServiceActivity.class);
                    editIntent.putExtra(AppConstants.SERVICE_ID, appointmentService.getServiceId());
                    // Called on the fragment, not the activity, so the result reaches this
                    // fragment's onActivityResult.
                    startActivityForResult(editIntent, 100);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDbAdapter.open();
                    // After the row is deleted, the list is reloaded from the database, and a new
                    // adapter replaces this one.
                    mDbAdapter.deleteService(appointmentService.getServiceId());
                    mDbAdapter.close();
                    getAllAppointmentServices();
                }
            });

            holder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The service's date is set to the current time on every toggle, whichever way
                    // it flips.
                    appointmentService.setDate(AppController.getInstance().getCurrentDateTime());
                    if (appointmentService.getIsFavourite() > 0) {
                        appointmentService.setIsFavourite(0);
                        holder.favButton.setImageResource(R.drawable.ic_action_un_fav);
                    } else {
                        appointmentService.setIsFavourite(1);
                        holder.favButton.setImageResource(R.drawable.ic_action_fav);
                        // The toast appears only when a service becomes a favourite, not when it
                        // is removed.
                        Toast.makeText(mContext, R.string.alert_home_shortcut_appear, Toast.LENGTH_SHORT).show();
                    }
                    mDbAdapter.open();
                    mDbAdapter.editFavoriteStatus(appointmentService);
                    mDbAdapter.close();
                    // The flag was already changed in the shared list object, so rebinding all
                    // rows keeps every star in step without reading the database again.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the list given to this adapter; a reload builds a new adapter, not a new
            // count here.
            return mDataSet.size();
        }
    }

}
