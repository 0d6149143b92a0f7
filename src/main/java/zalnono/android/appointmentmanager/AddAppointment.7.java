/*
 * Saves the appointment form once validateAllFields passes, by one of two routes chosen by
 * mIsTeamSharedOrOnlineCal. The online route starts one BookOnlineAppointmentWithYourTeam task per
 * bookable slot and writes nothing locally. The local route either updates the existing row or
 * adds a new one, with a row for each kept repeat. Around that write it saves an optional
 * follow-up appointment, reminders, customer SMS reminders and confirmation, thank-you or
 * cancellation messages. Both routes rely on fields the form handlers filled beforehand. The local
 * route then closes the database, bumps the ad counter, may start a background sync, refreshes the
 * widget and finishes with RESULT_OK.
 */
package zalnono.android.appointmentmanager;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/*
 * This file is one section of the AddAppointment activity. It covers the
 * save-or-update flow: validating the form, writing the appointment and its
 * repeats, scheduling reminders and confirmations, and closing the activity.
 * Members used here but declared in other sections:
 *   private void saveActiveCustomer()
 *   private void decideAndAssignSMSReminderToCustomer(CheckBox reminderCheckBox, int savedPosition, int appointmentId, String clientName, String clientNumber, String appointmentType, String location)
 *   private void saveCustomersAndAttendees(int appointmentId)
 *   private void deleteAllCustomerReminder(int appointmentId)
 */

	public class AddAppointment extends FragmentActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, 
	RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener,View.OnTouchListener,
	RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
	PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener,
	SPInAppBillingHandler.PurchaseStatusEvent,
	TextWatcher
	{
		/**
		 * Button whose label holds the chosen main date and time text; that text is stored with
		 * the row and sent in confirmation emails.
		 */
		private Button mAppointDate;
		AutoCompleteTextView mAutoCompleteTextView;
		private AutoCompleteTextView mLocationText,mNextLocationText;
		private EditText mAmountEditText,mNotes,mNextNotes;
		private EditText mClientNumberText,mCountryCodeEditText;
		EditText mEmailText;
		private CheckBox mConfirmationSms,mNextConfirmationSms,mFixReminder,mNextFixReminder,
		mRemindToCustomer_1,mRemindToCustomer_2,mRemindToCustomer_3,
		mNextRemindToCustomer_1,mNextRemindToCustomer_2,mNextRemindToCustomer_3,
		cancellMessageCheckBox,thankyouMessageCheckbox;
		
		private Button mNextAppoDate;
		private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
		/**
		 * Dates here are epoch milliseconds, formatted below in GMT; a to-time of 0 means no end
		 * time, and the reminder dates start at 0.
		 */
		private long mAppointmentDate,mAppointmentToTime,mNextAppointmentDate,mNextAppointmentToTime,
		mAppointmentReminderDate=0,mNextAppointmentReminderDate=0;

		private Spinner mAppointmentTypeSpinner,mNextAppointmentTypeSpinner;
		/**
		 * Kept parallel to mNextAppointmentTypeSpinner, because the spinner's selected position is
		 * used as an index into this list.
		 */
		private ArrayList<AppointmentTypeModel> mNextTypeList;
		/**
		 * Index-aligned with repeatedButtonsList: the online loop reads entry i of both lists, so
		 * both must hold the same slots in the same order.
		 */
		private ArrayList<RepeateTimeModel> mRepeateTimesList;
		/**
		 * Stored as-is by updateAppointment, alongside the separately parsed receivedAmount local.
		 */
		private long mReceivedAmount = 0;
		private long mBalanceAmount = 0;
		private boolean mIsUpdate = false;
		private boolean mIsFixedTimeActivated = false;

		/**
		 * Id of the row being edited; updates, attendee and reminder calls, and the sync task all
		 * use it, and this method never assigns it.
		 */
		private int mAppointmentId = 0;
		private ArrayList<Button> repeatedButtonsList;
		
		/**
		 * Status 1 is the only value for which the amount field is parsed and thank-you messages
		 * go out; 2 is the only value that sends the cancellation message.
		 */
		private int mAppointmentStatus = 0;
		private SharedPreferences mSharedPrefs;

		private ArrayList<AppointmentTypeModel> mTypeList = null;

		/**
		 * Position handed to saveOrUpdateReminder for the main appointment; the next field does
		 * the same for the follow-up.
		 */
		private int mRemindMeBeforePositionFlag = 0;
		private int mNextRemindMeBeforePositionFlag = 0;

		private boolean mIsFromReminder = false;
		private boolean mIsThisCustomerMode = false;
		private boolean mIsTeamMember = false;

		/**
		 * When true, the save goes only to the online booking tasks and skips the local database
		 * entirely.
		 */
		private boolean mIsTeamSharedOrOnlineCal = false;
		/**
		 * Passed as the first argument of every online booking task; this method keeps it at "0".
		 */
		private String mSavedAppointmentIdToServer="0";
		public CalendarModel model = new CalendarModel();
/**
 * isFromBackButton is not read in this body, so back-button saves and normal saves follow the same
 * path; nothing happens at all if validation fails.
 */
private void saveOrUpdateAppointment(boolean isFromBackButton) {
			if (validateAllFields()) {
				if(mIsTeamSharedOrOnlineCal)
				{
					
						// A missing expiry falls back to the fixed default string, so the booking
						// task always receives a value.
						String expiryStringVal = mSharedPrefs
								.getString("teamShareExpiry",
										"01/01/2016");
						String teamMemberGmailId =mSharedPrefs.getString("accountName","");
						// Admins and online-calendar users send "-" in place of the stored account
						// name.
						if(mSharedPrefs.getBoolean("is_admin", false)||mSharedPrefs
								.getBoolean("is_online_calendar_enabled", false))
							teamMemberGmailId="-";
				
						// Each repeat is booked on its own; as an example, three repeats with the
						// second deleted start two tasks, carrying indexes 0 and 2.
						if(mRepeateTimesList.size()>0)
						{
							for (int i = 0; i < mRepeateTimesList.size(); i++) {
								// Skips deleted repeats, non-working days, and slots whose button
								// label already says "Unavailable" or "Booked", so only free slots
								// are booked.
								if(!mRepeateTimesList.get(i).isDeleted&&!isPresentInWeeklyWorkingTableForNonWorkingDay(mRepeateTimesList.get(i).mAppointmentDate) && !repeatedButtonsList.get(i).getText().toString().contains("Unavailable")&&!repeatedButtonsList.get(i).getText().toString().contains("Booked"))
									new BookOnlineAppointmentWithYourTeam(mSavedAppointmentIdToServer,
											teamMemberGmailId,
											mAutoCompleteTextView.getText().toString(),
											mCountryCodeEditText.getText().toString() +mClientNumberText.getText().toString(),
											mEmailText.getText().toString(),
											mAppointmentTypeSpinner.getSelectedItem().toString(),
											Utility.convertFromGmt(mRepeateTimesList.get(i).mAppointmentDate),
											"ADD", "Android",
											false, 0L, 
											expiryStringVal, i,mNotes.getText().toString()).execute();
							}
						}
						else
						{
							// With no repeats, the single main date is booked with index 0.
							new BookOnlineAppointmentWithYourTeam(mSavedAppointmentIdToServer,
									teamMemberGmailId,
									mAutoCompleteTextView.getText().toString(),
									mCountryCodeEditText.getText().toString() +mClientNumberText.getText().toString(),
									mEmailText.getText().toString(),
									mAppointmentTypeSpinner.getSelectedItem().toString(),
									Utility.convertFromGmt(mAppointmentDate),
									"ADD", "Android",
									false, 0L,
									expiryStringVal, 0,mNotes.getText().toString()).execute();
								
						}
					
				}

				else{
				
					String CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_added_successfully);

					// Looks up the type by spinner position, so mTypeList must follow the spinner
					// adapter's order.
					AppointmentTypeModel typeModel = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
					
					int appointmentTypeId = typeModel.getTypeId();
					// Opened once here and closed after the add or update branch finishes.
					mAppointmentDatabaseAdapter.open();
					// Every save call below receives this 0 as its client id.
					int clientId=0;
					saveActiveCustomer();
					 
						boolean isAddCounter = false;
						if (mIsUpdate) {
							long receivedAmount = 0;
							// The amount is read only when the field is non-empty and the status
							// is 1. The unbraced if governs the try, and text that isn't a number
							// leaves 0.
							if(mAmountEditText.getText().toString().trim().length()!=0){
								if(mAppointmentStatus == 1)
								try{
								receivedAmount = Long.parseLong(mAmountEditText.getText().toString());
								}catch(NumberFormatException e){}
								
							}
							
							AppointmentTypeModel typeModel2 = mNextTypeList.get(mNextAppointmentTypeSpinner.getSelectedItemPosition());

							int nextAppointmentTypeId = typeModel2.getTypeId();
							String nextAppointmentType="";
							// The follow-up is saved only when its button label differs from the
							// default prompt, which means a date was picked.
							if (!mNextAppoDate.getText().toString().equals(getResources().getString(R.string.next_date_and_time_button))) {

								int nxtAppoitmentId = (int) mAppointmentDatabaseAdapter.saveNextAppointment((int) clientId,
										mNextAppointmentDate,
										nextAppointmentTypeId,
										mNextNotes.getText().toString(),
										mNextAppointmentToTime,
										mNextLocationText.getText().toString(),
										"0",
										mNextAppoDate.getText().toString());
								// A zero id skips the attendee copy, which also happens outside
								// customer mode.
								if(nxtAppoitmentId!=0)
								{
									if(mIsThisCustomerMode)
									{
										saveCustomersAndAttendees(nxtAppoitmentId);
									}
								}

								 // Records that a row was created, which later drives the ad
								 // counter.
								 isAddCounter = true;
								
								// The follow-up gets its own reminder from its own date, reminder
								// date and position flag.
								saveOrUpdateReminder(nxtAppoitmentId, mNextAppointmentDate, mNextAppointmentReminderDate,mNextRemindMeBeforePositionFlag);
								nextAppointmentType = mNextAppointmentTypeSpinner.getSelectedItem().toString();
								// The placeholder spinner entry is replaced by " Appointment " so
								// message text never shows the prompt.
								if(nextAppointmentType.equalsIgnoreCase("Select Appointment Type"))
									nextAppointmentType = " Appointment ";
								// Team members get no customer SMS reminders or confirmations in
								// any branch of this method.
								if(!mIsTeamMember){
								if(!mIsFixedTimeActivated)
								{
									// Checkboxes map to preferences in reverse order: _1 reads
									// BEFORE_3, _2 reads BEFORE_2 and _3 reads BEFORE_1. The
									// defaults are 0, 0 and 4.
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_1,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
													0),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_2,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
													0),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_3,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
													4),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
								}
								else
								{
									// Fixed-time mode replaces the three checkboxes with one
									// checkbox and the "fixed_before_time" position.
									decideAndAssignNextSMSReminderToCustomer(mNextFixReminder,
											mSharedPrefs.getInt("fixed_before_time", 0),
											nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
											mClientNumberText.getText().toString(),nextAppointmentType,
											mNextLocationText.getText().toString());
								}
								
								// SMS confirmation is on by default and email is off by default;
								// both are gated by the follow-up's confirmation checkbox.
								if(mNextConfirmationSms.isChecked())
								{
									if(mSharedPrefs.getBoolean("confirmationPref", true))
									{
									sendConfirmation(mNextAppointmentTypeSpinner,mNextAppointmentDate,mNextAppointmentToTime,
											true,true);	
									}
									if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
									{
									sendConfirmationOptimumEmail(mAppointmentTypeSpinner,
												mNextAppoDate.getText().toString());	
									}
								}
						
									}
					
							} 
							else {
								// With no follow-up chosen, its fields are cleared so the update
								// below writes empty follow-up data.
								mNextAppointmentDate = 0;
								mNextAppointmentToTime = 0; 
								nextAppointmentTypeId = 0;
								mNextLocationText.setText("");
								mNextNotes.setText("");
							}
							// Reopened if needed, because the database may no longer be open after
							// the calls above; the update must run on an open connection.
							if (!mAppointmentDatabaseAdapter.isDBOpen()) {
								mAppointmentDatabaseAdapter.open();
							}
							// Overwrites the edited row with the form's values plus any follow-up
							// data, so every column is rewritten from the form.
							mAppointmentDatabaseAdapter.updateAppointment(mAppointmentId,
									
									(int) clientId,
									mAppointmentDate,
							        appointmentTypeId,
							        mAppointmentStatus,
									receivedAmount,
									mNextAppointmentDate,
									nextAppointmentTypeId,
									mNotes.getText().toString(),
									mAppointmentToTime,
									mNextAppointmentToTime,
									mLocationText.getText().toString(),
									mNextLocationText.getText().toString(),
									mNextNotes.getText().toString(),
									mAppointDate.getText().toString(),
									mReceivedAmount,
									mBalanceAmount);
							
							// Deletes and then saves again, so the stored attendees match the form
							// and don't duplicate earlier ones.
							mAppointmentDatabaseAdapter.deleteAttendees(mAppointmentId);
							saveCustomersAndAttendees(mAppointmentId);
							// The main reminder is refreshed from the possibly changed date and
							// position.
							saveOrUpdateReminder(mAppointmentId, mAppointmentDate, mAppointmentReminderDate,mRemindMeBeforePositionFlag);

							// Runs before the assignment calls below, so the customer reminders
							// left afterwards follow the edited form.
							deleteAllCustomerReminder(mAppointmentId);
							// Send message and email
							String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();
							if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
								appointmentType = " Appointment ";
							if(!mIsTeamMember){
							if(!mIsFixedTimeActivated){
								
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
												0),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
												0),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
												4),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								
									}
							else
							{
								decideAndAssignSMSReminderToCustomer(mFixReminder,
										mSharedPrefs.getInt("fixed_before_time", 0),
										mAppointmentId,mAutoCompleteTextView.getText().toString(),
										mClientNumberText.getText().toString(),appointmentType,
										mLocationText.getText().toString());
							}
							
							// Main-appointment confirmations pass false, false, unlike the
							// follow-up call that passes true, true.
							if(mConfirmationSms.isChecked())
							{
								if(mSharedPrefs.getBoolean("confirmationPref", true))
								{
								sendConfirmation(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
										false,false);	
								}
								if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
								{
								sendConfirmationOptimumEmail(mAppointmentTypeSpinner,
											mAppointDate.getText().toString());	
								}
							}
							// Thank-you messages need both the checkbox and status 1; the SMS and
							// email preferences both default to off.
							if(thankyouMessageCheckbox.isChecked())
							{
								if(mAppointmentStatus == 1){
								if(mSharedPrefs.getBoolean("thankYouPref", false))
								{
								sendThankYouMessage(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
										false,false,
										mNotes.getText().toString(), receivedAmount);	
								}
								if(mSharedPrefs.getBoolean("thankYouEmailPref", false))
								{
									sendThankYouEmail(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
											false,false,
											mNotes.getText().toString(), receivedAmount);	
								}
								}
								
							}
							// Cancellation is sent only when the checkbox is ticked and the status
							// is 2, with no preference check.
							if(cancellMessageCheckBox.isChecked())
							{
								if(mAppointmentStatus == 2)
									sendCancelledMessage(mAppointmentTypeSpinner,
											mAppointmentDate,mAppointmentToTime,
											false,false,
											mNotes.getText().toString(),
											receivedAmount);	
							}
						
							}
							
							// The success message changes to the "updated" text only for the
							// update branch.
							CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_updated_successfully);
							
						} 
						else {
							// A new appointment needs a positive date; otherwise nothing is saved
							// and the validation message is set instead.
							if (mAppointmentDate > 0) {
								String selectedLocation = mLocationText.getText().toString();
								String appointmentNote = mNotes.getText().toString();
								// The new id decides which row attendees, the reminder and
								// customer SMS reminders are attached to; a zero id skips
								// attendees.
								int mainNewAppointmentId = (int) mAppointmentDatabaseAdapter.saveAppointment((int) clientId,
										mAppointmentDate, appointmentTypeId, appointmentNote,
										mAppointmentToTime, selectedLocation, "0","",
										mAppointDate.getText().toString());
								if(mainNewAppointmentId!=0)
								{
									if(mIsThisCustomerMode)
									{
										saveCustomersAndAttendees(mainNewAppointmentId);
									}
								}
								
								isAddCounter = true;

								saveOrUpdateReminder(mainNewAppointmentId, mAppointmentDate, mAppointmentReminderDate,mRemindMeBeforePositionFlag);

								// Send message and email
								String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();

								if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
									appointmentType = " Appointment ";
								if(!mIsTeamMember){
								if(!mIsFixedTimeActivated)
								{
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
												0),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
												0),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
												4),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								
									}
								else
								{
									decideAndAssignSMSReminderToCustomer(mFixReminder,
											mSharedPrefs.getInt("fixed_before_time", 0),
											mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
											mClientNumberText.getText().toString(), appointmentType,
											mLocationText.getText().toString());
								}
								}
								
								

								// The user's date pattern plus " hh:mm a", in GMT so the stored
								// milliseconds print as entered wall-clock time and not shifted by
								// the device zone.
								DateFormat dtFormate = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",Locale.getDefault());
								dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
								DateFormat tmFormate = new SimpleDateFormat("hh:mm a",Locale.getDefault());
								tmFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
								String appointmentConfirmationDates = dtFormate.format(mAppointmentDate);
								String dt="";
								// When an end time exists the label gains " to " plus the end
								// time, for example "… 10:30 AM to 11:00 AM".
								if(mAppointmentToTime>0L)
									appointmentConfirmationDates = appointmentConfirmationDates+" to "+tmFormate.format(mAppointmentToTime);
								String datess = "";
								// Each kept repeat becomes its own row with the main type, note
								// and location. Its label is added as one line to datess for the
								// combined confirmation.
								if(mRepeateTimesList.size()>0)
								{
									for (int i = 0; i < mRepeateTimesList.size(); i++) {
										if(!mRepeateTimesList.get(i).isDeleted){
											 dt = dtFormate.format(mRepeateTimesList.get(i).mAppointmentDate);
											if(mRepeateTimesList.get(i).mAppointmentToTime>0L)
												dt = dt+" to "+tmFormate.format(mRepeateTimesList.get(i).mAppointmentToTime);

										 int newAppointmentId = (int) mAppointmentDatabaseAdapter.saveAppointment((int) clientId,
												mRepeateTimesList.get(i).mAppointmentDate,
												appointmentTypeId,
												appointmentNote, mRepeateTimesList.get(i).mAppointmentToTime,
												selectedLocation,
												"0",
												"",
												dt);
											 // Repeats copy attendees whenever the id is non-zero,
											 // not only in customer mode as the main row does.
											 if(newAppointmentId!=0){
											 saveCustomersAndAttendees(newAppointmentId);
											 }
											 datess = datess + dt+"\n";
											 RepeateTimeModel model = mRepeateTimesList.get(i);
												 if(!mIsTeamMember){
											 if(!mIsFixedTimeActivated)
											 {
											 // The repeat-specific variant also receives the
											 // repeat's model, so reminders follow that repeat's
											 // times.
											 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_1,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
																0),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_2,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
																0),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_3,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
																4),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
											 }
											 else
											 {
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mFixReminder,
															mSharedPrefs.getInt("fixed_before_time", 0),
																	newAppointmentId,mAutoCompleteTextView.getText().toString(),
																	mClientNumberText.getText().toString(), appointmentType,
																	mLocationText.getText().toString(),model);
											 }
												 }
										}
								}
								}
								// One confirmation covers the main slot and every repeat. SMS
								// omits the trailing block when there are no repeats, but email
								// always appends "\n" plus datess.
								if(!mIsTeamMember)
								{
								if(mConfirmationSms.isChecked())
							       {
								if(mSharedPrefs.getBoolean("confirmationPref", true))
							       {
								 if(datess.equals(""))
								    sendConfirmationOptimum(mAppointmentTypeSpinner,appointmentConfirmationDates);
									else
									sendConfirmationOptimum(mAppointmentTypeSpinner,appointmentConfirmationDates+"\n"+datess);
								        }
								if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
								{
							
									sendConfirmationOptimumEmail(mAppointmentTypeSpinner,appointmentConfirmationDates+"\n"+datess);
								}
						
							}
								}
							}
						else
							CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_date_validation_at_save);
						
					}
						// Closed on both branches before the preference work and the activity
						// finishing.
						mAppointmentDatabaseAdapter.close();
						if(isAddCounter){
							// Counts saves for ad display only until the remove-ads purchase is
							// recorded; for example, a count of 4 becomes 5.
							if(mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")){
							int adCount = mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0);
							adCount = adCount +1;
							SharedPreferences.Editor edit = mSharedPrefs.edit();
							edit.putInt(ConstantsBunch.KEY_SHOW_AD_COUNT, adCount);
							// commit writes synchronously, so the new count is stored before the
							// activity finishes.
							edit.commit();
							}
						}
						
						// Auto-sync is off by default; the task gets mAppointmentId and the
						// status, and this method never assigns that id for new rows.
						if(mSharedPrefs.getBoolean("isAutoSyncEnabled", false))
						{
							setEventsInBackground mSetEvents = new setEventsInBackground(mAppointmentId, mAppointmentStatus);
							mSetEvents.execute();


						}
						 // Refreshes the home-screen widget so it shows the saved data.
						 AppointmentWidgetProvider.updateWidgetContent(AddAppointment.this,
								 AppWidgetManager.getInstance(AddAppointment.this));
						 // Returns the launching intent with RESULT_OK so the caller can react to
						 // the save.
						 Intent intent = getIntent();
					        setResult(RESULT_OK, intent);
					        finish();
						 // When opened from a reminder and the app is still in the foreground, the
						 // home screen starts after this activity finishes.
						 if(mIsFromReminder&&!Utility.isApplicationSentToBackground(this)){
								Intent Intent = new Intent(this,HomeScreenActivity.class);
								startActivity(Intent);
								
							}
						 String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();
							if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
								appointmentType = " Appointment ";
				}
			}
		}
	}
