/*
 * Collects a business profile for an online booking calendar, registers it with a remote service
 * over Retrofit, and turns the returned booking link into a QR code and a shareable PDF. Whether a
 * user id is stored under "5gj854b36mn8m" picks the flow: first-time users sign in with Google,
 * get looked up by email, and move through three step bullets, while returning users get their
 * saved fields back from SharedPreferences. Submitting saves the business, then pushes local
 * services to the server one at a time, then runs a slot task whose callback fetches the booking
 * link. Fused location updates run while the screen is visible, and the latest fix is sent with
 * each business save.
 */
package zalnono.android.appointmentmanager.onlinecalendar.ui;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import zalnono.android.appointmentmanager.migration.models.BookedResponse;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.TimeZoneModel;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.onlinecalendar.model.UserBusiness;
import zalnono.android.appointmentmanager.onlinecalendar.utils.GetSlotsUsingServices;

/**
 * Implements ServiceWiseSlotsListener so the GetSlotsUsingServices task started at the end of the
 * service sync reports back through onServiceWiseSlotsResponse, which decides whether to fetch the
 * booking link or close. One ProgressDialog is shared by every network step, and each branch of
 * each callback dismisses it.
 */
public class OnlineCalendarScreen extends AppCompatActivity implements View.OnClickListener,
        GetSlotsUsingServices.ServiceWiseSlotsListener {
    /**
     * Request codes that onActivityResult tells apart; they must stay distinct from each other and
     * from REQUEST_CHECK_SETTINGS (1), which arrives through the same method.
     */
    private static final int RC_SIGN_IN = 10, PICK_ACCOUNT = 11, REQUEST_CODE_TIMEZONE = 3;
    private TextInputEditText businessNameView, businessTypeView, userNameView, isdCodeView, mobileView,
            contactNoView, addressView, countryView;
    private TextView txtPublishInfoView, bookingUrlView, calendarDeactiveView;
    private MaterialButton emailView, timeZoneView, signInButton;
    private CheckBox publishCalendarView;
    private MigrationService migrationService;
    private GoogleSignInClient mGoogleSignInClient;
    private SharedPreferences sharedPrefs;
    /**
     * The zone and its label are stored as separate preferences but shown joined by one space on
     * the time-zone button. calendarStatus is set in saveOrEditBusiness and read again in its
     * response callback. urlToBook holds the link from the last booking-url response and is what
     * the PDF and share text use.
     */
    private String mCurrentZone = "", mCurrentZoneLabel = "", calendarStatus, urlToBook;
    private ProgressDialog mProgressDialog;
    /**
     * Chooses between advancing the step bullets (first-time flow) and hiding the steps layout
     * (known user) when the booking link arrives or the PDF is shared. It becomes true when a
     * stored or looked-up user id is found.
     */
    private boolean alreadyRegistered = false;
    /**
     * qrBitmap is filled by createQRCodeBitmap and embedded in the PDF by writePdfFile.
     * finalBitmap is the snapshot drawn in takeSnapAndSharePdf.
     */
    private Bitmap qrBitmap, finalBitmap = null;
    private RelativeLayout stepsLayout;
    private LinearLayout layoutToCreatePDF;
    private ScrollView layoutQRParent, parentScrollView;
    /**
     * Static reference to the running screen so the static CustomAlertDialog can finish it and
     * read its contact number field; assigned in onCreate.
     */
    private static OnlineCalendarScreen self;
    private TextView step1Bullet, step2Bullet, step3Bullet, subTitleView;
    private ImageView editView;

    //Location related
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Passed to startResolutionForResult when location settings need changing; onActivityResult
     * restarts updates when this code returns RESULT_OK.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    private Location mLocation;

    /**
     * True once location updates have been requested, so onResume can request them again.
     */
    private boolean mRequestingLocationUpdates = false;

    /**
     * Requested update interval of 5 seconds for the fused provider.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Floor of 2.5 seconds: updates produced faster for other apps are not delivered more often
     * than this.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 2500;

    /**
     * Device description and OS release, filled once in getHardwareAndSoftwareInfo and sent with
     * every business save.
     */
    private String mMobileBrand = "", mOSVersion = "";

    /**
     * Order matters here: preferences, the progress dialog, the Google client and migrationService
     * must all exist before the branch below, because the registered branch calls getBookingLink
     * and saveOrEditBusiness straight away. Location setup comes last and runs in both flows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_calendar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this,toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View mCoordinatorLayout = findViewById(R.id.coordinate_layout);
        Utilities.applyBottomInsets(mCoordinatorLayout);

        // Set before any dialog can be shown, because CustomAlertDialog reaches the activity only
        // through this field.
        self = this;
        sharedPrefs = AppController.getInstance().getPrefsManager();

        // Filled here because saveOrEditBusiness, which reads these strings, can be called later
        // in this same method.
        getHardwareAndSoftwareInfo();

        businessNameView = findViewById(R.id.businessNameBox);
        businessTypeView = findViewById(R.id.typeBox);
        userNameView = findViewById(R.id.nameBox);
        isdCodeView = findViewById(R.id.codeBox);
        mobileView = findViewById(R.id.mobileBox);
        contactNoView = findViewById(R.id.contactNoBox);
        addressView = findViewById(R.id.addressBox);
        countryView = findViewById(R.id.countryBox);
        txtPublishInfoView = findViewById(R.id.whatsNewView);
        calendarDeactiveView = findViewById(R.id.calendar_deactive_view);
        editView = findViewById(R.id.edit_view);
        editView.setOnClickListener(this);

        layoutQRParent = findViewById(R.id.layout_qr_parent);
        layoutToCreatePDF = findViewById(R.id.layout_qr_code);
        bookingUrlView = findViewById(R.id.qr_url_view);
        TextView howItWorksView = findViewById(R.id.howView);
        howItWorksView.setPaintFlags(howItWorksView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        howItWorksView.setOnClickListener(this);

        emailView = findViewById(R.id.emailButton);
        timeZoneView = findViewById(R.id.timezoneButton);
        MaterialButton submitButton = findViewById(R.id.submitButton);
        emailView.setOnClickListener(this);
        timeZoneView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        publishCalendarView = findViewById(R.id.onlineCalendarCheck);
        publishCalendarView.setChecked(true);

        // Cancelable, so the user can dismiss it by hand while a Retrofit call is still pending;
        // the callbacks dismiss it again, which is harmless.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        initiateGoogleSignInStuff();

        // Created before the preferences branch, since the registered path sends requests during
        // onCreate.
        migrationService = RemoteApi.getClient().create(MigrationService.class);

        // Pre-fills the dialing prefix from the device's country: a code of 44 shows "+44". Zero
        // or a negative value leaves just "+", which isDataValid rejects because it needs at least
        // two characters.
        int code = Utilities.getCurrentCountryCode(this);
        if (code > 0) {
            isdCodeView.setText("+" + code);
        } else {
            isdCodeView.setText("+");
        }

        parentScrollView = findViewById(R.id.scroll_view);

        stepsLayout = findViewById(R.id.steps_layout);
        step1Bullet = findViewById(R.id.step_1_bullet);
        step2Bullet = findViewById(R.id.step_2_bullet);
        step3Bullet = findViewById(R.id.step_3_bullet);
        subTitleView = findViewById(R.id.step_sub_title);
        signInButton = findViewById(R.id.sign_in_button);

        // The default "0" means no user id has ever been stored, so the first-time steps and
        // Google sign-in are shown instead of restored fields.
        if (sharedPrefs.getString("5gj854b36mn8m", "0").equals("0")) {
            stepsLayout.setVisibility(View.VISIBLE);

            // Picks the list entry whose short zone name and full display name both match the
            // device default zone; the first match wins. With no match, both fields stay empty and
            // the button shows the placeholder that isDataValid checks for.
            TimeZone tz = TimeZone.getDefault();
            for (TimeZoneModel zone : TimeZoneList.getInstance().getTimeZones()) {
                if (zone.getZone().equals(tz.getDisplayName(false, TimeZone.SHORT))
                        && zone.getLabel().equals(tz.getDisplayName())) {
                    mCurrentZone = zone.getZone();
                    mCurrentZoneLabel = zone.getLabel();
                    break;
                }
            }

            if (mCurrentZone.length() > 0 && mCurrentZoneLabel.length() > 0) {
                timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
            } else {
                timeZoneView.setText("*Select time-zone");
            }

            // Only first-time users get a sign-in handler; in the registered branch the button has
            // no listener.
            signInButton.setOnClickListener(v -> signInWithGoogle());
        } else {
            // Restores the fields from the same preference keys that getUserBusinessDetails and
            // saveOrEditBusiness write.
            alreadyRegistered = true;

            //Already registered user, restore the saved business details
            businessNameView.setText(sharedPrefs.getString("35m4n7h2hdgworbp", ""));
            businessTypeView.setText(sharedPrefs.getString("4n7h2hgworb", ""));
            userNameView.setText(sharedPrefs.getString("k35m4n7h2hdgworbp", ""));
            isdCodeView.setText(sharedPrefs.getString("4n7hhdgorb", "+"));
            mobileView.setText(sharedPrefs.getString("m4n7h2hdgworbp", ""));
            contactNoView.setText(sharedPrefs.getString("5m4n7h2hdgworbp", ""));
            emailView.setText(sharedPrefs.getString("lkdijsbhf83bf6753", ""));
            addressView.setText(sharedPrefs.getString("ijsbhf83bf6753", ""));
            countryView.setText(sharedPrefs.getString("dijsbhf83bf6753", ""));

            mCurrentZone = sharedPrefs.getString("user_new_time_zone_gmt", "");
            mCurrentZoneLabel = sharedPrefs.getString("user_new_time_zone", "");
            timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);

            // A stored business contact number is locked so it cannot be edited; the email is
            // always locked once registered, because it is the lookup key for
            // getUserBusinessDetails.
            if (contactNoView.getText().toString().trim().length() > 0) {
                contactNoView.setEnabled(false);
            }
            emailView.setEnabled(false);

            // "1" means the calendar was published at the last save. The link is then fetched at
            // once, and the business is saved again with fromQR true so the callback stops there
            // and does not start the service sync.
            if (sharedPrefs.getString("gj85h43k6n8m", "0").equals("1")) {
                calendarDeactiveView.setVisibility(View.GONE);
                publishCalendarView.setChecked(true);

                getBookingLink();

                //SAVE USER DETAILS ONE MORE TIME.
                saveOrEditBusiness(true);
            } else {
                // Unpublished calendar: stay on the form, untick the box and show the deactivated
                // notice.
                layoutQRParent.setVisibility(View.GONE);
                parentScrollView.setVisibility(View.VISIBLE);

                publishCalendarView.setChecked(false);
                calendarDeactiveView.setVisibility(View.VISIBLE);
            }
        }

        //Location getting methods
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        // Kick off the process of building the LocationCallback, LocationRequest, and
        // LocationSettingsRequest objects.
        createLocationCallback();
        // The request must exist before buildLocationSettingsRequest, which adds mLocationRequest
        // to the settings builder.
        createLocationRequest();
        buildLocationSettingsRequest();

        // With permission already granted, updates start after the settings check; otherwise
        // onRequestPermissionsResult starts them when the user grants it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            requestPermissions();
        }
    }

    /**
     * Asks the server for the booking URL of the stored user id. A "200" status switches from the
     * form to the QR panel, wires the share and back buttons, saves the URL and draws the QR code.
     * A null body, any other status or a transport failure shows the form again with a coded
     * alert.
     */
    private void getBookingLink() {
        // Cleared first so that a failed request leaves no earlier link in use for the PDF or
        // share text.
        urlToBook = "";

        mProgressDialog.show();
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("SecureKey", "YOUR_SECURE_KEY");
        data.put("UserId", sharedPrefs.getString("5gj854b36mn8m", "0"));

        Call<BookedResponse> call = migrationService.createBookingUrl(data);
        call.enqueue(new Callback<BookedResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookedResponse> call, @NonNull Response<BookedResponse> response) {
                mProgressDialog.dismiss();
                // Retrofit gives a null body for non-2xx responses or bodies the converter could
                // not read; both cases go back to the form.
                if (response.body() == null) {
                    layoutQRParent.setVisibility(View.GONE);
                    parentScrollView.setVisibility(View.VISIBLE);
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#1BU: Something went wrong, try again later.",
                            false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    layoutQRParent.setVisibility(View.VISIBLE);
                    parentScrollView.setVisibility(View.GONE);

                    // First-time flow: step 2 is marked done and step 3 highlighted. A registered
                    // user has no steps to show, only the edit icon that returns to the form.
                    if (!alreadyRegistered) {
                        step2Bullet.setText("");
                        step2Bullet.setBackgroundResource(R.drawable.ic_swipe_complete);
                        step3Bullet.setBackgroundResource(R.drawable.circle_dark_blue);
                        subTitleView.setText("Share this QR with your customers and print & display the same in your business location");
                    } else {
                        stepsLayout.setVisibility(View.GONE);

                        editView.setVisibility(View.VISIBLE);
                    }

                    ((TextView) findViewById(R.id.qr_business_name)).setText(sharedPrefs.getString("35m4n7h2hdgworbp", ""));
                    Button sharePdfButton = findViewById(R.id.share_qr_button);
                    ImageView qrImageView = findViewById(R.id.qr_view);

                    // Tapping share completes step 3 for first-time users before building and
                    // sending the PDF from the QR layout.
                    sharePdfButton.setOnClickListener(v -> {
                        if (!alreadyRegistered) {
                            step3Bullet.setText("");
                            step3Bullet.setBackgroundResource(R.drawable.ic_swipe_complete);

                            subTitleView.setText("Now, your online calendar is ready to book");
                        }

                        takeSnapAndSharePdf(layoutToCreatePDF);
                    });

                    Button backButton = findViewById(R.id.qr_back_button);
                    backButton.setOnClickListener(v -> finish());

                    // Kept under "854b36mn8m5h4b3mn8mdo" so other code can read the link without
                    // another request.
                    urlToBook = response.body().getApplicationUrl();
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("854b36mn8m5h4b3mn8mdo", urlToBook);
                    editor.apply();

                    // Drawn last, after the click handlers exist. A WriterException there still
                    // leaves the panel and buttons in place.
                    createQRCodeBitmap(qrImageView, response.body().getApplicationUrl());
                } else {
                    layoutQRParent.setVisibility(View.GONE);
                    parentScrollView.setVisibility(View.VISIBLE);
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#2BU: Something went wrong, try again later.",
                            false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookedResponse> call, @NonNull Throwable t) {
                mProgressDialog.dismiss();
                layoutQRParent.setVisibility(View.GONE);
                parentScrollView.setVisibility(View.VISIBLE);
                Utilities.showAlertDialog(OnlineCalendarScreen.this, "#3BU" + t.getMessage(), false);
            }
        });
    }

    /**
     * Encodes the URL as a 200 by 200 QR matrix, converts it to a bitmap for the image view and
     * for later PDF use, and shows the URL as tappable text. Encoding errors are shown as a toast
     * prefixed "QG: ".
     */
    private void createQRCodeBitmap(ImageView qrImageView, String urlToBook) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(urlToBook, BarcodeFormat.QR_CODE, 200, 200);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            qrBitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrImageView.setImageBitmap(qrBitmap);

            bookingUrlView.setText(urlToBook);
            bookingUrlView.setOnClickListener(v -> {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + urlToBook));
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            });
        } catch (WriterException e) {
            Toast.makeText(OnlineCalendarScreen.this, "QG: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws the given view into a new ARGB_8888 bitmap of its current size, then writes the PDF.
     * The view must already be laid out: Bitmap.createBitmap throws IllegalArgumentException for a
     * width or height of zero.
     */
    private void takeSnapAndSharePdf(View v) {
        finalBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(finalBitmap);
        v.draw(c);

        if (finalBitmap != null) {
            writePdfFile();
        } else {
            Toast.makeText(this, "BT: No bitmap created!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Page event that draws a 2-point black box over the whole page rectangle each time a page
     * ends, so every page of the PDF gets a frame.
     */
    public class RedBorder extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte canvas = writer.getDirectContent();
            Rectangle rect = document.getPageSize();
            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(2f);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            canvas.rectangle(rect);
        }
    }

    /**
     * Builds an A4 PDF in the external cache holding the logo, the business name, the QR image and
     * the booking link, then shares it. The file name comes from the business name with path
     * separators replaced, so other characters that are invalid in paths can make opening the
     * stream fail.
     */
    private void writePdfFile() {
        try {
            String qrCodeName = "booking_qr_code";
            // Example: on a system whose separator is '/', the business name "Cafe/Bar" gives
            // "Cafe_Bar_booking_qr_code".
            qrCodeName = businessNameView.getText().toString().replace(File.separatorChar, '_') + "_" + qrCodeName;

            // The external cache dir is app-specific; the file is reached by the receiving app
            // only through the FileProvider URI below.
            File pdfFile = new File(this.getExternalCacheDir(), qrCodeName + ".pdf");
            FileOutputStream fileOut = new FileOutputStream(pdfFile);
            Document document = new Document();
            // The writer is bound to the document and stream here; metadata and page size must be
            // set before open().
            PdfWriter writer = PdfWriter.getInstance(document, fileOut);
            writer.setLinearPageMode();
            writer.setFullCompression();
            document.addAuthor(userNameView.getText().toString());
            document.addCreationDate();
            document.addProducer();
            document.addCreator(businessNameView.getText().toString());
            document.addTitle(businessNameView.getText().toString());
            document.setPageSize(PageSize.A4);

            // Registered before open() so that the first page also gets the frame.
            RedBorder event = new RedBorder();
            writer.setPageEvent(event);

            // Content can only be added after open(); every document.add below depends on it.
            document.open();

            //adding logo image
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            // The launcher logo is re-encoded as lossless PNG bytes because the iText Image is
            // built from a byte array, then fitted inside 70 by 70 points.
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_header_launcher);
            image.compress(Bitmap.CompressFormat.PNG, 100, stream1);
            Image myImg1 = Image.getInstance(stream1.toByteArray());
            myImg1.scaleToFit(70, 70);
            myImg1.setAlignment(Image.MIDDLE);
            document.add(myImg1);

            // Each newline Phrase adds one blank line of spacing between the centered blocks.
            document.add(new Phrase("\n"));

            //FONT SETTING
            Font headFont = new Font(Font.FontFamily.HELVETICA, 30, Font.BOLD, BaseColor.BLACK);
            Font textFont = new Font(Font.FontFamily.HELVETICA, 24, Font.NORMAL, BaseColor.BLACK);
            Font textFont1 = new Font(Font.FontFamily.HELVETICA, 24, Font.NORMAL, BaseColor.BLUE);

            Chunk businessNameChunk = new Chunk(businessNameView.getText().toString(), headFont);
            Paragraph paragraphName = new Paragraph(businessNameChunk);
            paragraphName.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraphName);

            document.add(new Phrase("\n"));

            //ADD AVAILABILITY LINE
            Chunk availableOnlineChunk = new Chunk("is now available online!", textFont);
            Paragraph paragraph = new Paragraph(availableOnlineChunk);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);

            document.add(new Phrase("\n"));

            //ADD SCAN HINT
            Chunk urlChunk = new Chunk("Scan to book", textFont);
            Paragraph urlParagraph = new Paragraph(urlChunk);
            urlParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(urlParagraph);

            document.add(new Phrase("\n"));

            //adding image
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //converting bitmap to byte array
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            //converting byte array to Image
            Image myImg = Image.getInstance(stream.toByteArray());
            // The 200-pixel QR bitmap is scaled up to fill 300 by 300 points. scaleToFit keeps the
            // aspect ratio, and a square code stays square.
            myImg.scaleToFit(300, 300);
            myImg.setAlignment(Image.MIDDLE);
            myImg.setBorder(Rectangle.BOX);
            myImg.setBorderWidth(1f);
            myImg.setBorderColor(BaseColor.BLACK);
            document.add(myImg);

            document.add(new Phrase("\n"));

            // setAnchor makes the printed booking URL a clickable link inside the PDF.
            Chunk linkChunk = new Chunk(urlToBook, textFont1);
            linkChunk.setAnchor(urlToBook);
            Paragraph linkParagraph = new Paragraph(linkChunk);
            linkParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(linkParagraph);

            document.add(new Phrase("\n"));

            Chunk thankChunk = new Chunk("Thank You!", textFont);
            Paragraph thankParagraph = new Paragraph(thankChunk);
            thankParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(thankParagraph);

            // Closing flushes and finishes the file; it has to come before the share intent so the
            // receiver reads a complete PDF.
            document.close();

            // The authority string must match the provider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    "zalnono.android.appointmentmanager.provider", pdfFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Grants the receiving app read access to the content URI for this send only.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nYou can book appointments using below link.\n" + urlToBook);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // The message/rfc822 type narrows the chooser to apps that handle email, with the link
            // in the body and the PDF attached.
            intent.setType("message/rfc822");
            startActivity(intent);
        } catch (IOException | DocumentException ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the email scope so the signed-in account carries an address; that address is the
     * search key for getUserBusinessDetails.
     */
    private void initiateGoogleSignInStuff() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * The progress dialog shown here is dismissed at the top of onActivityResult, whatever the
     * result.
     */
    private void signInWithGoogle() {
        if (mGoogleSignInClient != null) {
            mProgressDialog.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(this, "SignIn Error1", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends each returned result on by request code: Google sign-in, the account-picker fallback,
     * the time-zone picker and the location-settings resolution.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed before the branches because sign-in and the picker both show the dialog before
        // launching; the lookup shows it again if it runs.
        mProgressDialog.dismiss();
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // getResult throws ApiException when sign-in failed, and that is shown as a "#G1"
                // alert.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        userNameView.setText(account.getDisplayName());
                        emailView.setText(account.getEmail());

                        getUserBusinessDetails(account.getEmail());
                    }
                } catch (ApiException e) {
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#G1 " + e.getMessage(), false);
                }
            } else {
                // When sign-in does not return RESULT_OK, the code falls back to the system picker
                // limited to the "com.google" account type, which always prompts.
                Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(googlePicker, PICK_ACCOUNT);
            }
        } else if (requestCode == PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // The picker returns only an account name, which is used both as the displayed
                // email and as the search key.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName == null) {
                    Toast.makeText(this, "#No account received!", Toast.LENGTH_LONG).show();
                    return;
                }

                emailView.setText(accountName);

                getUserBusinessDetails(accountName);
            } else {
                Toast.makeText(OnlineCalendarScreen.this, "Cancelled!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_TIMEZONE && resultCode == RESULT_OK && data != null) {
            // TimeZonesActivity returns the chosen zone and label in the same extras this screen
            // sends it, and they replace the current pair.
            mCurrentZone = data.getStringExtra("zone");
            mCurrentZoneLabel = data.getStringExtra("label");
            timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
        } else if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            // The user accepted the settings change, so the settings check and the update request
            // run again.
            startLocationUpdates();
        }
    }

    /**
     * Looks up a business by email. A "200" with a real user id fills every field, derives the
     * time zone and persists it all, so the next launch takes the registered branch. A "User Not
     * Found" message moves a first-time user to the registration step. Any other outcome shows a
     * numbered alert.
     */
    private void getUserBusinessDetails(String emailAddress) {
        mProgressDialog.show();
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("SecureKey", "YOUR_SECURE_KEY");
        postData.put("SearchQuery", emailAddress);

        Call<UserBusiness> call = migrationService.getBusinessDetailsBySearch(postData);
        call.enqueue(new Callback<UserBusiness>() {
            @Override
            public void onResponse(@NonNull Call<UserBusiness> call, @NonNull Response<UserBusiness> response) {
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#1Something went wrong, try again later.", false);
                    return;
                }

                // Stays "0" unless the server marks the calendar as active, and is stored under
                // "gj85h43k6n8m".
                String onlineCalendarActiveStatus = "0";
                if (response.body().getStatus().equals("200")) {
                    if (response.body().getUserId() != null && !response.body().getUserId().equals("0")) {
                        alreadyRegistered = true;

                        stepsLayout.setVisibility(View.GONE);
                        parentScrollView.setVisibility(View.VISIBLE);

                        businessNameView.setText(response.body().getBusinessName());
                        businessTypeView.setText(response.body().getBusinessType());

                        userNameView.setText(response.body().getUserName());

                        // Splits at the first space: "+44 7911123456" gives prefix "+44" and
                        // number "7911123456". A number with "+" but no space makes indexOf return
                        // -1, substring throws, and the whole string goes into the mobile field.
                        String mobileNumber = response.body().getMobileNumber();
                        if (mobileNumber != null) {
                            if (mobileNumber.contains("+")) {
                                try {
                                    String isdCode = mobileNumber.substring(0, mobileNumber.indexOf(' '));
                                    String mobile = mobileNumber.substring(mobileNumber.indexOf(' ') + 1);

                                    isdCodeView.setText(isdCode);
                                    mobileView.setText(mobile);
                                } catch (IndexOutOfBoundsException e) {
                                    mobileView.setText(mobileNumber);
                                }
                            } else {
                                mobileView.setText(mobileNumber);
                            }
                        }
                        contactNoView.setText(response.body().getBusinessContactNumber());
                        emailView.setText(response.body().getEmailId());
                        addressView.setText(response.body().getBusinessAddress());
                        countryView.setText(response.body().getCountry());

                        // A null zone falls back to matching the device default, as in onCreate.
                        // "GMT+05:30 India Standard Time" splits into zone "GMT+05:30" and the
                        // rest as label. Any other value is only displayed, and mCurrentZone and
                        // mCurrentZoneLabel keep what they held before.
                        String timeZone = response.body().getTimeZone();
                        if (timeZone == null) {
                            TimeZone tz = TimeZone.getDefault();
                            for (TimeZoneModel zone : TimeZoneList.getInstance().getTimeZones()) {
                                if (zone.getZone().equals(tz.getDisplayName(false, TimeZone.SHORT))
                                        && zone.getLabel().equals(tz.getDisplayName())) {
                                    mCurrentZone = zone.getZone();
                                    mCurrentZoneLabel = zone.getLabel();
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
                                mCurrentZone = timeZone.substring(0, timeZone.indexOf(' '));
                                mCurrentZoneLabel = timeZone.substring(timeZone.indexOf(' ') + 1);
                                timeZoneView.setText(mCurrentZone + " " + mCurrentZoneLabel);
                            } catch (IndexOutOfBoundsException e) {
                                timeZoneView.setText(timeZone);
                            }
                        } else
                            timeZoneView.setText(timeZone);

                        // The flag is trimmed before comparing, so " 1" also counts as active;
                        // null or any other value means inactive.
                        if (response.body().getIsOnlineCalendarActive() != null &&
                                response.body().getIsOnlineCalendarActive().trim().equals("1")) {
                            calendarDeactiveView.setVisibility(View.GONE);
                            publishCalendarView.setChecked(true);

                            onlineCalendarActiveStatus = "1";
                        } else {
                            publishCalendarView.setChecked(false);
                            calendarDeactiveView.setVisibility(View.VISIBLE);
                        }

                        if (contactNoView.getText().toString().trim().length() > 0) {
                            contactNoView.setEnabled(false);
                        }
                        emailView.setEnabled(false);

                        // Written under the same keys onCreate reads. Storing a non-"0" id under
                        // "5gj854b36mn8m" is what marks the user as registered. The prefix and
                        // number are taken from the views, after the split above.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("5gj854b36mn8m", response.body().getUserId());
                        editor.putString("35m4n7h2hdgworbp", response.body().getBusinessName());
                        editor.putString("4n7h2hgworb", response.body().getBusinessType());
                        editor.putString("k35m4n7h2hdgworbp", response.body().getUserName());
                        editor.putString("4n7hhdgorb", isdCodeView.getText().toString());
                        editor.putString("m4n7h2hdgworbp", mobileView.getText().toString());
                        editor.putString("5m4n7h2hdgworbp", response.body().getBusinessContactNumber());
                        editor.putString("lkdijsbhf83bf6753", response.body().getEmailId());
                        editor.putString("ijsbhf83bf6753", response.body().getBusinessAddress());
                        editor.putString("dijsbhf83bf6753", response.body().getCountry());
                        editor.putString("gj85h43k6n8m", onlineCalendarActiveStatus);
                        editor.putString("user_new_time_zone_gmt", mCurrentZone);
                        editor.putString("user_new_time_zone", mCurrentZoneLabel);

                        // A non-numeric package value is skipped, leaving any earlier stored int
                        // under "3mmsa87273la73m" unchanged.
                        String premiumPackage = response.body().getPremiumPackage();
                        if (premiumPackage != null) {
                            try {
                                editor.putInt("3mmsa87273la73m", Integer.parseInt(premiumPackage));
                            } catch (NumberFormatException e) {
                            }
                        }

                        editor.apply();

                        // Posted so the scroll runs after the newly filled fields have been laid
                        // out.
                        parentScrollView.post(() -> parentScrollView.fullScroll(View.FOCUS_DOWN));
                    } else {
                        Utilities.showAlertDialog(OnlineCalendarScreen.this, "#2Something went wrong, try again later.", false);
                    }
                } else if ("User Not Found".equalsIgnoreCase(response.body().getMessage())) {
                    TextView introSignInTitleView = findViewById(R.id.step_main_title);
                    introSignInTitleView.setVisibility(View.GONE);
                    TextView introSignInTitleView2 = findViewById(R.id.step_main_title2);
                    introSignInTitleView2.setVisibility(View.GONE);

                    // Step 1 (sign-in) is marked complete and step 2 highlighted; the sign-in
                    // button is hidden and the form is shown for registration.
                    step1Bullet.setText("");
                    step1Bullet.setBackgroundResource(R.drawable.ic_swipe_complete);
                    step2Bullet.setBackgroundResource(R.drawable.circle_dark_blue);
                    subTitleView.setText("Register your details");

                    signInButton.setVisibility(View.GONE);
                    parentScrollView.setVisibility(View.VISIBLE);
                } else {
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#3Something went wrong, try again later.", false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserBusiness> call, @NonNull Throwable t) {
                mProgressDialog.dismiss();
                Utilities.showAlertDialog(OnlineCalendarScreen.this, "#4" + t.getMessage(), false);
            }
        });
    }

    /**
     * Leaves out the brand when it equals the manufacturer exactly (case-sensitive). Manufacturer
     * "Acme", brand "Acme", model "X1" gives "Acme X1"; brand "Zed" instead gives "Acme Zed X1".
     */
    private void getHardwareAndSoftwareInfo() {
        if (Build.MANUFACTURER.equals(Build.BRAND)) {
            mMobileBrand = Build.MANUFACTURER + " " + Build.MODEL;
        } else {
            mMobileBrand = Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
        }

        mOSVersion = Build.VERSION.RELEASE;
    }

    /**
     * Collects the form, local appointment statistics, premium expiry, last location and slot
     * settings, then posts them to addOrEditUser. On a "200" with a real user id it persists the
     * form and either starts the service sync (fromQR false) or just dismisses the progress dialog
     * (fromQR true). The dialog stays up across the whole sync chain.
     */
    private void saveOrEditBusiness(boolean fromQR) {
        mProgressDialog.show();
        // Prefix and number are joined with one space, "+44" and "7911123456" giving "+44
        // 7911123456", which is the format getUserBusinessDetails splits on.
        String mobileToSend = isdCodeView.getText().toString().trim() + " " + mobileView.getText().toString().trim();

        // Kept in a field because the response callback stores it and uses it to toggle the
        // deactivated notice.
        calendarStatus = "0";
        if (publishCalendarView.isChecked()) {
            calendarStatus = "1";
        }

        // The database is opened only for these four reads and closed before the network call
        // starts.
        AppointmentManagerDatabase db = AppController.getInstance().getDbAdapter();
        db.open();
        String firstAppDate = db.getFirstAppointmentDateTime();
        String lastAppDate = db.getLastAppointmentDateTime();
        int appCount = db.getAppointmentCount();
        int clientCount = db.getTotalClientCount();
        db.close();

        SimpleDateFormat sdf = AppController.getInstance().getDateFormatter();
        String expiryDate = "";
        // A stored expiry of 0 means none and is sent as an empty string; otherwise the millis are
        // formatted with the app's shared date formatter.
        if (sharedPrefs.getLong("in_app_expiry_date", 0) > 0) {
            expiryDate = sdf.format(sharedPrefs.getLong("in_app_expiry_date", 0));
        }

        // Without a location fix yet, zeros are sent for all three coordinates and the saved
        // coordinate preferences are left as they were.
        double lat = 0, lng = 0, alt = 0;
        if (mLocation != null) {
            lat = mLocation.getLatitude();
            lng = mLocation.getLongitude();
            alt = mLocation.getAltitude();

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("85h4b3mn8m", String.valueOf(lat));
            editor.putString("h4b3mn8m", String.valueOf(lng));
            editor.apply();
        }

        // Sent as duration and per-slot limit joined by "|": a 30-minute slot with a limit of 2
        // gives "30|2".
        int bookingDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        int bookingLimit = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT,
                AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("EmailId", emailView.getText().toString());
        data.put("UserName", userNameView.getText().toString().trim());
        data.put("ApointmentServices", "");
        data.put("FirstAppointmentDateTime", firstAppDate);
        data.put("LastAppointmentDateTime", lastAppDate);
        data.put("TotalAppointments", String.valueOf(appCount));
        data.put("TotalCustomers", String.valueOf(clientCount));
        data.put("IsProUser", sharedPrefs.getString("j485h4b3mn8m", "No"));
        data.put("PushId", sharedPrefs.getString("user_fcm_id", "0"));
        data.put("SecureKey", "YOUR_SECURE_KEY");
        // The request always carries "0" as user id; the id used from then on is the one the
        // response returns.
        data.put("UserId", "0");
        data.put("MobileNumber", mobileToSend);
        data.put("BusinessContactNumber", contactNoView.getText().toString());
        data.put("BusinessAddress", addressView.getText().toString().trim());
        data.put("Country", countryView.getText().toString().trim());
        data.put("TimeZone1", timeZoneView.getText().toString());
        data.put("FCMServerKey", InfoObject.INSTANCE.getMyFServSalt());
        data.put("FCMProjectId", InfoObject.INSTANCE.getMyFServProjId());

        // The stored package int, 0 when absent, is sent as its decimal string.
        data.put("PremiumPackage", "" + sharedPrefs.getInt("3mmsa87273la73m", 0));
        data.put("PremiumExpiryDate", expiryDate);
        data.put("IsOnlineCalendarActive", calendarStatus);
        data.put("Currency", sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$"));
        data.put("DeviceType", "Android");
        data.put("BusinessWorkingTime", bookingDuration + "|" + bookingLimit);
        data.put("Latitude", String.valueOf(lat));
        data.put("Longitude", String.valueOf(lng));
        data.put("Altitude", String.valueOf(alt));
        data.put("BusinessName", businessNameView.getText().toString().trim());
        data.put("BusinessType", businessTypeView.getText().toString().trim());

        data.put("MobileBrand", mMobileBrand);
        data.put("OSVersion", mOSVersion);

        Call<AddUserResponse> call = migrationService.addOrEditUser(data);
        call.enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddUserResponse> call,
                                   @NonNull Response<AddUserResponse> response) {
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#1Something went wrong, try again later.", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    // A "200" status alone is not enough: a missing or "0" user id is treated as
                    // failure and nothing is saved.
                    if (response.body().getUserId() != null && !response.body().getUserId().equals("0")) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("5gj854b36mn8m", response.body().getUserId());
                        editor.putString("35m4n7h2hdgworbp", businessNameView.getText().toString());
                        editor.putString("4n7h2hgworb", businessTypeView.getText().toString());
                        editor.putString("k35m4n7h2hdgworbp", userNameView.getText().toString());
                        editor.putString("4n7hhdgorb", isdCodeView.getText().toString());
                        editor.putString("m4n7h2hdgworbp", mobileView.getText().toString());
                        editor.putString("5m4n7h2hdgworbp", contactNoView.getText().toString());
                        editor.putString("lkdijsbhf83bf6753", emailView.getText().toString());
                        editor.putString("ijsbhf83bf6753", addressView.getText().toString());
                        editor.putString("dijsbhf83bf6753", countryView.getText().toString());
                        editor.putString("gj85h43k6n8m", calendarStatus);
                        editor.putString("user_new_time_zone_gmt", mCurrentZone);
                        editor.putString("user_new_time_zone", mCurrentZoneLabel);
                        editor.apply();

                        // The deactivated notice follows the checkbox value that was just sent.
                        if (calendarStatus.equals("1")) {
                            calendarDeactiveView.setVisibility(View.GONE);
                        } else {
                            calendarDeactiveView.setVisibility(View.VISIBLE);
                        }

                        // From the submit button, the save continues into getAllServices; the
                        // silent re-save from onCreate stops here.
                        if (!fromQR) {
                            getAllServices();
                        } else {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        mProgressDialog.dismiss();
                        Utilities.showAlertDialog(OnlineCalendarScreen.this, "#2Something went wrong, try again later.", false);
                    }
                } else {
                    mProgressDialog.dismiss();
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#3Something went wrong, try again later.", false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddUserResponse> call, @NonNull Throwable t) {
                mProgressDialog.dismiss();
                Utilities.showAlertDialog(OnlineCalendarScreen.this, "#4" + t.getMessage(), true);
            }
        });
    }

    /**
     * Shared state of the service sync chain: the list loaded from the database and the position
     * of the one request in flight.
     */
    private ArrayList<AppointmentService> servicesList;
    private int currentIndexToSync = 0;

    /**
     * Loads the services to send and restarts at index 0. An empty list ends the chain at once
     * with a message and dismisses the progress dialog.
     */
    private void getAllServices() {
        AppointmentManagerDatabase db = AppController.getInstance().getDbAdapter();
        db.open();
        servicesList = db.getAllServicesToSave();
        db.close();

        currentIndexToSync = 0;
        if (servicesList.size() > 0) {
            saveOrEditService();
        } else {
            mProgressDialog.dismiss();
            Utilities.showAlertDialog(this, "#No service found to sync!", true);
        }
    }

    /**
     * Sends the service at currentIndexToSync and, only on a "200", marks it used and calls itself
     * for the next index. With 3 services, indices 0, 1 and 2 are sent in turn, and after index 2
     * (size - 1) the slot task starts. Any error stops the chain there, so later services are not
     * sent.
     */
    private void saveOrEditService() {
        final AppointmentService service = servicesList.get(currentIndexToSync);

        // Only services with an isUsed value of 0 are sent; meeting one with any other value ends
        // the chain with an alert.
        if (service.getIsUsed() == 0) {
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            data.put("AppServiceId", String.valueOf(service.getServiceId()));
            data.put("ServiceName", service.getServiceName());
            data.put("Duration", String.valueOf(service.getDuration()));
            data.put("Cost", service.getCost());
            data.put("Color", service.getColor());
            data.put("Description", service.getDescription());
            data.put("AppointmentsLimit", String.valueOf(service.getAppointmentLimit()));
            data.put("isFavourite", String.valueOf(service.getIsFavourite()));
            data.put("SecureKey", "YOUR_SECURE_KEY");
            data.put("UserId", sharedPrefs.getString("5gj854b36mn8m", "0"));

            Call<AddUserResponse> call = migrationService.addOrEditService(data);
            call.enqueue(new Callback<AddUserResponse>() {
                @Override
                public void onResponse(@NonNull Call<AddUserResponse> call,
                                       @NonNull Response<AddUserResponse> response) {

                    if (response.body() == null) {
                        mProgressDialog.dismiss();
                        Utilities.showAlertDialog(OnlineCalendarScreen.this, "#1Service#" + service.getServiceName()
                                + " not synced.\nSomething went wrong, try again later!", false);
                        return;
                    }

                    if (response.body().getStatus().equals("200")) {
                        // Only the in-memory list entry is marked; the flag is not written back to
                        // the database here.
                        service.setIsUsed(1);
                        servicesList.set(currentIndexToSync, service);

                        if (servicesList.size() - 1 != currentIndexToSync) {
                            currentIndexToSync = currentIndexToSync + 1;
                            saveOrEditService();
                        } else {
                            // This activity is passed as the listener, and the progress dialog
                            // stays visible until onServiceWiseSlotsResponse dismisses it.
                            new GetSlotsUsingServices(OnlineCalendarScreen.this, null, null).execute();
                        }
                    } else {
                        mProgressDialog.dismiss();
                        Utilities.showAlertDialog(OnlineCalendarScreen.this, "#2Service#" + service.getServiceName()
                                + " not synced.\n" + response.body().getMessage(), false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<AddUserResponse> call, @NonNull Throwable t) {
                    mProgressDialog.dismiss();
                    Utilities.showAlertDialog(OnlineCalendarScreen.this, "#3Service#" + service.getServiceName()
                            + " not synced.\n" + t.getMessage(), false);
                }
            });
        } else {
            mProgressDialog.dismiss();
            Utilities.showAlertDialog(this, "#4Service#" + service.getServiceName()
                    + " is already synced, try again!", false);
        }
    }

    /**
     * An empty error string means the slots were built: a published calendar goes on to fetch the
     * booking link, and an unpublished one closes the screen. errorMsg must not be null, since its
     * length is read.
     */
    @Override
    public void onServiceWiseSlotsResponse(String errorMsg) {
        mProgressDialog.dismiss();

        if (errorMsg.length() > 0) {
            Utilities.showAlertDialog(this, errorMsg, false);
        } else {
            if (publishCalendarView.isChecked()) {
                getBookingLink();
            } else {
                finish();
            }
        }
    }

    /**
     * Checks the fields in screen order and returns the first message that applies, or "" when all
     * pass. For example, prefix "+" fails the two-character minimum, and mobile "12345" fails the
     * six-character minimum. The email and time-zone checks compare against exact placeholder
     * texts, so those strings must match what the buttons display.
     */
    private String isDataValid() {
        if (businessNameView.getText().toString().trim().length() == 0) {
            return "Enter your business name.";
        }

        if (businessTypeView.getText().toString().trim().length() == 0) {
            return "Enter business type.";
        }

        if (userNameView.getText().toString().trim().length() == 0) {
            return "Enter your name.";
        }

        // The prefix must start with "+" and have at least one digit after it, and the mobile
        // number must not contain its own "+".
        if (isdCodeView.getText().toString().trim().length() < 2
                || !isdCodeView.getText().toString().trim().startsWith("+")
                || mobileView.getText().toString().trim().length() < 6
                || mobileView.getText().toString().trim().contains("+")) {
            return "Enter valid mobile number with country code followed by + sign.";
        }

        if (contactNoView.getText().toString().trim().length() < 6) {
            return "Enter your valid business contact number, this will help your client to search your business.";
        }

        if (emailView.getText().toString().equals("*Select Gmail account")) {
            return "Select your Gmail account.";
        }

        if (addressView.getText().toString().trim().length() == 0) {
            return "Enter your valid address, this will help your client to locate your business.";
        }

        if (countryView.getText().toString().trim().length() == 0) {
            return "Enter your country name.";
        }

        if (timeZoneView.getText().toString().equals("*Select time-zone")) {
            return "Select your time-zone.";
        }

        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves the QR panel for the form so a registered user can edit and resubmit; the
            // post scrolls after layout.
            case R.id.edit_view:
                layoutQRParent.setVisibility(View.GONE);
                parentScrollView.setVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);

                parentScrollView.post(() -> parentScrollView.fullScroll(View.FOCUS_DOWN));
                break;
            case R.id.howView:
                startActivity(new Intent(this, VideoPlayScreen.class));
                break;
            // The current zone and label are passed so the picker can show the present choice; the
            // result comes back under REQUEST_CODE_TIMEZONE.
            case R.id.timezoneButton:
                Intent timezoneIntent = new Intent(this, TimeZonesActivity.class);
                timezoneIntent.putExtra("zone", mCurrentZone);
                timezoneIntent.putExtra("label", mCurrentZoneLabel);
                startActivityForResult(timezoneIntent, REQUEST_CODE_TIMEZONE);
                break;
            case R.id.submitButton:
                String msg = isDataValid();
                if (msg.length() == 0) {
                    // Only a valid form is saved, with fromQR false so the service sync and
                    // booking-link steps follow.
                    saveOrEditBusiness(false);
                } else {
                    Utilities.showAlertDialog(this, msg, false);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is not visible. They are requested again in
        // onResume once they have been requested before.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates are requested again here only after startLocationUpdates has succeeded once. On
        // the first resume, right after onCreate, the asynchronous settings check has not
        // finished, so the flag is still false and the request is not duplicated.
        if (mRequestingLocationUpdates && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        }
    }

    /**
     * If the system says a rationale should be shown, the permission dialog waits behind an
     * indefinite snackbar; otherwise it is requested at once. Either way the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            showSnackBar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(OnlineCalendarScreen.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(OnlineCalendarScreen.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * An empty result array means the dialog was interrupted. A grant starts updates after
     * re-checking the permission. A denial shows a snackbar whose action opens this app's details
     * page in system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                Toast.makeText(this, "User interaction was cancelled.", Toast.LENGTH_SHORT).show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
            } else {
                showSnackBar(R.string.permission_denied_explanation,
                        R.string.settings, view -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "zalnono.android.appointmentmanager", null);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        });
            }
        }
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy asks the fused provider to prefer precise sources, which needs
        // ACCESS_FINE_LOCATION.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Keeps only the newest fix from each batch; saveOrEditBusiness reads it when the next save is
     * built.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mLocation = locationResult.getLastLocation();
            }
        };
    }

    /**
     * Wraps the location request so SettingsClient can check whether the device settings can meet
     * it.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Checks device location settings first. On success, with permission still held, updates are
     * requested on the calling thread's looper and the resume flag is set. A resolvable failure
     * opens the system dialog, whose result returns under REQUEST_CHECK_SETTINGS; a settings
     * change that is not possible only shows a toast.
     */
    private void startLocationUpdates() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        //noinspection MissingPermission
                        if (ActivityCompat.checkSelfPermission(OnlineCalendarScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper());
                            mRequestingLocationUpdates = true;
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The settings task reports failures as ApiException, and its status code
                        // picks the branch.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(OnlineCalendarScreen.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {

                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                Toast.makeText(OnlineCalendarScreen.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Unregisters the callback; mLocation keeps the last fix, so a save made while paused still
     * sends it.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(OnlineCalendarScreen.this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
        }
    }

    /**
     * The snackbar stays until the user taps its action or it is replaced, since it uses
     * LENGTH_INDEFINITE.
     */
    private void showSnackBar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }

    /**
     * Fragment dialog that confirms the calendar is live and offers to share a plain-text
     * invitation. Every dismissal, through back, share or outside touch, finishes the screen held
     * in self.
     */
    public static class CustomAlertDialog extends DialogFragment {

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishing here ties the dialog's lifetime to the screen: closing the dialog in any
            // way also leaves this activity.
            self.finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_layout, null);

            TextView alertTextView = v.findViewById(R.id.alert_content);
            MaterialButton shareBtn = v.findViewById(R.id.shareButton);
            MaterialButton backBtn = v.findViewById(R.id.backButton);
            alertTextView.setText("Your customers can now view your available slots via BooTime Booking app.");

            // The dialog is dismissed before the share chooser starts, so the screen is already
            // finishing when the chooser appears.
            shareBtn.setOnClickListener(v1 -> {
                dismiss();
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // The invitation text ends with the business contact number read from the screen's
                // field at the moment of sharing.
                String extraText = "You can now view my available slots & book your appointment online via\nAndroid app: https://android-app.example/booking\niPhone app: https://iphone-app.example/booking by searching for my Business Number "
                        + self.contactNoView.getText().toString() + "\nThank you!";
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Online Calendar Active Now");
                i.putExtra(Intent.EXTRA_TEXT, extraText);

                startActivity(Intent.createChooser(i, "Share using"));
            });

            backBtn.setOnClickListener(v12 -> dismiss());

            builder.setView(v);

            return builder.create();
        }
    }
}
