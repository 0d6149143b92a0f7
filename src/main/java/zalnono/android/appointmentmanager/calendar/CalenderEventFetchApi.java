/*
 * Fetches one day's events from the user's primary Google Calendar on a background thread and
 * converts them to EventModel objects. The constructor builds the Calendar client from the account
 * credential and takes the result callback from the context. doInBackground checks connectivity,
 * runs the query and records a readable error message on failure. onPostExecute then passes that
 * message and the event list to the callback on the main thread. The task must be executed after
 * construction, and each instance is used for one date.
 */
package zalnono.android.appointmentmanager.calendar;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.ColorDefinition;
import com.google.api.services.calendar.model.Colors;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.EventModel;
import zalnono.android.appointmentmanager.models.Utilities;

public class CalenderEventFetchApi extends AsyncTask<Void, Void, Void> {

    /**
     * Starts as an empty list, so a failed or offline fetch still delivers a non-null, empty list.
     */
    private List<EventModel> mEventsList;
    /**
     * Starts as an empty string and is replaced only when the fetch fails or the device is
     * offline.
     */
    private String mException;
    private Context mContext;
    private Calendar mService = null;
    /**
     * Start of the day to query, in epoch milliseconds.
     */
    private long mCalendarDate;
    private GetGoogleCalendarEvents mGetGoogleCalendarEvents;

    public CalenderEventFetchApi(Context context, long calendarDate,
                                 GoogleAccountCredential credential) {
        mContext = context;

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        mService = new Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name))
                .setRootUrl(AppConstants.serverUrl(Calendar.DEFAULT_ROOT_URL))
                .build();

        mEventsList = new ArrayList<EventModel>();
        mCalendarDate = calendarDate;
        mException = "";

        try {
            // If the context does not implement the callback, the exception is swallowed and the
            // field stays null.
            mGetGoogleCalendarEvents = (GetGoogleCalendarEvents) mContext;
        } catch (ClassCastException ex) {
            // Do nothing
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mGetGoogleCalendarEvents.onGoogleCalendarEventsResponse(mException, mEventsList);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // When offline, no request is made and the message comes from the alert_internet string
        // resource.
        if (Utilities.isDeviceOnline(mContext)) {
            try {
                mEventsList = getDataFromApi();
            } catch (GooglePlayServicesAvailabilityIOException e) {
                mException = e.toString();
            } catch (UserRecoverableAuthIOException e) {
                mException = e.toString();
            } catch (GoogleAuthIOException e) {
                // For auth failures, the message of the underlying cause is reported rather than
                // the wrapper's text.
                mException = e.getCause().getMessage();
            } catch (IOException e) {
                mException = e.toString();
            }
        } else {
            mException = mContext.getString(R.string.alert_internet);
        }

        return null;
    }

    /**
     * Queries a window that begins at mCalendarDate and ends 23 hours 59 minutes later. Events
     * whose description contains the marker are skipped, and each remaining event is copied into
     * an EventModel.
     */
    private List<EventModel> getDataFromApi() throws IOException {

        DateTime dStartTime = new DateTime(mCalendarDate);

        // The end time is derived from the start. Starting at 00:00 and adding 23 hours then 59
        // minutes gives 23:59 on the same day.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(mCalendarDate);
        calendar.add(java.util.Calendar.HOUR, 23);
        calendar.add(java.util.Calendar.MINUTE, 59);
        long calendarLongEndDateTime = calendar.getTimeInMillis();
        DateTime dEndTime = new DateTime(calendarLongEndDateTime);

        List<EventModel> eventModelList = new ArrayList<EventModel>();
        // singleEvents(true) expands recurring events into their individual instances. The
        // Calendar API requires this for ordering by startTime.
        Events events = mService.events().list("primary")
                .setKey("0")
                .setTimeMin(dStartTime)
                .setTimeMax(dEndTime)
                .setOrderBy("startTime")
                .setSingleEvents(true)
                .setShowHiddenInvitations(true)
                .execute();

        List<Event> items = events.getItems();
        EventModel eventModel;
        for (Event event : items) {
            // String.valueOf turns a missing description into "null", so the contains check cannot
            // throw.
            if (!String.valueOf(event.getDescription()).contains("#MMD#"))  {
                eventModel = new EventModel();
                eventModel.setKind(event.getKind());

                // The color palette is requested for each kept event. The background color is
                // copied only when the event's colorId matches a palette key; if nothing matches,
                // the model's color stays unset.
                Colors colors = mService.colors().get().execute();
                Set colorSet = event.keySet();
                if (colorSet.contains("colorId")) {
                    for (Map.Entry<String, ColorDefinition> entry : colors.getEvent().entrySet()) {
                        if (entry.getKey().equals(event.getColorId())) {
                            eventModel.setColorId(entry.getValue().getBackground());
                        }
                    }
                } else {
                    // Events without a colorId get this fixed default color.
                    eventModel.setColorId("#5484ed");
                }

                eventModel.setHtmlLink(event.getHtmlLink());
                eventModel.setUpdated(String.valueOf(event.getUpdated()));
                eventModel.setSummary(event.getSummary());
                eventModel.setCreatedDate(String.valueOf(event.getCreated()));
                eventModel.setLocation(event.getLocation());
                eventModel.setStatus(event.getStatus());
                eventModel.setEventid(event.getId());
                eventModel.setCalid(event.getICalUID());
                // All-day events carry a date instead of a dateTime, so for them these fields
                // become the string "null".
                eventModel.setStartDate(String.valueOf(event.getStart().getDateTime()));
                eventModel.setEndDate(String.valueOf(event.getEnd().getDateTime()));
                eventModel.setCreator(String.valueOf(event.getCreator()));

                // The key check uses the event's field map; when attendees are absent, invites are
                // set to null explicitly.
                if (colorSet.contains("attendees")) {
                    eventModel.setInvites(event.getAttendees());
                } else {
                    eventModel.setInvites(null);
                }
                eventModel.setUpdated(event.getUpdated().toString());
                eventModelList.add(eventModel);
            }
        }

        return eventModelList;
    }

    /**
     * Receives the error message, empty on success, and the list of events, which is empty on
     * failure.
     */
    public interface GetGoogleCalendarEvents {
        void onGoogleCalendarEventsResponse(String exception, List<EventModel> eventsList);
    }
}
