/*
 * Sends templated emails in the background, one per recipient. Each email is built by filling
 * placeholder tags in a body text and is handed to Utility.sendEmailManually with sender
 * credentials read from default shared preferences. One constructor takes selected appointments
 * and a ready body. The other takes the attendees of an appointment being added, plus its details,
 * and loads the body from the confirmation-email preference. onPreExecute shows a progress dialog
 * except on the add-appointment path; doInBackground sends only when Utility.isOnline() reports a
 * connection; onPostExecute reports the outcome with a toast and closes dialogs.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

public class SendEmailAsyncTask extends AsyncTask<Void, Void, Void> {
	private Activity context;
	/**
	 * Set to true only in doInBackground when online; onPostExecute reads it on the UI thread to
	 * choose between the offline toast and the sent toast.
	 */
	private boolean isInternet = false;
	private TextView progressLabel;
	private ProgressDialog emailProgressDialog;
	/**
	 * Written on the background thread just before each publishProgress call and shown by
	 * onProgressUpdate, so the label carries the current recipient's wait message.
	 */
	private String statusString = "";
	private String authSenderEmail = "";
	private String authSenderPassword = "";
	private ArrayList<AppointmentModel> selectedAppointmentList;
	private String emailSubject = "";
	private boolean isSendToCustomer;
	/**
	 * Only the appointment constructor sets this; when it is null, onPostExecute neither dismisses
	 * it nor resets the home screen selections.
	 */
	private AlertDialog fragementDialog;
	private ArrayList<AttendeeModel> attendeeList;
	private String allDates = "";
	/**
	 * False unless the attendee constructor sets it; it decides which list doInBackground walks
	 * and whether a progress dialog is shown.
	 */
	private boolean isFromAddAppt;
	/**
	 * Placeholder tags; indexes 1 to 6 are read as name, date, type, location, note and amount, so
	 * the list needs at least seven entries; index 0 is not read here.
	 */
	private ArrayList<String> tagList;
	private String type = "";
	private String mLocation = "";
	private String body = "";
	private String mNote = "";
	private long mAmount = 0;
	

	/**
	 * Used for selected appointments: the caller supplies the body template and the dialog to
	 * close, and isFromAddAppt stays false, so doInBackground walks selectedAppointmentList.
	 */
	SendEmailAsyncTask(Activity context, ArrayList<AppointmentModel> selectedAppointments, String subject, String body, boolean isCustomerSelected, AlertDialog dialog, ArrayList<String> tags) {
		this.selectedAppointmentList = selectedAppointments;
		this.context = context;
		this.emailSubject = subject;
		this.body = body;
		isSendToCustomer = isCustomerSelected;
		fragementDialog = dialog;
		tagList = tags;
		// Sender credentials come from the auth_email and auth_password preferences and default to
		// empty strings when unset.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		authSenderEmail = sharedPrefs.getString("auth_email", "");
		authSenderPassword = sharedPrefs.getString("auth_password", "");		
	}
	
	/**
	 * Used when confirming a newly added appointment: every recipient shares the given dates,
	 * type, location, note and amount, and no dialog is passed, so onPostExecute skips the
	 * selection resets.
	 */
	SendEmailAsyncTask(Activity ctx, ArrayList<AttendeeModel> selectedAttendeeList, String EmailSubject, String allSelectedDates, boolean isCustomerSelected, ArrayList<String> sendingTags, boolean isFromAdd, String type, String location, String note, long amount){
		isFromAddAppt = isFromAdd;
		this.attendeeList = selectedAttendeeList;
		this.context = ctx;
		this.emailSubject = EmailSubject;
		this.allDates = allSelectedDates;
		isSendToCustomer = isCustomerSelected;
		tagList = sendingTags;
		this.type = type;
		this.mLocation = location;
		this.mNote = note;
		this.mAmount = amount;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		String defaultConfirmationEmail = "Dear #customerName#,\n#Appt-Type# has been confirmed for #Appt-DateTime#.\nThanks!";
		// The stored confirmation template wins; the default text is used only when the preference
		// key is absent.
		this.body = sharedPrefs.getString(ConstantsBunch.KEY_CONFIRMATION_EMAIL, defaultConfirmationEmail);
		authSenderEmail = sharedPrefs.getString("auth_email", "");
		authSenderPassword = sharedPrefs.getString("auth_password", "");		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No progress dialog on the add-appointment path, so progressLabel stays null there; that
		// path never calls publishProgress.
		if(!isFromAddAppt){
			emailProgressDialog = ProgressDialog.show(context, null, null);
			emailProgressDialog.setCancelable(true);
			emailProgressDialog.setContentView(R.layout.loader);
			progressLabel = (TextView)emailProgressDialog.findViewById(R.id.progress_label);
			progressLabel.setText(context.getResources().getString(R.string.send_email_please_wait_label));	
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		SharedPreferences sharePrefs =  PreferenceManager.getDefaultSharedPreferences(context);
		// When offline nothing is sent and isInternet stays false, which onPostExecute turns into
		// the no-internet toast.
		if(Utility.isOnline()){
			isInternet = true;
			if(!isFromAddAppt){
				for (int i = 0; i < selectedAppointmentList.size(); i++) {
					// isSendToCustomer picks the recipients: false mails every attendee of each
					// selected appointment, true mails only the appointment's own client email.
					if(!isSendToCustomer){
						AppointmentModel appointmentModel = selectedAppointmentList.get(i);
						ArrayList<AttendeeModel> attendees = appointmentModel.getAttendeesList();
						for (AttendeeModel attendeeModel : attendees) {
							// Attendees with an empty email are skipped, with no progress update.
							boolean isEmailValid = attendeeModel.getAttendeeEmail().length() != 0;
							if(isEmailValid){
								statusString = new StringBuilder().append(context.getResources().getString(R.string.please_wait_message)).append(attendeeModel.getAttendeeName()).toString();
								publishProgress();
								String attendeeName = attendeeModel.getAttendeeName();
								String localBody = body;
								// Each tag is replaced by its value when the body contains it;
								// when it does not, the replace finds nothing and the body stays
								// as it was. Starting from the shared body for each recipient
								// keeps one recipient's values out of the next email.
								if(localBody.contains(tagList.get(1))){
									localBody = localBody.replace(tagList.get(1),attendeeName);
								}else{
									localBody = localBody.replace(tagList.get(1),"");
								}
								String currencyPref = sharePrefs.getString("currencyPref", "$");
								String location = "";
								String note = "";
								long amount =  0;
								String dateString = "";
								if(appointmentModel.getAppointmentLocation() != null){
									location = appointmentModel.getAppointmentLocation();
								}
								if(appointmentModel.getNote() != null){
									note = appointmentModel.getNote();
								}
								// The amount is a long printed with String.valueOf, so with
								// currency "$" and an amount of 250 the amount tag becomes "$250",
								// with no decimal part.
								amount = appointmentModel.getAmount();
								if(appointmentModel.getAppointmentDateString() != null){
									dateString = appointmentModel.getAppointmentDateString();	
								}
								if(localBody.contains(tagList.get(2))){
									localBody = localBody.replace(tagList.get(2),dateString);
								}else{
									localBody = localBody.replace(tagList.get(2),"");
								}
								String apptType = "";
								// A null or empty type name falls back to the type_name string
								// resource, so the type tag is never filled with an empty value.
								if(appointmentModel.getTypeName() != null){
									if(appointmentModel.getTypeName().length() != 0){
										apptType = appointmentModel.getTypeName();
									}else{
										apptType = context.getResources().getString(R.string.type_name);
									}
								}else{
									apptType = context.getResources().getString(R.string.type_name);
								}
								if(localBody.contains(tagList.get(3))){
									localBody = localBody.replace(tagList.get(3),apptType);
								}else{
									localBody = localBody.replace(tagList.get(3),"");
								}
								if(localBody.contains(tagList.get(4))){
									localBody = localBody.replace(tagList.get(4),location);
								}else{
									localBody = localBody.replace(tagList.get(4),"");
								}
								if(localBody.contains(tagList.get(5))){
									localBody = localBody.replace(tagList.get(5),note);
								}else{
									localBody = localBody.replace(tagList.get(5),"");
								}
								if(localBody.contains(tagList.get(6))){
									localBody = localBody.replace(tagList.get(6),currencyPref + String.valueOf(amount));
								}else{
									localBody = localBody.replace(tagList.get(6),"");
								}
								// Runs synchronously on this background thread, and the loop then
								// moves to the next attendee; the call's result is not checked
								// here.
								Utility.sendEmailManually(context,emailSubject, localBody, attendeeModel.getAttendeeEmail(), authSenderEmail, authSenderPassword);
							}
						}
					}else{
						AppointmentModel appointmentModel = selectedAppointmentList.get(i);
						// Customer mode: one email per appointment, addressed to its client, with
						// the client name used for the name tag.
						boolean isEmailValid = appointmentModel.getEmail().length() != 0;
						if(isEmailValid){
							statusString = new StringBuilder().append(context.getResources().getString(R.string.please_wait_message)).append(appointmentModel.getClientName()).toString();
							publishProgress();
							String attendeeName = appointmentModel.getClientName();
							String localBody = body;
							if(localBody.contains(tagList.get(1))){
								localBody = localBody.replace(tagList.get(1),attendeeName);
							}else{
								localBody = localBody.replace(tagList.get(1),"");
							}
							String currencyPref = sharePrefs.getString("currencyPref", "$");
							String location = "";
							String note = "";
							long amount =  0;
							String dateString = "";
							if(appointmentModel.getAppointmentLocation() != null){
								location = appointmentModel.getAppointmentLocation();
							}
							if(appointmentModel.getNote() != null){
								note = appointmentModel.getNote();
							}
							amount = appointmentModel.getAmount();
							if(appointmentModel.getAppointmentDateString() != null){
								dateString = appointmentModel.getAppointmentDateString();	
							}
							if(localBody.contains(tagList.get(2))){
								localBody = localBody.replace(tagList.get(2),dateString);
							}else{
								localBody = localBody.replace(tagList.get(2),"");
							}
							String apptType = "";
							if(appointmentModel.getTypeName() != null){
								if(appointmentModel.getTypeName().length() != 0){
									apptType = appointmentModel.getTypeName();
								}else{
									apptType = context.getResources().getString(R.string.type_name);
								}
							}else{
								apptType = context.getResources().getString(R.string.type_name);
							}
							if(localBody.contains(tagList.get(3))){
								localBody = localBody.replace(tagList.get(3),apptType);
							}else{
								localBody = localBody.replace(tagList.get(3),"");
							}
							if(localBody.contains(tagList.get(4))){
								localBody = localBody.replace(tagList.get(4),location);
							}else{
								localBody = localBody.replace(tagList.get(4),"");
							}
							if(localBody.contains(tagList.get(5))){
								localBody = localBody.replace(tagList.get(5),note);
							}else{
								localBody = localBody.replace(tagList.get(5),"");
							}
							if(localBody.contains(tagList.get(6))){
								localBody = localBody.replace(tagList.get(6),currencyPref + String.valueOf(amount));
							}else{
								localBody = localBody.replace(tagList.get(6),"");
							}
							Utility.sendEmailManually(context,emailSubject, localBody, appointmentModel.getEmail(), authSenderEmail, authSenderPassword);
						}
					}

				}
				// Returning here keeps the appointment path from falling through into the attendee
				// loop, whose list this constructor never sets.
				return null;
			}
			// Add-appointment path: every attendee gets the same appointment values taken from the
			// fields, and only the name tag differs.
			for (AttendeeModel attendeeModel : attendeeList) {
				boolean isEmailValid = attendeeModel.getAttendeeEmail().length() != 0;
				if(isEmailValid){
					// The status text is updated but not published, since no progress dialog
					// exists on this path.
					statusString = new StringBuilder().append(context.getResources().getString(R.string.please_wait_message)).append(attendeeModel.getAttendeeName()).toString();
					String attendeeName = attendeeModel.getAttendeeName();
					String localBody = body;
					if(localBody.contains(tagList.get(1))){
						localBody = localBody.replace(tagList.get(1),attendeeName);
					}else{
						localBody = localBody.replace(tagList.get(1),"");
					}
					String currencyPref = sharePrefs.getString("currencyPref", "$");
					String location = "";
					String note = "";
					long amount =  0; 
					String dateString = "";
					if(mLocation != null){
						location = mLocation;
					}
					if(mNote != null){
						note = mNote;
					}
					amount = 	mAmount;
					// allDates is the text passed to the constructor, so all selected dates go
					// into the single date tag.
					if(allDates != null){
						dateString = allDates;	
					}
					if(localBody.contains(tagList.get(2))){
						localBody = localBody.replace(tagList.get(2),dateString);
					}else{
						localBody = localBody.replace(tagList.get(2),"");
					}
					String apptType = "";
					if(type != null){
						if(type.length() != 0){
							apptType = type;
						}else{
							apptType = context.getResources().getString(R.string.type_name);
						}
					}else{
						apptType = context.getResources().getString(R.string.type_name);
					}
					if(localBody.contains(tagList.get(3))){
						localBody = localBody.replace(tagList.get(3),apptType);
					}else{
						localBody = localBody.replace(tagList.get(3),"");
					}
					if(localBody.contains(tagList.get(4))){
						localBody = localBody.replace(tagList.get(4),location);
					}else{
						localBody = localBody.replace(tagList.get(4),"");
					}
					if(localBody.contains(tagList.get(5))){
						localBody = localBody.replace(tagList.get(5),note);
					}else{
						localBody = localBody.replace(tagList.get(5),"");
					}
					if(localBody.contains(tagList.get(6))){
						localBody = localBody.replace(tagList.get(6),currencyPref + String.valueOf(amount));
					}else{
						localBody = localBody.replace(tagList.get(6),"");
					}
					
					String toEmail = attendeeModel.getAttendeeEmail();
					String subject = emailSubject;
					Utility.sendEmailManually(context,emailSubject, localBody, attendeeModel.getAttendeeEmail(), authSenderEmail, authSenderPassword);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		// Runs on the UI thread after publishProgress and is only reached on the appointment path,
		// where onPreExecute created progressLabel.
		progressLabel.setText(statusString);
	}

	@Override
	protected void onPostExecute(Void result) {
		// Null on the add-appointment path, where no progress dialog was shown.
		if(emailProgressDialog != null){
			emailProgressDialog.dismiss();
		}
		if(!isInternet){
			Toast.makeText(context, context.getResources().getString(R.string.toast_for_internet), Toast.LENGTH_SHORT).show();
		}else{
			// The cast requires the context to be a HomeScreenActivity whenever a dialog was
			// passed. After sending, the customer or appointment selection is cleared to match the
			// mode used.
			if(fragementDialog != null){
				fragementDialog.dismiss();
				if(isSendToCustomer){
					((HomeScreenActivity)context).resetSelectedCustomers();
				}else{
					((HomeScreenActivity)context).resetSelectedAppointments();
				}
			}
			// Shown whenever the device was online, including when no recipient had an email
			// address.
			Toast.makeText(context, context.getResources().getString(R.string.toast_sent_message), Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

}
