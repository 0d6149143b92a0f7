/*
 * Sends thank-you emails on a background thread, building each body from a template in default
 * shared preferences by replacing placeholder tags with appointment values. The constructor taking
 * an attendee list wraps those attendees into one appointment model and uses the caller's tag
 * list; the constructor taking one customer's values leaves that list unset, and the
 * add-appointment branch builds its own tags and date text. onPreExecute shows a loader dialog
 * only for the attendee path, doInBackground sets isInternet once Utility.isOnline() passes and
 * hands each finished body to Utility.sendEmailManually, and onPostExecute closes the dialog and
 * picks a toast from isInternet. statusString is written on the worker thread and read by
 * onProgressUpdate on the UI thread.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

public class SendThankYouEmailAsyncTask extends AsyncTask<Void, Void, Void> {
    private TextView progressLabel;
    private ProgressDialog emailProgressDialog;
    private boolean isInternet = false;
    /**
     * statusString carries the per-recipient progress text from doInBackground to
     * onProgressUpdate; body holds the template read in the constructors and is used only by the
     * attendee loop.
     */
    private String statusString = "", authSenderEmail = "", authSenderPassword = "", body = "", allDates = "", type = "", mLocation = "", customerName = "", location = "", note = "", emailSubject = "";
    /**
     * appointmentDate and endTime are epoch milliseconds that the add-appointment branch formats
     * in GMT; an endTime of 0 or less leaves the end time out.
     */
    private long appointmentDate = 0, amount = 0, endTime = 0;
    private Activity context;
    private AlertDialog fragementDialog;
    private String emailId;
    private boolean isFromAddAppt;
    private ArrayList<AppointmentModel> selectedAppointmentList;
    private ArrayList<AttendeeModel> attendeeList;
    private boolean isSendToCustomer;
    /**
     * The attendee loop reads indices 1 to 6 of this caller-supplied list as the name, date, type,
     * location, note and amount tags, so it must hold at least seven entries; index 0 is never
     * replaced.
     */
    private ArrayList<String> tagList;

    /**
     * Used for the attendee path: it stores the caller's tag list, wraps the attendees in one
     * appointment model and reads the template and sender credentials that every send in the loop
     * reuses.
     */
    SendThankYouEmailAsyncTask(Activity _context, ArrayList<AttendeeModel> attendeeList, String _emailSubject, String _allDates, boolean isSendToCustomer, ArrayList<String> tagList, boolean isAddAppointment, String type, String mLocation) {
        this.isFromAddAppt = isAddAppointment;
        this.attendeeList = attendeeList;
        this.context = _context;
        this.emailSubject = _emailSubject;
        this.allDates = _allDates;
        this.isSendToCustomer = isSendToCustomer;
        this.tagList = tagList;
        this.type = type;
        this.mLocation = mLocation;
        // Only this constructor sets selectedAppointmentList, which the loop in doInBackground
        // iterates, so the non-add-appointment path needs this constructor.
        this.selectedAppointmentList = oneAppointment(attendeeList, _allDates, type, mLocation);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String defTemplate = "Dear #customerName#, It was a pleasure meeting you. Thank you!";
        // Falls back to a template holding only the #customerName# tag when the user has saved
        // none; the sender address and password default to empty strings.
        body = pref.getString("thankYouEmailBody", defTemplate);
        authSenderEmail = pref.getString("auth_email", "");
        authSenderPassword = pref.getString("auth_password", "");
    }

    /**
     * Used for the single-customer add-appointment path; it keeps that customer's name, address,
     * times, location, note and amount, which doInBackground puts into the template in place of
     * appointment models.
     */
    SendThankYouEmailAsyncTask(Activity _context, String _emailSubject, String emailId, boolean isFromAddAppt, String customerName, String contactNumber, long appointmentDate, long endTime, String type, boolean isNext, int multipleAttendeeRequestCode, String location, String note, long amount) {
        this.context = _context;
        this.emailSubject = _emailSubject;
        this.appointmentDate = appointmentDate;
        this.endTime = endTime;
        this.type = type;
        this.customerName = customerName;
        this.location = location;
        this.emailId = emailId;
        this.isFromAddAppt = isFromAddAppt;
        this.note = note;
        this.amount = amount;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String defTemplate = "Dear #customerName#, It was a pleasure meeting you. Thank you!";
        body = pref.getString("thankYouEmailBody", defTemplate);
        authSenderEmail = pref.getString("auth_email", "");
        authSenderPassword = pref.getString("auth_password", "");
    }

    /**
     * The appointment loop in doInBackground reads its attendees and values from appointment
     * models, so the several-attendee constructors hand it one model holding theirs.
     */
    static ArrayList<AppointmentModel> oneAppointment(ArrayList<AttendeeModel> attendeeList, String allDates, String type, String location) {
        AppointmentModel model = new AppointmentModel();
        model.setAttendeesList(attendeeList);
        // The caller's combined date text is stored as the model's appointment date, and the type
        // and location become the model's values too.
        model.setAppointmentDate(allDates);
        model.setAppointmentType(type);
        model.setLocation(location);
        ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
        // A one-element list, so the outer loop in doInBackground runs exactly once, over these
        // attendees.
        appointments.add(model);
        return appointments;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The add-appointment path sends without a loader, so emailProgressDialog and
        // progressLabel stay null there.
        if (!isFromAddAppt) {
            emailProgressDialog = ProgressDialog.show(context, null, null);
            // Cancelable lets the user close the loader with back; onPostExecute still calls
            // dismiss on it, guarded only by its null check.
            emailProgressDialog.setCancelable(true);
            // The content view is swapped for R.layout.loader before the lookup below, so
            // progress_label is searched for inside that layout.
            emailProgressDialog.setContentView(R.layout.loader);
            progressLabel = (TextView) emailProgressDialog.findViewById(R.id.progress_label);
            progressLabel.setText(context.getResources().getString(R.string.send_email_please_wait_label));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When offline, nothing is sent and isInternet stays false, which makes onPostExecute show
        // the no-internet toast.
        if (Utility.isOnline()) {
            isInternet = true;

            //If the thank you email is not from add appointment case
            if (!isFromAddAppt) {
                for (int k = 0; k < selectedAppointmentList.size(); k++) {
                    AppointmentModel model = selectedAppointmentList.get(k);
                    ArrayList<AttendeeModel> attendeeList = model.getAttendeesList();
                    for (AttendeeModel attendeeModel : attendeeList) {
                        boolean emailCondition;
                        // Attendees with an empty address are skipped with no progress update and
                        // no send.
                        if (attendeeModel.getAttendeeEmail().length() != 0) {
                            emailCondition = true;
                        } else {
                            emailCondition = false;
                        }
                        if (emailCondition) {
                            statusString = context.getResources().getString(R.string.please_wait_message) + attendeeModel.getAttendeeName();
                            // publishProgress makes the UI thread run onProgressUpdate, which
                            // shows the statusString just set.
                            publishProgress();

                            String finalBody = body;
                            // Each tag is replaced only when present; the else branch replaces a
                            // tag that is absent, so the text stays as it was. If index 1 is
                            // "#customerName#", "Dear #customerName#, Thank you!" with attendee
                            // Ann becomes "Dear Ann, Thank you!".
                            if (finalBody.contains(tagList.get(1))) {
                                finalBody = finalBody.replace(tagList.get(1), attendeeModel.getAttendeeName());
                            } else {
                                finalBody = finalBody.replace(tagList.get(1), "");
                            }
                            String apptLocation = "";
                            String apptNote = "";
                            if (model.getAppointmentLocation() != null) {
                                apptLocation = model.getAppointmentLocation();
                            }
                            if (model.getNote() != null) {
                                apptNote = model.getNote();
                            }
                            // This local amount hides the field, so the amount tag takes the
                            // model's value, not one passed to a constructor.
                            long amount = model.getAmount();

                            String dateString = "";
                            // A null date text from the model becomes an empty string, so the date
                            // tag is removed rather than filled.
                            if (model.getAppointmentDateString() != null) {
                                dateString = model.getAppointmentDateString();
                            }
                            if (finalBody.contains(tagList.get(2))) {
                                finalBody = finalBody.replace(tagList.get(2), dateString);
                            } else {
                                finalBody = finalBody.replace(tagList.get(2), "");
                            }
                            String apptType = "";
                            // A null and an empty type name both fall back to R.string.type_name.
                            if (model.getTypeName() != null) {
                                if (model.getTypeName().length() != 0) {
                                    apptType = model.getTypeName();
                                } else {
                                    apptType = context.getResources().getString(R.string.type_name);
                                }
                            } else {
                                apptType = context.getResources().getString(R.string.type_name);
                            }
                            if (finalBody.contains(tagList.get(3))) {
                                finalBody = finalBody.replace(tagList.get(3), apptType);
                            } else {
                                finalBody = finalBody.replace(tagList.get(3), "");
                            }
                            if (finalBody.contains(tagList.get(4))) {
                                finalBody = finalBody.replace(tagList.get(4), apptLocation);
                            } else {
                                finalBody = finalBody.replace(tagList.get(4), "");
                            }
                            if (finalBody.contains(tagList.get(5))) {
                                finalBody = finalBody.replace(tagList.get(5), apptNote);
                            } else {
                                finalBody = finalBody.replace(tagList.get(5), "");
                            }
                            if (finalBody.contains(tagList.get(6))) {
                                // The currency symbol is joined to the amount with no space: "$"
                                // and 50 give "$50", while the add-appointment branch writes "$
                                // 50".
                                finalBody = finalBody.replace(tagList.get(6), sharePrefs.getString("currencyPref", "$") + String.valueOf(amount));
                            } else {
                                finalBody = finalBody.replace(tagList.get(6), "");
                            }

                            // Sends run one after another on this worker thread, one message per
                            // attendee with an address, each with its own filled body.
                            Utility.sendEmailManually(context, emailSubject, finalBody, attendeeModel.getAttendeeEmail(), authSenderEmail, authSenderPassword);

                        }
                    }
                }

            } else {        //If the thank you email is from add appointment case
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The saved date pattern, "dd-MMM-yyyy" when none is saved, gets a 12-hour time
                // with AM/PM appended.
                String dateFormate = pref.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
                String format = dateFormate + " hh:mm a";
                String timeFormat = "hh:mm a";
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale
                        .getDefault());
                // Formatting in GMT shows the millisecond values without the device's offset; an
                // appointmentDate of 3,600,000 formats its time part as 01:00 AM.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateText = sdf.format(appointmentDate);
                // The end time is added only when positive, so the text becomes the start text
                // followed by, for example, " to 11:00 AM".
                if (endTime > 0) {
                    sdf = new SimpleDateFormat(timeFormat, Locale
                            .getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String toTime = sdf.format(endTime);
                    dateText = dateText + " to " + toTime;
                }
                // This local list hides the field, so this branch works without a caller's tags;
                // index 6 embeds the saved currency, giving "#$ Appt-Amount#" when none is saved.
                ArrayList<String> tagList = new ArrayList<String>();
                tagList.add("Tag");
                tagList.add("#customerName#");
                tagList.add("#Appt-DateTime#");
                tagList.add("#Appt-Type#");
                tagList.add("#Appt-Location#");
                tagList.add("#Appt-Notes#");
                tagList.add("#" + pref.getString("currencyPref", "$") + " Appt-Amount#");
                try {
                    String defTemplate = "Dear #customerName#, Thank you! It was a pleasure meeting you.";
                    // A null or empty type becomes " Appointment ", spaces included, before the
                    // template is filled.
                    if (type != null) {
                        if (type.length() == 0) {
                            type = " Appointment ";
                        }
                    } else {
                        type = " Appointment ";
                    }
                    // The template is read again here with its own default wording, so the body
                    // field set by the constructor is not used in this branch.
                    String bodyWithTags = sharePrefs.getString("thankYouEmailBody", defTemplate);

                    String finalBody = bodyWithTags;
                    if (finalBody.contains(tagList.get(1))) {
                        // String.replace throws on a null replacement, so a null customerName,
                        // location or note whose tag appears in the template lands in the catch
                        // below and no email goes to this customer.
                        finalBody = finalBody.replace(tagList.get(1), customerName);
                    } else {
                        finalBody = finalBody.replace(tagList.get(1), "");
                    }
                    if (finalBody.contains(tagList.get(2))) {
                        finalBody = finalBody.replace(tagList.get(2), dateText);
                    } else {
                        finalBody = finalBody.replace(tagList.get(2), "");
                    }
                    if (finalBody.contains(tagList.get(3))) {
                        finalBody = finalBody.replace(tagList.get(3), type);
                    } else {
                        finalBody = finalBody.replace(tagList.get(3), "");
                    }
                    if (finalBody.contains(tagList.get(4))) {
                        finalBody = finalBody.replace(tagList.get(4), this.location);
                    } else {
                        finalBody = finalBody.replace(tagList.get(4), "");
                    }
                    if (finalBody.contains(tagList.get(5))) {
                        finalBody = finalBody.replace(tagList.get(5), this.note);
                    } else {
                        finalBody = finalBody.replace(tagList.get(5), "");
                    }
                    if (finalBody.contains(tagList.get(6))) {
                        finalBody = finalBody.replace(tagList.get(6), sharePrefs.getString("currencyPref", "$") + " " + String.valueOf(this.amount));
                    } else {
                        finalBody = finalBody.replace(tagList.get(6), "");
                    }
                    // R.string.zalnono_add_string is appended unless the
                    // "IsRemoveAddItemPurchased" preference holds something other than "NO"; with
                    // nothing saved it is appended.
                    String isRemoveAdd = sharePrefs.getString("IsRemoveAddItemPurchased", "NO");
                    if (isRemoveAdd.equals("NO")) {
                        finalBody = finalBody + context.getResources().getString(R.string.zalnono_add_string);
                    }
                    Utility.sendEmailManually(context, emailSubject, finalBody, this.emailId, authSenderEmail, authSenderPassword);
                } catch (Exception e) {
                    // This runs on the worker thread, so the toast is shown from the UI thread.
                    context.runOnUiThread(() -> Toast.makeText(context, "Email sending failed to " + customerName, Toast.LENGTH_SHORT).show());
                }
            }
        }
        // Nothing is returned; onPostExecute relies on the isInternet flag set above.
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Only the attendee loop publishes progress, and that loop runs only when onPreExecute has
        // created progressLabel.
        progressLabel.setText(statusString);
    }


    @Override
    protected void onPostExecute(Void result) {
        // The dialog is null on the add-appointment path, hence the check.
        if (emailProgressDialog != null) {
            emailProgressDialog.dismiss();
        }
        // isInternet reflects the online check at the start of doInBackground, not the outcome of
        // each send.
        if (!isInternet) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_for_internet), Toast.LENGTH_SHORT).show();
        } else {
            if (fragementDialog != null) {
                fragementDialog.dismiss();
                if (isSendToCustomer) {
                    ((HomeScreenActivity) context).resetSelectedCustomers();
                } else {
                    ((HomeScreenActivity) context).resetSelectedAppointments();
                }
            }

            Toast.makeText(context, context.getResources().getString(R.string.toast_sent_message), Toast.LENGTH_SHORT).show();
        }

        super.onPostExecute(result);
    }

}
