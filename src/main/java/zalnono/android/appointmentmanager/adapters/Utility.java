package zalnono.android.appointmentmanager.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import zalnono.android.appointmentmanager.AddAppointment;
import zalnono.android.appointmentmanager.AppointmentReminderAlarmReceiver;
import zalnono.android.appointmentmanager.AppointmentWidgetProvider;
import zalnono.android.appointmentmanager.EventSMSReminderReceiver;
import zalnono.android.appointmentmanager.HomeScreenActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.RegisterReceiverSingleton;
import zalnono.android.appointmentmanager.SMSReminderReceiver;
import zalnono.android.appointmentmanager.SentHistoryActivity;
import zalnono.android.appointmentmanager.WidgetAlarmReceiver;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Static helpers of the older screens and receivers (the AppointmentDatabaseAdapter generation):
 * reminder and auto-SMS alarms, SMS sending with its result receivers, SMTP email, time zone
 * shifts of stored dates, dialog texts, phone number splitting and small intents. Where
 * models.Utilities already does the same job, the call is handed to it.
 *
 * Stored appointment times are "GMT wall clock" values: the local wall-clock time written as if
 * it were GMT, so formatting them in GMT shows the time the user picked. convertToGmt and
 * convertFromGmt move between that form and real instants.
 *
 * SMS results come back as broadcasts. Reminder, birthday and bulk messages go to
 * RegisterReceiverSingleton.SENT and are recorded in the sent history there; confirmations go to
 * the receiver registerReceiver sets up, thank-you and cancellation messages to the one of
 * registerReceiverForThankyouSMS, and resent messages to the one of registerReceiverForResendSMS.
 * Confirmations of team appointments arriving by push reach the singleton with fromConfirmation,
 * as no screen is open then.
 */
public class Utility {
	private static final String TAG = "Utility";

	/**
	 * Set when saved data changed behind a screen's back (a reminder or a history entry removed, an
	 * appointment opened from a reminder); screens check it in onResume, reload, and clear it.
	 */
	public static boolean sIsReloadingAppointment = false;

	/**
	 * Last number a confirmation result was notified for, and whether the current result is
	 * notified: one notification per recipient while the appointment screen is open, which resets
	 * both.
	 */
	public static String mobileNumberToCheck = "";
	public static boolean showNotification = true;
	/**
	 * The same pair for thank-you and cancellation messages.
	 */
	public static String mobileNumberToCheckForThanks = "";
	public static boolean showNotificationForThanks = true;

	/**
	 * Result receiver of confirmation messages, registered by registerReceiver.
	 */
	public static BroadcastReceiver sendBroadcastReceiver;
	private static BroadcastReceiver sThankYouReceiver;
	private static BroadcastReceiver sResendReceiver;

	private static final String ACTION_CONFIRMATION_SENT = "SMS_SENT_CONFIRMATION";
	private static final String ACTION_THANK_YOU_SENT = "SMS_SENT_THANK_YOU";
	private static final String ACTION_RESENT = "SMS_RESENT";

	/**
	 * Request code of the widget refresh alarm; the other alarms use appointment ids and reminder
	 * codes.
	 */
	private static final int WIDGET_REFRESH_REQUEST_CODE = 7001;

	private static final String SMTP_HOST = "smtp.gmail.com";
	private static final int SMTP_SSL_PORT = 465;
	private static final int SMTP_TIMEOUT = 30000;

	private static final String PLAY_STORE_WEB_LINK = "https://play.google.com/store/apps/details?id=";

	/*======================== Dates and times ========================*/

	/**
	 * Stored form to instant: 10:00 stored (10:00 GMT) on a GMT+2 device gives 08:00 GMT, which the
	 * device shows as 10:00.
	 */
	public static long convertFromGmt(long storedTime) {
		return storedTime - TimeZone.getDefault().getOffset(storedTime);
	}

	/**
	 * Instant to stored form, the inverse of convertFromGmt.
	 */
	public static long convertToGmt(long time) {
		return time + TimeZone.getDefault().getOffset(time);
	}

	/**
	 * The reminder time for a "remind before" choice, in the order of the remind_before_array
	 * list: 1 at the time, 2 15 minutes, 3 30 minutes, 4 one hour, 5 two hours, 6 four hours,
	 * 7 one day, 8 two days, 9 four days and 10 seven days before. 0 (off) or any other position
	 * gives 0, which callers treat as no reminder.
	 */
	public static long getExactBeforeReminderTime(int position, long appointmentTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(appointmentTime);
		switch (position) {
		case 1:
			break;
		case 2:
			calendar.add(Calendar.MINUTE, -15);
			break;
		case 3:
			calendar.add(Calendar.MINUTE, -30);
			break;
		case 4:
			calendar.add(Calendar.HOUR, -1);
			break;
		case 5:
			calendar.add(Calendar.HOUR, -2);
			break;
		case 6:
			calendar.add(Calendar.HOUR, -4);
			break;
		case 7:
			calendar.add(Calendar.DATE, -1);
			break;
		case 8:
			calendar.add(Calendar.DATE, -2);
			break;
		case 9:
			calendar.add(Calendar.DATE, -4);
			break;
		case 10:
			calendar.add(Calendar.DATE, -7);
			break;
		default:
			return 0;
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * A reminder can still be set only for a time after the current minute.
	 */
	public static boolean isReminderIsValid(long time) {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return time > now.getTimeInMillis();
	}

	/**
	 * [from, to] as local day starts for the home screen's date filters: 1 today, 2 this week
	 * (from the locale's first weekday), 3 this month. Every other flag has no date limit and
	 * gives [0, Long.MAX_VALUE].
	 */
	public static ArrayList<Long> getFilterDatesByFlag(int flag) {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.MILLISECOND, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.HOUR_OF_DAY, 0);
		Calendar to = (Calendar) from.clone();
		ArrayList<Long> dates = new ArrayList<Long>();
		if (flag == ConstantsBunch.FILTER_TODAY) {
			// from and to are both today
		} else if (flag == ConstantsBunch.FILTER_THIS_WEEK) {
			while (from.get(Calendar.DAY_OF_WEEK) != from.getFirstDayOfWeek()) {
				from.add(Calendar.DATE, -1);
			}
			to.setTimeInMillis(from.getTimeInMillis());
			to.add(Calendar.DATE, 6);
		} else if (flag == ConstantsBunch.FILTER_THIS_MONTH) {
			from.set(Calendar.DAY_OF_MONTH, 1);
			to.set(Calendar.DAY_OF_MONTH, to.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			dates.add(0L);
			dates.add(Long.MAX_VALUE);
			return dates;
		}
		dates.add(from.getTimeInMillis());
		dates.add(to.getTimeInMillis());
		return dates;
	}

	/*======================== Texts ========================*/

	/**
	 * Dialog button labels come in mixed case ("Send", "CANCEL"); they are shown upper case so all
	 * buttons look alike.
	 */
	public static String getHintForDialogButtons(String label) {
		return label.toUpperCase(Locale.getDefault());
	}

	/**
	 * Marks a required field's hint, e.g. "Template Body" becomes "Template Body *".
	 */
	public static String getHintForCompulsoryFields(String hint) {
		return hint + " *";
	}

	public static int countChars(String text, char character) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == character) {
				count++;
			}
		}
		return count;
	}

	/**
	 * "+" and the calling code of the SIM's country, e.g. "+91"; "" when the country is unknown.
	 */
	public static String getCountryZipCode(Context context) {
		int code = Utilities.getCurrentCountryCode(context);
		return code > 0 ? "+" + code : "";
	}

	/**
	 * Splits a phone number into {country code, number}. "+919876543210" (or "00919876543210")
	 * gives {"+91", "9876543210"}. A number without a country code gets the SIM country's code
	 * and loses its leading zeros, so "09876543210" gives {"+91", "9876543210"}; without a known
	 * country it stays {"", number}.
	 */
	public static String[] getCodeAndNumber(String number, Context context) {
		String trimmed = number.trim();
		if (trimmed.startsWith("00")) {
			trimmed = "+" + trimmed.substring(2);
		}
		if (trimmed.startsWith("+")) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				Phonenumber.PhoneNumber parsed = phoneUtil.parse(trimmed, "ZZ");
				return new String[] { "+" + parsed.getCountryCode(),
						phoneUtil.getNationalSignificantNumber(parsed) };
			} catch (NumberParseException e) {
				return new String[] { "", trimmed };
			}
		}
		String code = getCountryZipCode(context);
		if (code.length() == 0) {
			return new String[] { "", trimmed };
		}
		int index = 0;
		while (index < trimmed.length() - 1 && trimmed.charAt(index) == '0') {
			index++;
		}
		return new String[] { code, trimmed.substring(index) };
	}

	public static String getCurrentActiveVersion(Activity activity) {
		return Utilities.getCurrentActiveVersion(activity);
	}

	/**
	 * Base of the device calendar provider's URIs; "events" is appended by callers.
	 */
	public static String getCalendarUriBase(Context context) {
		return "content://com.android.calendar/";
	}

	/*======================== Device and network ========================*/

	/**
	 * Blocking reachability check, for background threads only.
	 */
	public static boolean isOnline() {
		return Utilities.isOnline(ConstantsBunch.checkURL);
	}

	/**
	 * Whether the booking service at url answers at all; blocking like isOnline.
	 */
	public static boolean isServiceActive(String url) {
		return Utilities.isOnline(url);
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * True when no screen of this app is in the foreground.
	 */
	public static boolean isApplicationSentToBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == Process.myPid()) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static boolean isWhatsAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.whatsapp", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The first IPv4 address of an active network interface other than loopback, "" without one.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
						if (address instanceof Inet4Address) {
							return address.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, "Network interfaces not readable", e);
		}
		return "";
	}

	/**
	 * No analytics service is bundled; the event is only logged.
	 */
	public static void trackEvent(Activity activity, String category, String action, String label) {
		Log.d(TAG, "event: " + category + " / " + action + " / " + label);
	}

	/**
	 * No analytics service is bundled; the screen view is only logged.
	 */
	public static void trackScreen(Activity activity, String screenName) {
		Log.d(TAG, "screen: " + screenName);
	}

	/*======================== Files and images ========================*/

	public static void copyFile(String sourcePath, String destinationPath) throws IOException {
		InputStream in = new FileInputStream(sourcePath);
		try {
			OutputStream out = new FileOutputStream(destinationPath);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes an image file downsampled by a power of two to about width x height; with
	 * scaleToSize the result is scaled to exactly that size. null when the file is no image.
	 */
	public static Bitmap decodeFile(File file, int width, int height, boolean scaleToSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null && scaleToSize) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/**
	 * Writes the appointments to an .xls sheet (one row each) and offers it by email.
	 */
	public static void emailExcelSheet(Activity activity, ArrayList<AppointmentModel> appointments) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		File report = new File(activity.getExternalFilesDir(null), "AppointmentReport.xls");
		String[] headings = { "Date", "End Time", "Customer", "Contact Number", "Email", "Type",
				"Status", "Amount (" + prefs.getString("currencyPref", "$") + ")", "Location", "Note" };
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(report);
			WritableSheet sheet = workbook.createSheet("Appointments", 0);
			for (int column = 0; column < headings.length; column++) {
				sheet.addCell(new Label(column, 0, headings[column]));
			}
			for (int row = 0; row < appointments.size(); row++) {
				AppointmentModel model = appointments.get(row);
				String[] cells = { model.getAppointmentDateString(), model.getEndTime(),
						model.getClientName(), model.getContactNumber(), model.getEmail(),
						model.getTypeName(), model.getStatusString(), String.valueOf(model.getAmount()),
						model.getAppointmentLocation(), model.getNote() };
				for (int column = 0; column < cells.length; column++) {
					sheet.addCell(new Label(column, row + 1, cells[column] != null ? cells[column] : ""));
				}
			}
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			Log.e(TAG, "Writing the report failed", e);
			return;
		}
		Uri uri = FileProvider.getUriForFile(activity, "zalnono.android.appointmentmanager.provider", report);
		Utilities.attachAndEmail(activity, report.getName(), uri);
	}

	/*======================== Intents ========================*/

	/**
	 * Opens this app's store page to rate it, in the web store when no store app is installed.
	 */
	public static void mRateAndComment(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantsBunch.GOOGLE_PLAY_LINK)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(PLAY_STORE_WEB_LINK + activity.getPackageName())));
		}
	}

	public static void mSendFeedback(Activity activity) {
		Utilities.sendFeedback(activity, "");
	}

	/**
	 * Shares a store link to the app through any app that takes text.
	 */
	public static void mShareApp(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " "
				+ PLAY_STORE_WEB_LINK + activity.getPackageName());
		activity.startActivity(Intent.createChooser(share, "Share via"));
	}

	/*======================== Alarms ========================*/

	/**
	 * Arms an exact wake-up alarm. From Android 12 it is only armed when exact alarms are
	 * permitted.
	 */
	private static void setAlarm(Context context, Class<?> receiver, int requestCode, long time, Bundle extras) {
		Intent intent = new Intent(context, receiver);
		if (extras != null) {
			intent.putExtras(extras);
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags());
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (alarmManager.canScheduleExactAlarms()) {
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}
	}

	private static int pendingIntentFlags() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
				: PendingIntent.FLAG_UPDATE_CURRENT;
	}

	/**
	 * The local notification for an appointment, keyed by the appointment id. The remind-before
	 * position and appointment time are not needed: the receiver reads the appointment again.
	 */
	public static void setAppointmentReminder(Context context, int remindBeforePosition,
			long appointmentTime, long reminderTime, int appointmentId) {
		Bundle extras = new Bundle();
		extras.putInt("appointmentId", appointmentId);
		setAlarm(context, AppointmentReminderAlarmReceiver.class, appointmentId, reminderTime, extras);
	}

	/**
	 * The automatic reminder SMS of an appointment, keyed by its reminder code. The receiver reads
	 * the appointment and its recipients again when it fires.
	 */
	public static void setAutoSMSReminder(Context context, int remindBeforeFlag, long appointmentTime,
			long endTime, long reminderTime, int appointmentId, int reminderCode) {
		Bundle extras = new Bundle();
		extras.putInt("appointmentId", appointmentId);
		setAlarm(context, SMSReminderReceiver.class, reminderCode, reminderTime, extras);
	}

	/**
	 * A birthday or anniversary SMS, keyed by its reminder code. The event date travels in the
	 * saved date format, the form the sent-SMS receiver parses back when it has to reschedule.
	 */
	public static void setAutoSMSEventReminder(Context context, long eventDate, long reminderDate,
			int customerId, int reminderCode, boolean isBirthday) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SimpleDateFormat format = new SimpleDateFormat(
				prefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy"), Locale.getDefault());
		Bundle extras = new Bundle();
		extras.putBoolean("isBirthday", isBirthday);
		extras.putInt("customerId", customerId);
		extras.putString("appointmentDate", format.format(eventDate));
		extras.putInt("reminderCode", reminderCode);
		setAlarm(context, EventSMSReminderReceiver.class, reminderCode, reminderDate, extras);
	}

	/**
	 * Cancels the alarm set with this code: the appointment reminder when isAppointmentReminder,
	 * else the event SMS when isEventReminder, else the appointment's auto-SMS.
	 */
	public static void deactivateReminder(Context context, int code, boolean isAppointmentReminder,
			boolean isEventReminder) {
		Class<?> receiver = isAppointmentReminder ? AppointmentReminderAlarmReceiver.class
				: isEventReminder ? EventSMSReminderReceiver.class : SMSReminderReceiver.class;
		Utilities.deactivateReminder(context, code, receiver);
	}

	/**
	 * Alarms do not survive a reboot (or a restore): future auto-SMS are armed again, passed ones
	 * are dropped and their history entries marked "Not sent".
	 */
	public static void resetAutoSMSAfterSuccessfullyBoot(Context context, AppointmentDatabaseAdapter adapter) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String now = new SimpleDateFormat(prefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
				+ " hh:mm a", Locale.getDefault()).format(System.currentTimeMillis());
		adapter.open();
		Cursor cursor = adapter.fetchAllAutoSMS();
		ArrayList<Integer> passedCodes = new ArrayList<Integer>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					long reminderDate = cursor.getLong(cursor.getColumnIndex("reminderDate"));
					int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
					if (reminderDate > System.currentTimeMillis()) {
						setAutoSMSReminder(context, cursor.getInt(cursor.getColumnIndex("remindBeforeFlag")),
								cursor.getLong(cursor.getColumnIndex("appointmentDate")), 0, reminderDate,
								cursor.getInt(cursor.getColumnIndex("appointmentId")), reminderCode);
					} else {
						passedCodes.add(reminderCode);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		for (int reminderCode : passedCodes) {
			adapter.deleteSMSReminderAfterReboot(reminderCode, now);
		}
		adapter.close();
	}

	/**
	 * Same for the local appointment reminders; passed ones are deleted.
	 */
	public static void resetRemindersAfterSuccessfullyBoot(Context context, AppointmentDatabaseAdapter adapter) {
		adapter.open();
		Cursor cursor = adapter.fetchAllReminders();
		ArrayList<Integer> passedIds = new ArrayList<Integer>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					long reminderDate = cursor.getLong(cursor.getColumnIndex("reminderDate"));
					int appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
					if (reminderDate > System.currentTimeMillis()) {
						setAppointmentReminder(context, cursor.getInt(cursor.getColumnIndex("remindBeforeFlag")),
								cursor.getLong(cursor.getColumnIndex("appointmentDate")), reminderDate, appointmentId);
					} else {
						passedIds.add(appointmentId);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		for (int appointmentId : passedIds) {
			adapter.deleteReminderFromReceiver(appointmentId);
		}
		adapter.close();
	}

	/**
	 * Refreshes the widget list and arms the next refresh for the coming midnight, when "today"
	 * changes. WidgetAlarmReceiver calls this again, which keeps the daily refresh going.
	 */
	public static void refreshWidget(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, AppointmentWidgetProvider.class));
		widgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.widget_list_view);

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		midnight.add(Calendar.DATE, 1);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, WIDGET_REFRESH_REQUEST_CODE,
				new Intent(context, WidgetAlarmReceiver.class), pendingIntentFlags());
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.set(AlarmManager.RTC, midnight.getTimeInMillis(), pendingIntent);
	}

	/*======================== Notifications ========================*/

	private static void notify(Context context, int id, NotificationCompat.Builder builder) {
		if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context,
				Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}

	private static NotificationCompat.Builder newNotification(Context context, String title, String text,
			int icon, PendingIntent contentIntent) {
		String channelId = "AM_CH_OLD_REMINDERS";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Utilities.createAMNotificationChannel(context, channelId, "Reminders_And_SMS_Status");
		}
		return new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setPriority(NotificationCompat.PRIORITY_HIGH);
	}

	/**
	 * E.g. title "Reminder SMS sent to" over the text "John"; a tap opens the sent-SMS history.
	 */
	public static void showSMSStatusNotification(Context context, String status, String clientName) {
		int requestCode = (int) System.currentTimeMillis();
		Intent history = new Intent(context, SentHistoryActivity.class);
		history.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, history, pendingIntentFlags());
		boolean failed = status.toLowerCase(Locale.ENGLISH).contains("fail");
		notify(context, requestCode, newNotification(context, status, clientName != null ? clientName : "",
				failed ? R.drawable.ic_not_sent : R.drawable.ic_sent, contentIntent));
	}

	/**
	 * The due reminder of an appointment: its type and customers as title, its date as text. A tap
	 * opens the appointment. The reminder row is removed, as it has fired.
	 */
	public static void showLocalReminderNotification(Context context, int appointmentId, String appointmentDateTime) {
		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
		adapter.open();
		AppointmentModel model = adapter.fetchLocalReminderData(appointmentId);
		adapter.deleteReminderFromReceiver(appointmentId);
		adapter.close();

		String type = model.getTypeName() != null && model.getTypeName().length() > 0
				? model.getTypeName() : "Appointment";
		String title = model.getClientName() != null && model.getClientName().length() > 0
				? type + " with " + model.getClientName() : type;
		Intent open = new Intent(context, AddAppointment.class);
		open.putExtra("appointmentId", appointmentId);
		open.putExtra("isFromReminder", true);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, appointmentId, open, pendingIntentFlags());
		notify(context, appointmentId, newNotification(context, title, appointmentDateTime,
				R.drawable.ic_reminder_indicator, contentIntent));
	}

	/*======================== SMS ========================*/

	/**
	 * The tags the message templates use, at the indexes the template dialogs use: 1 name,
	 * 2 date and time, 3 type, 4 location, 5 notes, 6 amount (with the currency symbol).
	 */
	private static ArrayList<String> templateTags(SharedPreferences prefs) {
		ArrayList<String> tags = new ArrayList<String>();
		tags.add("Tag");
		tags.add("#customerName#");
		tags.add("#Appt-DateTime#");
		tags.add("#Appt-Type#");
		tags.add("#Appt-Location#");
		tags.add("#Appt-Notes#");
		tags.add("#" + prefs.getString("currencyPref", "$") + " Appt-Amount#");
		return tags;
	}

	/**
	 * Fills the tags of a template; a null value removes its tag.
	 */
	private static String fillTags(String template, List<String> tags, String name, String dateTime,
			String type, String location, String notes, String amount) {
		String[] values = { name, dateTime, type, location, notes, amount };
		String body = template;
		for (int i = 0; i < values.length && i + 1 < tags.size(); i++) {
			body = body.replace(tags.get(i + 1), values[i] != null ? values[i] : "");
		}
		return body;
	}

	/**
	 * While the remove-ads item is not bought the app's line is added; once bought, the online
	 * booking link is added when the online calendar is on and attaching it is enabled.
	 */
	private static String withSignature(Context context, SharedPreferences prefs, String body) {
		if (prefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")) {
			return body + context.getResources().getString(R.string.zalnono_add_string);
		}
		if (prefs.getBoolean(ConstantsBunch.KEY_IS_ONLINE_CALENDAR_ENABLED, false)
				&& prefs.getBoolean(ConstantsBunch.KEY_IS_ATTACH_SMS_SIGNATURE_URL, false)) {
			return body + "\n" + prefs.getString(ConstantsBunch.KEY_MMD_URL_FOR_SIGNATURE, "");
		}
		return body;
	}

	/**
	 * "dd-MMM-yyyy hh:mm a" in the saved date format, with " to hh:mm a" for a positive end time.
	 */
	private static String formatAppointmentTime(SharedPreferences prefs, long time, long endTime) {
		String text = new SimpleDateFormat(prefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
				+ " hh:mm a", Locale.getDefault()).format(time);
		if (endTime > 0) {
			text += " to " + new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(endTime);
		}
		return text;
	}

	/**
	 * Sends one SMS; the result broadcast (action, with the extras plus clientName, phoneNumber,
	 * messageBody and dateString) comes after the last part. When the SMS cannot even be handed to
	 * the radio (no permission, no number) that broadcast is sent at once with a failure code.
	 */
	private static void sendTextMessage(Context context, String action, int requestCode, String clientName,
			String number, String body, String dateString, Bundle extras) {
		Intent result = new Intent(action);
		result.setPackage(context.getPackageName());
		if (extras != null) {
			result.putExtras(extras);
		}
		result.putExtra("clientName", clientName);
		result.putExtra("phoneNumber", number);
		result.putExtra("messageBody", body);
		result.putExtra("dateString", dateString);
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, requestCode, result, pendingIntentFlags());
		try {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(body);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
			}
			smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
		} catch (Exception e) {
			Log.e(TAG, "SMS to " + number + " not sent", e);
			try {
				sentIntent.send(context, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			} catch (PendingIntent.CanceledException canceled) {
				Log.e(TAG, "SMS failure not reported", canceled);
			}
		}
	}

	private static Bundle fromConfirmation(boolean isConfirmation) {
		Bundle extras = new Bundle();
		extras.putBoolean("fromConfirmation", isConfirmation);
		return extras;
	}

	private static void sendConfirmation(Context context, String action, String name, String number,
			String dateTime, String type, int index, String location) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String template = prefs.getString(ConstantsBunch.KEY_CONFIRMATION_SMS,
				"Dear #customerName#, #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!");
		String body = withSignature(context, prefs,
				fillTags(template, templateTags(prefs), name, dateTime, type, location, null, null));
		sendTextMessage(context, action, index, name, number, body, dateTime, fromConfirmation(true));
	}

	/**
	 * The confirmation SMS of an appointment (isNext: of its follow-up appointment) to one
	 * attendee; index is the attendee's place in the list, which keeps the results apart.
	 */
	public static void sendAppointmentConfirmationSMS(Context context, String name, String number, long time,
			long endTime, String type, boolean isNext, int index, String location) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sendConfirmation(context, ACTION_CONFIRMATION_SENT, name, number,
				formatAppointmentTime(prefs, time, endTime), type, index, location);
	}

	/**
	 * One confirmation for a repeated appointment, listing all its dates.
	 */
	public static void sendAppointmentConfirmationSMSForRepeatedTimes(Context context, String dates, String name,
			String number, String type, int index, String location) {
		sendConfirmation(context, ACTION_CONFIRMATION_SENT, name, number, dates, type, index, location);
	}

	/**
	 * As sendAppointmentConfirmationSMS, for a team appointment received by push; the result goes
	 * to RegisterReceiverSingleton, as no screen is open.
	 */
	public static void sendAppointmentConfirmationSMSForPushMessage(Context context, String name, String number,
			long time, long endTime, String type, boolean isNext, int index, String location) {
		RegisterReceiverSingleton.getInstance(context.getApplicationContext());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		sendConfirmation(context, RegisterReceiverSingleton.SENT, name, number,
				formatAppointmentTime(prefs, time, endTime), type, index, location);
	}

	private static void sendAfterAppointment(Context context, String action, String label, String templateKey,
			String defaultTemplate, String name, String number, long time, long endTime, String type, int index,
			String location, String notes, long amount) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String dateTime = formatAppointmentTime(prefs, time, endTime);
		String body = withSignature(context, prefs, fillTags(prefs.getString(templateKey, defaultTemplate),
				templateTags(prefs), name, dateTime, type, location, notes,
				prefs.getString("currencyPref", "$") + amount));
		Bundle extras = fromConfirmation(true);
		extras.putString("smsLabel", label);
		sendTextMessage(context, action, index, name, number, body, dateTime, extras);
	}

	/**
	 * The thank-you SMS after a completed appointment, from the saved template.
	 */
	public static void sendThankYouSMS(Context context, String name, String number, long time, long endTime,
			String type, boolean isNext, int index, String location, String notes, long amount) {
		sendAfterAppointment(context, ACTION_THANK_YOU_SENT, "Thank you SMS", ConstantsBunch.KEY_THANK_YOU_BODY,
				"Dear #customerName#, It was a pleasure meeting you. Thank you!",
				name, number, time, endTime, type, index, location, notes, amount);
	}

	public static void sendThankYouSMSForPushMessage(Context context, String name, String number, long time,
			long endTime, String type, boolean isNext, int index, String location, String notes, long amount) {
		RegisterReceiverSingleton.getInstance(context.getApplicationContext());
		sendAfterAppointment(context, RegisterReceiverSingleton.SENT, "Thank you SMS", ConstantsBunch.KEY_THANK_YOU_BODY,
				"Dear #customerName#, It was a pleasure meeting you. Thank you!",
				name, number, time, endTime, type, index, location, notes, amount);
	}

	/**
	 * The SMS telling an attendee the appointment is cancelled, from the saved template.
	 */
	public static void sendCancelledSMS(Context context, String name, String number, long time, long endTime,
			String type, boolean isNext, int index, String location, String notes, long amount) {
		sendAfterAppointment(context, ACTION_THANK_YOU_SENT, "Cancellation SMS", ConstantsBunch.KEY_CANCELLED_BODY,
				"Dear #customerName#, your Appointment on #Appt-DateTime# has been cancelled.",
				name, number, time, endTime, type, index, location, notes, amount);
	}

	public static void sendCancelledSMSForPush(Context context, String name, String number, long time, long endTime,
			String type, boolean isNext, int index, String location, String notes, long amount) {
		RegisterReceiverSingleton.getInstance(context.getApplicationContext());
		sendAfterAppointment(context, RegisterReceiverSingleton.SENT, "Cancellation SMS", ConstantsBunch.KEY_CANCELLED_BODY,
				"Dear #customerName#, your Appointment on #Appt-DateTime# has been cancelled.",
				name, number, time, endTime, type, index, location, notes, amount);
	}

	/**
	 * Sends the due auto-SMS of an appointment to its customer or attendees. Its "Scheduled"
	 * history entries and reminder row are removed first; the singleton records the outcome.
	 */
	public static void sendAutoSMS(Context context, int appointmentId, String appointmentDate, int reminderCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
		adapter.open();
		ArrayList<AppointmentModel> recipients = adapter.fetchAutoSMSData(appointmentId);
		adapter.deleteSMSReminder(reminderCode);
		adapter.close();

		String template = prefs.getString(ConstantsBunch.KEY_AUTO_SMS,
				"Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!");
		ArrayList<String> tags = templateTags(prefs);
		for (int i = 0; i < recipients.size(); i++) {
			AppointmentModel recipient = recipients.get(i);
			String body = withSignature(context, prefs, fillTags(template, tags, recipient.getClientName(),
					appointmentDate, recipient.getTypeName(), recipient.getAppointmentLocation(), null, null));
			sendTextMessage(context, RegisterReceiverSingleton.SENT, reminderCode + i, recipient.getClientName(),
					recipient.getContactNumber(), body, appointmentDate, fromConfirmation(false));
		}
	}

	/**
	 * Sends a due birthday or anniversary SMS to the customer; its scheduled history entry is
	 * removed first. A failure makes the singleton schedule it again.
	 */
	public static void sendAutoEventSMS(Context context, int customerId, String eventDate, int reminderCode,
			boolean isBirthday) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
		adapter.open();
		ArrayList<AppointmentModel> recipients = adapter.fetchAutoSMSDataForEventSMS(customerId);
		adapter.deleteSMSHistoryByCode(reminderCode);
		adapter.close();

		String template = isBirthday
				? prefs.getString(ConstantsBunch.KEY_BIRTHDAY_SMS,
						"Many happy returns of the day! Have a wonderful time & a very Happy Birthday.")
				: prefs.getString(ConstantsBunch.KEY_ANNIVERSARY_SMS,
						"A very happy Wedding Anniversary to a wonderful couple! May the love that you share last a lifetime.");
		for (AppointmentModel recipient : recipients) {
			String body = withSignature(context, prefs, fillTags(template, templateTags(prefs),
					recipient.getClientName(), eventDate, null, null, null, null));
			Bundle extras = fromConfirmation(false);
			extras.putBoolean("isFromEvent", true);
			extras.putBoolean("isBirthDay", isBirthday);
			extras.putInt("customerId", customerId);
			sendTextMessage(context, RegisterReceiverSingleton.SENT, reminderCode, recipient.getClientName(),
					recipient.getContactNumber(), body, eventDate, extras);
		}
	}

	/**
	 * Sends the composed message to the selected customers (isCustomer) or to every attendee of
	 * the selected appointments, each with the tags filled for that person; the history records
	 * each result. Then closes the dialog and clears the home screen's selection.
	 */
	public static void sendSMS(Activity activity, ArrayList<AppointmentModel> selected, boolean isCustomer,
			String body, AlertDialog dialog, ArrayList<String> tags) {
		int requestCode = (int) System.currentTimeMillis();
		for (String[] recipient : recipients(activity, selected, isCustomer, body, tags)) {
			sendTextMessage(activity, RegisterReceiverSingleton.SENT, requestCode++, recipient[0], recipient[1],
					recipient[2], recipient[3], fromConfirmation(false));
		}
		finishSending(activity, dialog, isCustomer);
	}

	/**
	 * WhatsApp takes one chat at a time: a single recipient gets the filled message in their chat;
	 * for several, WhatsApp opens with the message (tags of the first recipient's data removed) and
	 * the user picks the chats.
	 */
	public static void sendViaWhatsApp(Activity activity, ArrayList<AppointmentModel> selected, boolean isCustomer,
			String body, AlertDialog dialog, ArrayList<String> tags) {
		ArrayList<String[]> recipients = recipients(activity, selected, isCustomer, body, tags);
		Intent intent;
		if (recipients.size() == 1) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
					+ Uri.encode(recipients.get(0)[1]) + "&text=" + Uri.encode(recipients.get(0)[2])));
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, fillTags(body, tags, null, null, null, null, null, null));
		}
		intent.setPackage("com.whatsapp");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "WhatsApp not available", e);
		}
		finishSending(activity, dialog, isCustomer);
	}

	/**
	 * {name, number, filled body, date} for each person with a number.
	 */
	private static ArrayList<String[]> recipients(Context context, ArrayList<AppointmentModel> selected,
			boolean isCustomer, String body, ArrayList<String> tags) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String currency = prefs.getString("currencyPref", "$");
		ArrayList<String[]> recipients = new ArrayList<String[]>();
		for (AppointmentModel model : selected) {
			if (isCustomer) {
				String number = (model.getCountryCode() != null ? model.getCountryCode() : "")
						+ (model.getContactNumber() != null ? model.getContactNumber() : "");
				if (number.length() > 0) {
					recipients.add(new String[] { model.getClientName(), number,
							fillTags(body, tags, model.getClientName(), null, null, null, null, null), "" });
				}
			} else {
				for (AttendeeModel attendee : model.getAttendeesList()) {
					String number = (attendee.getCode() != null ? attendee.getCode() : "") + attendee.getAttendeeNumber();
					if (attendee.getAttendeeNumber() != null && attendee.getAttendeeNumber().length() > 0) {
						recipients.add(new String[] { attendee.getAttendeeName(), number,
								fillTags(body, tags, attendee.getAttendeeName(), model.getAppointmentDateString(),
										model.getTypeName(), model.getAppointmentLocation(), model.getNote(),
										currency + model.getAmount()),
								model.getAppointmentDateString() });
					}
				}
			}
		}
		return recipients;
	}

	private static void finishSending(Activity activity, AlertDialog dialog, boolean isCustomer) {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (activity instanceof HomeScreenActivity) {
			if (isCustomer) {
				((HomeScreenActivity) activity).resetSelectedCustomers();
			} else {
				((HomeScreenActivity) activity).resetSelectedAppointments();
			}
		}
	}

	/**
	 * Sends a failed message again, possibly edited; the receiver of registerReceiverForResendSMS
	 * updates its history entry (rowId) with the outcome.
	 */
	public static void resendFailedSMS(Context context, int rowId, String number, String body) {
		Bundle extras = new Bundle();
		extras.putInt("rowId", rowId);
		sendTextMessage(context, ACTION_RESENT, rowId, "", number, body, "", extras);
	}

	/*======================== SMS result receivers ========================*/

	private static void register(Context context, BroadcastReceiver receiver, String action) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, new IntentFilter(action));
		}
	}

	private static void unregister(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// registered on a screen that is gone
			}
		}
	}

	private static boolean isNotifying(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ConstantsBunch.KEY_SMS_NOTIFICATION, true);
	}

	/**
	 * Receives confirmation results on the home screen and notifies each recipient's outcome once.
	 */
	public static void registerReceiver(Activity activity) {
		unregister(activity, sendBroadcastReceiver);
		sendBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String phoneNumber = intent.getStringExtra("phoneNumber");
				showNotification = !String.valueOf(phoneNumber).equals(mobileNumberToCheck);
				mobileNumberToCheck = String.valueOf(phoneNumber);
				if (showNotification && isNotifying(context)) {
					showSMSStatusNotification(context, getResultCode() == Activity.RESULT_OK
							? "Confirmation SMS sent to" : "Confirmation SMS failed",
							intent.getStringExtra("clientName"));
				}
			}
		};
		register(activity, sendBroadcastReceiver, ACTION_CONFIRMATION_SENT);
	}

	/**
	 * Same for thank-you and cancellation messages.
	 */
	public static void registerReceiverForThankyouSMS(Activity activity) {
		unregister(activity, sThankYouReceiver);
		sThankYouReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String phoneNumber = intent.getStringExtra("phoneNumber");
				showNotificationForThanks = !String.valueOf(phoneNumber).equals(mobileNumberToCheckForThanks);
				mobileNumberToCheckForThanks = String.valueOf(phoneNumber);
				if (showNotificationForThanks && isNotifying(context)) {
					String label = intent.getStringExtra("smsLabel");
					showSMSStatusNotification(context, getResultCode() == Activity.RESULT_OK
							? label + " sent to" : label + " failed", intent.getStringExtra("clientName"));
				}
			}
		};
		register(activity, sThankYouReceiver, ACTION_THANK_YOU_SENT);
	}

	/**
	 * Records the outcome of a resent message in its history entry (number, body and time too, as
	 * they may have been edited) and asks the history screen to reload.
	 */
	public static void registerReceiverForResendSMS(Activity activity) {
		unregister(activity, sResendReceiver);
		sResendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean sent = getResultCode() == Activity.RESULT_OK;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				String now = new SimpleDateFormat(prefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
						+ " hh:mm a", Locale.getDefault()).format(System.currentTimeMillis());
				AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
				adapter.open();
				adapter.updateStatusToSentHistory(intent.getIntExtra("rowId", 0), intent.getStringExtra("phoneNumber"),
						context.getResources().getString(sent ? R.string.sent_status : R.string.not_sent_status),
						intent.getStringExtra("messageBody"), now, 0);
				adapter.close();
				sIsReloadingAppointment = true;
				if (isNotifying(context)) {
					showSMSStatusNotification(context, sent ? "SMS sent again to" : "SMS failed again",
							intent.getStringExtra("phoneNumber"));
				}
			}
		};
		register(activity, sResendReceiver, ACTION_RESENT);
	}

	/*======================== Email ========================*/

	/**
	 * Whether the Gmail address and (app) password can sign in to Gmail's SMTP server. Blocking.
	 */
	public static boolean validateEmail(String email, String password) {
		try {
			smtp(email, password, null, null, null);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Email sign-in failed", e);
			return false;
		}
	}

	/**
	 * Sends a plain text email from the user's Gmail account over SMTP. Blocking; a failure is
	 * only logged.
	 */
	public static void sendEmailManually(Context context, String subject, String body, String to,
			String senderEmail, String senderPassword) {
		try {
			smtp(senderEmail, senderPassword, to, subject, body);
		} catch (IOException e) {
			Log.e(TAG, "Email to " + to + " not sent", e);
		}
	}

	public static void sendEmailManuallyForPushMessage(Context context, String subject, String body, String to,
			String senderEmail, String senderPassword) {
		sendEmailManually(context, subject, body, to, senderEmail, senderPassword);
	}

	/**
	 * One SMTP session over SSL: sign in with AUTH LOGIN, then, when to is given, send the mail.
	 */
	private static void smtp(String user, String password, String to, String subject, String body) throws IOException {
		Socket socket = SSLSocketFactory.getDefault().createSocket(SMTP_HOST, SMTP_SSL_PORT);
		try {
			socket.setSoTimeout(SMTP_TIMEOUT);
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(SMTP_HOST, ((SSLSocket) socket).getSession())) {
				throw new IOException("SMTP host not verified");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			smtpReply(in, 220);
			smtpCommand(in, out, "EHLO localhost", 250);
			smtpCommand(in, out, "AUTH LOGIN", 334);
			smtpCommand(in, out, base64(user), 334);
			smtpCommand(in, out, base64(password), 235);
			if (to != null) {
				smtpCommand(in, out, "MAIL FROM:<" + user + ">", 250);
				smtpCommand(in, out, "RCPT TO:<" + to + ">", 250);
				smtpCommand(in, out, "DATA", 354);
				String message = "From: " + user + "\r\n"
						+ "To: " + to + "\r\n"
						+ "Subject: =?UTF-8?B?" + base64(subject) + "?=\r\n"
						+ "MIME-Version: 1.0\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n"
						+ "Content-Transfer-Encoding: base64\r\n\r\n"
						+ Base64.encodeToString(body.getBytes(StandardCharsets.UTF_8), Base64.CRLF)
						+ "\r\n.";
				smtpCommand(in, out, message, 250);
			}
			smtpCommand(in, out, "QUIT", 221);
		} finally {
			socket.close();
		}
	}

	private static void smtpCommand(BufferedReader in, Writer out, String command, int expectedCode) throws IOException {
		out.write(command + "\r\n");
		out.flush();
		smtpReply(in, expectedCode);
	}

	/**
	 * Reads one reply, including "250-" continuation lines, and checks its code.
	 */
	private static void smtpReply(BufferedReader in, int expectedCode) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null || line.length() < 3) {
				throw new IOException("SMTP connection closed");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (Integer.parseInt(line.substring(0, 3)) != expectedCode) {
			throw new IOException("SMTP: " + line);
		}
	}

	private static String base64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
