/*
 * Collects a user's name, Gmail address, country and time zone, then either restores an existing
 * business account from the server or registers a new one. Creation shows a progress dialog and
 * starts an IP lookup; when that reports back, device details are read and a single location fix
 * is requested, which fills the country and address. Choosing an email (Google Sign-In, or the
 * account picker as fallback) triggers a server search; a known user is saved to shared
 * preferences and sent to the online calendar screen. Otherwise Submit validates the form and
 * posts it with local appointment statistics, and every server outcome closes the screen.
 */
package zalnono.android.appointmentmanager.userinfo;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.TimeZonesActivity;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.auth.InfoObject;
import zalnono.android.appointmentmanager.dataproviders.TimeZoneList;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.TimeZoneModel;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.onlinecalendar.model.UserBusiness;
import zalnono.android.appointmentmanager.onlinecalendar.ui.OnlineCalendarScreen;

/**
 * Also serves as the click listener for its four buttons and as the listener that receives the IP
 * address from GetUserIP.
 */
public class GetPublicUserDetails extends AppCompatActivity implements View.OnClickListener, GetUserIP.GetIPAddressListener {

    /**
     * App-wide preferences from AppController; the lookup, save, location and FCM steps all write
     * to it, and the save step reads the FCM token and purchase data from it.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Non-cancelable dialog shown while the IP lookup, sign-in or either server call is running;
     * each callback dismisses it.
     */
    private ProgressDialog mProgressDialog;
    private TextInputEditText userNameView;
    private TextInputEditText countryView;
    private MaterialButton emailView;
    private MaterialButton timeZoneView;

    /**
     * The three request codes (3, 10, 11) must stay distinct because onActivityResult tells the
     * time-zone picker, sign-in and account picker results apart only by this value.
     */
    private static final int REQUEST_CODE_TIMEZONE = 3;
    /**
     * Zone and label of the chosen time zone; both start empty and are filled from the device
     * match, the picker result or the server's "GMT..." string, then passed to the picker and
     * saved to preferences.
     */
    private String mCurrentZone = "";
    private String mCurrentZoneLabel = "";

    /**
     * Client for the Google Sign-In flow.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google Sign-In intent; a non-OK result for it falls back to the account
     * picker.
     */
    private static final int RC_SIGN_IN = 10;

    private static final int PICK_ACCOUNT = 11;

    // Performing remote api calls asynchronously.
    private MigrationService migrationService;

    // Location related stuff.
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code matched in onRequestPermissionsResult for the location permission prompt.
     */
    private static final int PERMISSION_ID = 44;
    /**
     * Multi-line address from the geocoder; stays empty when no fix or geocode result arrives, and
     * is then sent as an empty BusinessAddress.
     */
    private String mAddress = "";
    /**
     * Placeholder until onFetchedIPAddress replaces it with the looked-up value.
     */
    private String mIPAddress = "0.0.0.0";

    private String mMobileBrand = "";
    private String mOSVersion = "";

    /**
     * Coordinates as strings; they stay "0" until a location fix arrives, and saveOrEditBusiness
     * sends whatever value they hold at submit time.
     */
    private String mLatitude = "0";
    private String mLongitude = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_public_user_info);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        Utilities.applyWindowsInsets(this, mToolbar);

        // The toolbar was just set as the action bar, so requireNonNull only guards against it
        // being absent; the up arrow is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        final View coordinatorLayout = findViewById(R.id.coordinate_layout);
        Utilities.applyBottomInsets(coordinatorLayout);

        sharedPrefs = AppController.getInstance().getPrefsManager();

        userNameView = findViewById(R.id.nameBox);
        countryView = findViewById(R.id.countryBox);
        emailView = findViewById(R.id.emailButton);
        timeZoneView = findViewById(R.id.timezoneButton);
        MaterialButton submitButton = findViewById(R.id.submitButton);
        MaterialButton laterButton = findViewById(R.id.laterButton);

        emailView.setOnClickListener(this);
        timeZoneView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

        // Setting the timezone.
        boolean isTimeZoneFound = false;
        // Preselects a zone only if some list entry matches the device zone's short name (e.g.
        // "GMT+05:30") as its zone and its long name as its label; both names follow the default
        // locale, so the match can fail on other languages and the button then keeps its layout
        // text.
        TimeZone timeZone = TimeZone.getDefault();
        List<TimeZoneModel> timeZones = TimeZoneList.getInstance().getTimeZones();
        for (int position = 0; position < timeZones.size(); position++) {
            if (timeZones.get(position).getZone().equals(timeZone.getDisplayName(false, TimeZone.SHORT)) && timeZones.get(position).getLabel().equals(timeZone.getDisplayName())) {
                mCurrentZone = timeZones.get(position).getZone();
                mCurrentZoneLabel = timeZones.get(position).getLabel();
                isTimeZoneFound = true;
                break;
            }
        }

        if (isTimeZoneFound && mCurrentZone.length() > 0 && mCurrentZoneLabel.length() > 0) {
            timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
        }

        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // Retrofit service shared by the business search and the add-or-edit call.
        migrationService = RemoteApi.getClient().create(MigrationService.class);

        // Setting up Google Sign In flow stuff.
        initiateGoogleSignInStuff();

        // The dialog stays up from here until onFetchedIPAddress dismisses it, so the form cannot
        // be used before the IP lookup reports back.
        mProgressDialog.show();

        // Getting the user's IP address.
        new GetUserIP(this).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so a token is fetched once it becomes possible; applyForFCMToken
        // does nothing once a token is stored.
        applyForFCMToken();
    }

    @Override
    protected void onDestroy() {
        // The client exists only after requestNewLocationData ran, so it is null when permission
        // was never granted or location was off.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onFetchedIPAddress(String userIP) {
        mIPAddress = userIP;

        mProgressDialog.dismiss();

        getHardwareAndSoftwareInfo();
        getCurrentLocation();
    }

    private void getHardwareAndSoftwareInfo() {

        // Avoids repeating the maker when it equals the brand: maker M, brand M, model X gives "M
        // X"; maker M, brand B gives "M B X".
        if (Build.MANUFACTURER.equals(Build.BRAND)) {
            mMobileBrand = Build.MANUFACTURER + " " + Build.MODEL;
        } else {
            mMobileBrand = Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
        }

        mOSVersion = Build.VERSION.RELEASE;
    }

    private void initiateGoogleSignInStuff() {
        // requestEmail() is needed for account.getEmail() to return the address used in
        // onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void signInWithGoogle() {
        if (mGoogleSignInClient != null) {
            // Dismissed at the top of onActivityResult, which runs for both the success and
            // fallback paths.
            mProgressDialog.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(this, "SignIn Error1", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Dismissed for every request code; only the sign-in request showed it, and the other
        // cases run the dialog's dismiss harmlessly.
        mProgressDialog.dismiss();

        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // The Task returned from this call is
                // always completed, no need to attach a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    // getResult throws ApiException for a failed sign-in, which is shown as an
                    // alert; a null account leaves the form unchanged.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        userNameView.setText(account.getDisplayName());
                        emailView.setText(account.getEmail());

                        // Looks up an existing business for this address; if none is found the
                        // user stays on the form with the name and email filled in.
                        getUserBusinessDetails(account.getEmail());
                    }
                } catch (ApiException e) {
                    Utilities.showAlertDialog(this, "#G1 " + e.getMessage(), false);
                }

            } else {
                // When sign-in returns anything but OK (cancel or error), the system account
                // chooser limited to "com.google" accounts is offered instead, and its result
                // comes back as PICK_ACCOUNT.
                Intent intent1 = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(intent1, PICK_ACCOUNT);
            }
        } else if (requestCode == PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // Only the email is known on this path, so the name field is left as typed.
                String email = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (email == null) {
                    Toast.makeText(this, "#No account received!", Toast.LENGTH_LONG).show();
                    return;
                }

                emailView.setText(email);
                getUserBusinessDetails(email);

            } else {
                Toast.makeText(this, "Cancelled!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_TIMEZONE) {
            // The picker returns the same "zone" and "label" extras it was started with in
            // onClick; a cancelled picker leaves the current choice.
            if (resultCode == RESULT_OK && intent != null) {
                mCurrentZone = intent.getStringExtra("zone");
                mCurrentZoneLabel = intent.getStringExtra("label");
                timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
            }
        }
    }

    private void getUserBusinessDetails(String emailId) {

        mProgressDialog.show();

        // Insertion-ordered map sent as the request body.
        LinkedHashMap<String, String> body = new LinkedHashMap<>();
        body.put("SecureKey", "YOUR_SECURE_KEY");
        body.put("SearchQuery", emailId);

        // Calling the api.
        Call<UserBusiness> addUserBusinessResponseCall = migrationService.getBusinessDetailsBySearch(body);
        addUserBusinessResponseCall.enqueue(new Callback<UserBusiness>() {

            @Override
            public void onResponse(@NonNull Call<UserBusiness> call, @NonNull Response<UserBusiness> response) {

                mProgressDialog.dismiss();

                // An empty body (e.g. a non-2xx HTTP response) ends silently with the form still
                // editable.
                if (response.body() == null) {
                    return;
                }

                // A match needs status "200" and a user id that is neither null nor "0"; anything
                // else is treated as "no account yet".
                if (response.body().getStatus().equals("200") && response.body().getUserId() != null && !response.body().getUserId().equals("0")) {

                    userNameView.setText(response.body().getUserName());

                    String mobileWithCountryCode = response.body().getMobileNumber();
                    String countryCode = "";
                    String mobileNumber = mobileWithCountryCode;
                    if (mobileWithCountryCode == null) {
                        mobileNumber = "";
                    } else if (mobileWithCountryCode.contains("+")) {
                        try {
                            // With no space indexOf returns -1 and substring throws before either
                            // variable changes, so both keep their defaults.
                            countryCode = mobileWithCountryCode.substring(0, mobileWithCountryCode.indexOf(' '));
                            mobileNumber = mobileWithCountryCode.substring(mobileWithCountryCode.indexOf(' ') + 1);
                        } catch (IndexOutOfBoundsException e) {
                            // No space after the country code; the number is kept as received.
                        }
                    }

                    // Setting email-id.
                    emailView.setText(response.body().getEmailId());

                    // Setting time-zone.
                    String timeZone = response.body().getTimeZone();
                    // No zone on the server: the device zone is matched again exactly as in
                    // onCreate, and if both stored parts are still empty the button shows the
                    // placeholder that isDataValid rejects.
                    if (timeZone == null) {
                        TimeZone deviceTimeZone = TimeZone.getDefault();
                        List<TimeZoneModel> timeZones = TimeZoneList.getInstance().getTimeZones();
                        for (int position = 0; position < timeZones.size(); position++) {
                            if (timeZones.get(position).getZone().equals(deviceTimeZone.getDisplayName(false, TimeZone.SHORT)) && timeZones.get(position).getLabel().equals(deviceTimeZone.getDisplayName())) {
                                mCurrentZone = timeZones.get(position).getZone();
                                mCurrentZoneLabel = timeZones.get(position).getLabel();
                                break;
                            }
                        }
                        if (mCurrentZone.length() > 0 && mCurrentZoneLabel.length() > 0) {
                            timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
                        } else {
                            timeZoneView.setText("*Select time-zone");
                        }

                    } else if (timeZone.startsWith("GMT")) {
                        try {
                            // Splits at the first space: "GMT+05:30 Some Label" gives zone
                            // "GMT+05:30" and label "Some Label". Without a space the whole string
                            // is shown and the stored zone fields keep their earlier values.
                            mCurrentZone = timeZone.substring(0, timeZone.indexOf(' '));
                            mCurrentZoneLabel = timeZone.substring(timeZone.indexOf(' ') + 1);
                            timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
                        } catch (IndexOutOfBoundsException e) {
                            timeZoneView.setText(timeZone);
                        }
                    } else {
                        // Non-GMT strings are displayed unparsed, so the zone and label saved
                        // below are whatever was set earlier.
                        timeZoneView.setText(timeZone);
                    }

                    int onlineCalendarStatus = 0;
                    try {
                        // Integer.parseInt throws NumberFormatException for null as well as for
                        // non-numeric text, so either case saves status 0.
                        onlineCalendarStatus = Integer.parseInt(response.body().getIsOnlineCalendarActive());
                    } catch (NumberFormatException e) {
                        // Not a number; the status stays inactive.
                    }

                    // The email now identifies the loaded account, so it can no longer be changed
                    // through sign-in.
                    emailView.setEnabled(false);

                    // Saving the user information on the local machine.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // The lookup stores more fields than saveOrEditBusiness does; the keys it
                    // shares with that method must stay identical so both paths fill the same
                    // preferences.
                    editor.putString("5gj854b36mn8m", response.body().getUserId());
                    editor.putString("35m4n7h2hdgworbp", response.body().getBusinessName());
                    editor.putString("4n7h2hgworb", response.body().getBusinessType());
                    editor.putString("k35m4n7h2hdgworbp", response.body().getUserName());
                    editor.putString("4n7hhdgorb", countryCode);
                    editor.putString("m4n7h2hdgworbp", mobileNumber);
                    editor.putString("5m4n7h2hdgworbp", response.body().getBusinessContactNumber());
                    editor.putString("lkdijsbhf83bf6753", response.body().getEmailId());
                    editor.putString("ijsbhf83bf6753", response.body().getBusinessAddress());
                    editor.putString("dijsbhf83bf6753", response.body().getCountry());
                    editor.putString("gj85h43k6n8m", String.valueOf(onlineCalendarStatus));
                    editor.putString("user_new_time_zone_gmt", mCurrentZone);
                    editor.putString("user_new_time_zone", mCurrentZoneLabel);
                    editor.apply();

                    Intent intent = new Intent(GetPublicUserDetails.this, OnlineCalendarScreen.class);
                    // finish() only marks this activity to close, so the following startActivity
                    // still opens the calendar screen and this form is not left in the back stack.
                    finish();
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserBusiness> call, @NonNull Throwable t) {

                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.emailButton) {
            signInWithGoogle();
        } else if (view.getId() == R.id.timezoneButton) {
            Intent intent = new Intent(this, TimeZonesActivity.class);
            // The current choice is passed so the picker can show it; the result returns through
            // REQUEST_CODE_TIMEZONE.
            intent.putExtra("zone", mCurrentZone);
            intent.putExtra("label", mCurrentZoneLabel);
            startActivityForResult(intent, REQUEST_CODE_TIMEZONE);
        } else if (view.getId() == R.id.submitButton) {

            String validation = isDataValid();
            // An empty string means every check passed.
            if (validation.length() == 0) {
                // Saving or modifying the user business on the server.
                saveOrEditBusiness();
            } else {
                Utilities.showAlertDialog(this, validation, false);
            }
        } else if (view.getId() == R.id.laterButton) {
            finish();
        }
    }

    private String isDataValid() {

        if (userNameView.getText().toString().trim().length() == 0) {
            return "Enter your name.";
        }

        if (emailView.getText().toString().equals("*Select Gmail account")) {
            return "Select your Gmail account.";
        }

        if (countryView.getText().toString().trim().length() == 0) {
            return "Enter your country name.";
        }

        if (timeZoneView.getText().toString().equals("*Select time-zone")) {
            return "Select your time-zone.";
        }

        return "";
    }

    private void getCurrentLocation() {
        if (checkPermissions()) {

            if (isLocationEnabled()) {
                requestNewLocationData();
            } else {
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            // The answer arrives in onRequestPermissionsResult, which requests the fix directly
            // once permission is granted.
            requestPermissions();
        }
    }

    /**
     * Only reached after checkPermissions or a grant in onRequestPermissionsResult, which is why
     * the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private void requestNewLocationData() {

        // setNumUpdates(1) makes this a single fix: after one result no more updates are
        // delivered, though onDestroy still unregisters the callback.
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1).setFastestInterval(500).setNumUpdates(1);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Results are delivered on the calling thread's looper and go to mLocationCallback.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());

    }

    /**
     * Created with the activity, so it is never null when onDestroy passes it to
     * removeLocationUpdates.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // getLastLocation can be null; then nothing is stored and the coordinates stay "0".
            Location mLastLocation = locationResult.getLastLocation();

            if (mLastLocation != null) {
                mLatitude = String.valueOf(mLastLocation.getLatitude());
                mLongitude = String.valueOf(mLastLocation.getLongitude());

                // Coordinates are persisted as strings under their own keys before geocoding, so
                // they are kept even if the address lookup fails.
                SharedPreferences.Editor editor = AppController.getInstance().getPrefsManager().edit();
                editor.putString("85h4b3mn8m", mLatitude);
                editor.putString("h4b3mn8m", mLongitude);
                editor.apply();

                getCompleteAddressString(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            }
        }
    };

    private void getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        // Geocoding runs synchronously on the callback's thread.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        final List<Address> listAddresses;
        try {
            // Asks for at most one address; an empty list makes get(0) throw, and like any
            // geocoder exception it is swallowed, leaving the country field and mAddress
            // unchanged.
            listAddresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (null != listAddresses) {
                Address address = listAddresses.get(0);
                StringBuilder strAddress = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, so every line is appended with a trailing
                // newline: two lines give "line0\nline1\n".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    strAddress.append(address.getAddressLine(i)).append("\n");
                }
                countryView.setText(address.getCountryName());
                mAddress = strAddress.toString();
            }
        } catch (Exception ignored) {
        }
    }

    private boolean checkPermissions() {
        // Both coarse and fine location must be granted for a fix to be requested without
        // prompting.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_ID);
    }

    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough for the fused client to try a fix.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_ID) {
            // Only the first entry, the coarse permission, is inspected; a denial leaves the
            // location fields at their defaults.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestNewLocationData();
            }
        }

    }

    private void saveOrEditBusiness() {

        mProgressDialog.show();

        // Getting other details.
        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
        // The database is opened only for these four reads and closed before the network call, so
        // the connection is never held across the request.
        dbAdapter.open();
        String firstAppointmentDateTime = dbAdapter.getFirstAppointmentDateTime();
        String lastAppointmentDateTime = dbAdapter.getLastAppointmentDateTime();
        int totalAppointments = dbAdapter.getAppointmentCount();
        int totalClients = dbAdapter.getTotalClientCount();
        dbAdapter.close();

        SimpleDateFormat dateFormatter = AppController.getInstance().getDateFormatter();

        String expiryDate = "";
        long appExpiryDate = sharedPrefs.getLong("in_app_expiry_date", 0);
        // A stored value of 0 (or no value) means no expiry, and an empty date is sent.
        if (appExpiryDate > 0) {
            expiryDate = dateFormatter.format(sharedPrefs.getLong("in_app_expiry_date", 0));
        }

        int slotDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        int bookedLimit = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        LinkedHashMap<String, String> body = new LinkedHashMap<>();
        // The button text is sent as the email, so it is the signed-in or picked address once one
        // was chosen.
        body.put("EmailId", emailView.getText().toString());
        body.put("UserName", userNameView.getText().toString().trim());
        body.put("ApointmentServices", "");
        body.put("FirstAppointmentDateTime", firstAppointmentDateTime);
        body.put("LastAppointmentDateTime", lastAppointmentDateTime);
        body.put("TotalAppointments", String.valueOf(totalAppointments));
        body.put("TotalCustomers", String.valueOf(totalClients));
        body.put("IsProUser", sharedPrefs.getString("j485h4b3mn8m", "No"));
        // "0" is sent when applyForFCMToken has not stored a token yet.
        body.put("PushId", sharedPrefs.getString("user_fcm_id", "0"));
        body.put("SecureKey", "YOUR_SECURE_KEY");
        // User id "0", as the lookup's "0" means no existing user, marks this as a new
        // registration.
        body.put("UserId", "0");
        body.put("MobileNumber", "");
        body.put("BusinessContactNumber", "");
        body.put("BusinessAddress", mAddress);
        body.put("Country", countryView.getText().toString().trim());
        // Sends the button's display text, i.e. "zone label" from the device match, picker or
        // server, or a raw server string.
        body.put("TimeZone1", timeZoneView.getText().toString());
        body.put("FCMServerKey", InfoObject.INSTANCE.getMyFServSalt());
        body.put("FCMProjectId", InfoObject.INSTANCE.getMyFServProjId());
        body.put("PremiumPackage", "Package_1");
        body.put("PremiumExpiryDate", expiryDate);
        body.put("IsOnlineCalendarActive", "0");
        body.put("Currency", sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$"));
        body.put("DeviceType", "Android");
        // Slot duration and per-slot booking limit joined by "|": 30 and 2 give "30|2".
        body.put("BusinessWorkingTime", slotDuration + "|" + bookedLimit);
        body.put("Latitude", String.valueOf(mLatitude));
        body.put("Longitude", String.valueOf(mLongitude));
        body.put("Altitude", "");
        body.put("BusinessName", "");
        body.put("BusinessType", "");
        body.put("MobileBrand", mMobileBrand);
        body.put("OSVersion", mOSVersion);

        // Calling the api.
        Call<AddUserResponse> addUserBusinessResponseCall = migrationService.addOrEditUser(body);
        addUserBusinessResponseCall.enqueue(new Callback<AddUserResponse>() {

            @Override
            public void onResponse(@NonNull Call<AddUserResponse> call, @NonNull Response<AddUserResponse> response) {

                mProgressDialog.dismiss();

                // An empty body closes the screen without saving anything.
                if (response.body() == null) {
                    GetPublicUserDetails.this.finish();
                    return;
                }

                if (response.body().getStatus().equals("200")) {

                    // Saved only when a real id comes back; the stored name, email and country
                    // come from the form rather than the response.
                    if (response.body().getUserId() != null && !response.body().getUserId().equals("0")) {
                        // Saving the user information on the local machine.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("5gj854b36mn8m", response.body().getUserId());
                        editor.putString("k35m4n7h2hdgworbp", userNameView.getText().toString());
                        editor.putString("lkdijsbhf83bf6753", emailView.getText().toString());
                        editor.putString("ijsbhf83bf6753", mAddress);
                        editor.putString("dijsbhf83bf6753", countryView.getText().toString());
                        // New registrations are stored with the online calendar inactive, matching
                        // the "0" sent in the request.
                        editor.putString("gj85h43k6n8m", "0");
                        editor.putString("user_new_time_zone_gmt", mCurrentZone);
                        editor.putString("user_new_time_zone", mCurrentZoneLabel);
                        editor.apply();

                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddUserResponse> call, @NonNull Throwable t) {

                mProgressDialog.dismiss();
                // On network failure the screen still closes, so the user has to reopen it to try
                // again.
                Toast.makeText(GetPublicUserDetails.this, "Details could not be saved. Please try again.", Toast.LENGTH_LONG).show();
                GetPublicUserDetails.this.finish();
            }
        });
    }

    private void applyForFCMToken() {
        // Get new FCM registration token.
        if (sharedPrefs.getString("user_fcm_id", "0").equals("0")) {
            // Without Play services no token is requested; the next onResume checks again.
            if (!Utilities.checkPlayServices(this)) {
                return;
            }

            // The token arrives asynchronously; if Submit is pressed first, PushId is still sent
            // as "0".
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Toast.makeText(this, "#FCM!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get new FCM registration token.
                String token = task.getResult();

                // Saving the FCM id to the shared preferences.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("user_fcm_id", token);
                editor.apply();
            });
        }
    }
}
