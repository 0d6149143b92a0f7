/*
 * Lets the user add or update appointments and pushes them to the user's primary Google Calendar.
 * The activity handles its own widget and dialog callbacks. Its nested dialogs reach back into it
 * in two ways: static dialogs go through sThisInstance, and the email chooser casts getActivity().
 * setEventsInBackground builds a Calendar API service from the shared transport, JSON factory and
 * credential. It either updates or deletes one existing event, or inserts an event for every
 * pending row, then writes the returned event id and a sync flag back to the Appointments table.
 * fetchContactsFromPhonebook fills the client list off the UI thread and only attaches the
 * autocomplete adapter once loading has finished.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.CustomAutoCompleteAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarInfo;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

/**
 * The activity is itself the listener for clicks, list and spinner selections, radio changes,
 * focus, touch, text edits, the reminder and purchase dialogs, and billing events. The nested
 * dialogs cast back to AddAppointment, so they only work when this activity hosts them.
 */
public class AddAppointment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnTouchListener, RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener, PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {


    /**
     * Static handle that TypeInstructionDialog and the sync task's error toast dereference without
     * a null check, so it has to point at the live activity whenever they run.
     */
    static AddAppointment sThisInstance;
    /**
     * Chooses the path in setEventsInBackground: true updates or deletes the event already saved
     * for mAppointmentId, false inserts events for every row returned as pending.
     */
    private boolean mIsUpdate = false;
    AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Passed unchanged into every Calendar.Builder, so it needs an account set before a sync task
     * runs.
     */
    GoogleAccountCredential credential;
    /**
     * Created once per activity and reused by every Calendar service the sync task builds.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    ArrayAdapter<CalendarInfo> adapter;
    private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
    /**
     * The same list instance is filled on the background thread and then handed to
     * CustomAutoCompleteAdapter in onPostExecute, so the adapter sees it only after loading has
     * completed.
     */
    private ArrayList<AppointmentModel> mAutoCompletedClientList;

    /**
     * Its text becomes the Google event description for every row synced in a run, while each
     * row's own note goes into the summary instead.
     */
    private EditText mNotes;

    /**
     * Shadowed inside setEventsInBackground, which keeps its own mAppointmentId from its
     * constructor.
     */
    private int mAppointmentId = 0;
    private Spinner mAppointmentTypeSpinner;
    private Spinner mNextAppointmentTypeSpinner;

	/**
	 * Shows the contact's email addresses as a single-choice list. A tap reports the pick to the
	 * activity and then either moves to the next screen or, when "isSave" is true, saves the
	 * appointment with the attendee data carried in the arguments.
	 */
	public static class EmailChoiceDialogFragment extends DialogFragment {
        AlertDialog mAlertDialog;
        String[] mEmailArray = null;
        String mAttendeeName = "";
        String mCode = "";
        String mContactNumber = "";
        String mContactAddress ="";
        boolean mIsSave = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle bundle = getArguments();
            // The "emailIds" argument is required: a missing list makes emailIdsList.size() throw.
            final ArrayList<String> emailIdsList = bundle.getStringArrayList("emailIds");
            mIsSave = bundle.getBoolean("isSave", false);
            // Attendee fields are read only on the save path; otherwise they keep their
            // empty-string defaults.
            if(mIsSave) {
                mAttendeeName = bundle.getString("attendee", "");
                mCode = bundle.getString("code", "");
                mContactNumber = bundle.getString("number", "");
                mContactAddress = bundle.getString("address", "");
            }
            mEmailArray = new String[emailIdsList.size()];
            // toArray fills the presized array and returns it, so mEmailArray holds the emails in
            // argument order.
            mEmailArray = emailIdsList.toArray(mEmailArray);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("Select one");

            // Row 0 starts checked and the builder gets no listener; the real handling is the
            // item-click listener installed in onStart, so one tap both selects and acts, with no
            // OK button.
            dialogBuilder.setSingleChoiceItems(mEmailArray, 0, null);

            AlertDialog dialog  = dialogBuilder.create();
            return dialog;
        }


        @Override
        public void onStart()
        {
            super.onStart();
            mAlertDialog = (AlertDialog) getDialog();
            // Not cancelable, so the user has to pick an address before the dialog goes away.
            mAlertDialog.setCancelable(false);
            if(mAlertDialog != null)
            {
                mAlertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In single-choice mode the list updates its checked state before calling
                        // this listener, so the checked position is the row just tapped.
                        int itemPos = mAlertDialog.getListView().getCheckedItemPosition();
                        String selectedEmail = mEmailArray[itemPos];
                        ((AddAppointment)getActivity()).setSelectedEmail(selectedEmail);
                        dismiss();
                        // The save path combines the attendee fields from the arguments with the
                        // next-appointment date, times, type and locations currently held on the
                        // activity.
                        if(!mIsSave)
                            ((AddAppointment) getActivity()).goToNextScreenWithContactEmail(selectedEmail);
                        else
                            ((AddAppointment)getActivity()).saveAppointmentDetails(selectedEmail,mAttendeeName,
                                    mCode,mContactNumber,mContactAddress,((AddAppointment)getActivity()).mNextAppintmentDate,
                                    ((AddAppointment)getActivity()).mNextAppointmentFromTime,((AddAppointment)getActivity()).mNextAppointmentToTime
                                    ,((AddAppointment)getActivity()).mNextAppointmentAdjustedData,((AddAppointment)getActivity()).mNextAppointmentTypeId,
                                    ((AddAppointment)getActivity()).mNextApptLocation,((AddAppointment)getActivity()).mApptLocation);

                    }
                });
            }

        }
    }
	/**
	 * Explains appointment types. Both the OK button and any dismissal re-enable the type spinners
	 * on sThisInstance.
	 */
	public static class TypeInstructionDialog extends DialogFragment {


		
		@Override
		@SuppressLint("InflateParams") public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.hint_text_for_appointment_type));
			builder.setMessage(getResources().getString(R.string.type_instruction_dialog));
			
			//Create and Add the OK Button to Dialog
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
				
				@SuppressLint("NewApi") @Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The main spinner is assumed to exist; the next-appointment spinner is
					// null-checked because it may be unset.
					sThisInstance.mAppointmentTypeSpinner.setEnabled(true);

					if(sThisInstance.mNextAppointmentTypeSpinner!=null)
					{
						sThisInstance.mNextAppointmentTypeSpinner.setEnabled(true);
					}

					// Only the OK path closes the shared database adapter; dismissing by other
					// means leaves it open.
					sThisInstance.mAppointmentDatabaseAdapter.close();

				}
			});
			
			
			Dialog dialog = builder.create(); //Generate Dialog
			
			
			return dialog;
		}
		

		/**
		 * Runs on every dismissal, including right after OK, so the spinners are re-enabled twice
		 * in that case; setEnabled(true) is idempotent.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			sThisInstance.mAppointmentTypeSpinner.setEnabled(true);
			
			if(sThisInstance.mNextAppointmentTypeSpinner!=null)
			{
				sThisInstance.mNextAppointmentTypeSpinner.setEnabled(true);
			}
		}
	}
	/**
	 * Syncs with the user's primary Google Calendar off the UI thread. In update mode it replaces
	 * or deletes the event saved for one appointment; otherwise it inserts an event for each
	 * pending row. After every successful push it records the event id and sets isSync = 1 on that
	 * row.
	 */
	public class setEventsInBackground extends AsyncTask<Void, Void, Void> {
        /**
         * Only the value 2 is checked: in update mode it deletes the saved event instead of
         * updating it. Insert mode ignores status.
         */
        int status = 0;
        /**
         * Captured in doInBackground and read in onPostExecute. It does not stop the network calls
         * from being attempted.
         */
        boolean isInternetOn = false;
        /**
         * Shadows the activity's field; update mode uses it to find the saved event id and the
         * attendee list.
         */
        int mAppointmentId = 0;
        public setEventsInBackground(int appointmentId,int status) {
            this.mAppointmentId = appointmentId;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            isInternetOn = Utility.isOnline();
            // A fresh service per run, built from the activity's shared transport, JSON factory
            // and credential.
            com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential)
                    .setApplicationName("applicationName").build();
            // One Event object is reused for every cursor row. Each pass overwrites start, end,
            // summary, location and description before the request is sent.
            Event event = new Event();
            if(mIsUpdate)
            {
                try {
                    mAppointmentDatabaseAdapter.open();
                    String addedEventId = mAppointmentDatabaseAdapter.fetchSavedGoogleCalEventIdFromAppointment(mAppointmentId);
                    // Every row that shares the saved event id is visited, and each one sends a
                    // request against that same id.
                    Cursor mC = mAppointmentDatabaseAdapter.fetchAppointmentsForUpdateOnlineGoogleCalendar(addedEventId);
                    if (mC != null) {
                        if(mC.moveToFirst()) {
                            do {
                                long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
                                long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
                                String location = mC.getString(mC.getColumnIndex("location"));
                                int appointmentTypeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));

                                // A null location becomes "", so setLocation always gets a string.
                                if(location == null)
                                {
                                    location ="";
                                }

                                String CustomerName = "";
                                // Attendees come from the task's appointment id, not from the
                                // current row, so every row in this loop gets the same names.
                                ArrayList<AttendeeModel> attendeesList = mAppointmentDatabaseAdapter.getAttendeesListByAppointment(mAppointmentId);
                                String comma = "\n";

                                for (int i = 0; i < attendeesList.size(); i++) {
                                    AttendeeModel attendeeModel = attendeesList.get(i);
                                    if (i == attendeesList.size() - 1)
                                        comma = "";
                                    // Entries are joined with newlines, with none after the last
                                    // one. Code and number are glued together with no separator:
                                    // name "Ann", code "+44", number "7000" gives "Ann (+447000)".
                                    CustomerName += attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")" + comma;
                                }
                                String appointmentTypeName = mC.getString(mC.getColumnIndex("appointmentTypeName"));
                                String appointmentNote = mC.getString(mC.getColumnIndex("note"));
                                String description = "";

                                // A null type gives just the names, an empty type leaves the
                                // summary as "", and any other type prefixes "Type for\n". A note
                                // is then appended after ".\n". Example: "Checkup", Ann and note
                                // "Bring file" give "Checkup for\nAnn (+447000).\nBring file".
                                if (appointmentTypeName == null) {
                                    description = CustomerName;
                                } else if (appointmentTypeName.length() > 0) {
                                    description = appointmentTypeName + " for\n" + CustomerName;
                                }
                                if (appointmentNote != null) {
                                    description += ".\n" + appointmentNote;
                                }

                                Date startDate = new Date(Utility.convertFromGmt(date));
                                toTime = Utility.convertFromGmt(toTime);

                                // An end time of zero or below counts as unset. With a type, the
                                // duration string "h.m" is added to the start: "1.30" adds
                                // 3,600,000 + 1,800,000 = 5,400,000 ms, and "0.0" falls back to
                                // one hour. Without a type the event gets zero length.
                                if (toTime == 0 || toTime < 0) {
                                    if (appointmentTypeId > 0) {
                                        String duration = mAppointmentDatabaseAdapter.getdurationFromTypeId(appointmentTypeId);
                                        // A duration with no dot makes index 1 throw. The outer
                                        // catch(Exception) then finishes the activity.
                                        String[] hourAndMinuteArray = duration.split("\\.");
                                        String hour = hourAndMinuteArray[0];
                                        String min = hourAndMinuteArray[1];

                                        int addHour = Integer.parseInt(hour);
                                        int addMinute = Integer.parseInt(min);

                                        if (addHour == 0 && addMinute == 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000);
                                        } else if (addHour > 0 && addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour) + (60 * 1000 * addMinute);
                                        } else if (addHour > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour);
                                        } else if (addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 1000 * addMinute);
                                        }

                                    } else {
                                        toTime = Utility.convertFromGmt(date);
                                    }
                                }
                                Date endDate = new Date(toTime);
                                // Both ends are stamped with the device's default time zone, so
                                // the event carries the local offset.
                                DateTime start = new DateTime(startDate, TimeZone.getDefault());
                                event.setStart(new EventDateTime().setDateTime(start));

                                DateTime end = new DateTime(endDate, TimeZone.getDefault());
                                event.setEnd(new EventDateTime().setDateTime(end));
                                event.setSummary(description);
                                event.setLocation(location);
                                event.setDescription(mNotes.getText().toString());
                                try {
                                    // On a successful update, the returned id is written back and
                                    // the row is flagged as synced; a delete writes nothing.
                                    if (status == 2) {
                                        service.events().delete("primary", String.valueOf(addedEventId)).execute();
                                    } else {
                                        Event updatedEvent = service.events().update("primary", String.valueOf(addedEventId), event).execute();
                                        String eventID = updatedEvent.getId();
                                        if (eventID != null) {
                                            Log.e("UpdatedEventId", eventID);
                                            // The event id goes in as a bound argument; the
                                            // integer row id is concatenated into the SQL.
                                            String isSyncToGoogleCal = "update Appointments SET "
                                                    + "isSyncToGoogleCal" + " = ?"
                                                    + " where _id =" + mAppointmentId;

                                            String updateIsSync = "update Appointments SET "
                                                    + "isSync" + " = " + 1
                                                    + " where _id =" + mAppointmentId;

                                            // Opens "AppointmentDB" directly rather than going
                                            // through the adapter for these two updates.
                                            SQLiteDatabase db = openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                                            db.execSQL(updateIsSync);
                                            db.execSQL(isSyncToGoogleCal, new Object[] { eventID });

                                        }
                                    }
                                } catch (IOException e) {
                                    // A failed request for one row is only printed, and the loop
                                    // goes on to the next row.
                                    e.printStackTrace();
                                }

                            } while (mC.moveToNext());
                        }
                        mC.close();
                    }
                    // Closed only after the whole cursor has been walked and closed.
                    mAppointmentDatabaseAdapter.close();
                }
                catch(Exception e)
                {
                    // Any other exception in update mode ends the activity.
                    AddAppointment.this.finish();
                }

            }
            else
            {
                try {
                    // Insert mode opens and closes its own adapter instance, separate from
                    // mAppointmentDatabaseAdapter.
                    AppointmentDatabaseAdapter lawyerDatabaseAdapter = new AppointmentDatabaseAdapter(AddAppointment.this);
                    lawyerDatabaseAdapter.open();
                    // Each pending row gets its own new event, with attendees looked up by that
                    // row's _id.
                    Cursor mC = lawyerDatabaseAdapter.fetchAppointmentsForOnlineGoogleCalendar();
                    if (mC != null) {
                        if(mC.moveToFirst()) {
                            do {
                                int activityId = mC.getInt(mC.getColumnIndex("_id"));
                                long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
                                long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
                                String location = mC.getString(mC.getColumnIndex("location"));
                                int appointmentTypeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));

                                if(location == null)
                                {
                                    location ="";
                                }

                                String CustomerName = "";
                                ArrayList<AttendeeModel> attendeesList = lawyerDatabaseAdapter.getAttendeesListByAppointment(activityId);
                                String comma = "\n";
                                for (int i = 0; i < attendeesList.size(); i++) {
                                    AttendeeModel attendeeModel = attendeesList.get(i);
                                    if (i == attendeesList.size() - 1)
                                        comma = "";
                                    CustomerName += attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")" + comma;
                                }
                                String appointmentTypeName = mC.getString(mC.getColumnIndex("appointmentTypeName"));
                                String appointmentNote = mC.getString(mC.getColumnIndex("note"));
                                String description = "";
                                if (appointmentTypeName == null) {
                                    description = CustomerName;
                                } else if (appointmentTypeName.length() > 0) {
                                    description = appointmentTypeName + " for\n" + CustomerName;
                                }
                                if (appointmentNote != null) {
                                    description += ".\n" + appointmentNote;
                                }

                                Date startDate = new Date(Utility.convertFromGmt(date));
                                toTime = Utility.convertFromGmt(toTime);

                                if (toTime == 0 || toTime < 0) {
                                    if (appointmentTypeId > 0) {
                                        String duration = lawyerDatabaseAdapter.getdurationFromTypeId(appointmentTypeId);
                                        String[] hourAndMinuteArray = duration.split("\\.");
                                        String hour = hourAndMinuteArray[0];
                                        String min = hourAndMinuteArray[1];

                                        int addHour = Integer.parseInt(hour);
                                        int addMinute = Integer.parseInt(min);

                                        if (addHour == 0 && addMinute == 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000);
                                        } else if (addHour > 0 && addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour) + (60 * 1000 * addMinute);
                                        } else if (addHour > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour);
                                        } else if (addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 1000 * addMinute);
                                        }

                                    } else {
                                        toTime = Utility.convertFromGmt(date);
                                    }
                                }
                                Date endDate = new Date(toTime);
                                DateTime start = new DateTime(startDate, TimeZone.getDefault());
                                event.setStart(new EventDateTime().setDateTime(start));

                                DateTime end = new DateTime(endDate, TimeZone.getDefault());
                                event.setEnd(new EventDateTime().setDateTime(end));
                                event.setSummary(description);
                                event.setLocation(location);
                                event.setDescription(mNotes.getText().toString());

                                Event createdEvent = null;
                                try {
                                    // Each row is sent with insert to "primary", and the server
                                    // assigns the event id that is returned.
                                    createdEvent = service.events().insert("primary", event).execute();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String eventID = createdEvent.getId();
                                if (eventID != null) {
                                    Log.e("EventId", eventID);
                                    try {
                                        String isSyncToGoogleCal = "update Appointments SET "
                                                + "isSyncToGoogleCal" + " = ?"
                                                + " where _id =" + activityId;

                                        String updateIsSync = "update Appointments SET "
                                                + "isSync" + " = " + 1
                                                + " where _id =" + activityId;

                                        SQLiteDatabase db = openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                                        // Here the event id is stored before isSync is set, the
                                        // reverse of the order used in update mode.
                                        db.execSQL(isSyncToGoogleCal, new Object[] { eventID });
                                        db.execSQL(updateIsSync);

                                    } catch (Exception e) {
                                        // A failed write-back is shown as a toast with the
                                        // exception text and logged; the loop still moves on to
                                        // the next row.
                                        Toast.makeText(sThisInstance, "" + e, Toast.LENGTH_LONG).show();
                                        Log.d("Error in Upddate query", e.toString());
                                    }
                                }
                            } while (mC.moveToNext());
                        }
                        mC.close();
                    }
                    lawyerDatabaseAdapter.close();
                }
                catch(Exception e)
                {
                    Log.e("Error=====>>>",e.toString());
                    AddAppointment.this.finish();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread. When the device was online, it recomputes the pending list
            // and hides HomeScreenActivity's pending-events layout once nothing is left to sync.
            if(isInternetOn)
            {
                final ArrayList<AppointmentModel> googleSyncPendingAppts = createPendingGoogleyncAppts();
                if(googleSyncPendingAppts.size()==0)
                {
                    HomeScreenActivity.pendingEventLayout.setVisibility(View.GONE);
                }

            }
        }
    }
    /**
     * Shows a progress dialog while contacts are loaded into mAutoCompletedClientList, then
     * attaches the autocomplete adapter.
     */
    public class fetchContactsFromPhonebook extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog dialog;
        /**
         * Used to build the ProgressDialog, so it needs to be an activity context that can show
         * windows.
         */
        Context cntx;

        fetchContactsFromPhonebook(Context cntx)
        {
            this.cntx = cntx;
        }

        @Override
        protected void onPreExecute() {
            // Created and shown on the UI thread before doInBackground starts.
            dialog = new ProgressDialog(cntx);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills the shared list in place, so mAutoCompletedClientList has to be non-null
            // before execute.
            getCustomerFromContactsForCustomerMode(mAutoCompletedClientList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, then the adapter is built from the filled list.
            dialog.dismiss();

            // Uses sThisInstance as the adapter's context rather than cntx, so the static field
            // must still be set when loading finishes.
            final CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(sThisInstance, mAutoCompletedClientList,true);
            mAutoCompleteTextView.setAdapter(adapter);
        }




    }
}
