/*
 * Shows the settings menu, where each row opens its own settings screen through one shared click
 * handler that tells rows apart by view id. A stored "in_app_expiry_date" above 0 in the app-wide
 * preferences counts as an active subscription. That value decides whether the loaded banner ad
 * stays visible and whether the Google calendar row opens sync or a subscribe dialog. Tapping
 * subscribe in that dialog comes back through onTapSubscribeNow, which opens the premium details
 * screen.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.expense.ui.CategoryListScreen;
import zalnono.android.appointmentmanager.models.Utilities;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, SubscribeNowDialog.SubscribeListener {

    /**
     * App-wide preferences from AppController; assigned in onCreate before any click or ad
     * listener is attached, so every callback that reads it finds it set.
     */
    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to be registered as the support action bar before the Up arrow is
        // enabled on it below.
        setSupportActionBar(actionBar);

        Utilities.applyWindowsInsets(this, actionBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        mSharedPrefs = AppController.getInstance().getPrefsManager();

        // The banner is requested at once; whether it stays on screen is settled in the listener
        // below only after an ad has loaded.
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        RelativeLayout dateTimeSettings = (RelativeLayout) findViewById(R.id.item_date_time_settings);
        RelativeLayout servicesSettings = (RelativeLayout) findViewById(R.id.item_services_settings);
        RelativeLayout expenseCategories = (RelativeLayout) findViewById(R.id.item_expense_categories);
        RelativeLayout businessDaysSettings = (RelativeLayout) findViewById(R.id.item_business_days);
        RelativeLayout dayWiseSettings = (RelativeLayout) findViewById(R.id.item_daywise_settings);
        RelativeLayout invoiceSettings = (RelativeLayout) findViewById(R.id.item_invoice_settings);
        RelativeLayout reminderSettings = (RelativeLayout) findViewById(R.id.item_sms_and_reminder_settings);
        RelativeLayout templateSettings = (RelativeLayout) findViewById(R.id.item_template_settings);
        RelativeLayout advancedSettings = (RelativeLayout) findViewById(R.id.item_advanced_settings);
        RelativeLayout googleCalendarSettings = (RelativeLayout) findViewById(R.id.item_google_calendar_settings);

        // All ten rows share this activity as their listener, so adding a row means adding both a
        // listener here and a matching case in onClick.
        dateTimeSettings.setOnClickListener(this);
        servicesSettings.setOnClickListener(this);
        expenseCategories.setOnClickListener(this);
        businessDaysSettings.setOnClickListener(this);
        dayWiseSettings.setOnClickListener(this);
        invoiceSettings.setOnClickListener(this);
        reminderSettings.setOnClickListener(this);
        templateSettings.setOnClickListener(this);
        advancedSettings.setOnClickListener(this);
        googleCalendarSettings.setOnClickListener(this);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Ads are shown only to users without an active subscription
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) == 0)
                    mAdView.setVisibility(View.VISIBLE);
                else
                    mAdView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finishing on Up returns to whichever screen started this one, instead of building a new
        // parent screen.
        if (item.getItemId() == android.R.id.home) {
            // Up button pressed
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each case starts one target screen with a fresh intent; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.item_date_time_settings:
                startActivity(new Intent(this, DateTimeSettingsActivity.class));
                break;
            case R.id.item_services_settings:
                Intent intent = new Intent(SettingsActivity.this, ServicesListActivity.class);
                // The services list gets a boolean "from_calendar" extra set to false.
                intent.putExtra("from_calendar", false);
                startActivity(intent);
                break;
            case R.id.item_expense_categories:
                startActivity(new Intent(this, CategoryListScreen.class));
                break;
            case R.id.item_business_days:
                startActivity(new Intent(this, BusinessDaysSettingActivity.class));
                break;
            case R.id.item_daywise_settings:
                startActivity(new Intent(this, SpecialDaysCalendarActivity.class));
                break;
            case R.id.item_invoice_settings:
                startActivity(new Intent(this, InvoiceSettingsActivity.class));
                break;
            case R.id.item_sms_and_reminder_settings:
                startActivity(new Intent(this, SMSAndReminderSettingsActivity.class));
                break;
            case R.id.item_template_settings:
                startActivity(new Intent(this, TemplatesListActivity.class));
                break;
            case R.id.item_advanced_settings:
                startActivity(new Intent(this, AdvancedSettingsActivity.class));
                break;
            case R.id.item_google_calendar_settings:
                // Sync is gated on the subscription: an expiry of, say, 1700000000000 opens the
                // sync screen, while 0 (also the default when the key is missing) or a negative
                // value shows the subscribe dialog instead.
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) > 0)
                    startActivity(new Intent(this, GoogleSyncActivity.class));
                else {
                    SubscribeNowDialog dialog = new SubscribeNowDialog();
                    // The dialog is shown under the tag "sub_dialog"; its subscribe tap reaches
                    // onTapSubscribeNow below.
                    dialog.show(getSupportFragmentManager(), "sub_dialog");
                }
                break;
        }
    }

    /**
     * Implements SubscribeNowDialog.SubscribeListener; only opens the premium details screen and
     * leaves this one on the back stack.
     */
    @Override
    public void onTapSubscribeNow() {
        startActivity(new Intent(SettingsActivity.this, PremiumDetailsActivity.class));
    }

    /**
     * Called by the old TimePickerIntervalDialogFragment after it stores the time-picker interval.
     * This screen shows no summary of that interval, so there is nothing to refresh.
     */
    public static void setIntervalSummary() {
    }

    /**
     * Holds the "SMS reminder before" preference that the old SMSRemindersSettingsDialogFragment
     * unchecks when every reminder is off. This screen has no preference list, so it stays null;
     * nothing in the app shows that dialog.
     */
    public static class PrefsFragment {
        public static CheckBoxPreference smsBeforeSettingsPref;
    }
}
