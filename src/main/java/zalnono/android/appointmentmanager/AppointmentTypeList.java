/*
 * Lists the saved appointment types from the local database and lets the user add or delete them.
 * onCreate sets up the action bar and loads the list through populateAppointmentTypes, which runs
 * again after each deletion to rebuild the view. Deletion goes through DeleteConfirmationDialog.
 * With no stored business id the row is removed locally at once. Otherwise
 * DeleteAppointmentTypeOnline sends the business details and the remaining types to the server,
 * then SaveWorkingSettingsAsyncForAppointmentTypeList sends the weekly working hours, and only
 * after that succeeds is the row deleted locally. The nested classes reach the activity and
 * preferences through static fields set in onCreate, so onCreate must run before the dialog is
 * used.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypesListViewAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.ServerWeekDaysModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import zalnono.android.appointmentmanager.adapters.WeekDays;

public class AppointmentTypeList extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Static so the nested dialog and tasks can read preferences without their own context;
	 * assigned in onCreate.
	 */
	static SharedPreferences mSharedPrefs;
	/**
	 * Rebuilt from scratch by each populateAppointmentTypes call. getAppointmentTypeCSV treats the
	 * dialog's position argument as an index into this list, so that position must follow the
	 * order used here.
	 */
	private ArrayList<AppointmentTypeModel> mTypeList;
	private ListView mTypesListView;
	/**
	 * Opened and closed around each use rather than held open.
	 */
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * Most recently created activity; the dialog and tasks use it for the database adapter, the
	 * type list, toasts and refreshing the view.
	 */
	static AppointmentTypeList sInstance;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appointment_types_list_layout);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both statics are set before populateAppointmentTypes runs, so nothing nested can see
		// them unset once the screen is shown.
		sInstance = this;
		mTypesListView = (ListView) findViewById(R.id.types_listview);
		Button addNewButton = (Button) findViewById(R.id.save_button);
		addNewButton.setText(getResources().getString(R.string.add_new_button));

		// The default title is hidden and replaced by an inflated view holding the screen title
		// and a second add button.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleView = inflator.inflate(R.layout.custom_title_view, null);
		TextView titleTextView = (TextView) titleView
				.findViewById(R.id.actionbar_app_title);
		titleTextView.setText(getResources().getString(
				R.string.appointment_type_list_title));
		Button addTextView = (Button) titleView
				.findViewById(R.id.save_appointment_textview);
		addTextView.setText(getResources().getString(
				R.string.add_new_button_other_button));
		// The activity itself handles this click; onClick routes it to onSaveButtonTap.
		addTextView.setOnClickListener(this);
		actionbar.setCustomView(titleView);

		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		// Needs the adapter and list view created above.
		populateAppointmentTypes();
	}

	/**
	 * Closes the screen; the View argument is not read.
	 */
	public void onCancelButtonTap(View v) {
		finish();
	}

	/**
	 * Shows the add-type dialog fragment with isFromList set to true. Also reached from onClick
	 * with a null view, which this method never reads.
	 */
	public void onSaveButtonTap(View v) {
		AddAppointmentTypeDialogView newFragment = new AddAppointmentTypeDialogView();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromList", true);
		newFragment.setArguments(bundle);
		newFragment.show(getSupportFragmentManager(), "fragment_add_type");
	}

	/**
	 * Reads every type row into a fresh list, then shows either the list or the not-found text.
	 * The database is opened and closed within the call, so it can safely run again after a
	 * delete.
	 */
	public void populateAppointmentTypes() {
		mTypeList = new ArrayList<AppointmentTypeModel>();

		mAppointmentDatabaseAdapter.open();

		Cursor cursor = mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();

		// A null cursor is handled like an empty result: the list stays empty and the not-found
		// text is shown.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {

					int id = cursor.getInt(cursor
							.getColumnIndex("_id"));
					String typeName = cursor
							.getString(cursor
									.getColumnIndex("typeName"));
					String typeColor = cursor
							.getString(cursor
									.getColumnIndex("typeColor"));
					int isConsumed = cursor
							.getInt(cursor
									.getColumnIndex("isConsumed"));
					long amount = cursor
							.getLong(cursor
									.getColumnIndex("defaultAmount"));
					String duration = cursor
							.getString(cursor
									.getColumnIndex("defaultDuration"));

					AppointmentTypeModel model = new AppointmentTypeModel(id,
							typeName, isConsumed, typeColor, amount, duration);
					mTypeList.add(model);
				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		mAppointmentDatabaseAdapter.close();

		TextView notFound = (TextView) findViewById(R.id.types_not_found);

		// With no rows the list view is hidden rather than given an empty adapter; otherwise a new
		// adapter replaces any earlier one.
		if (mTypeList.size() == 0) {
			notFound.setVisibility(View.VISIBLE);
			mTypesListView.setVisibility(View.GONE);
		} else {
			notFound.setVisibility(View.GONE);
			mTypesListView.setVisibility(View.VISIBLE);
			mTypesListView.setAdapter(new AppointmentTypesListViewAdapter(this,
					mTypeList));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the action-bar add button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.save_appointment_textview:
			onSaveButtonTap(null);
			break;
		}
	}

	/**
	 * Confirms and starts the deletion of one type. Its arguments must supply id, typeName,
	 * typeColor, amount, duration and position.
	 */
	public static class DeleteConfirmationDialog extends DialogFragment {

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(
					R.string.delete_appointment_type));
			builder.setMessage(getResources().getString(
					R.string.confirmation_message_delete_appointment_type));

			// Copied into finals so the click listener can capture them. Only the id is used for a
			// local delete; the rest is passed to the online task.
			final int typeId = getArguments().getInt("id");
			final String typeName = getArguments().getString("typeName");
			final String typeColor = getArguments().getString("typeColor");
			final long amount = getArguments().getLong("amount");
			final String duration = getArguments().getString("duration");
			final int deletePosition = getArguments().getInt("position");

			builder.setPositiveButton(
					Utility.getHintForDialogButtons(getResources().getString(
							R.string.delete_appointment_type_delete_button)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A registered business has to sync the remaining types with the server first
							if (!mSharedPrefs.getString(
									"BusinessId", "0")
									.equals("0")) {

								// The CSV leaves out the deleted position, so the server receives
								// the type list as it will be after the delete.
								String appointmentTypeCSV = getAppointmentTypeCSV(deletePosition);

								DeleteAppointmentTypeOnline deleteAppointmentTypeOnline = new DeleteAppointmentTypeOnline(
										typeName, amount, duration, typeColor,
										appointmentTypeCSV, typeId,
										sInstance.mAppointmentDatabaseAdapter);
								// Runs asynchronously; the local row is removed later by the
								// settings task, and only after both server calls succeed.
								deleteAppointmentTypeOnline
										.execute(new Void[] {});

							} else {
								// Unregistered business (id "0", which is also the default when no
								// id is stored): delete locally and refresh the list right away.
								sInstance.mAppointmentDatabaseAdapter.open();
								sInstance.mAppointmentDatabaseAdapter
										.deleteType(typeId);
								sInstance.mAppointmentDatabaseAdapter.close();

								sInstance.populateAppointmentTypes();
							}
						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.delete_appointment_type_cancel_button),
					new DialogInterface.OnClickListener() {
						// Empty handler: the dialog closes and nothing changes.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			return builder.create();
		}

		// Builds "name#amount#duration" entries for all types except the one being deleted
		final String getAppointmentTypeCSV(int deletePosition) {
			// Example: types (A, 50, "0.30"), (B, 20, "0") and (C, 10, "1.0") with deletePosition
			// 2 give "A#50#0.30,B#20#1.0". The zero duration becomes "1.0" and the trailing comma
			// is trimmed. Deleting the only type yields an empty string.
			String typeCSV = "";

			for (int i = 0; i < sInstance.mTypeList.size(); i++) {
				if (deletePosition != i) {
					AppointmentTypeModel model = sInstance.mTypeList.get(i);
					String durationString = "1.0";

					// A duration parsing to zero is sent as "1.0". A duration that is not a number
					// makes parseFloat throw NumberFormatException, which nothing here catches.
					if (Float.parseFloat(model.getDuration()) != 0) {
						durationString = model.getDuration();
					}

					typeCSV += model.getTypeName() + "#" + model.getAmount()
							+ "#" + durationString + ",";
				}
			}

			if (typeCSV.endsWith(",")) {
				typeCSV = typeCSV.substring(0, typeCSV.length() - 1);
			}

			return typeCSV;
		}

		/**
		 * First of two chained tasks: uploads the business profile together with the
		 * remaining-types CSV. On a positive server id it reads the week settings and starts the
		 * settings task.
		 */
		class DeleteAppointmentTypeOnline extends AsyncTask<Void, Void, Void> {

			/**
			 * mIsOnline and mIsServiceActive carry the background checks to onPostExecute, which
			 * picks its message from them. serverResponse stays "0" when no request is sent, and
			 * that parses as a failure.
			 */
			private boolean mIsOnline = false;
			private boolean mIsServiceActive = false;
			private String mAppointmentTypeCSV;
			private String serverResponse = "0";
			private int mId;
			private AppointmentDatabaseAdapter mDbAdapter;
			private String mTypeName;
			private long mAmount;
			private String mDuration;
			private String appointmentTypeColor;
			/**
			 * Shown in onPreExecute and dismissed in onPostExecute before any follow-up task
			 * starts.
			 */
			private ProgressDialog progressDialog;

			public DeleteAppointmentTypeOnline(String typeName, long amount,
					String duration, String typeColor,
					String appointmentTypeCSV, int id,
					AppointmentDatabaseAdapter adapter) {

				mAppointmentTypeCSV = appointmentTypeCSV;
				mId = id;
				mDbAdapter = adapter;

				mTypeName = typeName;
				mAmount = amount;
				mDuration = duration;
				appointmentTypeColor = typeColor;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(sInstance,
						"Please Wait..", "Deleting Appointment Type");
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The service check runs only when a connection exists, and the upload only when
				// the service answers.
				mIsOnline = Utility.isOnline();

				if (mIsOnline) {
					mIsServiceActive = Utility
							.isServiceActive("http://api.bookingservice.example/BookingService/");

					if (mIsServiceActive) {
						String BusinessName = "";
						String OwnerName = "";
						String OwnerEmailId = "";
						String BusinessContactNumber = "";
						String MobileNumber = "";
						String Address = "";
						String NatureOfBusiness = "";
						String TeamMemberDetails = "";

						String isTeamShareActive = "N";
						String OnlineCalendarExpiryDate = "";
						String TeamshareExpiryDate = "";

						// Coordinates default to "0" when never stored.
						String OutletLatitude = mSharedPrefs.getString(
								"latitude", "0");
						String OutletLongitude = mSharedPrefs.getString(
								"longitude", "0");

						String CurrencyCode;
						int ShowAmount = 0;
						String showEmail;
						int cancellationBefore = 0;
						String GCMRegitrationId;

						String expiryStringVal = mSharedPrefs.getString(
								"teamShareExpiry",
								"01/01/2016");

						// The team-share flag becomes "Y" for any non-empty stored value. Because
						// the default is also non-empty, a missing key counts as active too; only
						// an explicitly stored empty string gives "N".
						if (!expiryStringVal.equals("")) {
							isTeamShareActive = "Y";
						}

						String isOnlineCalendarActive;

						if (mSharedPrefs.getBoolean(
								"is_online_calendar_enabled",
								false)) {
							isOnlineCalendarActive = "Y";
						} else {
							isOnlineCalendarActive = "N";
						}

						if (mSharedPrefs.getBoolean(
								"emailPref", false)) {
							showEmail = "1";
						} else {
							showEmail = "0";
						}

						CurrencyCode = mSharedPrefs.getString(
								"currencyPref", "$");

						GCMRegitrationId = mSharedPrefs.getString(
								"RegisteredId", "");

						String dateFormat = mSharedPrefs.getString(
								ConstantsBunch.KEY_DATE_FORMAT,
								"dd-MMM-yyyy");

						// Only the first admin row is read. With no row, every business field
						// stays an empty string and the numbers stay 0.
						Cursor cursor;
						mDbAdapter.open();
						cursor = mDbAdapter.fetchAdminDetails();

						if (cursor != null) {
							if (cursor.moveToFirst()) {
								BusinessName = cursor
										.getString(cursor
												.getColumnIndex("businessName"));
								OwnerName = cursor
										.getString(cursor
												.getColumnIndex("adminName"));
								OwnerEmailId = cursor
										.getString(cursor
												.getColumnIndex("adminEmailId"));
								BusinessContactNumber = cursor
										.getString(cursor
												.getColumnIndex("businessContactNumber"));
								NatureOfBusiness = cursor
										.getString(cursor
												.getColumnIndex("natureOfBusiness"));
								MobileNumber = cursor
										.getString(cursor
												.getColumnIndex("mobileNumber"));
								Address = cursor
										.getString(cursor
												.getColumnIndex("address"));
								ShowAmount = cursor
										.getInt(cursor
												.getColumnIndex("showAmount"));
								// The stored cancellation value is sent plus one, for example 2
								// becomes 3.
								cancellationBefore = cursor
										.getInt(cursor
												.getColumnIndex("cancellationTime")) + 1;

							}

							if (!cursor.isClosed()) {
								cursor.close();
							}
						}

						// Read while mDbAdapter is still open, which getTeamMembers relies on
						// because it never opens the adapter itself.
						if (isTeamShareActive.equals("Y")) {
							TeamMemberDetails = getTeamMembers(mDbAdapter);
						}

						mDbAdapter.close();

						String Notecaption = mSharedPrefs.getString(
								"business_note", "Note");

						// Both expiry-date fields are sent empty. onPostExecute reads the response
						// as an integer id, where a positive value means success.
						WebCommunication webCommunication = new WebCommunication();
						serverResponse = webCommunication
								.saveBusinessDetailsToServer(BusinessName,
										OwnerName, OwnerEmailId,
										BusinessContactNumber, MobileNumber,
										CurrencyCode, Address, OutletLatitude,
										OutletLongitude, mAppointmentTypeCSV,
										NatureOfBusiness, GCMRegitrationId,
										String.valueOf(ShowAmount),
										TeamMemberDetails,
										String.valueOf(cancellationBefore),
										dateFormat, showEmail,
										isOnlineCalendarActive,
										isTeamShareActive,
										OnlineCalendarExpiryDate,
										TeamshareExpiryDate, Notecaption);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismissed first so every branch closes it, including the one that stops without
				// a message.
				progressDialog.dismiss();

				if (mIsOnline) {
					if (mIsServiceActive) {
						int serverId = 0;

						// A non-numeric response leaves serverId at 0 and leads to the failure
						// toast.
						try {
							serverId = Integer
									.parseInt(serverResponse);

						} catch (NumberFormatException e) {

						}

						if (serverId > 0) {

							ArrayList<WeekDays> weekDaysList = populateWeekDays();
							ServerWeekDaysModel serverWeekDaysModel = null;

							if (weekDaysList.size() > 0) {
								serverWeekDaysModel = getConfigModel(weekDaysList);
							}

							// With fewer than seven weekday rows the model is null. The chain then
							// stops with no toast and no local delete, so the type stays in the
							// list.
							if (serverWeekDaysModel != null) {
								// Receives this task's already dismissed dialog; the next task
								// replaces it in its own onPreExecute.
								SaveWorkingSettingsAsyncForAppointmentTypeList saveWorkingSettingsAsync = new SaveWorkingSettingsAsyncForAppointmentTypeList(
										mTypeName, mId,
										appointmentTypeColor,
										mAmount, mDuration,
										sInstance, serverWeekDaysModel,
										progressDialog);
								saveWorkingSettingsAsync
										.execute(new Void[] {});
							}

						} else {
							Toast.makeText(sInstance,
									"Problem in deleting appointment type, try again!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(sInstance,
								"Service not responding, try again!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(sInstance,
							"Check your internet connection and try again!",
							Toast.LENGTH_LONG).show();
				}
			}

			/**
			 * Joins members as "name#email" separated by commas. For example, two rows give
			 * "n1#e1,n2#e2", and no rows give "".
			 */
			private String getTeamMembers(AppointmentDatabaseAdapter adapter) {
				String teamMembers = "";

				Cursor cursor;
				cursor = adapter.fetchTeamMembers();

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {

							String name = cursor
									.getString(cursor
											.getColumnIndex("memberName"));
							String email = cursor
									.getString(cursor
											.getColumnIndex("emailId"));

							String comma = ",";
							// isLast drops the separator after the final row, so no trailing comma
							// is left.
							if (cursor.isLast()) {
								comma = "";
							}

							teamMembers += name + "#" + email + comma;

						} while (cursor.moveToNext());
					}

					if (!cursor.isClosed()) {
						cursor.close();
					}
				}

				return teamMembers;
			}

			/**
			 * Builds one WeekDays per week-day row, in cursor order, with its excluded slots
			 * attached. It uses a fresh adapter on sInstance, and populateExcludedTimes opens and
			 * closes another adapter for each day while this one stays open.
			 */
			private ArrayList<WeekDays> populateWeekDays() {
				ArrayList<WeekDays> weekDaysList = new ArrayList<WeekDays>();
				Cursor weekDaysCursor;

				AppointmentDatabaseAdapter mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
						sInstance);

				mAppointmentDatabaseAdapter.open();

				weekDaysCursor = mAppointmentDatabaseAdapter.fetchWeekDays();

				if (weekDaysCursor != null) {
					if (weekDaysCursor.moveToFirst()) {
						do {

							int dayId = weekDaysCursor
									.getInt(weekDaysCursor
											.getColumnIndex("_id"));
							String dayName = weekDaysCursor
									.getString(weekDaysCursor
											.getColumnIndex("weekDay"));
							String isWorking = weekDaysCursor
									.getString(weekDaysCursor
											.getColumnIndex("isWorking"));
							String startTime = weekDaysCursor
									.getString(weekDaysCursor
											.getColumnIndex("timeOneFrom"));
							String endTime = weekDaysCursor
									.getString(weekDaysCursor
											.getColumnIndex("timeOneTo"));

							WeekDays weekday = new WeekDays();
							weekday.setDayId(dayId);
							weekday.setDayName(dayName);
							weekday.setDayType(isWorking);
							weekday.setStartTime(startTime);
							weekday.setEndTime(endTime);

							ArrayList<CharSequence> excludedList = populateExcludedTimes(dayId);
							weekday.setExcludedTimes(excludedList);

							weekDaysList.add(weekday);
						} while (weekDaysCursor.moveToNext());
					}

					if (!weekDaysCursor.isClosed()) {
						weekDaysCursor.close();
					}
				}

				mAppointmentDatabaseAdapter.close();

				return weekDaysList;
			}

			/**
			 * Returns one day's excluded slot strings in cursor order; the list is empty when the
			 * day has none or the cursor is null.
			 */
			private ArrayList<CharSequence> populateExcludedTimes(int weekDayId) {
				ArrayList<CharSequence> excludedTimes = new ArrayList<CharSequence>();

				AppointmentDatabaseAdapter mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
						sInstance);
				mAppointmentDatabaseAdapter.open();

				Cursor cursor;

				cursor = mAppointmentDatabaseAdapter
						.fetchExcludedSlotsOfWeekDay(weekDayId);

				// The cursor is closed before the adapter is.
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							String excludedTime = cursor
									.getString(cursor
											.getColumnIndex("excludedTime"));

							excludedTimes.add(excludedTime);
						} while (cursor.moveToNext());
					}

					if (!cursor.isClosed()) {
						cursor.close();
					}
				}

				mAppointmentDatabaseAdapter.close();
				return excludedTimes;
			}

			/**
			 * Needs at least seven days. Index 0 fills the Monday fields through index 6 for
			 * Sunday, and rows past the seventh are ignored. Days whose type is not "Y" leave
			 * their fields at the model's defaults. A shorter list returns null.
			 */
			private ServerWeekDaysModel getConfigModel(
					ArrayList<WeekDays> weekDaysList) {
				ServerWeekDaysModel serverModel = null;

				if (weekDaysList.size() >= 7) {
					serverModel = new ServerWeekDaysModel();
					serverModel.mBusinessId = mSharedPrefs.getString(
							"BusinessId", "0");

					// Slots per appointment default to 1. The average time comes from the stored
					// duration position, whose default 0 maps to "0.15".
					serverModel.mApptPerSlot = String
							.valueOf(mSharedPrefs.getInt(
									"appointmentPerSlot", 1));
					serverModel.mAvgApptTime = getIntervalTimeForServer(mSharedPrefs
							.getInt("appointmentDuration",
									0));

					WeekDays savedWeekDay = weekDaysList.get(0);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mMonStartTime = savedWeekDay
								.getStartTime();
						serverModel.mMonEndTime = savedWeekDay.getEndTime();
						serverModel.mMonNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(1);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mTueStartTime = savedWeekDay
								.getStartTime();
						serverModel.mTueEndTime = savedWeekDay.getEndTime();
						serverModel.mTueNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(2);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mWedStartTime = savedWeekDay
								.getStartTime();
						serverModel.mWedEndTime = savedWeekDay.getEndTime();
						serverModel.mWedNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(3);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mThuStartTime = savedWeekDay
								.getStartTime();
						serverModel.mThuEndTime = savedWeekDay.getEndTime();
						serverModel.mThuNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(4);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mFriStartTime = savedWeekDay
								.getStartTime();
						serverModel.mFriEndTime = savedWeekDay.getEndTime();
						serverModel.mFriNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(5);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mSatStartTime = savedWeekDay
								.getStartTime();
						serverModel.mSatEndTime = savedWeekDay.getEndTime();
						serverModel.mSatNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}

					savedWeekDay = weekDaysList.get(6);

					if (savedWeekDay.getDayType().equals("Y")) {
						serverModel.mSunStartTime = savedWeekDay
								.getStartTime();
						serverModel.mSunEndTime = savedWeekDay.getEndTime();
						serverModel.mSunNonWorkingTimes = getExcludedTimes(savedWeekDay
								.getExcludedTimes());
					}
				}

				return serverModel;
			}

			// Maps the duration spinner position to the server's hours.minutes format
			private String getIntervalTimeForServer(int position) {
				// Positions 0 to 11 step by a quarter hour from "0.15" to "3.0"; for example, 4
				// gives "1.15". Any other position, negative or above 11, falls back to "1.0".
				String interval = "1.0";

				if (position == 0) {
					interval = "0.15";
				} else if (position == 1) {
					interval = "0.30";
				} else if (position == 2) {
					interval = "0.45";
				} else if (position == 3) {
					interval = "1.0";
				} else if (position == 4) {
					interval = "1.15";
				} else if (position == 5) {
					interval = "1.30";
				} else if (position == 6) {
					interval = "1.45";
				} else if (position == 7) {
					interval = "2.0";
				} else if (position == 8) {
					interval = "2.15";
				} else if (position == 9) {
					interval = "2.30";
				} else if (position == 10) {
					interval = "2.45";
				} else if (position == 11) {
					interval = "3.0";
				}

				return interval;
			}

			/**
			 * Joins slots with commas and no trailing separator. For example, ["09:00", "13:00"]
			 * gives "09:00,13:00", and an empty list gives "".
			 */
			private String getExcludedTimes(ArrayList<CharSequence> exList) {
				String comma = ",";
				String finalExTimes = "";

				for (int i = 0; i < exList.size(); i++) {
					if (exList.size() == i + 1) {
						comma = "";
					}

					finalExTimes += (exList.get(i).toString() + comma);
				}

				return finalExTimes;
			}

		}

		/**
		 * Second chained task: sends the weekly working configuration. Only when the server
		 * returns a positive id does it delete the type row locally and refresh the activity's
		 * list.
		 */
		public class SaveWorkingSettingsAsyncForAppointmentTypeList extends
				AsyncTask<Void, Void, Void> {

			private Context cntx;
			private ServerWeekDaysModel mServerWeekDaysModel;
			private boolean isInternetOn = false;
			private String savedResult = "0";
			private AppointmentDatabaseAdapter mDbAdapter;
			private ProgressDialog progressDialog;
			private int mId;

			public SaveWorkingSettingsAsyncForAppointmentTypeList(
					String typeName, int id, String typeColor,
					long amount, String duration, Context context,
					ServerWeekDaysModel serverWeekDaysModel,
					ProgressDialog pDialog) {
				mServerWeekDaysModel = serverWeekDaysModel;
				this.cntx = context;
				// Its own adapter on the given context, opened only around the delete.
				mDbAdapter = new AppointmentDatabaseAdapter(cntx);
				this.mId = id;
				progressDialog = pDialog;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Replaces the dialog passed to the constructor with a new one.
				progressDialog = ProgressDialog.show(cntx,
						"Saving working settings", "Please wait..");
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Only connectivity is checked here, not the service availability the first task
				// tested.
				if (Utility.isOnline()) {
					isInternetOn = true;

					WebCommunication webCommunication = new WebCommunication();
					this.savedResult = webCommunication
							.saveWorkingCongigurationForAllWeekdays(mServerWeekDaysModel);

				} else {
					isInternetOn = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				progressDialog.dismiss();

				if (isInternetOn) {
					int savedId = 0;

					try {
						// A non-numeric result counts as failure, the same as 0.
						savedId = Integer.parseInt(savedResult);

					} catch (NumberFormatException e) {

					}

					if (savedId > 0) {

						Toast.makeText(cntx,
								"Working Settings Saved Successfully",
								Toast.LENGTH_SHORT).show();

						mDbAdapter.open();
						// The boolean from deleteType chooses between the success and retry
						// messages; the list is rebuilt only on success.
						boolean deleted = mDbAdapter.deleteType(mId);
						mDbAdapter.close();

						if (deleted) {
							Toast.makeText(sInstance, "Deleted!",
									Toast.LENGTH_SHORT).show();
							sInstance.populateAppointmentTypes();
						} else {
							Toast.makeText(sInstance, "Please try again!",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(cntx,
								"Server not responding while saving Working Settings!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(cntx,
							"Please check your Internet Connection and try again!",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
