/*
 * Shows a dialog for creating or editing an appointment type with a name, an optional amount, a
 * duration picked from a spinner and one of eight colors, then saves it. The positive button is
 * wired in onStart, so a blank name or a failed save keeps the dialog open. When the stored
 * business id is "0", the type goes straight into the local database. Otherwise the full list of
 * types is sent to the server with the business details, then the weekday working settings are
 * sent, and the type is saved locally only after both calls succeed. After a local save the
 * hosting activity reloads its types and the dialog closes.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.ServerWeekDaysModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import zalnono.android.appointmentmanager.adapters.WeekDays;

/**
 * Expects the arguments isNextType and isFromList, and for edit mode a non-zero typeId with
 * typeName, typeColor, amount and duration. getArguments() is read without a null check, so the
 * fragment must be given arguments.
 */
public class AddAppointmentTypeDialogView extends DialogFragment {

	/**
	 * True when the type is being added for the next-appointment field; taken from the isNextType
	 * argument and used to pick which host method is refreshed after a save.
	 */
	private boolean mIsNextType = false;
	private Button colorbtn1, colorbtn2, colorbtn3, colorbtn4, colorbtn5,
			colorbtn6, colorbtn7, colorbtn8;
	/**
	 * Currently selected color. It starts as the first button's value and is changed by the color
	 * buttons or, in edit mode, by the typeColor argument.
	 */
	private String appointmentTypeColor = "#D9D9D9";
	private SharedPreferences mSharedPrefs;
	private EditText mAppointmentTypeEditText, mAmountEditText;
	private Spinner mDurationSpinner;
	/**
	 * Parallel lists: index i of the show list is the spinner label and index i of the save list
	 * is the hours.minutes string stored for it, so a spinner position can be read straight into
	 * the save list.
	 */
	private ArrayList<String> mDurationListToShow = null, mDurationListToSave = null;
	/**
	 * Number of duration steps tried; steps that roll past the starting day are dropped, so the
	 * lists can end up shorter than this.
	 */
	private static final int DURATION_COUNT = 10;
	private InputMethodManager mInputMethodManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Must run after mSharedPrefs is set, since the list is built from the appointmentDuration
		// preference, and before onCreateDialog, which reads both lists.
		setDurationList();
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View mCardView = getActivity().getLayoutInflater().inflate(
				R.layout.add_appointment_type_layout, null);
		mAppointmentTypeEditText = (EditText) mCardView
				.findViewById(R.id.type_edittext);
		mAmountEditText = (EditText) mCardView
				.findViewById(R.id.amount_edittext);
		mDurationSpinner = (Spinner) mCardView
				.findViewById(R.id.duration_spinner);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// When the customer toggle preference is off, the amount field and its label are hidden;
		// the amount then stays blank and is saved as 0.
		if (!preferences.getBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, true)) {
			mAmountEditText.setVisibility(View.GONE);
			TextView amountlabelTv = (TextView) mCardView.findViewById(R.id.amount_label);
			amountlabelTv.setVisibility(View.GONE);
		}
		
		mAppointmentTypeEditText.setHint(Utility
				.getHintForCompulsoryFields(getResources().getString(
						R.string.enter_appointment_type_text)));
		
		// duration spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, mDurationListToShow);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mDurationSpinner.setAdapter(adapter);
		
		builder.setView(mCardView);
		mIsNextType = getArguments().getBoolean("isNextType");
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up; the Cancel button and a successful save hide it again.
		mInputMethodManager.toggleSoftInput(
				InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		String positiveButtonText = getResources().getString(R.string.add_label);
		String titleText = getResources().getString(
				R.string.add_appointment_type);
		colorbtn1 = (Button) mCardView.findViewById(R.id.color1);
		colorbtn2 = (Button) mCardView.findViewById(R.id.color2);
		colorbtn3 = (Button) mCardView.findViewById(R.id.color3);
		colorbtn4 = (Button) mCardView.findViewById(R.id.color4);
		colorbtn5 = (Button) mCardView.findViewById(R.id.color5);
		colorbtn6 = (Button) mCardView.findViewById(R.id.color6);
		colorbtn7 = (Button) mCardView.findViewById(R.id.color7);
		colorbtn8 = (Button) mCardView.findViewById(R.id.color8);
		// A non-zero typeId switches the dialog to edit mode and prefills it from the arguments.
		int id = getArguments().getInt("typeId", 0);
		if (id != 0) {
			appointmentTypeColor = getArguments().getString("typeColor");
			titleText = getResources().getString(
					R.string.update_appointment_type_title);
			mAppointmentTypeEditText.setText(getArguments().getString("typeName", ""));
			long amount = getArguments().getLong("amount", 0);
			String duration = getArguments().getString("duration", "0.0");
			if (amount > 0) {
				mAmountEditText.setText(String.valueOf(amount));
			}
			// The stored duration is looked up as an exact string such as "1.30"; if it is not one
			// of the generated steps, the spinner keeps its first entry.
			int position = mDurationListToSave.indexOf(duration);
			if (position != -1) {
				mDurationSpinner.setSelection(position);
			}
			// Marks the button for the stored color. Every branch but the first clears colorbtn1,
			// which owns the default color. An unknown color marks no button but still becomes
			// appointmentTypeColor.
			if (getArguments().getString("typeColor").equals("#D9D9D9")) {
				colorbtn1.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#FDFDC5")) {
				colorbtn1.setText("");
				colorbtn2.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#C5D9F1")) {
				colorbtn1.setText("");
				colorbtn3.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#F2DCDB")) {
				colorbtn1.setText("");
				colorbtn4.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#EBF1DE")) {
				colorbtn1.setText("");
				colorbtn5.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#E4DFEC")) {
				colorbtn1.setText("");
				colorbtn6.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#DAEEF3")) {
				colorbtn1.setText("");
				colorbtn7.setText("✔");
			} else if (getArguments().getString("typeColor").equals("#FDE9D9")) {
				colorbtn1.setText("");
				colorbtn8.setText("✔");
			}
			positiveButtonText = "Update";
		}
		// Each color button checks itself, clears the other seven and records its hex value, so
		// after any click exactly one button shows the mark.
		colorbtn1.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("✔");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#D9D9D9";
			}
		});

		colorbtn2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("✔");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#FDFDC5";
			}
		});
		colorbtn3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("✔");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#C5D9F1";
			}
		});
		colorbtn4.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("✔");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#F2DCDB";
			}
		});
		colorbtn5.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("✔");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#EBF1DE";
			}
		});
		colorbtn6.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("✔");
				colorbtn7.setText("");
				colorbtn8.setText("");
				appointmentTypeColor = "#E4DFEC";
			}
		});
		colorbtn7.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("✔");
				colorbtn8.setText("");
				appointmentTypeColor = "#DAEEF3";
			}
		});
		colorbtn8.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update button layout <the buttons with check>
				colorbtn1.setText("");
				colorbtn2.setText("");
				colorbtn3.setText("");
				colorbtn4.setText("");
				colorbtn5.setText("");
				colorbtn6.setText("");
				colorbtn7.setText("");
				colorbtn8.setText("✔");
				appointmentTypeColor = "#FDE9D9";
			}
		});
		builder.setTitle(titleText);
		// Null listener here; the real handler is attached in onStart so that clicks failing
		// validation do not close the dialog.
		builder.setPositiveButton(
				Utility.getHintForDialogButtons(positiveButtonText), null);
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel only hides the keyboard; the dialog itself is closed by the
						// default button handling.
						mInputMethodManager.hideSoftInputFromWindow(
								mAppointmentTypeEditText.getWindowToken(), 0);
					}
				});

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The positive button exists only once the dialog is shown, which is why the listener is
		// set here. Setting it directly on the button replaces AlertDialog's default handling,
		// which would otherwise close the dialog on every click.
		final AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAppointmentTypeEditText.getText().toString().trim().length() == 0) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.toast_appointment_type_cant_be_blank),
								Toast.LENGTH_SHORT).show();
					} else {
						
						int id = getArguments().getInt("typeId", 0);
						// The spinner position indexes the parallel save list; for example,
						// position 2 with a 30-minute step gives "1.30".
						String duration = mDurationListToSave.get(mDurationSpinner.getSelectedItemPosition());
						long amount = 0;
						if (mAmountEditText.getText().toString().trim().length() != 0) {
							// An amount that is not a valid long falls back to 0 without telling
							// the user.
							try {
								amount = Long.parseLong(mAmountEditText.getText().toString().trim());
							} catch (NumberFormatException nfe) {
								// nothing
							}
						}
						String appointmentName = mAppointmentTypeEditText.getText().toString().trim();
						AppointmentDatabaseAdapter mDbAdapter = new AppointmentDatabaseAdapter(
								getActivity());
						// A business id other than "0" means the server copy must be updated
						// before the local one.
						if (!mSharedPrefs.getString("BusinessId", "0").equals(
								"0")) {
							mDbAdapter.open();
							
							boolean isDuplicate = false;
							// Edit mode (positive id) and add mode use separate duplicate checks,
							// and only the edit check receives the id.
							if (id > 0) {
								// this is edit mode
								isDuplicate = mDbAdapter
										.checkDuplicateTypeForUpdate(
												appointmentName, id);
							} else {
								// this is add mode
								isDuplicate = mDbAdapter
										.checkDuplicateTypeForInsert(appointmentName);
							}
							
							// The adapter is closed here and reopened inside
							// getAllAppointmentTypes.
							mDbAdapter.close();
							if (!isDuplicate) {
								// The server receives the complete type list: all other stored
								// types plus this one, e.g. "Cut#20#0.30,Color#50#1.0" followed by
								// ",Trim#0#1.30".
								String mAppointmentTypeCSV = getAllAppointmentTypes(mDbAdapter);
								String saparator = ",";
								// Without this, an empty list of other types would give the new
								// entry a leading comma.
								if (mAppointmentTypeCSV.trim().length() == 0) {
									saparator = "";
								}
								mAppointmentTypeCSV += saparator
										+ appointmentName + "#" + amount + "#" + duration;
								AddAppointmentTypeOnline addAppointmentType = new AddAppointmentTypeOnline(
										getActivity(), mAppointmentTypeCSV,
										id, appointmentName, amount, duration, d);
								addAppointmentType.execute();
							} else {
								Toast.makeText(
										getActivity(),
										"This Appointment Type is already exist, try another name!",
										Toast.LENGTH_LONG).show();
							}
						} else {
							mDbAdapter.open();
							// Local-only path: a positive result is the row id handed to the host,
							// -1 marks a duplicate name, and anything else is a failure. Only
							// success closes the dialog.
							long result = mDbAdapter.saveAppointmentTypes(
									appointmentName, id,
									appointmentTypeColor, amount, duration);
							mDbAdapter.close();
							if (result > 0) {
								mInputMethodManager.hideSoftInputFromWindow(
										mAppointmentTypeEditText
												.getWindowToken(), 0);
								// The casts below require the host to be AppointmentTypeList when
								// isFromList is set, and AddAppointment otherwise.
								if (getArguments().getBoolean("isFromList",
										false)) {
									Utility.sIsReloadingAppointment = true;
									((AppointmentTypeList) getActivity())
											.populateAppointmentTypes();
								} else if (mIsNextType) {
									((AddAppointment) getActivity())
											.populateNextAppointmentTypes((int) result);
								} else {
									((AddAppointment) getActivity())
											.populateAppointmentTypes((int) result);
								}
								d.dismiss();
							} else if (result == -1) {
								Toast.makeText(
										getActivity(),
										"This Appointment Type is already exist, try another name!",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "Failed, try again!",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Runs on a background thread to push the business profile, including the full appointment
	 * type CSV, to the server. On a positive server id it starts the working-settings upload. As
	 * an inner class it reads the dialog's preferences, color and activity directly.
	 */
	public class AddAppointmentTypeOnline extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private boolean mIsOnline = false, mIsServiceActive = false;
		// default 0, result > 0 means saved successfully
		private String serverResponse = "0";
		private String mAppointmentTypeCSV;
		private Context mContext;
		private AppointmentDatabaseAdapter mDbAdapter;
		private int mId;
		private String mTypeName;
		private AlertDialog mAlertDialog;
		private String mDuration;
		private long mAmount;

		public AddAppointmentTypeOnline(Context context,
				String appointmentTypeCSV, int id, String typeName, long amount, String duration,
				AlertDialog d) {
			mAppointmentTypeCSV = appointmentTypeCSV;
			mContext = context;
			mId = id;
			mTypeName = typeName;
			mAmount = amount;
			mDuration = duration;
			mAlertDialog = d;
			mDbAdapter = new AppointmentDatabaseAdapter(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays on screen until onPostExecute dismisses it, whatever the outcome.
			progressDialog = ProgressDialog.show(mContext, "Please Wait..",
					"Saving Appointment Type");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The online and service checks are kept in fields so onPostExecute can choose the
			// right message.
			mIsOnline = Utility.isOnline();
			if (mIsOnline) {
				mIsServiceActive = Utility.isServiceActive("http://api.appointments.example/Service/");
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
					int ShowAmount = 0;
					int cancellationBefore = 0;

					String OutletLatitude = mSharedPrefs.getString(
							"latitude", "0");
					String OutletLongitude = mSharedPrefs.getString(
							"longitude", "0");
					// check if the teamshare expiry date is not blank which
					// means teamshare is active
					String expiryStringVal = mSharedPrefs.getString(
							"teamShareExpiry",
							"01/01/2016");
					// The default value is non-empty, so team share counts as active unless the
					// stored value is an empty string.
					if (!expiryStringVal.equals("")) {
						isTeamShareActive = "Y";
					}
					String isOnlineCalendarActive;
					if (mSharedPrefs.getBoolean("is_online_calendar_enabled",
							false)) {
						isOnlineCalendarActive = "Y";
					} else {
						isOnlineCalendarActive = "N";
					}
					String showEmail;
					if (mSharedPrefs.getBoolean("emailPref", false)) {
						showEmail = "1";
					} else {
						showEmail = "0";
					}

					String CurrencyCode = mSharedPrefs.getString("currencyPref", "$");
					String GCMRegitrationId = mSharedPrefs.getString("RegisteredId", "");
					String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
					
					// Admin details fill the profile fields; if the cursor is empty, they stay as
					// empty strings and zeros.
					mDbAdapter.open();
					Cursor cursor = mDbAdapter.fetchAdminDetails();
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
							
							// The stored cancellation time is sent increased by one; for example,
							// a stored 2 is sent as "3".
							cancellationBefore = cursor
									.getInt(cursor
											.getColumnIndex("cancellationTime")) + 1;
						}
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}

					if (isTeamShareActive.equals("Y")) {
						// Runs before the adapter is closed, because getTeamMembers queries the
						// same open adapter.
						TeamMemberDetails = getTeamMembers(mDbAdapter);
					}
					mDbAdapter.close();
					String Notecaption = mSharedPrefs.getString("business_note", "Note");
					WebCommunication webManager = new WebCommunication();
					// The response is kept as a string; onPostExecute counts it as success only if
					// it parses to a positive integer. Both expiry dates are sent empty.
					serverResponse = webManager.saveBusinessDetailsToServer(
							BusinessName, OwnerName, OwnerEmailId,
							BusinessContactNumber, MobileNumber, CurrencyCode,
							Address, OutletLatitude, OutletLongitude,
							mAppointmentTypeCSV, NatureOfBusiness,
							GCMRegitrationId, String.valueOf(ShowAmount),
							TeamMemberDetails, String.valueOf(cancellationBefore),
							dateFormat, showEmail, isOnlineCalendarActive,
							isTeamShareActive, OnlineCalendarExpiryDate,
							TeamshareExpiryDate, Notecaption);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (mIsOnline) {
				if (mIsServiceActive) {
					int serverId = 0;
					try {
						// A response that is not a number leaves serverId at 0, which is handled
						// as a failure.
						serverId = Integer.parseInt(serverResponse);
					} catch (NumberFormatException nfe) {
						// nothing to do
					}
					if (serverId > 0) {
						// id is > 0, which is a success, after that save the
						// working settings
						ArrayList<WeekDays> weekDaysList = populateWeekDays();
						ServerWeekDaysModel weekConfigModel = null;
						// Weekdays are read from the local database; getConfigModel returns null
						// unless at least seven were read.
						if (weekDaysList.size() > 0) {
							weekConfigModel = getConfigModel(weekDaysList);
						}
						// only save settings if the model exists
						if (weekConfigModel != null) {
							// With no model, no further task runs and the type is not saved
							// locally.
							new SaveWorkingSettingsAsyncForAppointmentType(
									mTypeName, mId, appointmentTypeColor, mAmount, mDuration, getActivity(),
									weekConfigModel, mAlertDialog).execute();
						}
					} else {
						Toast.makeText(mContext,
								"Problem in saving appointment type, try again!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext,
							"Service not responding, try again!",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext,
						"Check your internet connection and try again!",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Builds "name#email" pairs joined by commas, e.g. two members give
		 * "Name1#mail1,Name2#mail2"; isLast drops the trailing comma. Returns an empty string when
		 * there are no rows, and needs an adapter that is already open.
		 */
		private String getTeamMembers(AppointmentDatabaseAdapter adapter) {
			String teamMembers = "";
			Cursor cursor = adapter.fetchTeamMembers();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String Name = cursor
								.getString(cursor
										.getColumnIndex("memberName"));
						String Email = cursor
								.getString(cursor
										.getColumnIndex("emailId"));
						String saparator = ",";
						if (cursor.isLast()) {
							saparator = "";
						}
						teamMembers += Name + "#" + Email + saparator;
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return teamMembers;
		}
	}

	/**
	 * Builds the duration choices as multiples of the default step stored under
	 * appointmentDuration. Starting at midnight, the step is added ten times, and each total still
	 * on the same day becomes a label, with getDuration adding the matching save string. Example:
	 * step "0.30" gives 30, 60, ..., 300 minutes, labelled "30 mins", "1 hour", "1 hour 30 mins"
	 * and saved as "0.30", "1.0", "1.30". Step "3.0" keeps only seven entries, 3 to 21 hours,
	 * since 24 hours reaches the next day.
	 */
	private void setDurationList() {
		mDurationListToShow = new ArrayList<String>();
		mDurationListToSave = new ArrayList<String>();
		// setting calendar and time to 00:00
		Calendar fromTimeCal = Calendar.getInstance();
		// HOUR together with AM_PM 0 pins the clock to 00:00, so the same-day check below counts
		// from the start of the day. Seconds are left as they are but cancel out in the
		// differences.
		fromTimeCal.set(Calendar.HOUR, 0);
		fromTimeCal.set(Calendar.MINUTE, 0);
		fromTimeCal.set(Calendar.AM_PM, 0);

		Calendar toTimeCal = Calendar.getInstance();
		toTimeCal.setTimeInMillis(fromTimeCal.getTimeInMillis());

		String timeInterval = mSharedPrefs.getInt("appointmentDuration", 0) + "";
		String duration = getSavedDuration(Integer.parseInt(timeInterval));
		// The step string is hours.minutes, not a decimal: "0.15" splits into 0 hours and 15
		// minutes, and "1.0" into 1 hour and 0 minutes.
		String[] splitDuration = duration.split("\\.");

		for (int i = 0; i < DURATION_COUNT; i++) {
			toTimeCal.add(Calendar.HOUR, Integer.parseInt(splitDuration[0]));
			toTimeCal.add(Calendar.MINUTE, Integer.parseInt(splitDuration[1]));
			// Once a step crosses midnight the calendar stays on the next day, so every later step
			// is skipped as well.
			if (toTimeCal.get(Calendar.DAY_OF_MONTH) == fromTimeCal
					.get(Calendar.DAY_OF_MONTH)) {
				mDurationListToShow.add(getDuration(toTimeCal
						.getTimeInMillis() - fromTimeCal.getTimeInMillis()));

			}
		}
	}

	/**
	 * Turns a span in milliseconds into a label and, as a side effect, appends its hours.minutes
	 * save string, which keeps the two lists in step. Example: 5,400,000 ms is 5400 s, giving 0
	 * days, 1 hour and 30 minutes, saved as "1.30" and shown as "1 hour 30 mins ". Whole days are
	 * left out of the save string.
	 */
	private String getDuration(long longtime) {
		long seconds = longtime / 1000;
		int day = (int) (seconds / (24 * 3600));
		long dayrem = seconds % (24 * 3600);
		int hr = (int) dayrem / 3600;
		int hrrem = (int) dayrem % 3600;
		int min = hrrem / 60;
		// adding hours and minutes for to be saved in database for durations
		mDurationListToSave.add(hr + "." + min);
		return ((day > 0) ? day + (day > 1 ? " days " : " day ") : "")
				+ ((hr > 0) ? hr + (hr > 1 ? " hours " : " hour ") : "")
				+ ((min > 0) ? min + (min > 1 ? " mins " : " min ") : "");
	}

	/**
	 * Collects every stored type as name#amount#duration joined by commas, skipping the type being
	 * edited and any type with the typed name. Opens and closes the adapter itself.
	 */
	private String getAllAppointmentTypes(AppointmentDatabaseAdapter adapter) {
		String typeCSV = "";
		String originalName = getArguments().getInt("typeId", 0) != 0
				? getArguments().getString("typeName", "") : "";
		adapter.open();
		Cursor cursor = adapter.fetchAllAppointmentTypes();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String typeName = cursor.getString(cursor
							.getColumnIndex("typeName"));
					long amount = cursor.getLong(cursor
							.getColumnIndex("defaultAmount"));
					String duration = cursor.getString(cursor
							.getColumnIndex("defaultDuration"));
					String saparator = ",";
					// No separator goes before the first entry that is added.
					if (typeCSV.length() == 0) {
						saparator = "";
					}
					// A zero duration is sent as one hour, so "0.0" becomes "1.0".
					if (Float.parseFloat(duration) == 0) {
						// adding default value
						duration = "1.0";
					}
					// The row stored under the name being edited is left out, as is any row
					// matching the typed name; the match ignores case but does not trim.
					if (!typeName.equalsIgnoreCase(mAppointmentTypeEditText.getText().toString())
							&& !typeName.equalsIgnoreCase(originalName)) {
						typeCSV += saparator + typeName + "#" + amount + "#" + duration;
					}
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		adapter.close();
		return typeCSV;
	}

	/**
	 * Maps the stored duration preference index to an hours.minutes step in 15-minute increments:
	 * 0 gives "0.15", 3 gives "1.0" and 11 gives "3.0". Any other index gives "1.0".
	 */
	private String getSavedDuration(int position) {
		String mDuration = "1.0";
		if (position == 0) {
			mDuration = "0.15";
		} else if (position == 1) {
			mDuration = "0.30";
		} else if (position == 2) {
			mDuration = "0.45";
		} else if (position == 3) {
			mDuration = "1.0";
		} else if (position == 4) {
			mDuration = "1.15";
		} else if (position == 5) {
			mDuration = "1.30";
		} else if (position == 6) {
			mDuration = "1.45";
		} else if (position == 7) {
			mDuration = "2.0";
		} else if (position == 8) {
			mDuration = "2.15";
		} else if (position == 9) {
			mDuration = "2.30";
		} else if (position == 10) {
			mDuration = "2.45";
		} else if (position == 11) {
			mDuration = "3.0";
		}
		return mDuration;
	}

	/**
	 * Reads each weekday row, in cursor order, into a WeekDays object with its working flag, its
	 * first time range and its excluded slots. Returns an empty list when there are no rows.
	 */
	private ArrayList<WeekDays> populateWeekDays() {

		ArrayList<WeekDays> weekDaysList = new ArrayList<WeekDays>();

		AppointmentDatabaseAdapter mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
				getActivity());
		mAppointmentDatabaseAdapter.open();
		Cursor weekDaysCursor = mAppointmentDatabaseAdapter.fetchWeekDays();
		if (weekDaysCursor != null) {
			if (weekDaysCursor.moveToFirst()) {
				do {
					int weekDayId = weekDaysCursor.getInt(weekDaysCursor
							.getColumnIndex("_id"));
					String weekDayName = weekDaysCursor
							.getString(weekDaysCursor
									.getColumnIndex("weekDay"));
					String isWorkingDay = weekDaysCursor
							.getString(weekDaysCursor
									.getColumnIndex("isWorking"));
					String timeFrom = weekDaysCursor
							.getString(weekDaysCursor
									.getColumnIndex("timeOneFrom"));
					String timeTo = weekDaysCursor
							.getString(weekDaysCursor
									.getColumnIndex("timeOneTo"));

					WeekDays weekday = new WeekDays();
					weekday.setDayId(weekDayId);
					weekday.setDayName(weekDayName);
					weekday.setDayType(isWorkingDay);
					weekday.setStartTime(timeFrom);
					weekday.setEndTime(timeTo);

					// populateExcludedTimes opens its own adapter while this one stays open,
					// adding one query per weekday.
					ArrayList<CharSequence> excludedTimesList = populateExcludedTimes(weekDayId);
					weekday.setExcludedTimes(excludedTimesList);
					weekDaysList.add(weekday);
				} while (weekDaysCursor.moveToNext());
			}
			weekDaysCursor.close();
		}
		mAppointmentDatabaseAdapter.close();
		return weekDaysList;
	}

	/**
	 * Builds the server working-settings model only when at least seven weekdays were read, and
	 * returns null otherwise. Entries 0 to 6 are taken as Monday to Sunday in that order. A day
	 * gets start, end and excluded times only when its type is "Y"; other days are left unset in
	 * the model.
	 */
	private ServerWeekDaysModel getConfigModel(ArrayList<WeekDays> weekDaysList) {
		ServerWeekDaysModel model = null;
		if (weekDaysList.size() >= 7) {
			model = new ServerWeekDaysModel();
			model.mBusinessId = mSharedPrefs.getString("BusinessId", "0");
			int slot = mSharedPrefs.getInt("appointmentPerSlot", 1);
			model.mApptPerSlot = String.valueOf(slot);
			String duration = mSharedPrefs.getInt("appointmentDuration", 0) + "";
			// Uses the same index-to-step mapping as the duration list; for example, index 5 sends
			// "1.30".
			model.mAvgApptTime = getIntervalTimeForServer(Integer.parseInt(duration));

			WeekDays mon = weekDaysList.get(0);
			if (mon.getDayType().equals("Y")) {
				model.mMonStartTime = mon.getStartTime();
				model.mMonEndTime = mon.getEndTime();
				model.mMonNonWorkingTimes = getExcludedTimes(mon.getExcludedTimes());
			}
			WeekDays tue = weekDaysList.get(1);
			if (tue.getDayType().equals("Y")) {
				model.mTueStartTime = tue.getStartTime();
				model.mTueEndTime = tue.getEndTime();
				model.mTueNonWorkingTimes = getExcludedTimes(tue.getExcludedTimes());
			}
			WeekDays wed = weekDaysList.get(2);
			if (wed.getDayType().equals("Y")) {
				model.mWedStartTime = wed.getStartTime();
				model.mWedEndTime = wed.getEndTime();
				model.mWedNonWorkingTimes = getExcludedTimes(wed.getExcludedTimes());
			}
			WeekDays thu = weekDaysList.get(3);
			if (thu.getDayType().equals("Y")) {
				model.mThuStartTime = thu.getStartTime();
				model.mThuEndTime = thu.getEndTime();
				model.mThuNonWorkingTimes = getExcludedTimes(thu.getExcludedTimes());
			}
			WeekDays fri = weekDaysList.get(4);
			if (fri.getDayType().equals("Y")) {
				model.mFriStartTime = fri.getStartTime();
				model.mFriEndTime = fri.getEndTime();
				model.mFriNonWorkingTimes = getExcludedTimes(fri.getExcludedTimes());
			}
			WeekDays sat = weekDaysList.get(5);
			if (sat.getDayType().equals("Y")) {
				model.mSatStartTime = sat.getStartTime();
				model.mSatEndTime = sat.getEndTime();
				model.mSatNonWorkingTimes = getExcludedTimes(sat.getExcludedTimes());
			}
			WeekDays sun = weekDaysList.get(6);
			if (sun.getDayType().equals("Y")) {
				model.mSunStartTime = sun.getStartTime();
				model.mSunEndTime = sun.getEndTime();
				model.mSunNonWorkingTimes = getExcludedTimes(sun.getExcludedTimes());
			}
		}
		return model;
	}

	/**
	 * Joins the slots with commas and no trailing comma, e.g. ["10:00", "13:00"] gives
	 * "10:00,13:00". An empty list gives an empty string.
	 */
	private String getExcludedTimes(ArrayList<CharSequence> exList) {
		String separator = ",";
		String finalEx = "";
		for (int i = 0; i < exList.size(); i++) {
			if (exList.size() == (i + 1)) {
				separator = "";
			}
			finalEx += exList.get(i).toString() + separator;
		}
		return finalEx;
	}

	/**
	 * Returns the excludedTime values for one weekday id, or an empty list when the query gives
	 * null or no rows.
	 */
	private ArrayList<CharSequence> populateExcludedTimes(int weekId) {
		ArrayList<CharSequence> excludedTimes = new ArrayList<CharSequence>();
		AppointmentDatabaseAdapter mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
				getActivity());
		mAppointmentDatabaseAdapter.open();
		Cursor exCursor = mAppointmentDatabaseAdapter.fetchExcludedSlotsOfWeekDay(weekId);
		if (exCursor != null) {
			if (exCursor.moveToFirst()) {
				do {
					String time = exCursor.getString(exCursor
							.getColumnIndex("excludedTime"));
					excludedTimes.add(time);
				} while (exCursor.moveToNext());
			}
			exCursor.close();
		}
		mAppointmentDatabaseAdapter.close();
		return excludedTimes;
	}

	/**
	 * Same mapping as getSavedDuration; for example, index 7 gives "2.0" and an index outside 0 to
	 * 11 gives "1.0".
	 */
	private String getIntervalTimeForServer(int position) {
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
	 * Second step of the online save: it sends the week working settings. Only when the server
	 * returns a positive id does it save the type locally, refresh the host and close the dialog.
	 * Any failure leaves the dialog open so the user can press the button again.
	 */
	public class SaveWorkingSettingsAsyncForAppointmentType extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress;
		private boolean isInternetOn = false;
		private Context cntx;
		// default 0, result > 0 means saved successfully
		private String savedResult = "0";
		private AppointmentDatabaseAdapter mDbAdapter;
		private String mTypeName;
		private int mId;
		private AlertDialog mAlertDialog;
		private String mDuration;
		private long mAmount;
		private ServerWeekDaysModel mServerWeekDaysModel;

		public SaveWorkingSettingsAsyncForAppointmentType(String typeName,
				int id, String appointmentTypeColor, long amount, String duration,
				Context context, ServerWeekDaysModel model, AlertDialog alertDialog) {
			mServerWeekDaysModel = model;
			cntx = context;
			mDbAdapter = new AppointmentDatabaseAdapter(cntx);
			mTypeName = typeName;
			mId = id;
			mAmount = amount;
			mAlertDialog = alertDialog;
			mDuration = duration;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(cntx,
					"Saving working settings", "Please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only connectivity is checked here; unlike the first task, there is no separate
			// service check.
			if (Utility.isOnline()) {
				isInternetOn = true;
				WebCommunication webManager = new WebCommunication();
				savedResult = webManager.saveWorkingCongigurationForAllWeekdays(mServerWeekDaysModel);
			} else {
				isInternetOn = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (isInternetOn) {
				int serverResponse = 0;
				try {
					serverResponse = Integer.parseInt(savedResult);
				} catch (NumberFormatException nfe) {
					// nothing to do
				}
				if (serverResponse > 0) {
					Toast.makeText(cntx, "Working Settings Saved Successfully",
							Toast.LENGTH_SHORT).show();
					
					// The local write comes last, so the row is stored only after both server
					// calls have succeeded.
					mDbAdapter.open();
					long id = mDbAdapter.saveAppointmentTypes(mTypeName, mId,
							appointmentTypeColor, mAmount, mDuration);
					mDbAdapter.close();
					if (id > 0) {
						Toast.makeText(cntx, "Saved successfully!",
								Toast.LENGTH_LONG).show();
						mInputMethodManager.hideSoftInputFromWindow(
								mAppointmentTypeEditText.getWindowToken(), 0);
						// Same host rule as the local-only path: AppointmentTypeList when
						// isFromList is set, AddAppointment otherwise.
						if (getArguments().getBoolean("isFromList",
								false)) {
							Utility.sIsReloadingAppointment = true;
							((AppointmentTypeList) getActivity())
									.populateAppointmentTypes();
						} else if (mIsNextType) {
							((AddAppointment) cntx)
									.populateNextAppointmentTypes((int) id);
						} else {
							((AddAppointment) cntx)
									.populateAppointmentTypes((int) id);
						}
						// mAlertDialog is the dialog captured in onStart; closing it ends the add
						// or edit.
						mAlertDialog.dismiss();
					} else {
						Toast.makeText(cntx,
								"Please try again!", Toast.LENGTH_LONG).show();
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
