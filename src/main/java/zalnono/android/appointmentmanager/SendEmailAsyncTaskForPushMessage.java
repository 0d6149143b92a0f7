/*
 * Sends personalised emails in the background, filling a text template's placeholder tags once per
 * recipient before each send. One constructor takes selected appointments and a caller-supplied
 * body; it mails either every attendee of each appointment or each appointment's own client. The
 * other takes an attendee list plus one appointment's details, and reads the body template from
 * preferences. onPreExecute shows a loader only on the appointment path, doInBackground builds and
 * sends the messages, and onPostExecute closes dialogs and shows a toast.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 *         This class is work behind the scene, when user want to send push messages to users.
 */
public class SendEmailAsyncTaskForPushMessage extends AsyncTask<Void, Void, Void> {

    /**
     * Placeholder tokens searched for in the body. Only indices 1 to 6 are read (name, date, type,
     * location, note, amount), so the list needs at least seven entries or get throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> tagList;
    private Context context;
    /**
     * Created only in onPreExecute when isFromAddAppt is false, and null otherwise; onPostExecute
     * checks for null before dismissing.
     */
    private ProgressDialog emailProgressDialog;
    private TextView progressLabel;
    /**
     * statusString is written on the background thread just before publishProgress and read on the
     * UI thread in onProgressUpdate. The two credential strings come from preferences in both
     * constructors.
     */
    private String statusString, authSenderEmail, authSenderPassword;
    private ArrayList<AppointmentModel> selectedAppointmentList;
    private ArrayList<AttendeeModel> attendeeList;
    /**
     * Set to true only when Utility.isOnline() passes at the start of doInBackground;
     * onPostExecute uses it to pick the toast.
     */
    private boolean isInternet;
    /**
     * allDates, type and mLocation are read only by the isFromAddAppt path; the appointment path
     * takes these values from each AppointmentModel.
     */
    private String emailSubject, body, allDates, type,mLocation;
    private long mAmount;
    /**
     * Supplied only by the first constructor, so it stays null on the add-appointment path and the
     * selection reset in onPostExecute is skipped there.
     */
    private AlertDialog fragementDialog;
    private boolean isSendToCustomer;
    private String mNote;
    /**
     * Selects which loop doInBackground runs. The first constructor never assigns it, so it keeps
     * the default false.
     */
    private boolean isFromAddAppt;


    /**
     * Appointment path: attendeeList stays null and the body comes from the caller, so later
     * fields set here must agree with doInBackground's first branch.
     */
    SendEmailAsyncTaskForPushMessage(Context context, ArrayList<AppointmentModel> selectedAppointmentList, String emailSubject, String body, boolean isSendToCustomer,
                            AlertDialog fragementDialog, ArrayList<String> tagList) {

        // Defaults are assigned first and then overwritten by the parameters below; type,
        // mLocation and mNote keep these empty strings because this path never reads them.
        this.isInternet = false;
        this.statusString = "";
        this.authSenderEmail = "";
        this.authSenderPassword = "";
        this.emailSubject = "";
        this.body = "";
        this.isSendToCustomer = false;
        this.allDates = "";
        this.type = "";
        this.mLocation = "";
        this.emailSubject = "";
        this.mNote = "";
        this.mAmount=0;

        this.selectedAppointmentList = selectedAppointmentList;
        this.context = context;
        this.emailSubject = emailSubject;
        this.body = body;
        this.isSendToCustomer = isSendToCustomer;
        this.fragementDialog = fragementDialog;
        this.tagList = tagList;

        // Missing keys yield empty strings; those values are passed unchanged to every send call.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        authSenderEmail= prefs.getString("auth_email", "");
        authSenderPassword = prefs.getString("auth_password", "");

    }

    /**
     * Add-appointment path: one set of appointment details is shared by every attendee, and
     * fragementDialog and selectedAppointmentList stay null.
     */
    SendEmailAsyncTaskForPushMessage(Context context, ArrayList<AttendeeModel> attendeeList, String emailSubject, String allDates,boolean isSendToCustomer,
                                     ArrayList<String> tagList,boolean isFromAddAppt,String type,String mLocation,String mNote,long mAmount) {

        this.isFromAddAppt=isFromAddAppt;
        this.isInternet = false;
        this.statusString = "";
        this.authSenderEmail = "";
        this.authSenderPassword = "";
        this.attendeeList = attendeeList;
        this.emailSubject = "";
        this.body = "";
        this.isSendToCustomer = false;
        this.allDates = "";
        this.emailSubject = "";

        this.attendeeList = attendeeList;
        this.context = context;
        this.emailSubject = emailSubject;
        this.allDates = allDates;
        this.isSendToCustomer = isSendToCustomer;
        this.tagList = tagList;
        this.type=type;
        this.mLocation=mLocation;
        this.mNote=mNote;
        this.mAmount=mAmount;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The body is not a parameter here. It comes from the confirmation-email preference, or
        // this built-in template when the key is unset.
        body= prefs.getString(ConstantsBunch.KEY_CONFIRMATION_EMAIL, "Dear #customerName#,\n#Appt-Type# has been confirmed for #Appt-DateTime#.\nThanks!");
        authSenderEmail= prefs.getString("auth_email", "");
        authSenderPassword = prefs.getString("auth_password", "");

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // On the add-appointment path no loader is shown, so progressLabel stays null; that branch
        // of doInBackground never calls publishProgress, so onProgressUpdate is not reached with a
        // null label.
        if(!isFromAddAppt) {
        emailProgressDialog = ProgressDialog.show(context, null, null);
        // A cancelable dialog can be dismissed by the user, but the task itself keeps running.
        emailProgressDialog.setCancelable(true);
        emailProgressDialog.setContentView(R.layout.loader);
        progressLabel = (TextView) emailProgressDialog.findViewById(R.id.progress_label);
        progressLabel.setText(context.getResources().getString(R.string.send_email_please_wait_label));
        }

    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // Read here only for the currency symbol that prefixes the amount tag.
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // When offline, nothing is sent and isInternet stays false, so onPostExecute shows the
        // no-internet toast instead.
        if (Utility.isOnline()) {
            isInternet = true;
            if(isFromAddAppt==false) {

                for (int i = 0; i < selectedAppointmentList.size(); i++) {
                    // false: every attendee of each selected appointment receives a copy; true:
                    // only the appointment's own client email is used.
                    if (isSendToCustomer == false) {
                        AppointmentModel model = selectedAppointmentList.get(i);
                        ArrayList<AttendeeModel> attendeeList = model.getAttendeesList();
                        for (AttendeeModel attendeeModel : attendeeList) {
                            // Attendees with an empty address are skipped without any message or
                            // progress update.
                            boolean isValidEmail = attendeeModel.getAttendeeEmail().length() != 0;
                            if (isValidEmail) {
                                // Posts the recipient's name to the loader label before the send
                                // call, which blocks this thread.
                                statusString = context.getResources().getString(R.string.please_wait_message) + attendeeModel.getAttendeeName();
                                publishProgress();

                                // Each recipient starts again from the untouched template, so one
                                // recipient's substituted name or values never carry into the next
                                // message.
                                String modifiedBody = body;
                                String customerName = "";
                                String appDate = "";
                                String appType = "";
                                String appLocation = "";
                                String appNote = "";
                                long appAmount = 0;


                                // Tag 1 becomes the attendee's name, e.g. a body "Dear #name#"
                                // with attendee "Ann" becomes "Dear Ann".
                                if (modifiedBody.contains(tagList.get(1))) {
                                    customerName = attendeeModel.getAttendeeName();
                                    modifiedBody = modifiedBody.replace(tagList.get(1), customerName);
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(1), "");
                                }

                                // Null location and note stay as empty strings, so replace never
                                // gets a null replacement.
                                if (model.getAppointmentLocation() != null) {
                                    appLocation = model.getAppointmentLocation();

                                }

                                if (model.getNote() != null) {
                                    appNote = model.getNote();
                                }

                                appAmount = model.getAmount();


                                // A null date string leaves appDate empty, so the date tag is
                                // removed rather than filled.
                                if (model.getAppointmentDateString() != null) {
                                    appDate = model.getAppointmentDateString();
                                }

                                if (modifiedBody.contains(tagList.get(2))) {
                                    modifiedBody = modifiedBody.replace(tagList.get(2), appDate);
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(2), "");
                                }

                                // An empty or null type name falls back to the type_name resource
                                // string, so the type tag is never replaced with nothing.
                                if (model.getTypeName() != null) {
                                    appType = model.getTypeName().length() != 0 ? model.getTypeName() : context.getResources().getString(R.string.type_name);
                                } else {
                                    appType = context.getResources().getString(R.string.type_name);
                                }

                                if (modifiedBody.contains(tagList.get(3))) {
                                    modifiedBody = modifiedBody.replace(tagList.get(3), appType);
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(3), "");
                                }

                                if (modifiedBody.contains(tagList.get(4))) {
                                    modifiedBody = modifiedBody.replace(tagList.get(4), appLocation);
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(4), "");
                                }

                                if (modifiedBody.contains(tagList.get(5))) {
                                    modifiedBody = modifiedBody.replace(tagList.get(5), appNote);
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(5), "");
                                }

                                // The amount is prefixed with the currency preference, default
                                // "$"; e.g. unset preference and amount 150 give "$150". A long
                                // has no decimals, so 150 never shows as "150.00".
                                if (modifiedBody.contains(tagList.get(6))) {
                                    modifiedBody = modifiedBody.replace(tagList.get(6), sharePrefs.getString("currencyPref", "$") + String.valueOf(appAmount));
                                } else {
                                    modifiedBody = modifiedBody.replace(tagList.get(6), "");
                                }
                                // One send per attendee with a non-empty address, using the sender
                                // credentials read in the constructor.
                                Utility.sendEmailManuallyForPushMessage(context, emailSubject, modifiedBody, attendeeModel.getAttendeeEmail(), authSenderEmail, authSenderPassword);

                            }
                        }

                    } else {
                        // Customer mode: one message per appointment, addressed to the
                        // appointment's own email field rather than its attendees.
                        AppointmentModel model = selectedAppointmentList.get(i);
                        boolean isValidEmail = model.getEmail().length() != 0;
                        if (isValidEmail) {
                            // Uses the client name, not an attendee name, both in the status label
                            // and in tag 1 below.
                            statusString = context.getResources().getString(R.string.please_wait_message) + model.getClientName();
                            publishProgress();
                            String modifiedBody = body;
                            String customerName = "";
                            String appDate = "";
                            String appType = "";
                            String appLocation = "";
                            String appNote = "";
                            long appAmount = 0;


                            if (modifiedBody.contains(tagList.get(1))) {
                                customerName = model.getClientName();
                                modifiedBody = modifiedBody.replace(tagList.get(1), customerName);
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(1), "");
                            }

                            if (model.getAppointmentLocation() != null) {
                                appLocation = model.getAppointmentLocation();

                            }

                            if (model.getNote() != null) {
                                appNote = model.getNote();
                            }

                            // getAmount is read directly with no null check, unlike location,
                            // note, date and type.
                            appAmount = model.getAmount();


                            if (model.getAppointmentDateString() != null) {
                                appDate = model.getAppointmentDateString();
                            }

                            if (modifiedBody.contains(tagList.get(2))) {
                                modifiedBody = modifiedBody.replace(tagList.get(2), appDate);
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(2), "");
                            }

                            if (model.getTypeName() != null) {
                                appType = model.getTypeName().length() != 0 ? model.getTypeName() : context.getResources().getString(R.string.type_name);
                            } else {
                                appType = context.getResources().getString(R.string.type_name);
                            }

                            if (modifiedBody.contains(tagList.get(3))) {
                                modifiedBody = modifiedBody.replace(tagList.get(3), appType);
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(3), "");
                            }

                            if (modifiedBody.contains(tagList.get(4))) {
                                modifiedBody = modifiedBody.replace(tagList.get(4), appLocation);
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(4), "");
                            }

                            if (modifiedBody.contains(tagList.get(5))) {
                                modifiedBody = modifiedBody.replace(tagList.get(5), appNote);
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(5), "");
                            }

                            if (modifiedBody.contains(tagList.get(6))) {
                                modifiedBody = modifiedBody.replace(tagList.get(6), sharePrefs.getString("currencyPref", "$") + String.valueOf(appAmount));
                            } else {
                                modifiedBody = modifiedBody.replace(tagList.get(6), "");
                            }
                            // At most one send per selected appointment in this mode; appointments
                            // with an empty email are skipped.
                            Utility.sendEmailManuallyForPushMessage(context, emailSubject, modifiedBody, model.getEmail(), authSenderEmail, authSenderPassword);
                        }
                    }
                }}


            else{
                // Add-appointment path: every attendee gets the same date, type, location, note
                // and amount from the constructor, and only the name in tag 1 differs.
                for (AttendeeModel attendeeModel :attendeeList) {
                    boolean isValidEmail = attendeeModel.getAttendeeEmail().length() != 0;
                    if (isValidEmail) {
                        // statusString is updated but publishProgress is not called, matching the
                        // absence of a loader on this path.
                        statusString = context.getResources().getString(R.string.please_wait_message) + attendeeModel.getAttendeeName();
                        String modifiedBody = body;
                        String customerName = "";
                        String appDate = "";
                        String appType = "";
                        String appLocation = "";
                        String appNote = "";
                        long appAmount = 0;

                        if (modifiedBody.contains(tagList.get(1))) {
                            customerName = attendeeModel.getAttendeeName();
                            modifiedBody = modifiedBody.replace(tagList.get(1), customerName);
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(1), "");
                        }


                        // Null constructor values fall back to the empty strings initialised
                        // above, as in the appointment path.
                        if(mLocation!=null)
                        {
                            appLocation=mLocation;

                        }

                        if(mNote!=null)
                        {
                            appNote=mNote;
                        }

                        appAmount=mAmount;

                        // allDates fills the date tag as given; it is not split or reformatted per
                        // attendee.
                        if(allDates!=null)
                        {
                            appDate=allDates;
                        }

                        if (modifiedBody.contains(tagList.get(2))) {
                            modifiedBody = modifiedBody.replace(tagList.get(2), appDate);
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(2), "");
                        }
                        // Same fallback as the appointment path: an empty or null type uses the
                        // type_name resource.
                        if(type!=null)
                        {
                            appType=type.length()!=0 ? type : context.getResources().getString(R.string.type_name);
                        }
                        else
                        {
                            appType= context.getResources().getString(R.string.type_name);
                        }

                        if (modifiedBody.contains(tagList.get(3))) {
                            modifiedBody = modifiedBody.replace(tagList.get(3), appType);
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(3), "");
                        }

                        if (modifiedBody.contains(tagList.get(4))) {
                            modifiedBody = modifiedBody.replace(tagList.get(4), appLocation);
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(4), "");
                        }

                        if (modifiedBody.contains(tagList.get(5))) {
                            modifiedBody = modifiedBody.replace(tagList.get(5), appNote);
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(5), "");
                        }

                        if (modifiedBody.contains(tagList.get(6))) {
                            modifiedBody = modifiedBody.replace(tagList.get(6), sharePrefs.getString("currencyPref", "$") + String.valueOf(appAmount));
                        } else {
                            modifiedBody = modifiedBody.replace(tagList.get(6), "");
                        }
                        // Sends to each attendee with a non-empty address, using the
                        // preference-based template and the stored credentials.
                        Utility.sendEmailManuallyForPushMessage(context, emailSubject, modifiedBody, attendeeModel.getAttendeeEmail(), authSenderEmail, authSenderPassword);

                    }
                }
            }







        }

        // Results are reported through the isInternet field rather than a return value, so the
        // task's result type is Void.
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Reached only from the appointment path, where onPreExecute has already created
        // progressLabel.
        progressLabel.setText(statusString);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Null on the add-appointment path, where no loader was created.
        if (emailProgressDialog != null) {
            emailProgressDialog.dismiss();
        }
        // isInternet reflects only the online check at the start of doInBackground, not whether
        // each individual send worked.
        if (isInternet == false) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_for_internet), Toast.LENGTH_SHORT).show();
        } else {
                // Non-null only when built through the first constructor; in that case context
                // must be a HomeScreenActivity, or the casts below throw ClassCastException.
                if (fragementDialog != null) {
                    fragementDialog.dismiss();
                // Clears the selection matching the mode just used: selected customers after
                // customer mode, selected appointments after attendee mode.
                if (isSendToCustomer == true) {
                    ((HomeScreenActivity) context).resetSelectedCustomers();
                } else {
                    ((HomeScreenActivity) context).resetSelectedAppointments();
                }
                }
            // Shown on both paths whenever the device was online at the start, even if every
            // recipient was skipped for an empty address.
            Toast.makeText(context, context.getResources().getString(R.string.toast_sent_message), Toast.LENGTH_SHORT).show();

        }
        super.onPostExecute(result);
    }
}
