/*
 * Shows the stored clients as rows in a vertical container, filters them as the user types in the
 * SearchView and colours the matched part of each name. onViewCreated reads the fragment
 * arguments, builds the service and appointment summary and loads an ad. It then fills the list
 * through populateClientsBySearchCriteria, which calls addItemToClientContainer once per database
 * row. Tapping a row either hands the client back to the calling activity as its result or opens
 * AddEditAppointmentFragment. The floating button toggles a popup with two add options, which open
 * AddEditClientActivity with request code 100, and a successful result reloads the list.
 */
package zalnono.android.appointmentmanager.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import android.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.AddEditClientActivity;
import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Client;

public class CustomersListFragment extends Fragment implements SearchView.OnQueryTextListener  {

    /**
     * Summary of the service and appointment time; made visible only when a positive service id
     * arrives in the arguments.
     */
    private TextView mServiceDetailsTextView;
    private ViewGroup mClientsContainer;
    private TextView mNotFoundTextView;
    private SearchView mSearchView;
    private ListPopupWindow mAddCustomerListPopup;
    private FloatingActionButton mAddCustomerFab;
    private CoordinatorLayout mCoordinateLayout;

    private Animation rotate_forward;
    private Animation rotate_backward;

    /**
     * Zero means no service was chosen, and it is also the value used when the arguments are
     * missing; it is passed on unchanged to AddEditAppointmentFragment.
     */
    private int mServiceId = 0;
    private int mServiceDurationInMinutes = 0;
    /**
     * Kept as the raw argument strings so they can be forwarded as they are; they are parsed only
     * to build the displayed summary.
     */
    private String mAppointmentDate = "";
    private String mAppointmentTime = "";
    private String mServiceName = "";
    /**
     * "NA" unless the arguments say otherwise; a value equal to "APPOINTMENT", ignoring case,
     * makes a row tap return the client as an activity result.
     */
    private String mStarterScreen = "NA";
    /**
     * Search text of the latest query, set before any rows are built so that
     * addItemToClientContainer can highlight matches.
     */
    private String mSearchRequestString = "";
    /**
     * Opened and closed around each query in populateClientsBySearchCriteria.
     */
    AppointmentManagerDatabase mDbAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.activity_clients_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        mCoordinateLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinate_layout);
        mNotFoundTextView = (TextView) rootView.findViewById(R.id.not_found);
        mServiceDetailsTextView = (TextView) rootView.findViewById(R.id.service_and_time);
        mClientsContainer = (ViewGroup) rootView.findViewById(R.id.client_container);

        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setOnQueryTextListener(this);


        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        // The arguments are optional; without them every field keeps its default and no summary is
        // shown.
        Bundle fragmentExtras = getArguments();
        if (fragmentExtras != null) {
            mStarterScreen = fragmentExtras.getString(AppConstants.STARTER_SCREEN, "NA");

            mServiceId = fragmentExtras.getInt(AppConstants.SERVICE_ID, 0);

            // Service name, duration, date and time are read only when a service id is given;
            // otherwise they stay empty or zero and are forwarded that way.
            if (mServiceId > 0) {

                mServiceName = fragmentExtras.getString(AppConstants.SERVICE_NAME, "");
                mServiceDurationInMinutes = fragmentExtras.getInt(AppConstants.SERVICE_DURATION, 0);
                mAppointmentDate = fragmentExtras.getString(AppConstants.APPOINTMENT_DATE, "");
                mAppointmentTime = fragmentExtras.getString(AppConstants.APPOINTMENT_TIME, "");

                mServiceDetailsTextView.setVisibility(View.VISIBLE);

                final SimpleDateFormat mDateFormatter = AppController.getInstance().getDayDateFormatter();
                final SimpleDateFormat mTimeFormatter = AppController.getInstance().getTimeFormatter();
                final SimpleDateFormat mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
                final SimpleDateFormat mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();

                // The calendar starts at the current moment, so a date that fails to parse leaves
                // today's date in the summary.
                Calendar calendar = Calendar.getInstance();

                try {
                    calendar.setTime(mDateFormatter.parse(mAppointmentDate));
                } catch (ParseException e) {

                }
                String appointmentDayDate = mUserDateFormatter.format(calendar.getTime());

                try {
                    // setTime replaces the whole calendar with the parsed time, which is fine
                    // because only its time part is formatted next; if parsing fails, the time
                    // comes from what the date step left in the calendar.
                    calendar.setTime(mTimeFormatter.parse(mAppointmentTime));
                } catch (ParseException e) {

                }
                String appointmentTime = mUserTimeFormatter.format(calendar.getTime());


                // A service named "Other", in any letter case, gets the generic label without its
                // name, e.g. "<label>,\n<date> <time>".
                if (mServiceName.equalsIgnoreCase("Other")) {
                    mServiceDetailsTextView.setText(getString(R.string.label_appointment_on) + ",\n" +
                            appointmentDayDate + " " + appointmentTime);
                } else {
                    mServiceDetailsTextView.setText(mServiceName + " " + getString(R.string.label_on) + ",\n" +
                            appointmentDayDate + " " + appointmentTime);
                }
            }
        }

        mDbAdapter = AppController.getInstance().getDbAdapter();
        // An empty search string lists every client returned by the database.
        populateClientsBySearchCriteria("");

        // With no clients at all, the add-client screen opens at once; it uses request code 100 so
        // that onActivityResult reloads the list after a save.
        if (mClientsContainer.getChildCount() == 0) {
            Intent intent = new Intent(getContext(), AddEditClientActivity.class);
            startActivityForResult(intent, 100);
        }

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Zero, the default when the key is absent, means no in-app expiry is stored.
                long setInAppSkuExpiryTime = sharedPrefs.getLong("in_app_expiry_date", 0L);
                // Show the ad only when no in-app purchase expiry date is stored.
                if (setInAppSkuExpiryTime == 0L) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        mAddCustomerFab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // The first tap shows the popup and dims the layout to 20% opacity; a second tap dismisses
        // it, and the popup's dismiss listener restores full opacity.
        mAddCustomerFab.setOnClickListener(view -> {


            if (!mAddCustomerListPopup.isShowing()) {
                mAddCustomerFab.startAnimation(rotate_forward);
                mAddCustomerListPopup.show();
                mCoordinateLayout.setAlpha(0.2f);

            } else {
                mAddCustomerListPopup.dismiss();
                mAddCustomerFab.startAnimation(rotate_backward);
            }
        });
        // Creates the popup and the animations that the click listener above uses; this runs
        // before any tap on the button can be handled.
        initiatePopupWindows();
    }

    /**
     * Builds the add-options popup once per view creation: as wide as the screen, modal, anchored
     * to the floating button and backed by AddOptionsAdapter.
     */
    private void initiatePopupWindows() {
        mAddCustomerListPopup = new ListPopupWindow(getContext());
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int width = displayMetrics.widthPixels;
        mAddCustomerListPopup.setContentWidth(width);

        mAddCustomerListPopup.setModal(true);
        // Every dismissal, whether from the button, an option tap or a touch outside, rotates the
        // button back and undims the layout.
        mAddCustomerListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAddCustomerFab.startAnimation(rotate_backward);
                mCoordinateLayout.setAlpha(1.0f);
            }
        });


        mAddCustomerListPopup.setAdapter(new AddOptionsAdapter());
        mAddCustomerListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.float_sub_menu_background));
        mAddCustomerListPopup.setAnchorView(mAddCustomerFab);

        // Loaded here rather than earlier; they are only used from click and dismiss callbacks,
        // which run after this method has finished.
        rotate_forward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_backward);
    }


    /**
     * Rebuilds the list from scratch on every call: it clears all rows, queries the database for
     * the search string, adds one row per record and then switches between the list and the
     * not-found message.
     */
    private void populateClientsBySearchCriteria(String searchString) {

        // Must be stored before rows are added, because addItemToClientContainer reads it to place
        // the highlight.
        mSearchRequestString = searchString;
        //Remove all views from client container layout.
        mClientsContainer.removeAllViews();

        //Open database and then get clients by search
        mDbAdapter.open();

        // The cursor may be null, in which case no rows are added and the empty-state branch below
        // runs.
        Cursor clientsCursor = mDbAdapter.getClientsBySearchCriteria(searchString);

        if (clientsCursor != null) {
            if (clientsCursor.moveToFirst()) {
                // Each row is inserted at the next position, so rows keep the cursor's order.
                int i = 0;
                do {
                    Client client = new Client();

                    // Columns are looked up by name, so the query must return clientId, firstName,
                    // lastName, mobileNumber, photoPath, age and gender.
                    client.setClientId(clientsCursor.getInt(clientsCursor.getColumnIndex("clientId")));
                    client.setFirstName(clientsCursor.getString(clientsCursor.getColumnIndex("firstName")));
                    client.setLastName(clientsCursor.getString(clientsCursor.getColumnIndex("lastName")));
                    client.setMobileNumber(clientsCursor.getString(clientsCursor.getColumnIndex("mobileNumber")));
                    client.setPhotoPath(clientsCursor.getString(clientsCursor.getColumnIndex("photoPath")));
                    client.setAge(clientsCursor.getString(clientsCursor.getColumnIndex("age")));
                    client.setGender(clientsCursor.getString(clientsCursor.getColumnIndex("gender")));

                    addItemToClientContainer(client, i);
                    i++;
                } while (clientsCursor.moveToNext());
            }

            if (!clientsCursor.isClosed()) {
                clientsCursor.close();
            }

        }

        // Closed only after the cursor has been read and closed.
        mDbAdapter.close();


        if (mClientsContainer.getChildCount() > 0) {
            mClientsContainer.setVisibility(View.VISIBLE);
            mNotFoundTextView.setVisibility(View.GONE);
        } else {
            // The message differs for a search with no matches and for an empty client table,
            // where the user is prompted to tap to add a client.
            if (searchString.length() > 0) {
                mNotFoundTextView.setText(getString(R.string.label_no_customer));
            }
            else {
                mNotFoundTextView.setText(getString(R.string.label_no_customer_tap));
            }
            mClientsContainer.setVisibility(View.GONE);
            mNotFoundTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates one client row without attaching it, wires its photo, name, highlight and tap
     * handling, then inserts it at the given index.
     */
    private void addItemToClientContainer(final Client clientDetail, int index) {
        ViewGroup clientItemRow = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.client_item, mClientsContainer, false);

        final LinearLayout linearLayout = (LinearLayout) clientItemRow.findViewById(R.id.parent_layout);
        final TextView clientName = (TextView) clientItemRow.findViewById(R.id.client_name);
        TextView mobileNumber = (TextView) clientItemRow.findViewById(R.id.mobile_number);

        final CircleImageView mImageView = (CircleImageView) clientItemRow.findViewById(R.id.contactImage);
        final String strContactImage = clientDetail.getPhotoPath();

        // An empty photo path shows the default image; otherwise the path holds Base64-encoded
        // image bytes, which Glide decodes into the view. A decoding failure is swallowed and
        // leaves whatever image the layout already had.
        if (strContactImage.equals("")) {
            mImageView.setImageResource(R.drawable.ic_no_photo);
        } else {
            try {
                byte[] contactPhoto = Base64.decode(strContactImage, Base64.DEFAULT);

                Glide.with(getActivity()).
                        load(contactPhoto)
                        .asBitmap()
                        .placeholder(R.drawable.ic_no_photo)
                        .into(mImageView);

            } catch (Exception e) {
                e.toString();
            }
        }


        // Tapping the photo opens a title-less dialog with the client's name and the same image,
        // resized to 400 by 400 and centre-cropped.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getActivity());

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.image_custom_dialog);
                TextView clientNameDialog = (TextView) dialog.findViewById(R.id.clientName);
                ImageView imageDialog = (ImageView) dialog.findViewById(R.id.imageDialog);
                clientNameDialog.setText(clientName.getText().toString());

                if (strContactImage.equals("")) {
                    imageDialog.setImageResource(R.drawable.ic_no_photo);
                } else {
                    try {
                        byte[] contactPhoto = Base64.decode(strContactImage, Base64.DEFAULT);

                        Glide.with(getActivity()).
                                load(contactPhoto)
                                .asBitmap()
                                .override(400, 400)
                                .centerCrop()
                                .into(imageDialog);

                    } catch (Exception e) {
                        e.toString();
                    }
                }

                dialog.show();
            }
        });


        clientName.setText(clientDetail.getFirstName() + " " + clientDetail.getLastName());
        // The mobile number is shown in brackets only when it is not empty; otherwise its view is
        // removed from the layout.
        if (clientDetail.getMobileNumber().length() > 0) {
            mobileNumber.setText(" ( " + clientDetail.getMobileNumber() + " )");
            mobileNumber.setVisibility(View.VISIBLE);
        } else {
            mobileNumber.setVisibility(View.GONE);
        }

        // Built from the same first name, space and last name as the displayed text, but in lower
        // case, so match positions line up with the shown name. For example, the search "an" in
        // "Jane Doe" gives start 1 and end 3, which colours "an" in "Jane".
        String fullName = clientDetail.getFirstName().toLowerCase(Locale.getDefault()) + " " +
                clientDetail.getLastName().toLowerCase(Locale.getDefault());

        // Lowering the stored search text makes the match ignore letter case; with an empty
        // search, start and end are both 0 and the span covers nothing.
        mSearchRequestString = mSearchRequestString.toLowerCase(Locale.getDefault());

        if (fullName.contains(mSearchRequestString)) {

            try {
                int start = fullName.indexOf(mSearchRequestString);
                int end = start + mSearchRequestString.length();

                Spannable spannable = Spannable.Factory.getInstance().newSpannable(clientName.getText());

                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#22C5DA")),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                clientName.setText(spannable);

            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(getContext(), "Failed, wrong index!", Toast.LENGTH_SHORT).show();
            }
        }

        // The tag carries the client to the click handler, which reads it back instead of
        // capturing the parameter.
        linearLayout.setTag(clientDetail);


        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Client clientDetail = (Client) linearLayout.getTag();

                // When started from the appointment screen the client's details are returned to it
                // as the result.
                if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                    Intent intent = new Intent();
                    intent.putExtra(AppConstants.CLIENT_ID, clientDetail.getClientId());
                    intent.putExtra(AppConstants.CLIENT_FIRST_NAME, clientDetail.getFirstName());
                    intent.putExtra(AppConstants.CLIENT_LAST_NAME, clientDetail.getLastName());
                    intent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, clientDetail.getMobileNumber());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {

                    // Forwards the chosen client together with the service, duration, date and
                    // time received by this fragment.
                    AddEditAppointmentFragment addEditAppointmentFragment = new AddEditAppointmentFragment();
                    Bundle fragmentExtras = new Bundle();

                    fragmentExtras.putInt(AppConstants.SERVICE_ID, mServiceId);
                    fragmentExtras.putInt(AppConstants.CLIENT_ID, clientDetail.getClientId());
                    fragmentExtras.putString(AppConstants.CLIENT_FIRST_NAME, clientDetail.getFirstName());
                    fragmentExtras.putString(AppConstants.CLIENT_LAST_NAME, clientDetail.getLastName());
                    fragmentExtras.putString(AppConstants.CLIENT_MOBILE_NUMBER, clientDetail.getMobileNumber());
                    fragmentExtras.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                    fragmentExtras.putString(AppConstants.APPOINTMENT_DATE, mAppointmentDate);
                    fragmentExtras.putString(AppConstants.APPOINTMENT_TIME, mAppointmentTime);
                    fragmentExtras.putString(AppConstants.SERVICE_NAME, mServiceName);

                    addEditAppointmentFragment.setArguments(fragmentExtras);

                    //Load add/edit appointment fragment
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    //Pop the back stack up to and including the root entry.
                    fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    // The new fragment is added to the back stack under the same name that was
                    // just popped, so repeated selections replace that entry rather than stacking
                    // new ones.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Add the appointment fragment to the 'fragment_placeholder' of the activity
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.fragment_placeholder, addEditAppointmentFragment, "root_fragment");
                    fragmentTransaction.addToBackStack("root_fragment");

                    fragmentTransaction.commit();
                }

            }
        });


        // Inserting at the index from the caller keeps rows in cursor order.
        mClientsContainer.addView(clientItemRow, index);
    }

    /**
     * Only a successful result for request 100, the add-client screen, reloads the list, and the
     * reload shows all clients with no filter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                populateClientsBySearchCriteria("");
            }
        }
    }

    /**
     * Each change in the query text runs a new database query and rebuilds all rows; returning
     * true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        populateClientsBySearchCriteria(newText);

        return true;
    }

    /**
     * Returning false lets the SearchView handle submission in its default way; filtering already
     * happens on each change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * Supplies the two fixed rows of the add popup, pairing each icon with the string-array title
     * at the same position.
     */
    private class AddOptionsAdapter extends BaseAdapter {

        private String[] mTitlesArray = null;
        private int[] mIconsArray = new int[]{
                R.drawable.ic_add_new_contact,
                R.drawable.ic_add_from_phonebook
        };

        public AddOptionsAdapter() {
            mTitlesArray = getResources().getStringArray(R.array.pick_contact_items);
        }

        @Override
        public int getCount() {
            // The icon array sets the count, so the pick_contact_items array needs at least as
            // many titles.
            return mIconsArray.length;
        }

        /**
         * Item and id are both the position, because click handling only needs the position.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row view is reused and only its icon, title and click listener are reset.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.floating_sub_menu_item, viewGroup, false);
            }

            TextView title = (TextView) view.findViewById(R.id.title);

            ImageView image = (ImageView) view.findViewById(R.id.imageView);
            image.setImageResource(mIconsArray[position]);
            title.setText(mTitlesArray[position]);

            // Set the icon background color
            GradientDrawable unwrappedDrawable = (GradientDrawable) image.getBackground();
            unwrappedDrawable.setColor(Color.WHITE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing also fires the popup's dismiss listener, which restores the
                    // layout's opacity.
                    mAddCustomerListPopup.dismiss();
                    mAddCustomerFab.startAnimation(rotate_backward);

                    // Position 0 adds a new client by hand and any other position picks one from
                    // the phone book; both use request code 100, so a successful result reloads
                    // the list.
                    if (position == 0) {
                        Intent intent = new Intent(getContext(), AddEditClientActivity.class);
                        intent.putExtra("pick_from_phonebook", false);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(getContext(), AddEditClientActivity.class);
                        intent.putExtra("pick_from_phonebook", true);
                        startActivityForResult(intent, 100);
                    }
                }
            });
            return view;
        }
    }
}
