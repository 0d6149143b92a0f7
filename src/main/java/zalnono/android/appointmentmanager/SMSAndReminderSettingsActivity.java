/*
 * Lets the user switch four SMS options on or off and pick the notification tone, saving each
 * choice at once to the shared preferences from AppController. onCreate first restores the four
 * check boxes and only then attaches the change listener, so restoring does not write anything
 * back. The tone row opens the system ringtone picker under request code 100, and onActivityResult
 * saves the picked URI and its title. The reminders row opens SettingsSMSRemindersDialog. If that
 * dialog reports no subscription, SubscribeNowDialog is shown, and tapping subscribe there opens
 * PremiumDetailsActivity.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import zalnono.android.appointmentmanager.dialogs.SettingsSMSRemindersDialog;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class SMSAndReminderSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        SettingsSMSRemindersDialog.OnReminderSettingsListener, CompoundButton.OnCheckedChangeListener,
        SubscribeNowDialog.SubscribeListener {


    /**
     * Shows the tone title: the saved title, the default tone's title, or the default_tone string
     * when a picked tone has no title.
     */
    private TextView mNotificationToneLabel;
    private SharedPreferences mSharedPrefs;
    /**
     * The tone currently in effect, either saved or the system default. It is sent to the picker
     * as the existing URI so the picker opens on the current choice.
     */
    private Uri mToneUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsand_reminder_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this,toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        RelativeLayout reminderSettings = findViewById(R.id.item_reminders_settings);
        reminderSettings.setOnClickListener(this);

        RelativeLayout reminderTone = findViewById(R.id.item_tone_settings);
        reminderTone.setOnClickListener(this);

        mNotificationToneLabel = findViewById(R.id.tone_title);

        CheckBox confirmationCheck = findViewById(R.id.confirmation_check);
        CheckBox completeCheck = findViewById(R.id.completed_appt_check);
        CheckBox cancelCheck = findViewById(R.id.cancelled_appt_check);
        CheckBox isOnCheck = findViewById(R.id.notification_check);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // A missing key reads as true, so only a stored false changes a box. Any other box keeps
        // the state the layout gives it.
        if (!mSharedPrefs.getBoolean("is_confirmation_sms_on", true))
            confirmationCheck.setChecked(false);
        if (!mSharedPrefs.getBoolean("is_completed_sms_on", true))
            completeCheck.setChecked(false);
        if (!mSharedPrefs.getBoolean("is_cancelled_sms_on", true))
            cancelCheck.setChecked(false);
        if (!mSharedPrefs.getBoolean("is_sms_notification_on", true))
            isOnCheck.setChecked(false);

        // The listeners are attached after the boxes are restored; attached earlier, each
        // setChecked(false) above would fire onCheckedChanged and write the same value back.
        confirmationCheck.setOnCheckedChangeListener(this);
        completeCheck.setOnCheckedChangeListener(this);
        cancelCheck.setOnCheckedChangeListener(this);
        isOnCheck.setOnCheckedChangeListener(this);

        // A null tone means no tone has been picked yet, so the system default notification tone
        // is used and nothing is saved.
        String tone = mSharedPrefs.getString(AppConstants.NOTIFICATION_TONE, null);
        if (tone == null) {
            mToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(this, mToneUri);
            // getRingtone gives null when the default tone cannot be played; no title is shown then.
            String toneTitle = ringtone != null ? ringtone.getTitle(this) : null;
            // The Ringtone object is only used to read its title and is stopped before it is
            // dropped.
            if (ringtone != null)
                ringtone.stop();
            if (toneTitle != null)
                mNotificationToneLabel.setText(toneTitle);
        } else {
            mToneUri = Uri.parse(tone);
            // The title is the one saved together with the URI when the tone was picked; an empty
            // string is shown if none was stored.
            mNotificationToneLabel.setText(mSharedPrefs.getString(AppConstants.NOTIFICATION_TITLE, ""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_reminders_settings:
                SettingsSMSRemindersDialog settingsSMSRemindersDialog = new SettingsSMSRemindersDialog();
                settingsSMSRemindersDialog.show(getSupportFragmentManager(), "rem_dialog");
                break;
            case R.id.item_tone_settings:
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choose_tone));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, mToneUri);
                // Request code 100 is the only one onActivityResult handles.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, the current tone, the label and the preferences stay as they
        // are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 100:

                    Uri ringTone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null pick is ignored, so the previously saved tone stays in effect.
                    if (ringTone != null) {
                        mToneUri = ringTone;
                        SharedPreferences.Editor spe = mSharedPrefs.edit();
                        spe.putString(AppConstants.NOTIFICATION_TONE, ringTone.toString());
                        Ringtone ringtone = RingtoneManager.getRingtone(this, ringTone);
                        String toneTitle = ringtone != null ? ringtone.getTitle(this) : null;
                        if (ringtone != null)
                            ringtone.stop();
                        // NOTIFICATION_TITLE is written only when a title is found. Otherwise the
                        // label shows default_tone and the stored title is left as it was.
                        if (toneTitle != null) {
                            mNotificationToneLabel.setText(toneTitle);
                            spe.putString(AppConstants.NOTIFICATION_TITLE, toneTitle);
                        } else
                            mNotificationToneLabel.setText(getString(R.string.default_tone));
                        // Both keys are added to one editor, so a single apply saves the URI and
                        // the title together.
                        spe.apply();
                    }

                    break;
            }
        }
    }

    @Override
    public void onSetReminderOptions(boolean isSubscribed) {
        // A subscribed user gets no further dialog here.
        if (!isSubscribed) {
            SubscribeNowDialog subscribeNowDialog = new SubscribeNowDialog();
            subscribeNowDialog.show(getSupportFragmentManager(), "sub_dialog");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case applies its own edit. A button whose id is not listed writes nothing.
        SharedPreferences.Editor spe = AppController.getInstance().getPrefsManager().edit();
        switch (compoundButton.getId()) {
            case R.id.confirmation_check:
                spe.putBoolean("is_confirmation_sms_on", isChecked);
                spe.apply();
                break;
            case R.id.completed_appt_check:
                spe.putBoolean("is_completed_sms_on", isChecked);
                spe.apply();
                break;
            case R.id.cancelled_appt_check:
                spe.putBoolean("is_cancelled_sms_on", isChecked);
                spe.apply();
                break;
            case R.id.notification_check:
                spe.putBoolean("is_sms_notification_on", isChecked);
                spe.apply();
                break;
        }
    }

    @Override
    public void onTapSubscribeNow() {
        Intent i = new Intent(this,PremiumDetailsActivity.class);
        startActivity(i);
    }
}
