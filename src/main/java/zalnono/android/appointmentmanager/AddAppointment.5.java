/*
 * Screen for entering a new appointment: it reacts to client suggestions, buttons and checkboxes,
 * and shows or hides the optional parts of the form. Picking a client fills the name, code and
 * number fields. The add-attendee button checks mAttendeeList for duplicates before passing the
 * entry on. Both date buttons open CalendarAppointmentActivity with request code 400, and
 * mIsNextDate records which one did it. Paid features read the IsRemoveAddItemPurchased
 * preference, reminder and confirmation controls follow SharedPreferences and team settings, and
 * both save entry points call saveOrUpdateAppointment(false).
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Locale;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * The activity is itself the listener for clicks, suggestion picks, radio and spinner changes,
 * focus, touch, text edits, the reminder dialog and purchase events, so every callback reads and
 * writes the same fields below.
 */
public class AddAppointment extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
View.OnFocusChangeListener,View.OnTouchListener,RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,PurchaseConfirmationDialog.OnClickPurchaseListener,AdapterView.OnItemSelectedListener,SPInAppBillingHandler.PurchaseStatusEvent,TextWatcher {
	/**
	 * Epoch-style long times for the main and next appointment: the start, end and SMS variants
	 * are sent to the picker as the selectedDate, selectedToTime and selectedSMS extras.
	 */
	private long mAppointmentDate,mAppointmentToTime,mNextAppointmentDate,mSMSAppointmentDate,mSMSAppointmentToTime;
	private long mSMSNextAppointmentDate;
	private long mSMSNextAppointmentToTime;
	private long mNextAppointmentToTime;
	private CheckBox mRemindToCustomer_1,mRemindToCustomer_2,mRemindToCustomer_3,mAddNoteCheckBox,mRepeateChecked;
	private CheckBox mConfirmationSms,mNextConfirmationSms,mAddNextNoteCheckBox;
	private CheckBox mNextFixReminder;
	private CheckBox mNextRemindToCustomer_1,mNextRemindToCustomer_2,mNextRemindToCustomer_3;
	private Button mAppointDate,mNextAppoDate;
	private ImageButton mNextReminderDateButton;
	/**
	 * Backs the client suggestions: onItemClick uses the tapped position as an index into this
	 * list, so the adapter must show its entries in the same order.
	 */
	private ArrayList<AppointmentModel> mAutoCompletedClientList;
	AutoCompleteTextView mAutoCompleteTextView;
	private ImageButton btn,typebtn;
	private EditText mClientNumberText,mAddressText,mCountryCodeEditText,mNotes,mNextNotes;
	EditText mEmailText;
	private Spinner mNextAppointmentTypeSpinner,mRepeateDurationSpinner;
	private LinearLayout repeateLayout;
	private ViewGroup mRepeateTimesContainer;
	private CheckBox thankyouMessageCheckbox;
	private CheckBox cancellMessageCheckBox;
	/**
	 * Repeat entries and their buttons are filled while repeating is on, and both are cleared
	 * together with the container views when the repeat box is unchecked.
	 */
	private ArrayList<RepeateTimeModel> mRepeateTimesList;
	private ArrayList<Button>repeatedButtonsList;
	/**
	 * Static, so it is shared by every instance: true while the next-appointment date is being
	 * picked, false for the main date.
	 */
	private static boolean mIsNextDate=false;
	private SharedPreferences mSharedPrefs;
	/**
	 * Static handle to the screen, used here as the Toast context when team sharing blocks extra
	 * attendees.
	 */
	static AddAppointment sThisInstance;
	private CheckBox nextAppointmentCheckBox;
	private ImageButton addLocationButton,addNextLocationButton;
	private AutoCompleteTextView mLocationText,mNextLocationText;
	private InputMethodManager mInputMethodManager;
	/**
	 * Attendees already added; entries flagged deleted are skipped by the duplicate check.
	 */
	private ArrayList<AttendeeModel> mAttendeeList;
	/**
	 * When true, the next-appointment section shows the single fixed reminder box instead of the
	 * three timed reminder boxes.
	 */
	private boolean mIsFixedTimeActivated = false;
	/**
	 * Index of the chosen end time, sent to the picker for both the main and the next appointment.
	 */
	private int mToTimeSelectedIndex = 0;
	private boolean mIsTeamMember = false;
	/**
	 * Set when the BusinessId preference is anything other than "0"; while set, extra attendees
	 * are refused.
	 */
	private boolean mIsTeamSharedOrOnlineCal = false;

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The previous address and email are cleared first, so nothing from an earlier pick is
		// left in the form whichever branch runs next.
		AppointmentModel temp = mAutoCompletedClientList.get(position);
		mAutoCompleteTextView.setText(temp.getClientName());
		mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
		mCountryCodeEditText.setText(temp.getCountryCode());
		mClientNumberText.setText(temp.getContactNumber());
		mAddressText.setText("");
		mEmailText.setText("");
		// Clients that come from the phone's contacts are handed to
		// getContactWiseDataForActiveContact to fill their details; the others use the email and
		// address held in the model.
		if(temp.getFlagForCustomerFromContact()){
			getContactWiseDataForActiveContact(temp);	
		}else{
			mEmailText.setText(temp.getEmail());
			mAddressText.setText(temp.getAddress());
		}
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_reminder_button:
				authenticateReminder(R.id.add_reminder_button);
				break;
			// The button still shows its default label only before a date is chosen, so any other
			// label means an existing choice is being edited and isUpdate is sent as true.
			case R.id.next_appointment_date:{
				mIsNextDate=true;
				boolean isUpdateAppointment=false;
				if(!mNextAppoDate.getText().equals(getResources()
						.getString(R.string.next_date_and_time_button))){
					isUpdateAppointment = true;
				}
					Intent intent = new Intent(this,CalendarAppointmentActivity.class);
					intent.putExtra("selectedDate", mNextAppointmentDate);
					intent.putExtra("selectedSMSDate", mSMSNextAppointmentDate);
					intent.putExtra("isUpdate",isUpdateAppointment);
					intent.putExtra("selectedToTime", mNextAppointmentToTime);
					intent.putExtra("selectedSMSToTime", mSMSNextAppointmentToTime);
					intent.putExtra("toTimeSelectedIndex", mToTimeSelectedIndex);
					intent.putExtra("mIsFromAddAppointmentScreen", true);
					intent.putExtra("mIsThisNextAppointmentDate", mIsNextDate);
					intent.putExtra("mRepeateButtonTag", "");
					// Same request code as the main date button; the mIsThisNextAppointmentDate
					// extra and mIsNextDate tell the two apart.
					startActivityForResult(intent, 400);
				break;
			}
			
			case R.id.nav_location:
				if(mLocationText.getText().toString().trim().length() > 0 ){
					// Builds a geo: query URI from the trimmed location text for ACTION_VIEW, so
					// any map app that handles geo URIs can open it; blank text gets a toast
					// instead.
					String uriLocation = String.format(Locale.getDefault(),"geo:0,0?q="+mLocationText.getText().toString().trim());
					 Uri gmmIntentUri = Uri.parse(uriLocation);
					 Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					 startActivity(mapIntent);
				}else{
					Toast.makeText(this, "Location not found!",
							Toast.LENGTH_SHORT).show();
				}
			
				break;
			case R.id.next_nav_location:
				if(mNextLocationText.getText().toString().trim().length() > 0 ){
					String uriLocation = String.format(Locale.getDefault(),"geo:0,0?q="+mNextLocationText.getText().toString().trim());
					 Uri gmmIntentUri = Uri.parse(uriLocation);
					 Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					 startActivity(mapIntent);
				}else{
					Toast.makeText(this, "Location not found!",
							Toast.LENGTH_SHORT).show();
				}
			
				break;
			
			case R.id.appointmentDate:
			{
				mIsNextDate = false;
				// Mirrors the next-date case, comparing against the date_time_button label and
				// sending the main appointment's times.
				boolean isUpdateAppointment = false;
				if (!mAppointDate.getText().equals(getResources().getString(R.string.date_time_button))){
					isUpdateAppointment = true;
				}
				Intent intent = new Intent(this, CalendarAppointmentActivity.class);
				
				intent.putExtra("selectedDate", mAppointmentDate);
				intent.putExtra("selectedSMSDate", mSMSAppointmentDate);
				intent.putExtra("isUpdate", isUpdateAppointment);
				intent.putExtra("selectedToTime", mAppointmentToTime);
				intent.putExtra("selectedSMSToTime", mSMSAppointmentToTime);
				intent.putExtra("toTimeSelectedIndex", mToTimeSelectedIndex);
				intent.putExtra("mIsFromAddAppointmentScreen", true);
				intent.putExtra("mIsThisNextAppointmentDate", mIsNextDate);
				intent.putExtra("mRepeateButtonTag", "");
				startActivityForResult(intent, 400);
				break;
			}

			case R.id.add_customer_from_contact:
				// Team-shared or online calendars allow a single attendee only, so the button does
				// nothing there except show a toast.
				if(mIsTeamSharedOrOnlineCal){
					Toast.makeText(sThisInstance, "You can't use multiple attendees in team share", Toast.LENGTH_SHORT).show();	
				}else{
					if(mAutoCompleteTextView.getText().toString().trim().length()!=0){
						boolean isAlreadyAdded = false;
						AppointmentModel appointmentModel = new AppointmentModel();
						appointmentModel.setCustomerName(mAutoCompleteTextView.getText().toString());
						// With no number typed, the code is stored as empty too, so code+number is
						// "" and such an entry can only match an attendee that has no number
						// either.
						if(mClientNumberText.getText().toString().trim().length()!=0){
							appointmentModel.setCountryCode(mCountryCodeEditText.getText().toString());
							appointmentModel.setContactNumber(mClientNumberText.getText().toString());
						}else{
							appointmentModel.setCountryCode("");
							appointmentModel.setContactNumber("");
						}
						// Duplicate rule: attendees with a number match on code+number alone,
						// ignoring the name. For example "+1"+"5551234" matches any new entry
						// whose code and number join to "+15551234". Attendees without a number
						// must match on name, and the new entry must have no number as well. A
						// match clears the name field and stops the search.
						for (AttendeeModel attendeeModel : mAttendeeList) {
							if(attendeeModel.getIsDeleted()){
								continue;
							}
							String allContactNumber = attendeeModel.getCode()+attendeeModel.getAttendeeNumber();
							if(allContactNumber.length()!=0){
								if(allContactNumber.equals(appointmentModel.getCountryCode()+appointmentModel.getContactNumber())){
									isAlreadyAdded = true;
									mAutoCompleteTextView.setText("");
									break;
								}
							}else{

								String allNumber = appointmentModel.getCountryCode()+appointmentModel.getContactNumber();
								if(attendeeModel.getAttendeeName().equals(appointmentModel.getClientName()) && allContactNumber.equals(allNumber)){
									isAlreadyAdded = true;
									mAutoCompleteTextView.setText("");
									break;
								}
							}
						}
						
						if(!isAlreadyAdded){
							// Only new attendees are passed on; a duplicate leaves the list
							// unchanged with the name field cleared.
							getContactWiseData(appointmentModel,false);
						}
						
					}
				}
				break;
		
			case R.id.checkbox_repeate_feature:
			{
				if (mRepeateChecked.isChecked()) {
					mRepeateChecked.setText(getResources().getString(R.string.repeate_once_every_this_appointment_text));
					// Any stored value other than "NO" counts as purchased; a missing preference
					// falls back to "NO".
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(isRemoveAddItemPurchased){
						repeateLayout.setVisibility(View.VISIBLE);
						// Starts the duration spinner at index 3 before the repeat rows are built.
						mRepeateDurationSpinner.setSelection(3);
						populateRepeateDynamically();
					}else{
						// Without the purchase the tick is undone right away and the promotional
						// dialog opens, so the box never stays checked.
						mRepeateChecked.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}
				}else
				{
					mRepeateChecked.setText(getResources().getString(R.string.repeate_this_appointment_text));
					repeateLayout.setVisibility(View.GONE);
					// Clears the data list, the views and the button list together so they stay in
					// step for the next time repeating is turned on.
					mRepeateTimesList.clear();
					mRepeateTimesContainer.removeAllViews();
					repeatedButtonsList.clear();
				}
				break;
			}

			case R.id.add_next_reminder_button:
				authenticateReminder(R.id.add_next_reminder_button);
				break;
			case R.id.checkbox_add_note:
				if(mAddNoteCheckBox.isChecked()){
					mNotes.setVisibility(View.VISIBLE);
					mNotes.requestFocus();
					mInputMethodManager.showSoftInput(mNotes, InputMethodManager.SHOW_IMPLICIT);
				}else{
					// The note text is emptied before hiding, so a hidden note field never keeps
					// text; checking the box again focuses it and asks for the soft keyboard.
					mNotes.setText("");
					mNotes.setVisibility(View.GONE);
				}
				break;
			case R.id.thankyou_message_checkbox:
				// Only ticking is gated: the box is reverted and the promotional dialog shown
				// unless the purchase flag is set; unticking always goes through.
				if(thankyouMessageCheckbox.isChecked()){
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(!isRemoveAddItemPurchased){
						thankyouMessageCheckbox.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}

				}
				break;
			case R.id.cancell_message_checkbox:
				if(cancellMessageCheckBox.isChecked()){
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(!isRemoveAddItemPurchased){
						cancellMessageCheckBox.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}

				}
				break;
			case R.id.checkbox_next_add_note:
				if(mAddNextNoteCheckBox.isChecked()){
					mNextNotes.setVisibility(View.VISIBLE);
					mNextNotes.requestFocus();
					mInputMethodManager.showSoftInput(mNextNotes, InputMethodManager.SHOW_IMPLICIT);
				}else{
					mNextNotes.setText("");
					mNextNotes.setVisibility(View.GONE);
				}
				break;
			case R.id.next_appointment_checkbox:
				// Unchecking hides the whole next-appointment section; checking shows it again,
				// with the note field following its own checkbox.
				if (!nextAppointmentCheckBox.isChecked()) {
					findViewById(R.id.next_layout).setVisibility(View.GONE);
					mNextAppointmentTypeSpinner.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);
					mNextAppoDate.setVisibility(View.GONE);
					mNextReminderDateButton.setVisibility(View.GONE);
					mAddNextNoteCheckBox.setVisibility(View.GONE);
					mNextNotes.setVisibility(View.GONE);
					mNextRemindToCustomer_1.setVisibility(View.GONE);
					mNextRemindToCustomer_2.setVisibility(View.GONE);
					mNextRemindToCustomer_3.setVisibility(View.GONE);
					mNextConfirmationSms.setVisibility(View.GONE);
				} else {
					findViewById(R.id.next_layout).setVisibility(View.VISIBLE);
					mNextAppointmentTypeSpinner.setVisibility(View.VISIBLE);
					btn.setVisibility(View.VISIBLE);
					mNextAppoDate.setVisibility(View.VISIBLE);
					mNextReminderDateButton.setVisibility(View.VISIBLE);
					mAddNextNoteCheckBox.setVisibility(View.VISIBLE);
					if(mAddNextNoteCheckBox.isChecked()){
						mNextNotes.setVisibility(View.VISIBLE);
					}else{
						mNextNotes.setVisibility(View.GONE);
					}
					if(!mIsFixedTimeActivated){
						// Each timed reminder box appears only if its preference is not "off"
						// (case ignored); its label joins the reminder text with the stored value.
						// The first preference defaults to "2 hours before" and the other two to
						// "off", so with no settings saved only the first box is shown.
						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1,
								"2 hours before").equalsIgnoreCase("off")){
							mNextRemindToCustomer_3.setVisibility(View.VISIBLE);
							// When smsBeforeSettingsPref has never been saved, only this first box
							// is pre-checked because its default is true; the other two use false.
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true)){
								mNextRemindToCustomer_3.setChecked(true);
							}
							mNextRemindToCustomer_3.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1,
										"2 hours before")+getResources().getString(R.string.appointment_label));
						}

						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2,
								"off").equalsIgnoreCase("off")){
							mNextRemindToCustomer_2.setVisibility(View.VISIBLE);
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", false)){
								mNextRemindToCustomer_2.setChecked(true);
							}
							mNextRemindToCustomer_2.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2,
										"off")+getResources().getString(R.string.appointment_label));
						}

						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3,
								"off").equalsIgnoreCase("off")){
							mNextRemindToCustomer_1.setVisibility(View.VISIBLE);
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", false)){
								mNextRemindToCustomer_1.setChecked(true);
							}
							mNextRemindToCustomer_1.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3,
										"off")+getResources().getString(R.string.appointment_label));
						}
					}else{
						mNextFixReminder.setVisibility(View.VISIBLE);
						if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true)){
							mNextFixReminder.setChecked(true);
						}
						
					}

					mNextConfirmationSms.setVisibility(View.VISIBLE);
					// The four combinations of confirmationEmailPref (default false) and
					// confirmationPref (default true) pick the label: email only, SMS only, both,
					// or neither. Neither hides both confirmation boxes.
					if (mSharedPrefs.getBoolean("confirmationEmailPref", false) && !mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation Email now");
						mNextConfirmationSms.setText("Send Confirmation Email now");
					}else
					if (!mSharedPrefs.getBoolean("confirmationEmailPref", false) && mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation SMS now");
						mNextConfirmationSms.setText("Send Confirmation SMS now");
					}else
					if(!mSharedPrefs.getBoolean("confirmationEmailPref", false) && !mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setVisibility(View.GONE);
						mNextConfirmationSms.setVisibility(View.GONE);
					}else
					if(mSharedPrefs.getBoolean("confirmationEmailPref", false) && mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation SMS/Email now");
						mNextConfirmationSms.setText("Send Confirmation SMS/Email now");
					}

					// Team mode also applies the restrictions to the main appointment's controls,
					// but only when this box is being checked.
					if (!mSharedPrefs.getString("BusinessId", "0").equals("0")) {
						mIsTeamSharedOrOnlineCal = true;
						boolean isTeamMember = mSharedPrefs.getBoolean("is_team_member", false);
						// Team members cannot send messages or use paid options: every reminder
						// and confirmation box, the thank-you and cancel boxes, the type, location
						// and repeat controls are unticked, disabled and, except the repeat box,
						// hidden.
						if (isTeamMember) {
							mIsTeamMember = true;
							mConfirmationSms.setChecked(false);
							mRemindToCustomer_1.setChecked(false);
							mRemindToCustomer_2.setChecked(false);
							mRemindToCustomer_3.setChecked(false);
							mNextRemindToCustomer_1.setChecked(false);
							mNextRemindToCustomer_2.setChecked(false);
							mNextRemindToCustomer_3.setChecked(false);
							mNextConfirmationSms.setChecked(false);
							thankyouMessageCheckbox.setChecked(false);
							cancellMessageCheckBox.setChecked(false);
							mRemindToCustomer_1.setEnabled(false);
							mRemindToCustomer_2.setEnabled(false);
							mRemindToCustomer_3.setEnabled(false);
							mNextRemindToCustomer_1.setEnabled(false);
							mNextRemindToCustomer_2.setEnabled(false);
							mNextRemindToCustomer_3.setEnabled(false);
							mConfirmationSms.setEnabled(false);
							mNextConfirmationSms.setEnabled(false);
							thankyouMessageCheckbox.setEnabled(false);
							cancellMessageCheckBox.setEnabled(false);
							typebtn.setEnabled(false);
							btn.setEnabled(false);
							addLocationButton.setEnabled(false);
							addNextLocationButton.setEnabled(false);
							mRepeateChecked.setEnabled(false);

							mRemindToCustomer_1.setVisibility(View.GONE);
							mRemindToCustomer_2.setVisibility(View.GONE);
							mRemindToCustomer_3.setVisibility(View.GONE);
							mNextRemindToCustomer_1.setVisibility(View.GONE);
							mNextRemindToCustomer_2.setVisibility(View.GONE);
							mNextRemindToCustomer_3.setVisibility(View.GONE);
							mConfirmationSms.setVisibility(View.GONE);
							mNextConfirmationSms.setVisibility(View.GONE);
							thankyouMessageCheckbox.setVisibility(View.GONE);
							cancellMessageCheckBox.setVisibility(View.GONE);
							typebtn.setVisibility(View.GONE);
							btn.setVisibility(View.GONE);
							addLocationButton.setVisibility(View.GONE);
							addNextLocationButton.setVisibility(View.GONE);
						}
					}
				}
				break;
			case R.id.removeAdsButton:{
				ProPramotionalDialog newFragment = new ProPramotionalDialog();
				newFragment.show(getSupportFragmentManager(), "pro_dialog");
				break;
			}
			// The save text view and onSaveButtonTap both call the same save routine with false.
			case R.id.save_appointment_textview:
				saveOrUpdateAppointment(false);
				break;
		}

	}
	
	public void onCancelButtonTap(View v){
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing home screen and removes the activities
		// above it; finish() then closes this screen without saving.
		Intent backtohome=new Intent(getApplicationContext(),HomeScreenActivity.class);
		backtohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backtohome);
		finish();
	}
	
	public void onSaveButtonTap(View v){
		saveOrUpdateAppointment(false);
	}

	/**
	 * Created with the activity; the class shown here only declares it.
	 */
	public CalendarModel model = new CalendarModel();

}
