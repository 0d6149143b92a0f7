/*
 * Gathers the app's shared constants: key strings for stored settings and flags, date pattern
 * strings, integer filter codes, label arrays for filter drop-downs, fixed help texts, and two
 * enums that attach an int or a string to a name. Nothing here has behaviour beyond the enums'
 * getters. Fields marked final are compile-time constants. The many static fields without final
 * hold the same kind of keys but can be reassigned by any code, and a new value then holds for the
 * whole process.
 */
package zalnono.android.appointmentmanager.adapters;

public class ConstantsBunch {

	/**
	 * Each key string is the exact name a value is saved or looked up under, so changing its text
	 * loses access to whatever was stored under the old text.
	 */
	public static final String HAVE_GOT_ANNOUNCEMENT = "announcement_got";
	public static final String HAVE_GOT_ONLINE_CALENDAR = "online_calendar_got";
	public static final String REQUEST_TO_GOOGLE = "request_to_google";
	public static final String STATUS_SAVED_SUCCESSFULLY = "status_saved_successfully";
	/**
	 * These two account keys are distinct, so two account names can be kept side by side.
	 */
	public static final String PREF_ACCOUNT_NAME = "accountName";
	public static final String ONLINE_CAL_PREF_ACCOUNT_NAME = "onlinecal_accountName";
	public final static String KEY_MMD_URL_FOR_SIGNATURE = "mmd_url_for_signature";
	public final static String KEY_MMD_URL = "mmd_url";
	public final static String KEY_OLD_BUSINESS_ID = "old_business_id";
	public final static String KEY_I_COUNTRY_POSITION = "i_country_position";
	public final static String KEY_I_COUNTRY = "i_country";
	public final static String KEY_I_EMAIL = "i_email";
	public final static String KEY_I_BUSINESS = "i_business";
	public final static String KEY_I_OWNER = "i_owner";
	public final static String KEY_I_NUMBER = "i_number";
	/**
	 * Key texts mix camelCase, snake_case and capitalised styles; lookups match the exact string,
	 * case included, so the style must be kept as written.
	 */
	public final static String KEY_SMS_NOTIFICATION = "smsNotificationPref";
	public final static String KEY_SHOW_EMAIL = "emailPref";
	public final static String KEY_BUSINESS_ID = "BusinessId";
	public final static String KEY_I_ID = "i_id";
	public final static String KEY_I_IP = "i_ip";
	public final static String KEY_LAT = "latitude";
	public final static String KEY_LNG = "longitude";
	public final static String KEY_GCM_ID = "RegisteredId";
	public final static String KEY_GCM_ID_SAVED_TO_SERVER = "saved_to_server";
	public final static String KEY_IS_ADMIN = "is_admin";
	public final static String KEY_IS_TEAM_MEMBER = "is_team_member";
	public final static String KEY_THANK_YOU_PREF = "thankYouPref";
	public final static String KEY_THANK_YOU_BODY = "thankYouBody";
	public final static String KEY_CANCELLED_BODY = "cancelledBody";
	public final static String KEY_WIDGET_ALARM_SET = "widget_refresh_alarm";
	public final static String KEY_IS_TEAM_SHARE_ENABLED = "is_team_share_enabled";
	/**
	 * The two package flags are separate keys, so each can be true or false on its own.
	 */
	public final static String TEAM_SHARE_PACKAGE_ONE_SUBSCRIBED = "isTeamSharePackageOneSubscribed";
	public final static String TEAM_SHARE_PACKAGE_FIVE_SUBSCRIBED = "isTeamSharePackageFiveSubscribed";
	public final static String KEY_IS_SET_FIXED_TIME = "is_fixed_time";
	public final static String KEY_FIXED_TIME = "fixed_time";
	public final static String KEY_FIXED_BEFORE_TIME = "fixed_before_time";
	public final static String KEY_TEAM_SHARE_EXPIRY = "teamShareExpiry";
	public final static String KEY_AUTH_EMAIL_ID = "auth_email";
	public final static String KEY_AUTH_PASSWORD = "auth_password";
	/**
	 * Both patterns use java.text.SimpleDateFormat letters: dd is a two-digit day, MMM a short
	 * month name that depends on the formatter's locale, and yyyy a four-digit year; they differ
	 * only in whether day or month comes first.
	 */
	public final static String DayMonthYearDatePattern = "dd-MMM-yyyy";
	public final static String MonthDayYearDatePattern = "MMM-dd-yyyy";
	/**
	 * Built from the app's own package name, so it must follow any change to that name.
	 */
	public final static String GOOGLE_PLAY_LINK = "market://details?id=zalnono.android.appointmentmanager";
	public final static String checkURL = "http://www.google.com";
	public final static String KEY_RATE_REMINDER_DATE = "rate_date";
	public final static String KEY_IS_ONLINE_CALENDAR_ENABLED = "is_online_calendar_enabled";
	public final static String KEY_ONLINE_CAL_EXPIRY = "onlineCalExpiry";
	public final static String KEY_BUSINESS_NOTE = "business_note";
	public final static String KEY_IS_INITIAL_REMINDER_SET = "initial_reminder";
	public final static String KEY_DRIVE_ACCOUNT = "drive_account";
	public final static String KEY_SHOW_RATE_AND_COMMENT = "show_rate";
	/**
	 * Unlike its neighbours, this holds the platform name itself rather than a storage key.
	 */
	public final static String KEY_DEVICE_NAME = "Android";
	public final static String KEY_TO_VALIDATE = "73706174696c4070726163746963656c65616775652e636f6d";
	public final static String KEY_MIGRATED_ID = "mgr_id";
	public final static String KEY_IS_FORCEFULLY_DISABLED = "is_forcefully_disabled";
	public final static String KEY_IS_ATTACH_SMS_SIGNATURE_URL = "attach_sms_signature_url";
	public final static String KEY_PENDING_SENT = "is_pending_sent";
	public final static String KEY_GET_NEW_FEATURE_DIALOG = "get_new_feature_dialog";
	public final static String KEY_THANK_YOU_EMAIL_BODY = "thankYouEmailBody";

	// Filter types
	public final static int FILTER_ALL = 3;
	/**
	 * The filter codes form two overlapping groups: 0 is both FILTER_ONLINE and FILTER_SENT, 1
	 * both FILTER_SCHEDULED and FILTER_TODAY, 2 both FILTER_FAILED and FILTER_THIS_WEEK, and 3
	 * both FILTER_ALL and FILTER_THIS_MONTH, while 4 to 6 appear once. A stored code is only
	 * meaningful together with the group it was taken from.
	 */
	public final static int FILTER_DATE_RANGE = 4;
	public final static int FILTER_FAILED = 2;
	public final static int FILTER_ONLINE = 0;
	public final static int FILTER_RESET = 6;
	public final static int FILTER_SCHEDULED = 1;
	public final static int FILTER_SENT = 0;
	public final static int FILTER_STATUS = 5;
	public final static int FILTER_THIS_MONTH = 3;
	public final static int FILTER_THIS_WEEK = 2;
	public final static int FILTER_TODAY = 1;

	/**
	 * From here on fields are static but not final, so they are not compile-time constants and can
	 * be changed at runtime.
	 */
	public static String KEY_THANK_YOU_EMAIL_SPINNER = "thank_you_email_spinner";
	public static String KEY_USED_THANK_YOU_EMAIL = "thank_you_email_template_used";
	public static String KEY_THANK_YOU_SMS_SPINNER = "thank_you_sms_spinner";
	public static String KEY_USED_THANK_YOU_SMS = "thank_you_template_used";

	/**
	 * Five labels, with "All" at index 0 and then the top counts 10, 20, 50 and 100, the same
	 * numbers NumericConstants offers as VALUE_TEN through VALUE_HUNDRED.
	 */
	public static String[] filterTopArray = { "All", "Top 10", "Top 20",
			"Top 50", "Top 100" };
	/**
	 * Six labels in the same order as StringConstants ONE_WEEK to ONE_YEAR, so index i here lines
	 * up with the i-th of those enum values.
	 */
	public static String[] filterInActiveArray = { "Since One Week",
			"Since Two Weeks", "Since One Month", "Since Three Months",
			"Since Six Months", "Since One Year" };
	/**
	 * Three labels in the same order as IN_TWO_DAYS, IN_THIS_WEEK and IN_THIS_MONTH.
	 */
	public static String[] filterEventArray = { "In 2 Days", "This Week",
			"This Month" };
	public static String DATE_RANGE_KEY = "isThisDateRangeFilter";
	/**
	 * Both ad counts are plain mutable ints, starting at 10 and 15.
	 */
	public static int CONST_BANNER_AD_COUNT = 10;
	public static int CONST_INTER_AD_COUNT = 15;
	// Auto sms
	public static String KEY_AUTO_SMS = "auto_sms";
	/**
	 * Each message kind uses a triple of keys: the text itself, its spinner position and a used
	 * flag, for example auto_sms, auto_sms_spinner and auto_sms_used.
	 */
	public static String KEY_AUTO_SMS_SPINNER = "auto_sms_spinner";
	public static String KEY_USED_AUTO_SMS = "auto_sms_used";
	public static String KEY_BIRTHDAY_SMS = "birthday_sms";
	public static String KEY_USED_BIRTHDAY_SMS = "birthday_sms_used";
	public static String KEY_BIRTHDAY_SMS_SPINNER = "birthday_sms_spinner";
	public static String KEY_ANNIVERSARY_SMS = "anniversary_sms";
	public static String KEY_USED_ANNIVERSARY_SMS = "anniversary_sms_used";
	public static String KEY_ANNIVERSARY_SMS_SPINNER = "anniversary_sms_spinner";
	public static String KEY_CONFIRMATION_EMAIL = "confirmation_email";
	public static String KEY_USED_CONFIRMATION_EMAIL = "confirmation_email_used";
	public static String KEY_CONFIRMATION_EMAIL_SPINNER = "confirmation_email_spinner";

	// New SMS Pref
	public static String KEY_CONFIRMATION_SMS = "confirm_sms";
	/**
	 * Confirmation SMS follows the same text, spinner and used-flag triple, though the used key's
	 * text does not start with confirm_sms.
	 */
	public static String KEY_CONFIRMATION_SMS_SPINNER = "confirm_sms_spinner";
	public static String KEY_USED_CONFIRMATION_SMS = "confirmation_template_used";
	public static String KEY_COUNTRY_CODE = "country_code";
	public static String KEY_IS_NEVER_SHOWS = "never_shows";
	public static String KEY_IS_AUTO_SMS_ACTIVE = "pref_auto_sms";
	// For pref helps
	public static String KEY_HELP_HOME = "home_help";
	public static String KEY_HELP_DRAWER = "drawer_help";
	public static String KEY_HELP_ADD_APPOINTMENT = "add_appointment";
	// For Status Filter
	public static String KEY_FILTER_FLAG = "filter_flag";
	/**
	 * Filter state is kept as separate keys, one per part (flag, status text, from and to dates,
	 * positions, limits), rather than as one combined value.
	 */
	public static String KEY_SMS_HISTORY_FILTER_FLAG = "sms_history_filter_flag";
	public static String KEY_STATUS_FILTER_TEXT = "status_filter_text";
	public static String KEY_FILTER_TO_DATE = "to_dates";
	public static String KEY_FILTER_FROM_DATE = "from_dates";
	public static String KEY_FILTER_SELECTED_POSITION = "filter_position";
	public static String KEY_FILTER_TYPE_POSITION = "customer_filter_type";
	public static String KEY_FILTER_TOP_LIMIT = "top_limit";
	public static String KEY_FILTER_TOP_LIMIT_POSITION = "top_limit_position";
	public static String KEY_FILTER_INACTIVE = "inactive";
	public static String KEY_FILTER_INACTIVE_POSITION = "inactive_position";
	public static String KEY_FILTER_POPULATE = "populate_list";
	public static String KEY_FILTER_STATUS = "customer_filter_status";

	// For T & C
	public static String KEY_ACCEPTED_T_N_C = "accepted_t_n_c";
	// Day time config key
	public static String DAY_TIME_CONFIGURATION_FLAGE = "day_time_configuration_set";

	/**
	 * KEY_FILTER_APP_STATUS and KEY_FILTER_STATUS have different texts, so they name two separate
	 * stored values.
	 */
	public static String KEY_FILTER_APP_STATUS = "status_filter_status";
	public static String KEY_FILTER_EVENT_POSITION = "event_position";
	public static String KEY_FILTER_EVENT_IN = "event_in";
	public static String KEY_TIME_PICKER_INTERVAL = "timepicker_interval";
	public static String KEY_LOCAL_REMINDER_BEFORE_POSITION = "local_position";

	public static String KEY_NO_OF_APPOINTMENTS = "no_of_appointments";
	public static String KEY_REPEAT_APPOINTMENTS_COUNT = "repeateCount";

	// SMS Reminder before
	public static String KEY_SMS_REMINDER_BEFORE_1 = "before_1";
	/**
	 * Three reminder slots, each with a value key and a matching _position key for its spinner
	 * choice.
	 */
	public static String KEY_SMS_REMINDER_BEFORE_2 = "before_2";
	public static String KEY_SMS_REMINDER_BEFORE_3 = "before_3";
	public static String KEY_SMS_REMINDER_BEFORE_1_POSITION = "before_1_position";
	public static String KEY_SMS_REMINDER_BEFORE_2_POSITION = "before_2_position";
	public static String KEY_SMS_REMINDER_BEFORE_3_POSITION = "before_3_position";

	public static String KEY_PREVIOUS_VERSION = "prev_ver";
	public static String KEY_CUSTOMER_TOGGLE = "customerTogglePref";
	// For Customer Type Spinner Startup position
	public static String KEY_STARTUP_POSITION = "startupPosition";

	// For flags
	public static String KEY_CALENDAR_HELP_SHOWN_BEFORE = "calendar_help";
	/**
	 * One flag key per help hint, so each hint's shown state is stored independently.
	 */
	public static String KEY_LONG_PRESS_HELP = "long_press";
	public static String KEY_STATUS_HELP = "status_help";
	public static String KEY_CALENDAR_LEGEND_HELP = "calendar_legend_help";

	// For Counting helps
	public static String KEY_SHOW_AD_COUNT = "show_ad_count";
	// For Date Format in App
	public static String KEY_DATE_FORMAT_SAVED_POSITION = "date_format_position";
	/**
	 * The chosen date format and its spinner position are stored under separate keys.
	 */
	public static String KEY_DATE_FORMAT = "date_format";

	/**
	 * Help texts are shown as written; a \n inside them starts a new line.
	 */
	public final static String HELP_ADD_APPOINTMENT = "Tap on '+' Action to Add New Appointment or New Customer";
	public final static String HELP_FILTER = "Appointment / Customer Section -> Tap on 'Filter' button -> Set the required filter.\nYou can check current filter status at bottom of the screen on the same button.";
	public final static String HELP_SEND = "Tap on Share Action -> You can either send SMS or Email to selected Appointments/Customers as shown in above Snap.";
	/**
	 * Concatenated into one string of five lines, the last four lettered a) to d).
	 */
	public final static String HELP_MENU = "Tap on your device Menu button. Menu list will be shown.\n"
			+ "a) Export Appointment Report in Excel Sheet format via email.\n"
			+ "b) You can easily share app link over Social Network.\n"
			+ "c) You can send us your valuable feedback.\n"
			+ "d) Settings : Configure Message Templates, Appointment Types and Currency Symbol.";

	/**
	 * Pairs each name with an int. Declaration order is not numeric order, so ordinal() and
	 * getNumericType() differ: VALUE_ONE has ordinal 3 but value 1.
	 */
	public enum NumericConstants {

		VALUE_ZERO(0), VALUE_SEVEN(7), VALUE_FOURTEEN(14), VALUE_ONE(1), VALUE_TWO(
				2), VALUE_THREE(3), VALUE_SIX(6), VALUE_FIFTY(50), VALUE_TEN(
				10), VALUE_TWENTY(20), VALUE_HUNDRED(100);

		/**
		 * Set once by the constructor and returned unchanged by getNumericType.
		 */
		private int type;

		NumericConstants(int mValue) {
			type = mValue;
		}

		public int getNumericType() {
			return type;
		}

	}

	/**
	 * Pairs each name with a fixed string; the texts are lowercase with underscores, except
	 * IN_ACTIVE_FILTER_DATA, whose text contains a hyphen.
	 */
	public enum StringConstants {

		/**
		 * PERIOD_DAY, PERIOD_MONTH and PERIOD_YEAR carry the plain words day, month and year.
		 */
		TOP_FILTER_DATA("top_filter"), IN_ACTIVE_FILTER_DATA(
				"in-active_filter"), EVENT_FILTER_DATA("event_filter"),
		// For Time and Day
		PERIOD_DAY("day"), PERIOD_MONTH("month"), PERIOD_YEAR("year"),

		// Drop Down values for In-active Filter
		ONE_WEEK("since_one_week"), TWO_WEEKS("since_two_weeks"), ONE_MONTH(
				"since_one_month"), THREE_MONTHS("since_three_months"), SIX_MONTHS(
				"since_six_months"), ONE_YEAR("since_one_year"),
		// Drop Down values for In Filter
		IN_TWO_DAYS("in_two_days"), IN_THIS_WEEK("in_this_week"), IN_THIS_MONTH(
				"in_this_month");

		private String type;

		StringConstants(String mValue) {
			type = mValue;
		}

		/**
		 * Returns the string given at declaration; ONE_MONTH yields since_one_month.
		 */
		public String getStringType() {
			return type;
		}

	}

	// For SMS
	public static String KEY_CANCELLED_SMS_SPINNER = "cancelled_sms_spinner";
	/**
	 * Cancelled SMS has a spinner key and a used flag, whose text is cancelled_template_used.
	 */
	public static String KEY_USED_CANCELLED_SMS_FLAGE = "cancelled_template_used";

}
