/*
 * Static helpers for the app's screens and receivers: Calendar normalisation, scheduling and
 * cancelling reminder alarms, free-trial bookkeeping in SharedPreferences, SMS template filling
 * and notifications, an Excel export via jxl, number and phone formatting, and small dialog, share
 * and inset wiring. An alarm is identified by its alarm code, which is used as the PendingIntent
 * request code, so deactivateReminder cancels it only when given the same receiver class and code
 * that the set method used. activateFreeTrial writes start and expiry dates, setTrialStatus resets
 * a passed expiry to 0, and createNotificationOrSendMessage treats an expiry of 0 as having no
 * subscription.
 */
package zalnono.android.appointmentmanager.models;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.SendSMSTrasparentActivity;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.receivers.EventSMSAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.LocalAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.NotificationActionReceiver;
import zalnono.android.appointmentmanager.receivers.SMSAlarmReceiver;

/**
 * Holds no instance state. The only shared mutable object is the OkHttpClient below, which every
 * isOnline call reuses, so its connection pool and timeouts are common to all callers.
 */
public class Utilities {
    /**
     * Indexed by the tens digit, and each entry starts with a space so pieces join without
     * separators. convertLessThanOneThousand reads it only when the last two digits are 20 or
     * more, so indexes 0 and 1 are never reached from there.
     */
    private static final String[] tensNames = {
            "",
            " Ten",
            " Twenty",
            " Thirty",
            " Forty",
            " Fifty",
            " Sixty",
            " Seventy",
            " Eighty",
            " Ninety"
    };

    /**
     * Covers 0 to 19 because English names below twenty are irregular. It is also indexed by the
     * hundreds digit (1 to 9). Index 0 is empty, so a zero part adds no text.
     */
    private static final String[] numNames = {
            "",
            " One",
            " Two",
            " Three",
            " Four",
            " Five",
            " Six",
            " Seven",
            " Eight",
            " Nine",
            " Ten",
            " Eleven",
            " Twelve",
            " Thirteen",
            " Fourteen",
            " Fifteen",
            " Sixteen",
            " Seventeen",
            " Eighteen",
            " Nineteen"
    };

    /**
     * Request code handed to the Play services error dialog; the resolution result comes back to
     * the activity's onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * One client reused by every isOnline call. A server that does not connect, accept data or
     * answer within 10 seconds raises an IOException, which isOnline catches and turns into false.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Splits a minute count into hours and minutes with singular or plural labels. Example: 125
     * gives quo 2 and rem 5, so "2 <hrs> 5 <minutes>"; 61 gives "1 <hr> 1 <min>"; 60 gives only
     * the hour part with a trailing space; 0 or any negative value gives an empty string.
     */
    public static String getFormatterDuration(int duration, Context context) {
        int rem, quo;
        String duration_str = "";
        quo = duration / 60;
        // Same as duration % 60, written as a subtraction of whole hours.
        rem = duration - (quo * 60);
        if (quo > 0) {
            String hrs = quo > 1 ? quo + " " + context.getString(R.string.label_hrs) + " " : quo + " " + context.getString(R.string.label_hr) + " ";
            duration_str += hrs;
        }
        if (rem > 0) {
            String mns = rem > 1 ? rem + " " + context.getString(R.string.label_minutes) : rem + " " + context.getString(R.string.label_min);
            duration_str += mns;
        }
        return duration_str;
    }

    /**
     * Sets the passed Calendar itself to local midnight and returns that same object, so the
     * caller's instance is changed. Pass a clone to keep the original time.
     */
    public static Calendar getNormalizedDate(Calendar calendar) {
        Calendar normalized = calendar;

        normalized.set(Calendar.HOUR_OF_DAY, 0);
        normalized.set(Calendar.MINUTE, 0);
        normalized.set(Calendar.SECOND, 0);
        normalized.set(Calendar.MILLISECOND, 0);

        return normalized;
    }

    /**
     * A new Calendar at local midnight today, leaving no caller object changed.
     */
    public static Calendar getNormalizedDate() {
        Calendar normalized = Calendar.getInstance();

        normalized.set(Calendar.HOUR_OF_DAY, 0);
        normalized.set(Calendar.MINUTE, 0);
        normalized.set(Calendar.SECOND, 0);
        normalized.set(Calendar.MILLISECOND, 0);

        return normalized;
    }

    /**
     * Truncates the passed Calendar to the whole minute in place and returns it; hour and minute
     * are kept.
     */
    public static Calendar getNormalizedTime(Calendar calendar) {
        Calendar normalized = calendar;

        normalized.set(Calendar.SECOND, 0);
        normalized.set(Calendar.MILLISECOND, 0);

        return normalized;
    }

    /**
     * Current time truncated to the whole minute, e.g. 10:15:42.500 becomes 10:15:00.000.
     */
    public static Calendar getNormalizedTime() {
        Calendar normalized = Calendar.getInstance();

        normalized.set(Calendar.SECOND, 0);
        normalized.set(Calendar.MILLISECOND, 0);

        return normalized;
    }

    /**
     * Whether an end time at slotEnd, for an appointment starting at startTime, runs into one of
     * the booked "start-end" slots. All times are in timeFormatter's format; a booked slot that
     * does not parse is skipped.
     */
    public static boolean overlapsBookedSlot(SimpleDateFormat timeFormatter, String startTime,
                                             ArrayList<String> bookedSlots, Calendar slotEnd) {
        for (String bookedSlot : bookedSlots) {
            String[] times = bookedSlot.split("-");
            try {
                long bookedStart = timeFormatter.parse(times[0]).getTime();
                long bookedEnd = timeFormatter.parse(times[1]).getTime();
                long start = timeFormatter.parse(startTime).getTime();
                if (bookedStart < slotEnd.getTimeInMillis() && bookedEnd > start) {
                    return true;
                }
            } catch (ParseException e) {
            }
        }
        return false;
    }

    private static int sLastAlarmCode = (int) System.currentTimeMillis() - 1;

    /**
     * An alarm code taken from the wall clock, kept distinct from every code issued before it in
     * this process.
     */
    public static synchronized int nextAlarmCode() {
        int code = (int) System.currentTimeMillis();
        if (code - sLastAlarmCode <= 0) {
            code = sLastAlarmCode + 1;
        }
        sLastAlarmCode = code;
        return code;
    }

    /**
     * Schedules a wake-up broadcast to SMSAlarmReceiver carrying the appointment id and alarm
     * code. The alarm code is also the request code; intents that differ only in extras match each
     * other, so the code is what keeps one reminder apart from another and what deactivateReminder
     * must be given.
     */
    public static void setCustomerSMSReminder(Context context, ReminderAlarm alarm) {
        Intent reminderAlarmIntent = new Intent(context, SMSAlarmReceiver.class);
        reminderAlarmIntent.putExtra(AppConstants.APPOINTMENT_ID, alarm.getAppointmentId());
        reminderAlarmIntent.putExtra(AppConstants.ALARM_CODE, alarm.getAlarmCode());

        PendingIntent reminderAlarmPendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is passed
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager reminderAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getAlarmTime());
        // Drops seconds and milliseconds so the alarm fires at the start of its minute, e.g.
        // 09:30:41.250 becomes 09:30:00.000.
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        long alarmTimeInMillis = alarmTime.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later exact alarms need the user's permission; when
            // canScheduleExactAlarms is false nothing is scheduled and the method returns without
            // any signal.
            if (reminderAlarmMgr.canScheduleExactAlarms()) {
                reminderAlarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
            }
        } else {
            // Before Android 12 a plain set is used, which the system may deliver with some delay
            // rather than at the exact minute.
            reminderAlarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
        }
    }

    /**
     * Same scheduling as setCustomerSMSReminder, but the broadcast goes to EventSMSAlarmReceiver
     * and carries the client id and event id instead of an appointment id.
     */
    public static void setCustomerEventSMSReminder(Context context, ReminderAlarm alarm) {
        Intent reminderAlarmIntent = new Intent(context, EventSMSAlarmReceiver.class);
        reminderAlarmIntent.putExtra(AppConstants.CLIENT_ID, alarm.getClientId());
        reminderAlarmIntent.putExtra(AppConstants.CLIENT_EVENT_ID, alarm.getEventId());
        reminderAlarmIntent.putExtra(AppConstants.ALARM_CODE, alarm.getAlarmCode());

        PendingIntent reminderAlarmPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager reminderAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getAlarmTime());
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        long alarmTimeInMillis = alarmTime.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (reminderAlarmMgr.canScheduleExactAlarms()) {
                reminderAlarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
            }
        } else {
            reminderAlarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
        }
    }

    /**
     * Same scheduling again, targeting LocalAlarmReceiver with the appointment id and alarm code,
     * for reminders shown on the device itself.
     */
    public static void setLocalReminder(Context context, ReminderAlarm alarm) {
        Intent reminderAlarmIntent = new Intent(context, LocalAlarmReceiver.class);
        reminderAlarmIntent.putExtra(AppConstants.APPOINTMENT_ID, alarm.getAppointmentId());
        reminderAlarmIntent.putExtra(AppConstants.ALARM_CODE, alarm.getAlarmCode());

        PendingIntent reminderAlarmPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarm.getAlarmCode(), reminderAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager reminderAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(alarm.getAlarmTime());
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);
        long alarmTimeInMillis = alarmTime.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (reminderAlarmMgr.canScheduleExactAlarms()) {
                reminderAlarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
            }
        } else {
            reminderAlarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, reminderAlarmPendingIntent);
        }
    }

    /**
     * Rebuilds an Intent for the given receiver class with no extras and the same request code.
     * Since extras play no part in matching, the resulting PendingIntent matches the scheduled one
     * and cancel removes it. className must be the receiver used at scheduling time, e.g.
     * SMSAlarmReceiver.class for a customer SMS reminder, or nothing is cancelled.
     */
    public static void deactivateReminder(Context context, int alarmCode, Class<?> className) {
        Intent reminderAlarmIntent = new Intent(context, className);
        PendingIntent reminderAlarmPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarmCode, reminderAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            reminderAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    alarmCode, reminderAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        AlarmManager reminderAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        reminderAlarmMgr.cancel(reminderAlarmPendingIntent);
    }

    /**
     * Starts a seven-day trial counted in whole days. Example: activated on a Tuesday at 15:00,
     * the start is stored as that Tuesday 00:00 and the expiry as the next Tuesday 00:00. It also
     * raises the expiry alert flag and sets the boolean read by setTrialStatus.
     */
    public static void activateFreeTrial(SharedPreferences prefs) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long subDate = calendar.getTimeInMillis();
        // Adding to DAY_OF_MONTH rolls into the next month, e.g. the 28th plus 7 days lands on the
        // 4th or 5th.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        long expiryDate = calendar.getTimeInMillis();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("in_app_sub_date", subDate);
        editor.putLong("in_app_expiry_date", expiryDate);
        editor.putBoolean("show_expiry_alert_1", true);
        editor.putBoolean("mmsas72lpwrvujgm", true);
        editor.apply();
    }

    /**
     * Compares the stored expiry with today's midnight. Only an expiry strictly before today is
     * reset to 0, so on the expiry day itself the trial still counts. In the else branch the
     * boolean is also written as false. A missing expiry reads as 0, which is always below today,
     * so 0 is written again on each call.
     */
    public static void setTrialStatus(SharedPreferences prefs) {
        boolean isTrialActive = prefs.getBoolean("mmsas72lpwrvujgm", false);
        long expiryDate = prefs.getLong("in_app_expiry_date", 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long currentDate = calendar.getTimeInMillis();
        if (isTrialActive) {
            if (expiryDate < currentDate) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("in_app_expiry_date", 0);
                editor.apply();
            }
        } else {
            if (expiryDate < currentDate) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("in_app_expiry_date", 0);
                editor.putBoolean("mmsas72lpwrvujgm", false);
                editor.apply();
            }
        }
    }

    /**
     * Same expiry check as setTrialStatus, applied to the team share keys so that feature's expiry
     * is tracked separately from the main trial.
     */
    public static void setTeamShareTrialStatus(SharedPreferences prefs) {
        boolean isTSTrialActive = prefs.getBoolean("2lpwrvujms7gmmsa", false);
        long expiryDate = prefs.getLong("team_share_expiry_date", 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long currentDate = calendar.getTimeInMillis();
        if (isTSTrialActive) {
            if (expiryDate < currentDate) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("team_share_expiry_date", 0);
                editor.apply();
            }
        } else {
            if (expiryDate < currentDate) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("team_share_expiry_date", 0);
                editor.putBoolean("2lpwrvujms7gmmsa", false);
                editor.apply();
            }
        }
    }

    /**
     * Adds thousands commas to the integer part of a numeric string and keeps the first fraction
     * part. Example: "1234567.89" splits into "1234567" and "89" and gives "1,234,567.89". With
     * more than one dot only the first two tokens are kept, so "1.2.3" gives "1.2".
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        String SRnumber = "";

        // StringTokenizer skips empty tokens, so "1234." yields a single token and str1 keeps the
        // whole value with its dot, which the next check handles to give "1,234.".
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }

        int count = 0;
        int idx = str1.length() - 1;
        // A trailing dot is kept and skipped while grouping
        if (str1.charAt(str1.length() - 1) == '.') {
            idx = str1.length() - 2;
            SRnumber = ".";
        }

        // Walks the digits from the right and puts a comma before a digit once three have been
        // placed, so no comma ever leads the result: "123" stays "123", "12345" becomes "12,345".
        for (int k = idx; k >= 0; k--) {
            if (count == 3) {
                SRnumber = "," + SRnumber;
                count = 0;
            }
            SRnumber = str1.charAt(k) + SRnumber;
            count++;
        }

        if (str2.length() > 0) {
            SRnumber = SRnumber + "." + str2;
        }

        return SRnumber;
    }

    /**
     * purpose 0 posts an "upcoming appointment" notification that opens MainActivity. Any other
     * purpose fills an SMS template, then either starts SendSMSTrasparentActivity at once
     * (isImmediateSending) or posts a notification whose tap opens it. purpose also picks the
     * stored template and the notification title, and purposes 3 and 4 add the bill amount.
     */
    public static void createNotificationOrSendMessage(Context context, String mobile, String clientName,
                                                       String coworkerName, String serviceName, String time,
                                                       int clientId, int appointmentId, long appointmentTimeInLong,
                                                       String templateBody, String bill, boolean isImmediateSending, int purpose) {
        AppController appController = AppController.getInstance();
        SharedPreferences prefs = appController.getPrefsManager();
        // Notifications for SMS purposes are shown only while this pack flag is false; purpose 0
        // overrides it to true below.
        boolean shouldNotifyUser = !prefs.getBoolean("user_sms_pack_active", false);

        String name = clientName;
        //Get Clients/coworkers for this appointment
        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
        // The name shown is the first linked client's first name plus a count of the others.
        // Example: three clients whose first is F gives "F + 2". An empty cursor keeps clientName,
        // and so does a null cursor, since name is only changed inside the null check.
        dbAdapter.open();
        Cursor crsr = dbAdapter.getClientsByAppointment(appointmentId);
        int entityCount = 0;
        if (crsr != null) {
            if (crsr.moveToFirst()) {
                name = "";
                do {
                    if (entityCount == 0) {
                        name = crsr.getString(crsr.getColumnIndex("firstName"));
                    }

                    entityCount++;
                } while (crsr.moveToNext());
            } else
                name = clientName;
            if (!crsr.isClosed())
                crsr.close();
        }
        dbAdapter.close();
        if (entityCount > 1) {
            name += " + " + (entityCount - 1);
        }

        String title = "";
        String subTitle = "";
        Intent smsIntent = null;

        if (purpose == 0) {
            //For Reminder message
            title = context.getString(R.string.upcoming_appointment);
            // Example subtitle: "10:30 (F + 2) Haircut", built as time, the name in brackets, then
            // the service.
            subTitle = time + " (" + name + ") " + serviceName;
            smsIntent = new Intent(context, MainActivity.class);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shouldNotifyUser = true;
        } else {
            //For SMS message
            String companyName = prefs.getString("user_company_name", "");
            // Signature text is the user's first and last name joined by a space; if both are
            // unset it is a single space.
            String coworkerSign = prefs.getString("user_first_name", "")
                    + " " + prefs.getString("user_last_name", "");

            if (templateBody.length() == 0) {
                //Get individual template
                dbAdapter.open();
                // An empty body passed in means the stored template for this purpose is used. If
                // that is empty too, the message is sent or shown with an empty body.
                templateBody = dbAdapter.getTemplateBody(purpose);
                dbAdapter.close();
            }

            if (templateBody.length() > 0) {
                // Tag positions in tag_items: 1 is the client name, 2 is always removed, 3
                // service, 4 time, 5 company, 6 signature, 7 bill. Position 0 is not read here.
                // Each tag is replaced by the literal text of that tag in the array.
                List<String> tagItems = Arrays.asList(context.getResources().getStringArray(R.array.tag_items));
                if (templateBody.contains(tagItems.get(1)))
                    templateBody = templateBody.replace(tagItems.get(1), name);
                else
                    templateBody = templateBody.replace(tagItems.get(1), "");

                templateBody = templateBody.replace(tagItems.get(2), "");

                if (templateBody.contains(tagItems.get(3)))
                    templateBody = templateBody.replace(tagItems.get(3), serviceName);
                else
                    templateBody = templateBody.replace(tagItems.get(3), "");

                if (templateBody.contains(tagItems.get(4)))
                    templateBody = templateBody.replace(tagItems.get(4), time);
                else
                    templateBody = templateBody.replace(tagItems.get(4), "");

                if (templateBody.contains(tagItems.get(5)))
                    templateBody = templateBody.replace(tagItems.get(5), companyName);
                else
                    templateBody = templateBody.replace(tagItems.get(5), "");

                if (templateBody.contains(tagItems.get(6)))
                    templateBody = templateBody.replace(tagItems.get(6), coworkerSign);
                else
                    templateBody = templateBody.replace(tagItems.get(6), "");

                if (purpose == 3 || purpose == 4) {
                    // The currency symbol defaults to "$" and is joined to the bill with a space,
                    // e.g. "$ 250".
                    String cs = prefs.getString(AppConstants.CURRENCY_SYMBOL, "$") + " " + bill;
                    if (templateBody.contains(tagItems.get(7)))
                        templateBody = templateBody.replace(tagItems.get(7), cs);
                    else
                        templateBody = templateBody.replace(tagItems.get(7), "");
                }

                // With several clients the greeting up to and including the name is dropped, one
                // leading comma is removed and "Hello, " is put in front. Example: "Hi F + 2, your
                // visit is at 10:30" becomes ", your visit is at 10:30", then "your visit is at
                // 10:30", then "Hello, your visit is at 10:30".
                if (entityCount > 1 && templateBody.indexOf(name) >= 0) {
                    int padding = templateBody.indexOf(name) + name.length();

                    StringBuilder sb = new StringBuilder(templateBody);
                    sb.delete(0, padding);
                    String ipString = sb.toString().trim();
                    ipString = ipString.startsWith(",") ? sb.deleteCharAt(0).toString().trim() : sb.toString().trim();

                    ipString = "Hello, " + ipString;
                    templateBody = ipString;
                }

                //Attach ad text for users without a subscription
                long trialExpiryDate = prefs.getLong("in_app_expiry_date", 0);
                // An expiry of 0 is both the default before any trial and the value setTrialStatus
                // writes once a trial has passed, so both cases get the ad line.
                if (trialExpiryDate == 0)
                    templateBody += "\n" + context.getString(R.string.sms_ad_for_trial_user);
            }

            // Immediate sending hands every detail to SendSMSTrasparentActivity and returns at
            // once, so no notification is built on this path.
            if (isImmediateSending) {
                smsIntent = new Intent(context, SendSMSTrasparentActivity.class);
                smsIntent.putExtra("mobile_number", mobile);
                smsIntent.putExtra("body", templateBody);
                smsIntent.putExtra("client_id", clientId);
                smsIntent.putExtra("time", appointmentTimeInLong);
                smsIntent.putExtra("type", purpose);
                smsIntent.putExtra("appointment_id", appointmentId);
                context.startActivity(smsIntent);
                return;
            } else {
                // The same extras are prepared for the notification tap, so opening it later sends
                // the same body to the same number.
                smsIntent = new Intent(context, SendSMSTrasparentActivity.class);
                smsIntent.putExtra("mobile_number", mobile);
                smsIntent.putExtra("body", templateBody);
                smsIntent.putExtra("client_id", clientId);
                smsIntent.putExtra("time", appointmentTimeInLong);
                smsIntent.putExtra("type", purpose);
                smsIntent.putExtra("appointment_id", appointmentId);

                subTitle = "Tap to send it now";
                // Titles depend on purpose: 1 is a confirmation, 2 a reminder, and every other
                // purpose, including 3 and 4, is treated as wishes.
                if (purpose == 1)
                    title = "Send confirmation to " + name;
                else if (purpose == 2)
                    title = "Send reminder to " + name;
                else
                    title = "Send wishes to " + name;
            }
        }

        if (shouldNotifyUser) {
            //Create Notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every call; re-creating an existing channel id does not
            // change its importance, so the first settings stay in force.
            String amNotificationChannelId = createAMNotificationChannel(context, "AM_CH_3333", "Reminder_Event_Notifications");
            // The current time truncated to int serves as both notification id and PendingIntent
            // request code, so each notification gets its own tap action and does not replace an
            // earlier one. Two calls in the same millisecond would share an id.
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent smsPending = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smsPending = PendingIntent.getActivity(context, requestCode, smsIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                smsPending = PendingIntent.getActivity(context, requestCode, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String tonePath = prefs.getString(AppConstants.NOTIFICATION_TONE, null);
            // A tone chosen in settings is used if stored, otherwise the system default
            // notification sound.
            Uri uri = tonePath != null ? Uri.parse(tonePath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, amNotificationChannelId);

            mNotifyBuilder.setSmallIcon(R.drawable.ic_scheduled);
            mNotifyBuilder.setColor(Color.parseColor("#149947"));
            mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            mNotifyBuilder.setContentTitle(title);
            mNotifyBuilder.setAutoCancel(true);
            mNotifyBuilder.setSound(uri);
            // From Android 8 the channel's importance, sound and vibration govern the
            // notification; priority, sound and vibrate set on the builder take effect on older
            // versions.
            mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            mNotifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mNotifyBuilder.setContentIntent(smsPending);
            mNotifyBuilder.setContentText(subTitle);
            mNotifyBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
            bs.bigText(subTitle);
            mNotifyBuilder.setStyle(bs);

            // Without the notification permission the notification is dropped and the caller gets
            // no signal.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(requestCode, mNotifyBuilder.build());
            }
        }
    }

    /**
     * Reports the result of a background call. statusCode "200" shows a success icon in green; any
     * other code shows a failure icon in red with Retry and Cancel actions sent to
     * NotificationActionReceiver. Both actions carry the notification id so the receiver can act
     * on this notification, and Retry also carries data and method.
     */
    public static void showGeneralNotificationToUser(Context context, String tag, String message, String statusCode, String data, String method) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String generalNotificationChannelId = createAMNotificationChannel(context, "AM_CH_2222", "General_Notifications");
        // The content intent wraps an Intent that names no component; combined with auto-cancel, a
        // tap clears the notification rather than opening a screen.
        Intent intent = new Intent();
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent dismissPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dismissPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            dismissPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AppController appController = AppController.getInstance();
        SharedPreferences prefs = appController.getPrefsManager();
        String tonePath = prefs.getString(AppConstants.NOTIFICATION_TONE, null);
        Uri uri = tonePath != null ? Uri.parse(tonePath) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, generalNotificationChannelId);

        if (statusCode.equals("200")) {
            mNotifyBuilder.setSmallIcon(R.drawable.ic_sent);
            mNotifyBuilder.setColor(Color.parseColor("#149947"));
        } else {
            mNotifyBuilder.setSmallIcon(R.drawable.ic_not_sent);
            mNotifyBuilder.setColor(Color.parseColor("#d1395c"));

            // Add Retry button intent in notification.
            Intent retryIntent = new Intent(context, NotificationActionReceiver.class);
            // Retry and Cancel share the request code but differ by action, so they remain two
            // distinct PendingIntents instead of one replacing the other.
            retryIntent.setAction("RETRY");
            retryIntent.putExtra("NOTIFICATION_ID", requestCode);
            retryIntent.putExtra("ACTION_DATA", data);
            retryIntent.putExtra("ACTION_METHOD", method);
            retryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent retryPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                retryPendingIntent = PendingIntent.getBroadcast(context, requestCode, retryIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                retryPendingIntent = PendingIntent.getBroadcast(context, requestCode, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            mNotifyBuilder.addAction(0, "Retry", retryPendingIntent);

            // Add Cancel button intent in notification.
            Intent intent2 = new Intent(context, NotificationActionReceiver.class);
            intent2.setAction("CANCEL");
            intent2.putExtra("NOTIFICATION_ID", requestCode);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent cancelPendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cancelPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent2, PendingIntent.FLAG_IMMUTABLE);
            } else {
                cancelPendingIntent = PendingIntent.getBroadcast(context, requestCode, intent2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            mNotifyBuilder.addAction(0, "Cancel", cancelPendingIntent);
        }
        // The steps below are common to both outcomes; only icon, colour and actions differ above.
        mNotifyBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        mNotifyBuilder.setContentTitle(tag);
        mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setSound(uri);
        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mNotifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mNotifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mNotifyBuilder.setContentIntent(dismissPendingIntent);
        mNotifyBuilder.setContentText(message);
        mNotifyBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
        bs.bigText(message);
        mNotifyBuilder.setStyle(bs);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationManager.notify(requestCode, mNotifyBuilder.build());
        }
    }

    /**
     * Returns the installed versionName, or "1.0" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getCurrentActiveVersion(Activity activity) {
        String version = "1.0";

        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Opens a chooser for an email whose subject joins the feedback label, the app name, the
     * caller's text and the version in brackets; the body is left empty for the user to write.
     */
    public static void sendFeedback(Activity activity, String text) {
        String versionCode = getCurrentActiveVersion(activity);

        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@appointments.example"});
        Email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.label_feedback) + activity.getString(R.string.app_name) + text + " Android (" + versionCode + ")");
        Email.setType("plain/text");
        Email.putExtra(Intent.EXTRA_TEXT, "");//Message body
        activity.startActivity(Intent.createChooser(Email, "Send your email in:"));
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-fixable problem shows the
     * library's resolution dialog, any other problem shows a toast, and both return false, so the
     * caller should stop the feature that needs the services.
     */
    public static boolean checkPlayServices(Activity curActivity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(curActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(curActivity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(curActivity, "This device is not supported Google Play Services.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Reports only whether the active network is connected, not whether a server can be reached;
     * isOnline checks reachability.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Makes a blocking HTTP request, so it must run off the main thread, where Android rejects
     * network calls. It returns true when any response has a non-blank body, whatever its status
     * code, so a 404 page with text also counts. Timeouts, network errors and malformed URLs all
     * end up as false.
     */
    public static boolean isOnline(String urlString) {
        boolean returnFlag = false;

        try {
            Request request = new Request.Builder()
                    .url(AppConstants.serverUrl(urlString))
                    .build();

            Response httpresponse = okHttpClient.newCall(request).execute();
            if (httpresponse != null) {
                String res = httpresponse.body().string();
                if (res != null) {
                    if (res.trim().length() != 0)
                        returnFlag = true;
                }
            }
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        }

        return returnFlag;
    }

    /**
     * Builds a workbook with four sheets (appointments, services, customers, templates), each with
     * a styled heading row 0 and one row per list item from row 1. Headings come from string
     * arrays, so the column order written below must match the order in those arrays. Any jxl
     * write error or stream error propagates to the caller.
     */
    public static void createGeneralExcelReport(String currency, ArrayList<Appointment> appointmentsList,
                                                ArrayList<AppointmentService> servicesList, ArrayList<Client> clientsList,
                                                ArrayList<SMSTemplate> templatesList, Context context, FileOutputStream fileOutputStream) throws IOException, WriteException {
        String[] appointments_headings = context.getResources().getStringArray(R.array.appointments_headings);
        String[] services_headings = context.getResources().getStringArray(R.array.services_headings);
        String[] customers_headings = context.getResources().getStringArray(R.array.customers_headings);
        String[] templates_headings = context.getResources().getStringArray(R.array.templates_headings);

        WritableWorkbook workbook = Workbook.createWorkbook(fileOutputStream);
        WritableSheet sheetAppointments = workbook.createSheet(context.getString(R.string.sheet_appointments), 0);
        WritableSheet sheetServices = workbook.createSheet(context.getString(R.string.sheet_services), 1);
        WritableSheet sheetCustomers = workbook.createSheet(context.getString(R.string.sheet_customers), 2);
        WritableSheet sheetTemplates = workbook.createSheet(context.getString(R.string.sheet_templates), 3);

        //Cell format for header row
        WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        // Heading cells use bold white Arial 10 on a solid blue background.
        cellFont.setColour(Colour.WHITE);
        WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
        cellFormat.setBackground(Colour.BLUE, Pattern.SOLID);

        //Cell format for other rows
        WritableFont cellFont1 = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat1 = new WritableCellFormat(cellFont1);

        //Cell format for the total amount row
        WritableFont cellFont2 = new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD);
        // The total row uses bold white Arial 8 on dark grey so it stands apart from the data
        // rows.
        cellFont2.setColour(Colour.WHITE);
        WritableCellFormat cellFormat2 = new WritableCellFormat(cellFont2);
        cellFormat2.setBackground(Colour.GRAY_80, Pattern.SOLID);

        //Cell format for smaller text
        WritableFont cellFont3 = new WritableFont(WritableFont.ARIAL, 8, WritableFont.NO_BOLD);
        WritableCellFormat cellFormat3 = new WritableCellFormat(cellFont3);

        String str = "";
        CellView cellView;

        //----------------Appointments Sheet-------------------------------------------
        for (int columnNumber_i = 0; columnNumber_i < appointments_headings.length; columnNumber_i++) {
            // Autosize is set per column before any cell is added, so widths follow the longest
            // content when the sheet is written.
            cellView = sheetAppointments.getColumnView(columnNumber_i);
            cellView.setAutosize(true);
            sheetAppointments.setColumnView(columnNumber_i, cellView);

            // Column 6 is the bill column, so its heading gets the currency, e.g. heading plus "
            // ($)".
            str = columnNumber_i == 6 ? " (" + currency + ")" : "";
            Label columns = new Label(columnNumber_i, 0, appointments_headings[columnNumber_i] + str, cellFormat);
            sheetAppointments.addCell(columns);
        }

        cellFormat1.setWrap(true);
        cellFormat3.setWrap(true);
        Appointment anAppointment;
        // Running sum of bills across all rows, used for the total row after the last appointment.
        long totalAmount = 0;
        for (int i = 0; i < appointmentsList.size(); i++) {
            anAppointment = appointmentsList.get(i);
            Label cell00 = new Label(0, i + 1, String.valueOf(anAppointment.getParentId()), cellFormat1);
            sheetAppointments.addCell(cell00);

            Label cell01 = new Label(1, i + 1, anAppointment.getTime(), cellFormat1);
            sheetAppointments.addCell(cell01);

            Label cell02 = new Label(2, i + 1, anAppointment.getServiceName(), cellFormat1);
            sheetAppointments.addCell(cell02);

            Label cell03 = new Label(3, i + 1, anAppointment.getCustomerFirstName(), cellFormat1);
            sheetAppointments.addCell(cell03);

            Label cell04 = new Label(4, i + 1, anAppointment.getNote(), cellFormat1);
            sheetAppointments.addCell(cell04);

            //Status
            String stts = context.getString(R.string.label_pending);
            // Status 2 shows as complete, 3 as cancelled, and every other value as pending.
            if (anAppointment.getAppointmentStatus() == 2)
                stts = context.getString(R.string.label_complete);
            else if (anAppointment.getAppointmentStatus() == 3)
                stts = context.getString(R.string.label_cancelled);
            Label cell05 = new Label(5, i + 1, stts, cellFormat1);
            sheetAppointments.addCell(cell05);

            //Bill Amount
            long amount = 0;
            // Bills that are not whole numbers, such as "12.50" or text, add 0 to the total, but
            // the cell still shows the formatted original string.
            try {
                amount = Long.parseLong(anAppointment.getBillAmount());
            } catch (NumberFormatException nfe) {
            }
            totalAmount += amount;
            String billAmount = Utilities.getDecimalFormattedString(anAppointment.getBillAmount());
            Label cell06 = new Label(6, i + 1, billAmount, cellFormat1);
            sheetAppointments.addCell(cell06);

            Label cell07 = new Label(7, i + 1, anAppointment.getCompletedNote(), cellFormat1);
            sheetAppointments.addCell(cell07);

            Label cell08 = new Label(8, i + 1, anAppointment.getCreatedUpdatedDate(), cellFormat1);
            sheetAppointments.addCell(cell08);

            // The total goes on the row just below the last appointment, in columns 5 and 6, and
            // only when the sum is above zero. Example: four appointments fill rows 1 to 4 and the
            // total lands on row 5. An empty list writes no total row.
            if ((appointmentsList.size() - 1) == i) {
                if (totalAmount > 0) {
                    //Show total bill amount
                    Label cell09 = new Label(5, i + 2, context.getString(R.string.label_total_amount) + "(" + currency + ")", cellFormat2);
                    sheetAppointments.addCell(cell09);
                    String t_amount = Utilities.getDecimalFormattedString(String.valueOf(totalAmount));
                    Label cell011 = new Label(6, i + 2, t_amount, cellFormat2);
                    sheetAppointments.addCell(cell011);
                }
            }
        }

        //----------------Services Sheet-------------------------------------------
        for (int columnNumber_i = 0; columnNumber_i < services_headings.length; columnNumber_i++) {
            cellView = sheetServices.getColumnView(columnNumber_i);
            cellView.setAutosize(true);
            sheetServices.setColumnView(columnNumber_i, cellView);

            str = columnNumber_i == 3 ? "(" + currency + ")" : "";
            Label columns = new Label(columnNumber_i, 0, services_headings[columnNumber_i] + str, cellFormat);
            sheetServices.addCell(columns);
        }

        AppointmentService service;
        for (int i = 0; i < servicesList.size(); i++) {
            service = servicesList.get(i);
            Label cell00 = new Label(0, i + 1, String.valueOf(service.getServiceId()), cellFormat1);
            sheetServices.addCell(cell00);
            Label cell01 = new Label(1, i + 1, service.getServiceName(), cellFormat1);
            sheetServices.addCell(cell01);
            str = context.getString(R.string.label_indefinite);
            // A duration of 0 or less shows the indefinite label; otherwise e.g. 90 shows as "1
            // <hr> 30 <minutes>" followed by the timed-service label.
            if (service.getDuration() > 0)
                str = Utilities.getFormatterDuration(service.getDuration(), context) + " " + context.getString(R.string.label_timed_service);
            Label cell02 = new Label(2, i + 1, str, cellFormat1);
            sheetServices.addCell(cell02);
            Label cell03 = new Label(3, i + 1, service.getCost(), cellFormat1);
            sheetServices.addCell(cell03);
            Label cell04 = new Label(4, i + 1, service.getDescription(), cellFormat1);
            sheetServices.addCell(cell04);
            str = context.getString(R.string.label_no);
            // Any positive favourite flag shows yes, 0 or below shows no.
            if (service.getIsFavourite() > 0)
                str = context.getString(R.string.label_yes);
            Label cell05 = new Label(5, i + 1, str, cellFormat1);
            sheetServices.addCell(cell05);
            Label cell06 = new Label(6, i + 1, service.getDate(), cellFormat1);
            sheetServices.addCell(cell06);
        }

        //----------------Customers Sheet-------------------------------------------
        for (int columnNumber_i = 0; columnNumber_i < customers_headings.length; columnNumber_i++) {
            cellView = sheetCustomers.getColumnView(columnNumber_i);
            cellView.setAutosize(true);
            sheetCustomers.setColumnView(columnNumber_i, cellView);

            Label columns = new Label(columnNumber_i, 0, customers_headings[columnNumber_i], cellFormat);
            sheetCustomers.addCell(columns);
        }

        // Birthdays and anniversaries show day and month name only, with no year, e.g. "05 -
        // March"; format accepts the long millisecond value directly.
        SimpleDateFormat formatter = new SimpleDateFormat("dd - MMMM", Locale.getDefault());
        Client cl;
        for (int i = 0; i < clientsList.size(); i++) {
            cl = clientsList.get(i);
            Label cell00 = new Label(0, i + 1, String.valueOf(cl.getClientId()), cellFormat1);
            sheetCustomers.addCell(cell00);
            Label cell01 = new Label(1, i + 1, cl.getFirstName(), cellFormat1);
            sheetCustomers.addCell(cell01);
            Label cell02 = new Label(2, i + 1, cl.getLastName(), cellFormat1);
            sheetCustomers.addCell(cell02);
            Label cell03 = new Label(3, i + 1, cl.getMobileNumber(), cellFormat1);
            sheetCustomers.addCell(cell03);
            Label cell04 = new Label(4, i + 1, cl.getEmail(), cellFormat1);
            sheetCustomers.addCell(cell04);
            Label cell05 = new Label(5, i + 1, cl.getAddress(), cellFormat1);
            sheetCustomers.addCell(cell05);
            Label cell06 = new Label(6, i + 1, cl.getNote(), cellFormat1);
            sheetCustomers.addCell(cell06);

            // A date of 0 or less means none was stored and leaves the cell blank.
            str = cl.getBirthDate() > 0 ? formatter.format(cl.getBirthDate()) : "";
            Label cell07 = new Label(7, i + 1, str, cellFormat1);
            sheetCustomers.addCell(cell07);
            str = cl.getAnniversaryDate() > 0 ? formatter.format(cl.getAnniversaryDate()) : "";
            Label cell08 = new Label(8, i + 1, str, cellFormat1);
            sheetCustomers.addCell(cell08);

            Label cell09 = new Label(9, i + 1, cl.getCreatedUpdatedDate(), cellFormat1);
            sheetCustomers.addCell(cell09);
        }

        //----------------Templates Sheet-------------------------------------------
        for (int columnNumber_i = 0; columnNumber_i < templates_headings.length; columnNumber_i++) {
            cellView = sheetTemplates.getColumnView(columnNumber_i);
            cellView.setAutosize(true);
            sheetTemplates.setColumnView(columnNumber_i, cellView);

            Label columns = new Label(columnNumber_i, 0, templates_headings[columnNumber_i], cellFormat);
            sheetTemplates.addCell(columns);
        }

        SMSTemplate template;
        for (int i = 0; i < templatesList.size(); i++) {
            template = templatesList.get(i);
            Label cell00 = new Label(0, i + 1, String.valueOf(template.getTemplateId()), cellFormat1);
            sheetTemplates.addCell(cell00);
            Label cell01 = new Label(1, i + 1, template.getTemplateTitle(), cellFormat1);
            sheetTemplates.addCell(cell01);
            Label cell02 = new Label(2, i + 1, template.getTemplateBody(), cellFormat1);
            sheetTemplates.addCell(cell02);
            Label cell03 = new Label(3, i + 1, template.getDateTime(), cellFormat1);
            sheetTemplates.addCell(cell03);
        }

        //-------Write all the rows
        workbook.write();
        // jxl keeps every cell in memory until write, so nothing reaches the stream before this
        // point and close must follow write.
        workbook.close();
    }

    /**
     * NEW_TASK lets a non-activity Context start the chooser, and the read grant lets the chosen
     * app open the attached content URI.
     */
    public static void attachAndEmail(Context context, String filePath, Uri uri) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.label_am_data) + " " + filePath);
        Email.setType("text/html");
        Email.putExtra(Intent.EXTRA_STREAM, uri);
        Email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(Email, "Send email with attached report..."));
    }

    /**
     * Spells 0 to 999 with a leading space on each word. Example: 342 has last two digits 42, so "
     * Two" then tens digit 4 gives " Forty Two", and the hundreds digit 3 gives " Three Hundred
     * Forty Two". 115 takes the under-twenty path: " Fifteen", then " One Hundred Fifteen". 0
     * gives an empty string.
     */
    private static String convertLessThanOneThousand(int num) {
        String soFar;

        if (num % 100 < 20) {
            soFar = numNames[num % 100];
            num /= 100;
        } else {
            soFar = numNames[num % 10];
            num /= 10;

            soFar = tensNames[num % 10] + soFar;
            num /= 10;
        }
        if (num == 0) return soFar;
        return numNames[num] + " Hundred" + soFar;
    }

    /**
     * Main method to convert given number into words
     */
    public static String convertNumberToWords(long number) {
        // 0 to 999 999 999 999
        if (number == 0) {
            // Zero is handled up front because every group would otherwise spell as empty text.
            return "Zero";
        }
        // Pads to twelve digits so each group of three sits at a fixed place. Example: 1234567
        // becomes "000001234567", giving billions 0, millions 1, thousands 234 and hundreds 567.
        String snumber = Long.toString(number);
        String mask = "000000000000";
        DecimalFormat df = new DecimalFormat(mask);
        snumber = df.format(number);

        // XXXnnnnnnnnn
        int billions = Integer.parseInt(snumber.substring(0, 3));// 999 (max)
        // nnnXXXnnnnnn
        int millions = Integer.parseInt(snumber.substring(3, 6)); // 999 (max)
        // nnnnnnXXXnnn
        int thousands = Integer.parseInt(snumber.substring(6, 9)); // 999 (max)
        // nnnnnnnnnXXX
        int hundreds = Integer.parseInt(snumber.substring(9, 12)); // 999 (max)
        String soFars = "";

        if (billions != 0) {
            soFars += billions == 1 ? convertLessThanOneThousand(billions) + " Billion " : convertLessThanOneThousand(billions) + " Billion ";
        }
        if (millions != 0) {
            soFars += millions == 1 ? convertLessThanOneThousand(millions) + " Million " : convertLessThanOneThousand(millions) + " Million ";
        }
        if (thousands != 0) {
            // A thousands group of exactly 1 is written directly as "One Thousand ".
            soFars += thousands == 1 ? "One Thousand " : convertLessThanOneThousand(thousands) + " Thousand ";
        }
        // The leading space from the first group is stripped, and runs of two or more spaces
        // between words, left where groups are joined, become one. Example: 1000005 builds " One
        // Million  Five", which ends as "One Million Five".
        soFars += convertLessThanOneThousand(hundreds);
        return soFars.replaceAll("^\\s+", "").replaceAll("\\b\\s{2,}\\b", " ");
    }

    /**
     * Maps the SIM's country ISO code to its calling code through libphonenumber, e.g. "in"
     * becomes "IN" and then 91; an unknown or empty region gives 0.
     */
    public static int getCurrentCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryID = telephonyManager.getSimCountryIso().toUpperCase();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.getCountryCodeForRegion(countryID);
    }

    /**
     * Returns null for null input and leaves numbers starting with "+" unchanged. Otherwise
     * leading zeros are removed and "+" and the SIM country code are put in front, e.g.
     * "09876543210" with code 91 becomes "+919876543210". When the code is 0 the number is
     * returned as given.
     */
    public static String getValidMobileNumber(String mobileNumberStr, Context context) {
        String newNumberStr = mobileNumberStr;
        if (newNumberStr != null) {
            int code = Utilities.getCurrentCountryCode(context);
            if (!mobileNumberStr.startsWith("+") && code > 0) {
                int index = 0;
                while (index < newNumberStr.length() && newNumberStr.charAt(index) == '0')
                    index++;
                StringBuffer buff = new StringBuffer(newNumberStr);
                buff.replace(0, index, "");
                newNumberStr = "+" + code + buff;
            }
        } else {
            return null;
        }
        return newNumberStr;
    }

    /**
     * Line added to sent SMS so recipients see the user's stored phone number; if none is stored
     * the line ends after the colon.
     */
    public static String getUserSMSSentSignature(SharedPreferences prefs) {
        return "\nReply To: " + prefs.getString("user_phone_number", "");
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void closeKeyboard(Activity activity, InputMethodManager im) {
        if (activity.getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * JavaScript, DOM storage and pop-up windows are enabled, and LOAD_NO_CACHE makes every load
     * fetch from the network. Media may also start playing without a user tap.
     */
    public static void setWebViewSettings(WebView webView, WebSettings webSettings) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so OK is its only exit; with
     * shouldFinish the activity closes with a fade.
     */
    public static void showAlertDialog(final AppCompatActivity activity, String text, boolean shouldFinish) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage("\n" + text + "\n");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(
                "OK",
                (dialog, id) -> {
                    dialog.dismiss();
                    if (shouldFinish) {
                        activity.finish();
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
        );
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Also not cancellable. RETRY only dismisses the dialog, while CANCEL dismisses it and, with
     * shouldFinish, closes the activity with a fade.
     */
    public static void showRetryAlertDialog(final AppCompatActivity activity, String text, boolean shouldFinish) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage("\n" + text + "\n");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(
                "RETRY",
                (dialog, id) -> {
                    dialog.dismiss();
                }
        );
        dialogBuilder.setNegativeButton(
                "CANCEL",
                (dialog, id) -> {
                    dialog.dismiss();
                    if (shouldFinish) {
                        activity.finish();
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
        );
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Creates or refreshes a high-importance, vibrating channel visible on the lock screen and
     * returns its id for the builder. NotificationChannel exists only from Android 8. Re-creating
     * an existing id keeps the importance the user or the first call set.
     */
    public static String createAMNotificationChannel(Context context, String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription("This notifies BookTime alerts.");
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Decodes in two passes: first only the image bounds, then a downsampled bitmap. The stream is
     * opened a second time because the first decode has consumed it. Example: a 4000x3000 image
     * with size 500 gives ratio 8, sample size 8 and a 500x375 bitmap. Returns null when the
     * bounds cannot be read.
     */
    public static Bitmap getThumbnail(Uri uri, Context context, int THUMBNAIL_SIZE) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // Integer division: 1000 / 300 gives 3, so the sample size becomes 2 and the longest side
        // ends at 500, never below the requested size.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two, e.g. 6 becomes 4; a ratio below 1 gives 0, which is
     * mapped to 1, meaning no downsampling.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Bottom sheet offering three channels. Each option first dismisses the sheet and then hands
     * the same message and contacts to its share helper.
     */
    public static void openMessageAndShareOptions(Context context, String message, String mobileNo, String email) {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.share_bottom_sheet);

        TextView via_wa = sheetDialog.findViewById(R.id.via_wa);
        TextView via_message = sheetDialog.findViewById(R.id.via_message);
        TextView via_other = sheetDialog.findViewById(R.id.via_other);

        via_wa.setOnClickListener(v -> {
            sheetDialog.dismiss();
            shareToWhatsApp(context, message, mobileNo, email);
        });

        via_message.setOnClickListener(v -> {
            sheetDialog.dismiss();
            shareWithSMS(context, message, mobileNo);
        });

        via_other.setOnClickListener(v -> {
            sheetDialog.dismiss();
            openGeneralShare(context, message, mobileNo, email);
        });

        sheetDialog.show();
    }

    /**
     * Generic text share through a chooser; the email and phone extras are hints that the
     * receiving app may ignore.
     */
    private static void openGeneralShare(Context context, String message, String mobileNo, String email) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, mobileNo);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(emailIntent, "Send details using"));

    }

    /**
     * Opens a messaging deep link with the phone number and text as query values. If no app can
     * handle it and startActivity throws, it falls back to the generic share.
     */
    private static void shareToWhatsApp(Context context, String message, String mobileNo, String email) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s", mobileNo, message))
            );
            context.startActivity(shareIntent);
        } catch (Exception e) {
            openGeneralShare(context, message, mobileNo, email);
        }
    }

    /**
     * Opens the SMS composer for the number with the body prefilled; if starting it fails, the
     * exception message is shown as a toast.
     */
    private static void shareWithSMS(Context context, String message, String mobileNo) {
        try {
            Uri uri = Uri.parse("smsto:" + mobileNo);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", message);
            context.startActivity(smsIntent);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the view, typically an app bar, draw behind the status bar: its height becomes the top
     * inset plus the standard action bar height, and its top padding the inset. Example: a 63 px
     * inset with a 147 px action bar gives 210 px. Returning CONSUMED stops child views from
     * receiving these insets.
     */
    public static void applyWindowsInsets(AppCompatActivity activity, View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets s = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams appBarParams = v.getLayoutParams();
            appBarParams.height = s.top + activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
            v.setLayoutParams(appBarParams);
            v.setPadding(0, s.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Only the bottom padding is replaced by the system bar inset, so repeated dispatches do not
     * add up. The insets are returned unconsumed, so child views still receive them.
     */
    public static void applyBottomInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bottomInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset.bottom);
            return windowInsets;
        });
    }
}
