/*
 * Gathers the app's shared string keys, operation names, product ids and fixed numbers as static
 * fields, plus one method, serverUrl, that rewrites a URL's scheme and host when a system property
 * is set. Every declared member is static, so the class is used without creating objects. Many
 * fields are final. Others are plain public static fields that any class can reassign at runtime,
 * and every later reader then sees the new value. No field depends on another, and serverUrl reads
 * only the system property and its argument.
 */
package zalnono.android.appointmentmanager.models;

public class AppConstants {

    /**
     * Not final, like several key fields below, so a reassignment anywhere changes the key string
     * for every later reader.
     */
    public static String DATE_FORMAT = "date_format";
    public static String TIME_FORMAT = "time_format";
    /**
     * These constants are full URLs with a scheme and host, which is the shape serverUrl needs to
     * swap the host and keep the path.
     */
    public static final String DEFAULT_SERVICE_URL = "http://offline.planner.example/Service.svc";
    public static final String USER_INFO_API = "http://scheduler.example/booktime/api/";
    public static final String MIGRATION_API = "https://www.portal.example/MMDDataMigration/api/";
    public static final String API_BASE = "https://www.portal.example/AppointmentManager/api/AppMngr/";
    public static final String API_GIFT = "YOUR_API_KEY";
    public static final String DEFAULT_CHECK_URL = "https://www.google.com";
    public static final String BOOKING_LINK = "854b36mn8m5h4b3mn8mdo";
    public static final String UNSUB_LINK = "http://planner.example/AutoSMSPaymentEnd.aspx";

    /**
     * The one setting that redirects every server request: when the system property
     * "appointmentmanager.server" is set (e.g. "http://127.0.0.1:8080"), the given URL's scheme,
     * host and port are replaced by it and its path is kept; otherwise the URL is returned as is.
     */
    public static String serverUrl(String given) {
        // The property is read on every call with no caching, so setting or clearing it affects
        // the next call. trim makes a whitespace-only value count as unset.
        String server = System.getProperty("appointmentmanager.server", "").trim();
        // With no override, given comes back unchanged, including null. With an override, a null
        // given throws NullPointerException at replaceFirst.
        if (server.isEmpty()) return given;
        // The pattern matches a scheme, then '://', then everything up to the first '/', '?' or
        // '#', so any port and user info are replaced as well. Trailing slashes are stripped from
        // the server value so the kept path's leading '/' is not doubled. quoteReplacement stops a
        // '$' or '\' in that value from being read as a group reference. For example, a server
        // value of host:port followed by '/' applied to API_BASE yields that host:port followed by
        // /AppointmentManager/api/AppMngr/. A given with no scheme does not match and comes back
        // unchanged.
        return given.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*",
                java.util.regex.Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    /**
     * Plain operation names with no scheme or slash, so passing one to serverUrl returns it
     * unchanged.
     */
    public static final String METHOD_LOGIN = "LoginUser";
    public static final String METHOD_REGISTER_USER = "RegisterUser";
    public static final String METHOD_SCHEDULE_APPOINTMENT_REMINDER = "ScheduleSMSReminders";
    public static final String METHOD_DELETE_APPOINTMENT_REMINDERS = "DeleteSMSReminders";
    public static final String METHOD_SEND_INSTANT_SMS = "SendInstantSMSToClient";
    public static final String METHOD_CLAIM_TRIAL = "ClaimForFreeTrial";
    public static final String METHOD_GET_SUBSCRIPTION_DETAILS = "GetSubscriptionDetails";
    public static final String METHOD_SCHEDULE_EVENT_REMINDER = "ScheduleEventReminders";
    public static final String METHOD_DELETE_EVENT_REMINDERS = "DeleteEventReminders";

    public static final String SHOW_EXPIRY_ALERT_1 = "show_expiry_alert_1";

    public static final String ACTION_DATA = "ACTION_DATA";
    public static final String ACTION_METHOD = "ACTION_METHOD";
    public static final String DEVICE_TYPE = "Android";
    public static final String DEVICE_FLAG = "ANDROID";
    public static final String APP_STORE = "";
    /**
     * Evaluates to 60 * 60 * 5 = 18000.
     */
    public static final int SERVICE_TIMEOUT = 60 * 60 * 5;

    public static final String IS_INVOICE_ENABLED = "is_invoice_enabled";
    public static final String TAX_TYPE = "tax_type";
    public static final String TAX_PERCENT_VALUE = "tax_percent_value";
    public static final String DISCOUNT_TYPE = "discount_type";
    public static final String DISCOUNT_VALUE = "discount_value";
    public static final String INVOICE_SERIES = "invoice_series";

    //Settings Params
    public static final String IS_SMS_NOTIFICATION_ON = "is_sms_notification_on";
    public static final String IS_CONFIRMATION_SMS_ON = "is_confirmation_sms_on";
    public static final String IS_CANCELLED_SMS_ON = "is_cancelled_sms_on";
    public static final String IS_COMPLETED_SMS_ON = "is_completed_sms_on";
    public static final String LAST_BACKUP_TIME = "last_backup_time";

    //Sync Params
    public static final String USER_IS_REMINDER_SYNCED = "is_reminder_synced";
    /**
     * These two keys and USER_IS_REMINDER_SYNCED above have distinct values, so each sync state is
     * kept under its own key.
     */
    public static final String IS_APPOINTMENT_REMINDER_SYNCED = "is_am_reminder_synced";
    public static final String IS_EVENT_REMINDER_SYNCED = "is_event_reminder_synced";


    /**
     * Three reminder-position keys numbered 1 to 3 in both name and value, plus a separate
     * fixed-time key.
     */
    public static final String POSITION_SMS_REMINDER_1 = "position_sms_reminder_1";
    public static final String POSITION_SMS_REMINDER_2 = "position_sms_reminder_2";
    public static final String POSITION_SMS_REMINDER_3 = "position_sms_reminder_3";
    public static final String POSITION_FIXED_TIME = "position_fixed_time";


    //Login and Trial Params
    public static final String FREE_TRIAL_ACTIVE = "mmsas72lpwrvujgm";
    public static final String TEAM_SHARE_TRIAL_ACTIVE = "2lpwrvujms7gmmsa";
    public static final String CURRENT_SUBSCRIBED_PLAN = "3mmsa87273la73m";
    public static final String IN_APP_SUBSCRIPTION_DATE = "in_app_sub_date";
    public static final String IN_APP_EXPIRY_DATE = "in_app_expiry_date";
    public static final String TEAM_SHARE_EXPIRY_DATE = "team_share_expiry_date";

    public static final String IN_APP_GIFT = "YOUR_GIFT_CODE";
    public static final String SKU_MONTHLY = "premium_monthly_07011983";
    public static final String SKU_YEARLY = "premium_yearly_07011983";
    public static final String SKU_YEARLY_1_TEAM_MEMBER = "premium_yearly_07011983_m_1";
    public static final String SKU_YEARLY_3_TEAM_MEMBER = "premium_yearly_07011983_m_2";
    public static final String SKU_YEARLY_OFFER = "premium_yearly_offer_07011983";

    public static String SHARE_AVAILABILITY_FILTER_POSITION = "avail_filter_position";


    //ToolTip Prefs
    public static final String SHOWN_TOOLTIP_BEFORE = "shown_tooltip_before";
    public static final String SHOWN_SWIPE_TOOLTIP_BEFORE = "shown_swipe_tooltip_before";

    public static final String USER_ID_PUBLIC = "5gj54bn7h2n8mhf83";

    //Appointment Table Keys
    public static String CLIENT_EVENT_ID = "client_event_id";
    /**
     * The appointment keys in this group are not final, apart from USER_IP_ADDRESS, so they can be
     * reassigned at runtime.
     */
    public static String APPOINTMENT_ID = "appointment_id";
    public static String SERVICE_ID = "service_id";
    public static String CLIENT_ID = "client_id";
    public static String APPOINTMENT_STATUS = "appointment_status";
    public static String MESSAGE_TYPE = "message_type";
    public static String ALARM_CODE = "alarm_code";
    public static String INVOICE_ID = "invoice_id";
    public static String STARTER_SCREEN = "starter_screen";
    public static final String USER_IP_ADDRESS = "user_device_IP_address";

    public static String STARTED_FOR_COMPLETE = "started_for_complete";

    public static final String USER_PHONE_NUMBER = "user_phone_number";
    public static final String USER_EMAIL_ID = "user_email_id";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_PAY_LINK = "user_pay_link";
    public static final String USER_COMPANY_NAME = "user_company_name";
    public static final String USER_NATURE_OF_BUSINESS = "user_nature_of_business";
    public static final String USER_FCM_ID = "user_fcm_id";
    public static String SHOW_FEEDBACK_REQUEST = "show_feedback_request";


    /**
     * The value is upper case, unlike the lower-case client keys nearby, so a lookup must use this
     * constant and not a typed lower-case string.
     */
    public static String CLIENT_EMAIL = "CLIENT_EMAIL";

    public static String SERVICE_NAME = "service_name";
    public static String SERVICE_COLOR = "service_color";
    public static String SERVICE_DURATION = "service_duration";
    /**
     * Name and value differ: the key string is bill_amount, so search for that value when tracing
     * where the total is stored.
     */
    public static String APPOINTMENT_TOTAL_AMOUNT = "bill_amount";

    public static String CLIENT_FIRST_NAME = "client_first_name";
    public static String CLIENT_LAST_NAME = "client_last_name";
    public static String CURRENCY_NAME = "currency_name";
    public static String CURRENCY_SYMBOL = "currency_symbol";
    public static String APPOINTMENT_DATE = "appointment_date";
    public static String APPOINTMENT_TIME = "appointment_time";

    public static String CURRENCY_ID = "currency_id";


    public static String FIRST_DAY_OF_WEEK = "first_day_of_week";
    public static String SLOT_DURATION = "slot_duration";
    public static String NOTIFICATION_TONE = "notification_tone";


    //Message Template
    public static String TEMPLATE_ID = "template_id";
    public static String TEMPLATE_BODY = "template_body";

    //Cancellation Table keys
    public static String CONDITION_1_RANGE = "condition_1_range";
    public static String CONDITION_2_RANGE = "condition_2_range";


    public static String NOTIFICATION_TITLE = "notification_title";


    //Clients Table
    public static String CLIENT_MOBILE_NUMBER = "client_mobile_number";


    //SMS Pay
    public static String PRICE_PACK_OFFER = "price_pack_offer_2";
    /**
     * Only SHOW_FREE_SMS_BANNER and USER_SMS_PACK_ACTIVE are final in this group. The PRICE_PACK
     * keys can be reassigned.
     */
    public static final String SHOW_FREE_SMS_BANNER = "show_free_sms_banner";
    public static final String USER_SMS_PACK_ACTIVE = "user_sms_pack_active";
    /**
     * Four keys numbered 1 to 4. PRICE_PACK_OFFER above ends in _2 but is a different key from
     * PRICE_PACK_2.
     */
    public static String PRICE_PACK_1 = "price_pack_1";
    public static String PRICE_PACK_2 = "price_pack_2";
    public static String PRICE_PACK_3 = "price_pack_3";
    public static String PRICE_PACK_4 = "price_pack_4";


    //Intent Params
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";


    /**
     * Two distinct keys whose values differ only in the number suffix, so they refer to separate
     * entries.
     */
    public static final String KEY_PREV_GOT_NEW_UPDATE = "update_46";
    public static final String KEY_GOT_NEW_UPDATE = "update_47";

    /**
     * These defaults of 60 and 1 are not final, so code can change them at runtime for every later
     * reader.
     */
    public static int DEFAULT_SLOT_DURATION = 60;
    public static int DEFAULT_BOOKING_LIMIT_PER_SLOT = 1;
    /**
     * Evaluates to 1410, which is 30 less than the 1440 minutes in a day.
     */
    public static int TOTAL_DAY_MINUTES = 1440 - 30;

    public static final String TEAM_MEMBER_ID_A = "4b536mn8m85gj";
    public static final String TEAM_MEMBER_EMAIL_ID_A = "b536mn8m85g";

    public static final String BOOKED_SYNCED = "5mh2hj485h4b3mn8mdorbp";
    public static final String COMPLETED_ID = "ndrbpf834n7h2hpcpww";
    public static final String BACK_STACK_ROOT_TAG = "root_fragment";

    public static final String TERMS_AND_CONDITIONS = "terms_and_condition";
    /**
     * Not final, unlike the keys around it.
     */
    public static String BOOKING_LIMIT_PER_SLOT = "booking_limit_per_slot";
    public static final String UPDATE_SHOWN_TO_MEMBER = "update_shown_to_member1";

    public static final String USER_ADDRESS_A = "ijsbhf83bf6753";
    public static final String USER_BUSINESS_CONTACT_A = "5m4n7h2hdgworbp";
    public static final String USER_BUSINESS_NAME_A = "35m4n7h2hdgworbp";
    public static final String USER_BUSINESS_TYPE_A = "4n7h2hgworb";
    public static final String USER_COUNTRY_A = "dijsbhf83bf6753";
    public static final String USER_EMAIL_ID_A = "lkdijsbhf83bf6753";
    public static final String USER_ID_A = "5gj854b36mn8m";
    public static final String USER_IS_PRO_A = "j485h4b3mn8m";
    public static final String USER_MOBILE_A = "m4n7h2hdgworbp";
    public static final String USER_NAME_A = "k35m4n7h2hdgworbp";
    public static final String USER_ISD_CODE_A = "4n7hhdgorb";
    public static final String USER_LAT = "85h4b3mn8m";
    public static final String USER_LNG = "h4b3mn8m";

    /**
     * Its value differs from those of USER_ID_A and USER_ID_PUBLIC, so the three are separate
     * keys.
     */
    public static final String USER_ID = "user_id_online";
    public static final String USER_TIME_ZONE = "user_new_time_zone";
    public static final String USER_TIME_ZONE_GMT = "user_new_time_zone_gmt";
    public static final String USER_PHOTO = "7h2hhdgf83bff67";
    public static final String USER_BUSINESS_LOGO = "user_business_logo";
    public static final String USER_CALENDAR_ACTIVE = "gj85h43k6n8m";

    public static final String KEY_IS_GOOGLE_CALENDAR_SYNC_ACTIVE = "is_google_cal_sync_active";
    public static final String KEY_GOOGLE_ACCOUNT = "google_account";
    /**
     * The three FILTER_ constants that follow hold distinct values for daily, monthly and weekly.
     */
    public static final String KEY_CURRENT_FILTER = "current_filter";
    public static final String FILTER_DAILY = "filter_daily";
    public static final String FILTER_MONTHLY = "filter_monthly";
    public static final String FILTER_WEEKLY = "filter_weekly";

    /**
     * Separate from POSITION_FIXED_TIME above, because the two keys have different values.
     */
    public static final String FIXED_REMINDER_TIME = "fixed_reminder_time";

}
