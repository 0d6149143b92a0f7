/*
 * Copies the locally stored business data to a remote service in four ordered stages: business
 * details, settings, contacts and appointments. Pressing the proceed button runs PrepareDataAsync.
 * It reads shared preferences and the local database off the UI thread and turns each group into a
 * JSON string held in the activity's fields. If that succeeds, it starts MigrateDataToProAsync for
 * the first stage. Each stage's onPostExecute starts the next stage only when the reply parses to
 * a positive integer, and the first stage's reply becomes the id sent with the other three.
 * Failures show RetryDialogFragement, whose Retry button restarts the chain from data preparation.
 */
package zalnono.android.appointmentmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class MigrateDataToProActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Stage codes passed to MigrateDataToProAsync. A code picks both the upload call and how its
	 * reply is handled, and the stages run in ascending order because each successful stage starts
	 * the next.
	 */
	private static final int SYNC_BUSINESS_DETAILS = 1;
	private static final int SYNC_SETTINGS = 2;
	private static final int SYNC_CONTACTS = 3;
	private static final int SYNC_APPOINTMENTS = 4;
	/**
	 * Default shared preferences. PrepareDataAsync reads the serialised settings from here, and
	 * the migrated id is written back under mgr_id after the first stage succeeds.
	 */
	private SharedPreferences mSharedPrefs;
	/**
	 * The current task instances. They are created in onCreate so onBackPressed can query their
	 * status before any task has run, and they are replaced before every run because an AsyncTask
	 * instance can execute only once.
	 */
	private PrepareDataAsync mPrepareDataAsync;
	private MigrateDataToProAsync mMigrateDataToProAsync;

	// Bullet and Header for each Data Points
	private ImageView mDetailsBullet;
	private ImageView mSettingsBullet;
	private ImageView mContactsBullet;
	private ImageView mAppointmentsBullet;

	private TextView mHeaderDetails;
	private TextView mHeaderSettings;
	private TextView mHeaderContacts;
	private TextView mHeaderAppointments;

	private TextView mInfoTextView;
	private ProgressBar mProgressBar;
	private LinearLayout mSyncProgressLayout;
	private TextView mSyncProgressLabel;
	private Button mButtonProceed;
	/**
	 * Payloads filled by PrepareDataAsync and read by MigrateDataToProAsync. The appointment
	 * types, special days, contacts and appointments payloads hold the literal NA instead of an
	 * empty array when nothing was found.
	 */
	private String mJSONBusinessDetails = "";
	private String mJSONSettings = "";
	private String mJSONWeeklyWorking = "";
	private String mJSONSpecialDays = "";
	private String mJSONAppointmentTypes = "";
	private String mJSONContacts = "";
	private String mJSONAppointments = "";

	/**
	 * Holds the reply of the business-details upload, which is sent as the id with the three later
	 * uploads. A non-numeric reply is detected in onPostExecute when parsing it as an integer
	 * fails.
	 */
	private String mMigratedId="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_layout);
		// Keeps the display awake while preparation and uploads run; onStop clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		initialize();
		// Created here but not executed, so onBackPressed can call getStatus on both before the
		// user has pressed proceed.
		mPrepareDataAsync = new PrepareDataAsync();
		mMigrateDataToProAsync = new MigrateDataToProAsync(SYNC_BUSINESS_DETAILS);
		
	}

	private void initialize() {
		mProgressBar = (ProgressBar) findViewById(R.id.progress_sync);

		mDetailsBullet = (ImageView) findViewById(R.id.bullet_b_details);
		mSettingsBullet = (ImageView) findViewById(R.id.bullet_b_settings);
		mContactsBullet = (ImageView) findViewById(R.id.bullet_b_contacts);
		mAppointmentsBullet = (ImageView) findViewById(R.id.bullet_b_appmts);

		mHeaderDetails = (TextView) findViewById(R.id.sync_head_details);
		mHeaderSettings = (TextView) findViewById(R.id.sync_head_settings);
		mHeaderContacts = (TextView) findViewById(R.id.sync_head_contacts);
		mHeaderAppointments = (TextView) findViewById(R.id.sync_head_appmts);
		mInfoTextView = (TextView) findViewById(R.id.info_text);
		mSyncProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		mSyncProgressLabel = (TextView) findViewById(R.id.progress_label);

		mButtonProceed = (Button) findViewById(R.id.proceed_button);
		// The activity handles its own button clicks, and onClick tells the button's two roles
		// apart by its label.
		mButtonProceed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the label Proceed! starts a migration. After the appointments stage succeeds, the
		// label is changed to Download Pro, and any label other than Proceed! opens the store
		// listing instead.
		if (mButtonProceed.getText().toString().equals("Proceed!")) {
			// Disabled so a second tap cannot start a parallel preparation. MigrateDataToProAsync
			// re-enables it after each stage finishes.
			mButtonProceed.setEnabled(false);
			mInfoTextView.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mInfoTextView.setVisibility(View.GONE);
						}
					});
			// A fresh instance is needed because the one created in onCreate, or by an earlier
			// run, cannot be executed twice.
			mPrepareDataAsync = new PrepareDataAsync();
			mPrepareDataAsync.execute();
		} else {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));
			} catch (Exception e) {
				Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Marks one stage as done by swapping the bullet image, recolouring the header and fading both
	 * in from transparent over one second. Each end listener sets alpha to 1 again, so the
	 * finished look holds even if the animation is cut short.
	 */
	@SuppressLint("NewApi")
	private void animateMigratedPoints(final ImageView bullet,
			final TextView header) {
		bullet.setAlpha(0f);
		header.setAlpha(0f);
		bullet.setImageResource(R.drawable.ic_synced_bullet);
		header.setTextColor(Color.parseColor("#00BCD4"));
		bullet.animate().alpha(1f).setDuration(1000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						bullet.setAlpha(1f);	
					}
				});
		header.animate().alpha(1f).setDuration(1000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						header.setAlpha(1f);
					}
				});

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the keep-awake flag added in onCreate once the activity is no longer visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	

	@Override
	public void onBackPressed() {
		// Back is ignored while either task is running, so the user cannot leave during
		// preparation or an upload; otherwise the activity simply finishes.
		if(mPrepareDataAsync.getStatus()!=AsyncTask.Status.RUNNING && mMigrateDataToProAsync.getStatus()!=AsyncTask.Status.RUNNING){
			finish();
		}
		
	}
	
	
	

	/** Async task class migrate data to pro */
	public class MigrateDataToProAsync extends AsyncTask<Void, Void, Void> {
		/**
		 * Stage code fixed at construction. It decides which upload doInBackground makes and which
		 * block of onPostExecute reads the reply.
		 */
		private int mDataToSync = 0;
		/**
		 * Starts as 0 and is overwritten by the reply of the settings, contacts or appointments
		 * upload. The business-details reply goes to mMigratedId instead.
		 */
		private String mServerStatus = "0";
		/**
		 * Set on the background thread when the device is online. onPostExecute reads it on the UI
		 * thread to choose between stage handling and the connection dialog.
		 */
		private boolean mIsInternet;

		public MigrateDataToProAsync(int dataToSync) {
			mDataToSync = dataToSync;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButtonProceed.setEnabled(false);
			String progressTitle="";
			if (mDataToSync == SYNC_BUSINESS_DETAILS) {
				progressTitle="Syncing Business Details";
			} else if (mDataToSync == SYNC_SETTINGS) {
				progressTitle="Syncing Settings";
			} else if (mDataToSync == SYNC_CONTACTS) {
				progressTitle="Syncing Contacts";
			} else if (mDataToSync == SYNC_APPOINTMENTS) {
				progressTitle="Syncing Appointments";
			}
			mSyncProgressLabel.setText("Please wait...\n"+progressTitle);
			
		

		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if (Utility.isOnline()) {
				mIsInternet=true;
				WebCommunication webCommunication = new WebCommunication();
				if (mDataToSync == SYNC_BUSINESS_DETAILS) {
					mMigratedId = webCommunication.migrateBusinessDetailsToPro(
							mSharedPrefs.getString("mgr_id", "0"),
							mJSONBusinessDetails);
				} else if (mDataToSync == SYNC_SETTINGS) {
					// Settings travel as four payloads built separately by PrepareDataAsync:
					// general settings, weekly hours, appointment types and special days.
					mServerStatus = webCommunication.migrateSettingsToPro(
							mMigratedId, mJSONSettings, mJSONWeeklyWorking,
							mJSONAppointmentTypes, mJSONSpecialDays);
				}
				if (mDataToSync == SYNC_CONTACTS) {
					mServerStatus = webCommunication.migrateContactsToPro(
							mMigratedId, mJSONContacts);
				}
				if (mDataToSync == SYNC_APPOINTMENTS) {
					mServerStatus = webCommunication.migrateAppointmentsToPro(
							mMigratedId, mJSONAppointments);
				} 
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mButtonProceed.setEnabled(true);
			int migrateId=-1;
			
			if(mIsInternet){
				if (mDataToSync == SYNC_BUSINESS_DETAILS) {
				
					try {
						// A positive number means success, 0 is reported as the server not
						// responding, and any text is shown to the user. For example, a reply of
						// 57 is stored and starts the settings stage, while a reply of 0 shows the
						// not-responding retry dialog.
						migrateId = Integer.parseInt(mMigratedId);
					} catch (NumberFormatException exception) {
						boolean isReTry=false;
						// A leading @ makes the dialog offer Retry. Without it the dialog offers
						// Change, which sends the user to GetOwnerInfoActivity.
						if(mMigratedId.startsWith("@")){
							isReTry=true;
						}
						RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
						Bundle bundle = new Bundle();
						bundle.putString("content", mMigratedId);
						bundle.putBoolean("isRetry", isReTry);
						retryDialogFragement.setArguments(bundle);
						// commitAllowingStateLoss lets the dialog be added even after the
						// activity's state has been saved, which can happen because this runs when
						// a background task ends.
						getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
						
					
					} finally {
						// Runs after either the try or the catch; after a parse failure migrateId
						// is still -1, so neither branch applies.
						if (migrateId > 0) {
							animateMigratedPoints(mDetailsBullet,
									mHeaderDetails);
							SharedPreferences.Editor editor = mSharedPrefs
									.edit();
							// Persisted so the next run sends this id back as mgr_id with the
							// business details.
							editor.putString("mgr_id", mMigratedId);
							editor.apply();
							// Chains the next stage in a new task instance; the button was
							// re-enabled above but is disabled again by the new task's
							// onPreExecute.
							mMigrateDataToProAsync = new MigrateDataToProAsync(
									SYNC_SETTINGS);
							mMigrateDataToProAsync.execute();

						} else if (migrateId == 0) {
							RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
							Bundle bundle = new Bundle();
							bundle.putString("content",
									"@Details:Server not responding");
							bundle.putBoolean("isRetry", true);
							retryDialogFragement.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
							
						}
						

					}

				}else if (mDataToSync == SYNC_SETTINGS) {
					
					try {
						// The settings reply is only a status. Any positive number counts as
						// success, and the value is not stored.
						migrateId = Integer.parseInt(mServerStatus);
					} catch (NumberFormatException exception) {
						
						RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
						Bundle bundle = new Bundle();
						bundle.putString("content", mServerStatus);
						bundle.putBoolean("isRetry", true);
						retryDialogFragement.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
					
					} finally {
						if (migrateId > 0) {
							animateMigratedPoints(mSettingsBullet,
									mHeaderSettings);
							mMigrateDataToProAsync = new MigrateDataToProAsync(
									SYNC_CONTACTS);
							mMigrateDataToProAsync.execute();

						} else if (migrateId == 0) {
							RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
							Bundle bundle = new Bundle();
							bundle.putString("content",
									"@Settings:Server not responding");
							bundle.putBoolean("isRetry", true);
							retryDialogFragement.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
							
						}
						

					}
	
				}
				
				// A separate if rather than else-if, but mDataToSync holds one code, so only one
				// of the four stage blocks runs.
				if (mDataToSync == SYNC_CONTACTS) {
					
					try {
						migrateId = Integer.parseInt(mServerStatus);
					} catch (NumberFormatException exception) {

						RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
						Bundle bundle = new Bundle();
						bundle.putString("content", mServerStatus);
						bundle.putBoolean("isRetry", true);
						retryDialogFragement.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
					
					} finally {
						if (migrateId > 0) {
							animateMigratedPoints(mContactsBullet,
									mHeaderContacts);
							// Contacts are uploaded before appointments, whose entries refer to
							// contacts through ContactId.
							mMigrateDataToProAsync = new MigrateDataToProAsync(
									SYNC_APPOINTMENTS);
							mMigrateDataToProAsync.execute();

						} else if (migrateId == 0) {

							RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
							Bundle bundle = new Bundle();
							bundle.putString("content",
									"@Contacts:Server not responding");
							bundle.putBoolean("isRetry", true);
							retryDialogFragement.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
						
						}
						

					}
	
				}
				
				if (mDataToSync == SYNC_APPOINTMENTS) {
				
					try {
						migrateId = Integer.parseInt(mServerStatus);
					} catch (NumberFormatException exception) {

						RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
						Bundle bundle = new Bundle();
						bundle.putString("content", mServerStatus);
						bundle.putBoolean("isRetry", true);
						retryDialogFragement.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
					
					} finally {
						// Final stage: hides the spinner and fades in a success label. Only after
						// the label has fully appeared does it rename the button Download Pro and
						// make it pulse by fading in and out endlessly. From then on onClick opens
						// the store listing instead of migrating.
						if (migrateId > 0) {
							animateMigratedPoints(mAppointmentsBullet,
									mHeaderAppointments);
							mProgressBar.setVisibility(View.GONE);
							mSyncProgressLabel.setAlpha(0);
							mSyncProgressLabel.setTextColor(Color.parseColor("#ffcc0000"));
							mSyncProgressLabel.setText("Migrated Successfully!");
							mSyncProgressLabel.setTextSize(25);
							mSyncProgressLabel.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mButtonProceed.setText("Download Pro");
									Animation anim = new AlphaAnimation(0,1 );
									anim.setDuration(1000);
									anim.setStartOffset(100);
									anim.setRepeatMode(Animation.REVERSE);
									anim.setRepeatCount(Animation.INFINITE);
									mButtonProceed.startAnimation(anim);
								}
							});
							

						} else if (migrateId == 0) {

							RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
							Bundle bundle = new Bundle();
							bundle.putString("content",
									"@Appointments:Server not responding");
							bundle.putBoolean("isRetry", true);
							retryDialogFragement.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
							
						}
						

					}	 
				}
			}else{
				// Offline, so nothing was uploaded. Retry restarts from data preparation rather
				// than from this stage.
				RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
				Bundle bundle = new Bundle();
				bundle.putString("content",
						"Check your internet connection & Retry.");
				bundle.putBoolean("isRetry", true);
				retryDialogFragement.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
			}

		}
	}

	/**
	 * Async task class to prepare data to parse as JSON objects and pass to
	 * Async task migration
	 */
	public class PrepareDataAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * Message of an exception raised while building the payloads. A non-blank value stops the
		 * chain and becomes the retry dialog's text.
		 */
		private String mErrorDetails = "";
		/**
		 * Stays false when the device is offline; then no payload is built and onPostExecute asks
		 * the user to check the connection.
		 */
		private boolean mIsInternet = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSyncProgressLabel.setText("Preparing data..");
			mSyncProgressLayout.setAlpha(1.0f);
			mProgressBar.setAlpha(1.0f);
			mSyncProgressLayout.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			if (Utility.isOnline()) {
				mIsInternet = true;

				JSONObject mainObject = new JSONObject();

				try {
					// JSON for business details
					mainObject.put("Device", "Android");
					mainObject
							.put("BusinessName",
									mSharedPrefs.getString("i_business", ""));
					mainObject.put("OwnerName",
							mSharedPrefs.getString("i_owner", ""));
					mainObject.put("Email",
							mSharedPrefs.getString("i_email", ""));
					mainObject.put("ContactNumber",
							mSharedPrefs.getString("i_number", ""));
					mainObject.put("Country",
							mSharedPrefs.getString("i_country", ""));
					mainObject.put("IP",
							mSharedPrefs.getString("i_ip", "Unknown IP"));

					// Business details are the preference values as stored, with empty strings
					// when unset and a fixed text for the IP.
					mJSONBusinessDetails = mainObject.toString();

					// JSON for settings details

					mainObject = new JSONObject();
					

					// Six message templates, each built from a HeaderId, a title and a body taken
					// from preferences or a built-in default. HeaderIds are fixed per template and
					// appear in array order 1, 2, 3, 6, 5, 4.
					String sampleText = "Appointment Confirmation SMS";
					String defaultConfirmationSMS = "Dear #customerName#, Your appointment has been confirmed for #Appt-DateTime#.Thanks";
					String ConfirmationSMS = mSharedPrefs.getString(ConstantsBunch.KEY_CONFIRMATION_SMS,
							defaultConfirmationSMS);

					JSONArray jsonArray = new JSONArray();

					JSONObject confirmationObject = new JSONObject();
					confirmationObject.put("HeaderId", "1");
					confirmationObject.put("TemplateType", "SMS");
					confirmationObject.put("TemplateTitle", sampleText);
					confirmationObject.put("EmailSubject", "NA");
					confirmationObject.put("TemplateBody", ConfirmationSMS);
					jsonArray.put(confirmationObject);
					
					sampleText = "Appointment Reminder SMS";
					String defaultAutoSMS = "Dear #customerName#, Your Next Appointment date and time is #Appt-DateTime#. Thanks";
					String autoSMS = mSharedPrefs.getString(ConstantsBunch.KEY_AUTO_SMS, defaultAutoSMS);

					JSONObject confirmationObject1 = new JSONObject();
					confirmationObject1.put("HeaderId", "2");
					confirmationObject1.put("TemplateType", "SMS");
					confirmationObject1.put("TemplateTitle", sampleText);
					confirmationObject1.put("EmailSubject", "NA");
					confirmationObject1.put("TemplateBody", autoSMS);
					jsonArray.put(confirmationObject1);
					
					
					sampleText = "Completed Appointment SMS";
					String defaultThankYouSMS = "Dear #customerName#, It was a pleasure meeting you. Thank you!";
					String thankYouBody = mSharedPrefs.getString("thankYouBody", defaultThankYouSMS);

					 confirmationObject = new JSONObject();
					confirmationObject.put("HeaderId", "3");
					confirmationObject.put("TemplateType", "SMS");
					confirmationObject.put("TemplateTitle", sampleText);
					confirmationObject.put("EmailSubject", "NA");
					confirmationObject.put("TemplateBody", thankYouBody);
					jsonArray.put(confirmationObject);
					
					sampleText = "Cancelled SMS";
					String defaultCancelledSMS = "Dear #customerName#, your Appointment on #Appt-DateTime# has been cancelled.";
					String cancelledBody = mSharedPrefs.getString("cancelledBody", defaultCancelledSMS);

					 confirmationObject = new JSONObject();
					confirmationObject.put("HeaderId", "6");
					confirmationObject.put("TemplateType", "SMS");
					confirmationObject.put("TemplateTitle", sampleText);
					confirmationObject.put("EmailSubject", "NA");
					confirmationObject.put("TemplateBody", cancelledBody);
					jsonArray.put(confirmationObject);
					
					sampleText = "Birthday SMS";
					String defaultbirthdaySMS = "Many happy returns of the day! Have a wonderful time and a very Happy Birthday.";
					String birthdayBody = mSharedPrefs.getString(ConstantsBunch.KEY_BIRTHDAY_SMS, defaultbirthdaySMS);

					 confirmationObject = new JSONObject();
					confirmationObject.put("HeaderId", "5");
					confirmationObject.put("TemplateType", "SMS");
					confirmationObject.put("TemplateTitle", sampleText);
					confirmationObject.put("EmailSubject", "NA");
					confirmationObject.put("TemplateBody", birthdayBody);
					jsonArray.put(confirmationObject);
					
					sampleText = "Anniversary SMS";
					String defaultAnniversarySMS = "A very happy Wedding Anniversary to a wonderful couple! May the love that you share last a lifetime.";
					String anniversaryBody = mSharedPrefs.getString(ConstantsBunch.KEY_ANNIVERSARY_SMS, defaultAnniversarySMS);

					 confirmationObject = new JSONObject();
					confirmationObject.put("HeaderId", "4");
					confirmationObject.put("TemplateType", "SMS");
					confirmationObject.put("TemplateTitle", sampleText);
					confirmationObject.put("EmailSubject", "NA");
					confirmationObject.put("TemplateBody", anniversaryBody);
					jsonArray.put(confirmationObject);
					
					
					mainObject.put("TemplateSettings", jsonArray);
					
					

					// Reminder slots 2 and 3 default to off; slot 1 has a text default when never
					// set.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Reminder_1",
							mSharedPrefs.getString("before_1", "2 hours before"));
					jsonObject.put("Reminder_2",
							mSharedPrefs.getString("before_2", "off"));
					jsonObject.put("Reminder_3",
							mSharedPrefs.getString("before_3", "off"));

					String fixedTimeEnabledStatus = "on";
					String fixedTimeValue = "NA";
					String scheduledOn = "NA";

					// When the fixed-time reminder is on, the stored millis for fixed_time are
					// formatted as a 12-hour time with AM or PM in the device time zone. Any
					// positive fixed_before_time changes the schedule to one day before. When the
					// reminder is off, Time and Scheduled stay NA.
					if (!mSharedPrefs.getBoolean("is_fixed_time", false)) {
						fixedTimeEnabledStatus = "off";
					}
					if (fixedTimeEnabledStatus.equals("on")) {
						SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(
								"hh:mm a", Locale.ENGLISH);
						fixedTimeValue = simpleTimeFormat.format(mSharedPrefs
								.getLong("fixed_time", 0));
						scheduledOn = "On the day";

						if (mSharedPrefs.getInt("fixed_before_time", 0) > 0) {
							scheduledOn = "1 day before";
						}

					}

					jsonObject.put("FixedTimeStatus", fixedTimeEnabledStatus);
					jsonObject.put("Time", fixedTimeValue);
					jsonObject.put("Scheduled", scheduledOn);

					mainObject.put("SMSReminderSettings", jsonObject);

					jsonObject = new JSONObject();
					// The stored duration is a list position, 3 when unset, that
					// getIntervalTimeForServer turns into the server's text form.
					String appmtIntervalttime = getIntervalTimeForServer(mSharedPrefs
							.getInt("appointmentDuration", 3));
					String smsSwitchStatus = "on";

					if (!mSharedPrefs.getBoolean("smsNotificationPref", true)) {
						smsSwitchStatus = "off";

					}
					jsonObject.put("AppointmentDuration", appmtIntervalttime);
					jsonObject.put("SMSNotification", smsSwitchStatus);

					mainObject.put("GeneralSettings", jsonObject);

					jsonObject = new JSONObject();

					String showAmountEnabledStatus = "on";
					if (!mSharedPrefs.getBoolean("currencyCheckPref", true)) {
						showAmountEnabledStatus = "off";

					}

					// The stored value is zero-based, so 1 is added; an unset preference gives 1
					// appointment per slot.
					int appointmentPerSlot = mSharedPrefs.getInt(
							"appointmentPerSlot", 0) + 1;
					int repeatCount = mSharedPrefs.getInt(
							ConstantsBunch.KEY_REPEAT_APPOINTMENTS_COUNT, 12);

					String defaultLocation = mSharedPrefs.getString(
							"savedLocation", "NA");
					// Falls back to 1 when the database returns no row. Only the first row's
					// cancellationTime is used, and it is sent as text.
					String cancelTime = "1";
					AppointmentDatabaseAdapter appointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
							getApplicationContext());
					appointmentDatabaseAdapter.open();
					Cursor cancelTimeCursor = appointmentDatabaseAdapter
							.fetchCancellationTime();

					if (cancelTimeCursor != null) {

						if (cancelTimeCursor.moveToFirst()) {
							cancelTime = String.valueOf(cancelTimeCursor
									.getInt(cancelTimeCursor
											.getColumnIndex("cancellationTime")));
						}
						if (!cancelTimeCursor.isClosed()) {
							cancelTimeCursor.close();
						}
					}

					// Closed here and reopened before each later database group.
					appointmentDatabaseAdapter.close();
					jsonObject.put("ShowAmount", showAmountEnabledStatus);
					jsonObject.put("Currency",
							mSharedPrefs.getString("currencyPref", "$"));
					jsonObject.put("AppointmentPerSlot",
							String.valueOf(appointmentPerSlot));
					jsonObject.put("RepeatCount", String.valueOf(repeatCount));
					jsonObject.put("DefaultLocation", defaultLocation);
					jsonObject.put("CancellationTimeInHour", cancelTime);

					// One variable is reused for three on/off switches. The defaults differ:
					// confirmation SMS defaults to on, while completed and cancelled SMS default
					// to off.
					String confirmationSMSEnabledStatus = "on";
					if (!mSharedPrefs.getBoolean("confirmationPref", true)) {
						confirmationSMSEnabledStatus = "off";

					}
					jsonObject.put("ConfirmationSMS",
							confirmationSMSEnabledStatus);
					
					confirmationSMSEnabledStatus = "on";
					if (!mSharedPrefs.getBoolean("thankYouPref", false)) {
						confirmationSMSEnabledStatus = "off";

					}
					jsonObject.put("CompletedApptSMS",
							confirmationSMSEnabledStatus);
					
					confirmationSMSEnabledStatus = "on";
					if (!mSharedPrefs.getBoolean("cancelledsmsPref", false)) {
						confirmationSMSEnabledStatus = "off";

					}
					jsonObject.put("CancelledApptSMS",
							confirmationSMSEnabledStatus);
					
					
					
					
					

					String showEmailEnabledStatus = "on";
					if (!mSharedPrefs.getBoolean("emailPref", true)) {
						showEmailEnabledStatus = "off";

					}
					jsonObject.put("ShowEmail", showEmailEnabledStatus);
					

					mainObject.put("AppointmentSettings", jsonObject);

					// This payload carries only the four settings sections built above. Weekly
					// hours, appointment types and special days are sent as their own payloads.
					mJSONSettings = mainObject.toString();

					// JSON for week configs
					mainObject = new JSONObject();
					appointmentDatabaseAdapter.open();

					Cursor weeklyWorkingCursor = appointmentDatabaseAdapter
							.fetchWeeklyWorkingConfig();
					int weekDayId = 0;
					String weekDay = "null";
					String isWorking = "N";
					String timeFrom = "00:00";
					String timeTo = "00:00";

					String status = "on";

					if (weeklyWorkingCursor != null) {

						// Produces one object per weekday row, keyed by the upper-cased weekDay
						// text, so rows with the same name replace each other. Only the first time
						// range, timeOneFrom to timeOneTo, is sent.
						if (weeklyWorkingCursor.moveToFirst()) {
							do {
								jsonObject = new JSONObject();
								// call appointmentDatabaseAdapter to get break
								// times
								weekDayId = weeklyWorkingCursor
										.getInt(weeklyWorkingCursor
												.getColumnIndex("_id"));
								weekDay = weeklyWorkingCursor
										.getString(weeklyWorkingCursor
												.getColumnIndex("weekDay"));
								isWorking = weeklyWorkingCursor
										.getString(weeklyWorkingCursor
												.getColumnIndex("isWorking"));
								timeFrom = weeklyWorkingCursor
										.getString(weeklyWorkingCursor
												.getColumnIndex("timeOneFrom"));
								timeTo = weeklyWorkingCursor
										.getString(weeklyWorkingCursor
												.getColumnIndex("timeOneTo"));

								status = "on";
								// Only N, in any case, counts as not working; every other
								// isWorking value sends on.
								if (isWorking.equalsIgnoreCase("N")) {
									status = "off";
								}

								jsonObject.put("WorkingStatus", status);
								jsonObject.put("WorkingFrom", timeFrom);
								jsonObject.put("WorkingTo", timeTo);

								// Break times come from a second query per weekday, keyed by its
								// _id. A day without any break gets the single entry NA, so
								// BreakTimes is never an empty array.
								Cursor breakTimesCursor = appointmentDatabaseAdapter
										.fetchExcludedSlotsOfWeekDay(weekDayId);

								JSONArray breakTimesArray = new JSONArray();
								if (breakTimesCursor != null) {

									if (breakTimesCursor.moveToFirst()) {
										String startTime = "";
										do {
											startTime = breakTimesCursor
													.getString(breakTimesCursor
															.getColumnIndex("excludedTime"));
											breakTimesArray.put(startTime);

										} while (breakTimesCursor.moveToNext());

									}
									if (!breakTimesCursor.isClosed()) {
										breakTimesCursor.close();
									}
								}

								if (breakTimesArray.length() == 0) {
									breakTimesArray.put("NA");
								}
								jsonObject.put("BreakTimes", breakTimesArray);
								mainObject.put(weekDay.toUpperCase(Locale.ENGLISH),
										jsonObject);

							} while (weeklyWorkingCursor.moveToNext());

						}

						if (!weeklyWorkingCursor.isClosed()) {
							weeklyWorkingCursor.close();
						}

					}

					appointmentDatabaseAdapter.close();
					mJSONWeeklyWorking = mainObject.toString();

					// JSON for appointment types
					mainObject = new JSONObject();

					appointmentDatabaseAdapter.open();

					Cursor appointmentTypesCursor = appointmentDatabaseAdapter
							.fetchAllAppointmentTypes();
					JSONArray appointmentTypesArray = new JSONArray();
					String apptTypeId = "0";
					String apptTypeName = "null";
					String defaultAmount = "0";
					String apptTypeDuration = "00";

					if (appointmentTypesCursor != null) {

						if (appointmentTypesCursor.moveToFirst()) {
							do {
								jsonObject = new JSONObject();
								// Each type keeps its local _id as TypeId, which is the same
								// number appointments send as their TypeId below.
								apptTypeId = String.valueOf(appointmentTypesCursor
										.getInt(appointmentTypesCursor
												.getColumnIndex("_id")));
								apptTypeName = appointmentTypesCursor
										.getString(appointmentTypesCursor
												.getColumnIndex("typeName"));
								defaultAmount = String
										.valueOf(appointmentTypesCursor
												.getLong(appointmentTypesCursor
														.getColumnIndex("defaultAmount")));
								apptTypeDuration = appointmentTypesCursor
										.getString(appointmentTypesCursor
												.getColumnIndex("defaultDuration"));

								jsonObject.put("Name", apptTypeName);
								jsonObject.put("TypeId", apptTypeId);
								jsonObject.put("Amount", defaultAmount);
								jsonObject.put("Duration", apptTypeDuration);

								appointmentTypesArray.put(jsonObject);

							} while (appointmentTypesCursor.moveToNext());

						}

						if (!appointmentTypesCursor.isClosed()) {
							appointmentTypesCursor.close();
						}

					}

					appointmentDatabaseAdapter.close();

					// An empty list is sent as the literal NA rather than an empty JSON array.
					if (appointmentTypesArray.length() == 0) {
						mJSONAppointmentTypes = "NA";
					} else {
						mJSONAppointmentTypes = appointmentTypesArray
								.toString();
					}
					// JSON for special days
					JSONArray specialDaysArray = new JSONArray();
					appointmentDatabaseAdapter.open();

					Cursor excludedTimesCursor = appointmentDatabaseAdapter
							.fetchAllSpecialDay();

					if (excludedTimesCursor != null) {

						if (excludedTimesCursor.moveToFirst()) {
							// Each special day's stored millis value is formatted with the pattern
							// dd-MMM-yyyy and English month names, in the device time zone.
							SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
									"dd-MMM-yyyy", Locale.ENGLISH);
							String dateString = "";
							String timeString = "";
							String isWorkingString="Y";
							do {
								dateString = dateTimeFormat
										.format(excludedTimesCursor
												.getLong(excludedTimesCursor
														.getColumnIndex("day")));
								timeString = excludedTimesCursor
										.getString(excludedTimesCursor
												.getColumnIndex("time"));
								String isWorkingTime = excludedTimesCursor
										.getString(excludedTimesCursor
												.getColumnIndex("isWorkingTime"));
								isWorkingString="Y";
								// Only an isWorkingTime of excluded, in any case, marks the entry
								// N; every other value sends Y.
								if(isWorkingTime.equalsIgnoreCase("excluded")){
									isWorkingString="N";
								}   
								jsonObject = new JSONObject();

								jsonObject.put("Date", dateString);
								jsonObject.put("Time", timeString);
								jsonObject.put("Status", isWorkingString);
								specialDaysArray.put(jsonObject);

							} while (excludedTimesCursor.moveToNext());

						}
						if (!excludedTimesCursor.isClosed()) {
							excludedTimesCursor.close();
						}
					}
					appointmentDatabaseAdapter.close();

					if (specialDaysArray.length() == 0) {
						mJSONSpecialDays = "NA";
					} else {
						mJSONSpecialDays = specialDaysArray.toString();
					}

					// JSON for contacts/clients and appointments
					JSONArray contactsArray = new JSONArray();
					JSONArray appointmentsArray = new JSONArray();
					appointmentDatabaseAdapter.open();

					// One pass over the appointments fills both arrays. For each appointment the
					// first contact row is looked up, each customer is added to contactsArray
					// once, and the appointment is added only when its contact has a non-blank
					// phone number.
					Cursor appointmentsCursor = appointmentDatabaseAdapter
							.fetchAppointmentsForMigration();

					if (appointmentsCursor != null) {

						if (appointmentsCursor.moveToFirst()) {
							String countryCode = "";
							String number = "";
							String customerName = "";
							String customerNote = "";
							String customerAddress = "";
							String customerEmail = "";
							// Customer ids already written, so a customer with several
							// appointments appears only once in contactsArray.
							ArrayList<Integer> mContactIdsList = new ArrayList<Integer>();
							do {
								// Reset for each appointment, so an appointment without a usable
								// contact is skipped instead of reusing the previous customer's
								// id.
								int appointmentId = 0;
								int customerId = 0;

								appointmentId = appointmentsCursor
										.getInt(appointmentsCursor
												.getColumnIndex("appointmentId"));

								Cursor contactsCursor = appointmentDatabaseAdapter
										.getContactsByAppointmentForMigration(appointmentId);

								if (contactsCursor != null) {
									if (contactsCursor.moveToFirst()) {

										// String.valueOf turns a null column into the text null,
										// which is why the contact note is compared with that text
										// below.
										countryCode = String.valueOf(contactsCursor
												.getString(contactsCursor
														.getColumnIndex("countryCode")));
										number = String.valueOf(contactsCursor
												.getString(contactsCursor
														.getColumnIndex("phoneNumber")));
										if (number.trim().length() > 0) {
											customerId = contactsCursor
													.getInt(contactsCursor
															.getColumnIndex("customerId"));
											if (!mContactIdsList
													.contains(customerId)) {
												mContactIdsList
														.add(customerId);
												customerName = contactsCursor
														.getString(contactsCursor
																.getColumnIndex("customerName"));
												customerAddress = String.valueOf(contactsCursor
														.getString(contactsCursor
																.getColumnIndex("address")));
												customerEmail = String.valueOf(contactsCursor
														.getString(contactsCursor
																.getColumnIndex("email")));
												customerNote = String.valueOf(contactsCursor
														.getString(contactsCursor
																.getColumnIndex("customerNote")));

												// Empty address or email are sent as NA.
												if (customerAddress
														.length() == 0) {
													customerAddress = "NA";
												}
												if (customerEmail.length() == 0) {
													customerEmail = "NA";
												}
												if (customerNote
														.equals("null")) {
													customerNote = "NA";
												}
												jsonObject = new JSONObject();

												jsonObject.put(
														"ContactId",
														String.valueOf(customerId));
												jsonObject.put("Name",
														customerName);
												// Country code and number are joined with no
												// separator; for example, 91 and 12345 give 9112345.
												jsonObject
														.put("Number",
																countryCode
																		+ number);
												jsonObject.put("Address",
														customerAddress);
												jsonObject.put("Email",
														customerEmail);
												jsonObject.put("Note",
														customerNote);

												contactsArray
														.put(jsonObject);
											}
										}
									}

									if (!contactsCursor.isClosed()) {
										contactsCursor.close();
									}
								}

								if (customerId > 0) {
									String appointmentDate = appointmentsCursor
											.getString(appointmentsCursor
													.getColumnIndex("appDate"));
									int appointmentTypeId = appointmentsCursor
											.getInt(appointmentsCursor
													.getColumnIndex("appointmentTypeId"));
									String appNote = String.valueOf(appointmentsCursor
											.getString(appointmentsCursor
													.getColumnIndex("note")));
									int appStatus = appointmentsCursor
											.getInt(appointmentsCursor
													.getColumnIndex("status"));
									String appAmount = String
											.valueOf(appointmentsCursor
													.getLong(appointmentsCursor
															.getColumnIndex("amount")));

									String appLocation = String.valueOf(appointmentsCursor
											.getString(appointmentsCursor
													.getColumnIndex("location")));
									String amountReceived = String.valueOf(appointmentsCursor
											.getLong(appointmentsCursor
													.getColumnIndex("receivedAmount")));
									String amountDue = String.valueOf(appointmentsCursor
											.getLong(appointmentsCursor
													.getColumnIndex("balaceAmount")));
									
									// Empty note and location are sent as NA.
									if (appNote.length() == 0) {
										appNote = "NA";
									}
									if (appLocation.length() == 0) {
										appLocation = "NA";
									}
								
									// Status 1 is sent as Completed, 2 as Cancelled, and any other
									// value as Pending.
									String appStatusString = "Pending";
									if (appStatus == 1) {
										appStatusString = "Completed";
									} else if (appStatus == 2) {
										appStatusString = "Cancelled";
									}
									jsonObject = new JSONObject();

									jsonObject.put("AppointmentDate",
											appointmentDate);

									jsonObject.put("ContactId",
											String.valueOf(customerId));
									jsonObject.put("TypeId",
											String.valueOf(appointmentTypeId));
									jsonObject.put("Note", appNote);
									jsonObject.put("Status",
											appStatusString);
									jsonObject.put("Amount", appAmount);
									jsonObject.put("Location", appLocation);
									jsonObject.put("ReceivedAmount",
											amountReceived);
									jsonObject.put("BalanceAmount",
											amountDue);
											
									appointmentsArray.put(jsonObject);
								}

							} while (appointmentsCursor.moveToNext());

						}
						if (!appointmentsCursor.isClosed()) {
							appointmentsCursor.close();
						}
					}
					appointmentDatabaseAdapter.close();

					if (contactsArray.length() == 0) {
						mJSONContacts = "NA";
					} else {
						mJSONContacts = contactsArray.toString();
					}

					if (appointmentsArray.length() == 0) {
						mJSONAppointments = "NA";
					} else {
						mJSONAppointments = appointmentsArray.toString();
					}

				} catch (JSONException e) {
					// Records the message so onPostExecute shows it instead of starting the
					// upload; both handlers do the same thing.
					mErrorDetails = e.getMessage();
				} catch (Exception e) {
					mErrorDetails = e.getMessage();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			// Starts uploading only when online and no error message was recorded. Otherwise the
			// retry dialog offers to rebuild every payload.
			if(mIsInternet){
				if (mErrorDetails.trim().length() > 0) {
					RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
					Bundle bundle = new Bundle();
					bundle.putString("content", mErrorDetails);
					bundle.putBoolean("isRetry", true);
					retryDialogFragement.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
					
				} else {
					// Always begins at business details, because the later stages need the id that
					// stage returns.
					mMigrateDataToProAsync = new MigrateDataToProAsync(
							SYNC_BUSINESS_DETAILS);
					mMigrateDataToProAsync.execute();
				}
			}else{
				RetryDialogFragement retryDialogFragement = new RetryDialogFragement();
				Bundle bundle = new Bundle();
				bundle.putString("content",
						"Check your internet connection & Retry.");
				bundle.putBoolean("isRetry", true);
				retryDialogFragement.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(retryDialogFragement, "dialog").commitAllowingStateLoss();
			}

		} 

		/** get interval time based on the saved appointment duration position */
		private String getIntervalTimeForServer(int position) {

			// Positions 0 to 11 map to 15-minute steps from 0.15 to 3.0; for example, position 5
			// gives 1.30. Any other position, including a negative one, gives the default 1.0.
			String intervalTime = "1.0";
			if (position == 0)
				intervalTime = "0.15";
			else if (position == 1)
				intervalTime = "0.30";
			else if (position == 2)
				intervalTime = "0.45";
			else if (position == 3)
				intervalTime = "1.0";
			else if (position == 4)
				intervalTime = "1.15";
			else if (position == 5)
				intervalTime = "1.30";
			else if (position == 6)
				intervalTime = "1.45";
			else if (position == 7)
				intervalTime = "2.0";
			else if (position == 8)
				intervalTime = "2.15";
			else if (position == 9)
				intervalTime = "2.30";
			else if (position == 10)
				intervalTime = "2.45";
			else if (position == 11)
				intervalTime = "3.0";

			return intervalTime;
		}

	}

	/**
	 * Error dialog used by both tasks. Its content argument is the message, and isRetry chooses
	 * between restarting preparation and going to GetOwnerInfoActivity. It is static with an empty
	 * public constructor so the framework can recreate it, and it reaches the activity's fields
	 * through getActivity().
	 */
	public static class RetryDialogFragement extends DialogFragment {

		public RetryDialogFragement() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The cast requires MigrateDataToProActivity as the host.
			final MigrateDataToProActivity activity = (MigrateDataToProActivity) getActivity();
			// Brings back the info text and hides the progress area, so the screen returns to its
			// starting look while the dialog is shown.
			activity.mInfoTextView.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					activity.mInfoTextView.setAlpha(1f);
					activity.mInfoTextView.setVisibility(View.VISIBLE);
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			activity.mSyncProgressLayout.setVisibility(View.GONE);
			builder.setMessage("\n"+getArguments().getString("content")+"\n");
			final boolean isRetry = getArguments().getBoolean("isRetry");
			String positiveString = "Change";
			if (isRetry)
				positiveString = "Retry";
			builder.setPositiveButton(positiveString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// Retry rebuilds every payload with a new PrepareDataAsync, so any
							// failed stage restarts from business details; the stored mgr_id is
							// sent again with them.
							if (isRetry) {

								activity.mButtonProceed.setEnabled(false);
								activity.mInfoTextView.setVisibility(View.GONE);
								activity.mPrepareDataAsync = activity.new PrepareDataAsync();
								activity.mPrepareDataAsync.execute();

							} else {
								// Change closes this screen and opens GetOwnerInfoActivity. It is
								// offered only for business-details replies that do not start with
								// @.
								activity.finish();
								getActivity().startActivity(
										new Intent(getActivity(),
												GetOwnerInfoActivity.class));
								
							}

						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Cancel closes the dialog and leaves the migration screen.
							dismiss();
							activity.finish();
						}
					});

			return builder.create();
		}
	}
}
