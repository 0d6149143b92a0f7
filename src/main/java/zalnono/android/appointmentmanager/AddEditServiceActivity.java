/*
 * Screen for creating a new appointment service, or for editing an existing one when the launching
 * intent carries a positive service ID. onCreate loads any stored service first. Its color,
 * duration and favourite flag then seed the color preview, the palette's highlighted cell and the
 * duration spinner, which are built afterwards. A bottom-sheet grid of fixed colors, a spinner of
 * slot-length multiples and a favourite toggle all write to shared fields. validateAndSaveData
 * checks those fields and saves them through the database adapter, opening and closing it around
 * each call. A service named "Other" is handled apart: its name is locked, its duration is hidden
 * and its duration is not validated.
 */
package zalnono.android.appointmentmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * The activity is its own click listener for the color row, the duration label and the favourite
 * toggle, and it is also the duration spinner's selection listener.
 */
public class AddEditServiceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private InputMethodManager mInputMethodManager;
    private AppointmentManagerDatabase mDbAdapter;
    private BottomSheetDialog mServiceColorBottomSheetDialog;
    private CustomColorGrid mColorGridAdapter;
    /**
     * One entry per palette color, where state 1 marks the selected cell. CustomColorGrid reads
     * this list directly, so it must be rebuilt before the grid is refreshed.
     */
    private ArrayList<ActivityTypeIcon> mColorsList;
    private View mServiceColorView;
    private TextInputEditText mServiceNameView, mCostView, mDescriptionView;
    /**
     * mIsFavourite holds 0 or 1. mServiceId stays 0 for a new service. mServiceDuration is in
     * minutes and comes either from the stored row or from the spinner's current selection.
     */
    private int mIsFavourite, mServiceId = 0, mServiceDuration, mSlotDuration;
    private TextView mFavUnFavTextView, mServiceDurationTextView;
    /**
     * Starts as the first palette entry, so a new service opens with that cell highlighted. It is
     * replaced by the stored color when editing.
     */
    private String mServiceColor = "#D4FFD4";
    private Spinner mDurationSpinner;
    /**
     * Parallel to mDurationStringList: the same index gives the minutes and the label. Index 0 is
     * a placeholder worth 0 minutes.
     */
    private ArrayList<Integer> mDurationMinutesList;
    private ArrayList<String> mDurationStringList;
    /**
     * Set only when the loaded row is named "Other". It skips both duration checks and forces that
     * literal name on save.
     */
    private boolean mIsThisOtherService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_service);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        // Input manager and database adapter are shared instances taken from AppController rather
        // than created per screen.
        mInputMethodManager = AppController.getInstance().getInputManager();
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mIsThisOtherService = false;

        mDurationSpinner = findViewById(R.id.duration_spinner);
        mDurationSpinner.setOnItemSelectedListener(this);


        mServiceColorView = findViewById(R.id.service_color);
        mFavUnFavTextView = findViewById(R.id.fav_un_fav);
        LinearLayout colorLayout = findViewById(R.id.color_layout);
        mServiceDurationTextView = findViewById(R.id.service_duration);
        colorLayout.setOnClickListener(this);
        mServiceDurationTextView.setOnClickListener(this);
        mFavUnFavTextView.setOnClickListener(this);
        mServiceNameView = findViewById(R.id.service_name);
        mCostView = findViewById(R.id.service_cost);
        mDescriptionView = findViewById(R.id.service_desc);

        SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
        TextInputLayout costInputLayout = findViewById(R.id.cost_input_layout);
        // The hint is the cost label followed by the currency symbol in parentheses, with "$" used
        // when no symbol is stored in preferences.
        costInputLayout.setHint(getString(R.string.label_cost_of_service) + " (" + prefsManager.getString(AppConstants.CURRENCY_SYMBOL, "$") + ")");
        mIsFavourite = 0;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing ID or a non-positive one keeps the screen in add mode with default values.
            mServiceId = bundle.getInt(AppConstants.SERVICE_ID, 0);
            if (mServiceId > 0) {
                setTitle(getString(R.string.title_edit_service));
                // Must run before the color preview, the palette and the duration list below,
                // because it sets mServiceColor and mServiceDuration, which they read.
                getAppointmentService();
            }
        }

        // The background is cast to GradientDrawable, so the color view must use a shape drawable.
        // Its fill shows the current service color.
        GradientDrawable drawable = (GradientDrawable) mServiceColorView.getBackground();
        drawable.setColor(Color.parseColor(mServiceColor));

        initiateBottomSheet();

        // Slot length in minutes comes from preferences and falls back to the app default. It is
        // both the spinner's step and the smallest duration that validation accepts.
        mSlotDuration = AppController.getInstance().getPrefsManager().getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);

        mDurationStringList = new ArrayList<>();
        mDurationStringList.add(getString(R.string.label_select_duration));
        mDurationMinutesList = new ArrayList<>();
        mDurationMinutesList.add(0);

        int indexOfTheEditedDuration = 0, index = 0;

        // Builds multiples of the slot up to a full day while tracking the position of the stored
        // duration. Example: with a 30-minute slot and a stored 90 minutes, index is 1 at 30, 2 at
        // 60 and 3 at 90, so position 3 is selected, since the placeholder sits at 0.
        for (int minutes = mSlotDuration; minutes <= AppConstants.TOTAL_DAY_MINUTES; minutes = minutes + mSlotDuration) {
            String formatterDuration = Utilities.getFormatterDuration(minutes, this);
            mDurationStringList.add(formatterDuration);
            mDurationMinutesList.add(minutes);
            ++index;

            if (mServiceDuration == minutes) {
                indexOfTheEditedDuration = index;
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mDurationStringList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDurationSpinner.setAdapter(spinnerArrayAdapter);

        // Selection is forced only in edit mode. If the stored duration is not one of the listed
        // multiples, the index stays 0 and the placeholder is selected.
        if (mServiceId > 0) {
            mDurationSpinner.setSelection(indexOfTheEditedDuration, true);
        }
    }

    private void initiateBottomSheet() {
        mServiceColorBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null);

        // Fixed palette. Its first entry equals the default mServiceColor.
        final String[] colorArray = new String[]{"#D4FFD4", "#F8BBD0", "#E1BEE7", "#D1C4E9", "#C5CAE9", "#BBDEFB",
                "#B3E5FC", "#B2EBF2", "#B2DFDB", "#C8E6C9", "#DCEDC8", "#F0F4C3", "#FFF9C4", "#FFECB3", "#FFE0B2",
                "#FFCCBC", "#D7CCC8", "#CFD8DC"};

        mColorsList = new ArrayList<>();
        for (int i = 0; i < colorArray.length; i++) {

            String curColor = colorArray[i];
            ActivityTypeIcon activityTypeIcon = new ActivityTypeIcon();
            activityTypeIcon.setIconName(curColor);

            // Exact string match, so a stored color outside this array leaves no cell marked.
            if (curColor.equals(mServiceColor)) {
                activityTypeIcon.setState(1);
            } else {
                activityTypeIcon.setState(0);
            }
            mColorsList.add(activityTypeIcon);
        }

        GridView gridView = sheetView.findViewById(R.id.icons_gridview);
        mColorGridAdapter = new CustomColorGrid(this);
        gridView.setAdapter(mColorGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Rebuilds every entry so that only the tapped position has state 1. The grid is
                // then refreshed from the new list.
                mColorsList.clear();
                for (int i = 0; i < colorArray.length; i++) {
                    ActivityTypeIcon activityTypeIcon = new ActivityTypeIcon();
                    activityTypeIcon.setIconName(colorArray[i]);
                    if (position == i) {
                        activityTypeIcon.setState(1);
                    } else {
                        activityTypeIcon.setState(0);
                    }
                    mColorsList.add(i, activityTypeIcon);
                }

                // Sets the color that validateAndSaveData will write, then closes the sheet and
                // repaints the preview swatch.
                mServiceColor = colorArray[position];
                mColorGridAdapter.notifyDataSetChanged();
                mServiceColorBottomSheetDialog.dismiss();

                GradientDrawable drawable = (GradientDrawable) mServiceColorView.getBackground();
                drawable.setColor(Color.parseColor(mServiceColor));
            }
        });

        mServiceColorBottomSheetDialog.setContentView(sheetView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            validateAndSaveData();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void validateAndSaveData() {
        // Hides the soft keyboard before validating, so error messages and toasts are not covered.
        View focus = getCurrentFocus();
        if (focus != null) {
            mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        View focusView = null;
        // Reset errors.
        mServiceNameView.setError(null);
        mServiceDurationTextView.setError(null);

        // Check for a valid name of service
        boolean cancel = false;
        // Checks run in order and stop at the first failure, so only one error shows at a time: a
        // trimmed name that is empty, then a duration under 1 minute, then a duration shorter than
        // the slot.
        if (TextUtils.isEmpty(mServiceNameView.getText().toString().trim())) {
            mServiceNameView.setError(getString(R.string.alert_service_name));
            focusView = mServiceNameView;
            cancel = true;
        } else if (mServiceDuration < 1 && !mIsThisOtherService) {
            mServiceDurationTextView.setError(getString(R.string.label_select_duration));
            Toast.makeText(this, R.string.label_select_duration, Toast.LENGTH_SHORT).show();
            focusView = mServiceDurationTextView;
            cancel = true;
        } else if (mServiceDuration < mSlotDuration && !mIsThisOtherService) {
            mServiceDurationTextView.setError(getString(R.string.alert_valid_duration));
            Toast.makeText(this, R.string.alert_valid_duration, Toast.LENGTH_LONG).show();
            focusView = mServiceDurationTextView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt save and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Everything is fine, lets save the data
            AppointmentService appointmentService = new AppointmentService();
            // The stored name is the literal "Other", not the localized label shown in the
            // disabled field.
            if (mIsThisOtherService) {
                appointmentService.setServiceName("Other");
            } else {
                appointmentService.setServiceName(mServiceNameView.getText().toString().trim());
            }
            appointmentService.setColor(mServiceColor);
            appointmentService.setDuration(mServiceDuration);
            // Any non-empty cost text is stored untrimmed. Empty text is stored as "0".
            if (mCostView.getText().toString().length() > 0) {
                appointmentService.setCost(mCostView.getText().toString());
            } else {
                appointmentService.setCost("0");
            }
            appointmentService.setDescription(mDescriptionView.getText().toString().trim());
            appointmentService.setIsFavourite(mIsFavourite);
            // Each save stamps the service with the current date and time from AppController.
            appointmentService.setDate(AppController.getInstance().getCurrentDateTime());

            long insertId;
            // A positive mServiceId updates that row, and any other value inserts a new one. The
            // shared adapter is opened and closed around each call. The edit path also sets
            // MainActivity's static mIsAddedNewAppointment flag.
            if (mServiceId > 0) {
                MainActivity.mIsAddedNewAppointment = true;
                appointmentService.setServiceId(mServiceId);
                mDbAdapter.open();
                insertId = mDbAdapter.editService(appointmentService);
                mDbAdapter.close();
            } else {
                mDbAdapter.open();
                insertId = mDbAdapter.addService(appointmentService);
                mDbAdapter.close();
            }

            // A positive result means the service was saved, so RESULT_OK is returned and the
            // screen closes. -2 shows the name-already-exists message. Any other value shows a
            // generic failure, and the form stays open in both of these cases.
            if (insertId > 0) {
                //Everything is fine
                setResult(RESULT_OK);
                finish();
            } else if (insertId == -2) {
                Toast.makeText(this, R.string.alert_service_name_exist, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.alert_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_layout:
                mServiceColorBottomSheetDialog.show();
                break;

            case R.id.service_duration:
                // Tapping the label opens the spinner's dropdown, so the chosen duration still
                // arrives through onItemSelected.
                mDurationSpinner.performClick();
                break;

            case R.id.fav_un_fav:

                // Flips the flag between 0 and 1 and swaps the icon and label to match. The
                // shortcut notice is shown only when a service is marked as favourite.
                if (mIsFavourite == 0) {
                    mIsFavourite = 1;
                    mFavUnFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav, 0, 0, 0);
                    mFavUnFavTextView.setText(getString(R.string.label_fav));
                    Toast.makeText(this, R.string.alert_home_shortcut_appear, Toast.LENGTH_LONG).show();
                } else {
                    mIsFavourite = 0;
                    mFavUnFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_un_fav, 0, 0, 0);
                    mFavUnFavTextView.setText(getString(R.string.label_un_fav));
                }

                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        // Position 0 is the placeholder mapped to 0 minutes, so choosing it makes validation
        // reject the duration.
        mServiceDuration = mDurationMinutesList.get(position);
        if (position > 0) {
            // For a real duration, the timed-service suffix is appended to the formatted label
            // taken from the same index.
            mServiceDurationTextView.setText(mDurationStringList.get(position) + getString(R.string.label_timed_service));
        } else {
            mServiceDurationTextView.setText(getString(R.string.label_select_duration));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //Color palette grid adapter
    public class CustomColorGrid extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;


        /**
         * Keeps the context only to build a LayoutInflater for the grid cells.
         */
        public CustomColorGrid(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Counts the outer activity's mColorsList, so the grid follows that list after
            // notifyDataSetChanged.
            return mColorsList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item or ID is exposed. The click handler uses the position to index colorArray
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated and their view lookups cached in a ViewHolder tag. Recycled
            // cells reuse the tag instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pallete_grid_item, null);

                // Locate the color swatch and the item layout
                holder = new ViewHolder();
                holder.iconImageView = convertView.findViewById(R.id.icon_imageview);
                holder.gridItemLayout = convertView.findViewById(R.id.grid_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            ActivityTypeIcon activityTypeIcon = mColorsList.get(position);
            // Each cell's swatch background must be a GradientDrawable. Its fill is set by parsing
            // the entry's color string.
            GradientDrawable drawable = (GradientDrawable) holder.iconImageView.getBackground();
            drawable.setColor(Color.parseColor(activityTypeIcon.getIconName()));

            // A selected cell gets a different background from the rest, which marks the chosen
            // color.
            if (activityTypeIcon.getState() == 1) {
                holder.gridItemLayout.setBackgroundColor(Color.parseColor("#F1F5F8"));
            } else {
                holder.gridItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            return convertView;
        }

        private class ViewHolder {
            protected View iconImageView;
            protected LinearLayout gridItemLayout;
        }
    }

    /**
     * Pairs a palette color string, held in iconName, with a state of 1 for the selected color or
     * 0 otherwise.
     */
    public class ActivityTypeIcon {
        private String mIconName;
        private int mState;

        public void setIconName(String iconName) {
            mIconName = iconName;
        }

        public void setState(int state) {
            mState = state;
        }

        public String getIconName() {
            return mIconName;
        }

        public int getState() {
            return mState;
        }
    }

    /**
     * Reads the row for mServiceId into the form fields and into the color, duration and favourite
     * fields. When no row matches, the form keeps its defaults.
     */
    private void getAppointmentService() {
        mDbAdapter.open();
        Cursor appointmentServicesCursor = mDbAdapter.getAppointmentService(mServiceId);

        if (appointmentServicesCursor != null) {
            if (appointmentServicesCursor.moveToFirst()) {
                String serviceName = appointmentServicesCursor.getString(appointmentServicesCursor.getColumnIndex("serviceName"));
                // Name comparison ignores case. The field then shows the localized label instead,
                // the name becomes read-only and the duration label is hidden.
                if (serviceName.equalsIgnoreCase("Other")) {
                    mIsThisOtherService = true;
                    serviceName = getString(R.string.label_other);
                    mServiceNameView.setEnabled(false);
                    mServiceDurationTextView.setVisibility(View.GONE);
                }
                mServiceNameView.setText(serviceName);

                // The duration label is set directly here. The spinner selection made later in
                // onCreate matches it only when the value is a listed multiple.
                mServiceDuration = appointmentServicesCursor.getInt(appointmentServicesCursor.getColumnIndex("duration"));
                String formatterDuration = Utilities.getFormatterDuration(mServiceDuration, this);
                mServiceDurationTextView.setText(formatterDuration + getString(R.string.label_timed_service));
                mCostView.setText(appointmentServicesCursor.getString(appointmentServicesCursor.getColumnIndex("cost")));
                mServiceColor = appointmentServicesCursor.getString(appointmentServicesCursor.getColumnIndex("color"));
                mDescriptionView.setText(appointmentServicesCursor.getString(appointmentServicesCursor.getColumnIndex("description")));
                // Any value above 0 is shown as favourite.
                mIsFavourite = appointmentServicesCursor.getInt(appointmentServicesCursor.getColumnIndex("isFavourite"));

                if (mIsFavourite > 0) {
                    mFavUnFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav, 0, 0, 0);
                    mFavUnFavTextView.setText(getString(R.string.label_fav));
                } else {
                    mFavUnFavTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_un_fav, 0, 0, 0);
                    mFavUnFavTextView.setText(getString(R.string.label_un_fav));
                }
            }

            // The cursor is closed after reading. The database is closed below even when the
            // cursor is null.
            if (!appointmentServicesCursor.isClosed()) {
                appointmentServicesCursor.close();
            }
        }

        mDbAdapter.close();
    }
}
