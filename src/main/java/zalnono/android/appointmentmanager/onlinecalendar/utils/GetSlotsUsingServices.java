/*
 * Builds each service's bookable time slots for the next few days from the local database and
 * uploads them to a remote API one day at a time. doInBackground reads weekly settings,
 * special-day overrides, break times and booked appointments, marks each slot as open (1) or
 * closed (0), and adds one ServiceSlots entry per service per day to serviceSlotList.
 * onPostExecute starts a chain of asynchronous Retrofit calls: saveBusinessSlots walks
 * serviceSlotList using the shared currentIndexToSync, then deleteClientBooking runs if a booking
 * time was given, then updateSlotDurationWithBookingLimit runs. The listener gets an empty string
 * when the chain finishes, or a tagged error message when an upload stops it.
 */
package zalnono.android.appointmentmanager.onlinecalendar.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.ServiceSlots;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

/**
 * Built with the Activity, which also receives the result; the async chain after onPostExecute
 * reads serviceSlotList, currentIndexToSync, slotDuration and bookingLimitPerSlot, so they must
 * not change while it runs.
 */
public class GetSlotsUsingServices extends AsyncTask<Void, Void, Void> {

    private AppointmentManagerDatabase dbAdapter;
    private ArrayList<AppointmentService> servicesList;
    public ServiceWiseSlotsListener serviceWiseSlotsListener;
    private ArrayList<ServiceSlots> serviceSlotList = new ArrayList<>();
    /**
     * dayToAllow counts today as day 0, so 3 covers today and the next two days; slotDuration
     * starts at 60 but is replaced from preferences in doInBackground.
     */
    private int dayToAllow = 3, currentIndexToSync = 0, slotDuration = 60;
    private int bookingLimitPerSlot = 1;
    /**
     * A null bookingDateTime skips deleteClientBooking at the end of the chain; mobileNumber is
     * only sent by that call.
     */
    private String bookingDateTime, mobileNumber;
    /**
     * Holds "start-end" ranges to close for the day being built; it is cleared at the start of
     * each day and refilled from special-day slots or weekly break times.
     */
    private ArrayList<String> breakOrSpecialDaysSlotList = new ArrayList<>();

    public GetSlotsUsingServices(Activity activity, String bookingDatTime, String mobileNumber) {

        this.bookingDateTime = bookingDatTime;
        this.mobileNumber = mobileNumber;
        // The Activity must implement ServiceWiseSlotsListener; if it does not, the constructor
        // throws a ClassCastException that names the Activity.
        try {
            serviceWiseSlotsListener = ((ServiceWiseSlotsListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ServiceWiseSlotsListener");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Clearing lets the list be refilled from scratch; the database is opened here on the main
        // thread and closed again in onPostExecute.
        serviceSlotList.clear();
        dbAdapter = AppController.getInstance().getDbAdapter();
        if (!dbAdapter.isDbOpen())
            dbAdapter.open();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        SimpleDateFormat dateFormatter = AppController.getInstance().getDateFormatter();
        SimpleDateFormat dayDateFormatter = AppController.getInstance().getDayDateFormatter();
        SimpleDateFormat dayNameFormatter = AppController.getInstance().getDayNameFormatter();

        SimpleDateFormat timeFormatter = AppController.getInstance().getTimeFormatter();

        SharedPreferences prefsMgr = AppController.getInstance().getPrefsManager();
        // Both values are read once and reused for slot generation and for the final
        // updateSlotDurationWithBookingLimit call.
        slotDuration = prefsMgr.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        bookingLimitPerSlot = prefsMgr.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        servicesList = dbAdapter.getAllServicesToSave();

        for (AppointmentService service : servicesList) {
            // Services with a zero or negative duration get no entries at all.
            if (service.getDuration() > 0) {
                int duration = service.getDuration();
                // Each service restarts from the normalized date, so every service covers the same
                // days.
                Calendar calendar = Utilities.getNormalizedDate();

                for (int i = 0; i < dayToAllow; i++) {

                    ArrayList<Slot> timeSlots_for_remaining_service = new ArrayList<>();

                    // Day 0 uses the date as returned; every later pass moves the shared calendar
                    // forward by one day.
                    if (i > 0)
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    String dayName = dayNameFormatter.format(calendar.getTime());
                    breakOrSpecialDaysSlotList.clear();

                    ArrayList<Slot> specialDaysSlots = dbAdapter.getSpecialSlotsByDayForBook(dayDateFormatter.format(calendar.getTime()), duration);
                    WeekDay weekDayObject = dbAdapter.getWeekDaySettings(dayName, duration);
                    ArrayList<String> bookedAppointments = getBookedAppointments(calendar.getTimeInMillis(), dbAdapter, timeFormatter, bookingLimitPerSlot);

                    int isWorkingDay = -1;

                    // Special-day slots take priority over the weekly settings; if any of them has
                    // day status 0 the day is closed and scanning stops, otherwise their slots
                    // with status 0 become ranges to close.
                    if (specialDaysSlots.size() > 0) {

                        isWorkingDay = 1;
                        for (Slot slot : specialDaysSlots) {

                            int workingStatus = slot.getDayWorkingStatus();
                            if (workingStatus == 0) {
                                isWorkingDay = workingStatus;
                                break;
                            } else {
                                int workingSlotStatus = slot.getSlotStatus();
                                if (workingSlotStatus == 0) {
                                    breakOrSpecialDaysSlotList.add(slot.getSlotTime());
                                }
                            }
                        }
                    } else {
                        // Without special-day slots, the weekday's working flag and its break
                        // ranges decide the day.
                        isWorkingDay = weekDayObject.getIsWorking();
                        if (breakOrSpecialDaysSlotList != null && weekDayObject.getBreakTimes() != null)
                            breakOrSpecialDaysSlotList.addAll(weekDayObject.getBreakTimes());
                    }

                    // "NA" is what gets uploaded for a closed day or a day that yields no slots.
                    String totalSlots = "NA";

                    if (isWorkingDay == 1) {

                        Calendar startTimeCal = Calendar.getInstance();
                        Calendar endTimeCal = Calendar.getInstance();
                        try {
                            // Opening and closing times always come from the weekly settings, even
                            // when the day status came from special-day slots. A parse failure
                            // leaves both calendars at the same time, so no slots are produced.
                            startTimeCal.setTime(timeFormatter.parse(weekDayObject.getStartTime()));
                            endTimeCal.setTime(timeFormatter.parse(weekDayObject.getEndTime()));
                        } catch (ParseException e) {
                            endTimeCal.setTimeInMillis(startTimeCal.getTimeInMillis());
                        }

                        // Moving both ends back by one slot and adding it back at the top of the
                        // loop makes the last slot start one slotDuration before closing: with
                        // 09:00 to 12:00 and 60 minutes the bounds become 08:00 and 11:00, giving
                        // slots 09:00, 10:00 and 11:00.
                        startTimeCal.add(Calendar.MINUTE, -slotDuration);
                        endTimeCal.add(Calendar.MINUTE, -slotDuration);

                        while (startTimeCal.getTimeInMillis() < endTimeCal.getTimeInMillis()) {
                            startTimeCal.add(Calendar.MINUTE, slotDuration);
                            Slot slot = new Slot();
                            slot.setSlotTime(timeFormatter.format(startTimeCal.getTime()));
                            slot.setSlotStatus(1);
                            timeSlots_for_remaining_service.add(slot);
                        }

                        // Each range is split on "-", so the time format must not contain a
                        // hyphen; a slot is closed when its start is at or after the range start
                        // and before the range end, so a 10:00-11:00 break closes 10:00 but not
                        // 11:00.
                        for (int k = 0; k < breakOrSpecialDaysSlotList.size(); k++) {

                            String[] breakTimeString = breakOrSpecialDaysSlotList.get(k).split("-");

                            String breakStartTime = breakTimeString[0];
                            String breakEndTime = breakTimeString[1];
                            Calendar breakStartTimeCal = Calendar.getInstance();
                            Calendar breakEndTimeCal = Calendar.getInstance();

                            // If parsing fails, the bounds keep the instant they were created at,
                            // so the range closes nothing in practice.
                            try {
                                breakStartTimeCal.setTime(timeFormatter.parse(breakStartTime));
                                breakEndTimeCal.setTime(timeFormatter.parse(breakEndTime));
                            } catch (ParseException e) {
                            }

                            for (int ii = 0; ii < timeSlots_for_remaining_service.size(); ii++) {

                                Slot custSlot = timeSlots_for_remaining_service.get(ii);
                                Calendar custSlotCal = Calendar.getInstance();

                                try {
                                    custSlotCal.setTime(timeFormatter.parse(custSlot.getSlotTime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                if (custSlotCal.getTimeInMillis() >= breakStartTimeCal.getTimeInMillis() && custSlotCal.getTimeInMillis() < breakEndTimeCal.getTimeInMillis()) {
                                    custSlot.setSlotStatus(0);
                                    timeSlots_for_remaining_service.set(ii, custSlot);
                                }
                            }
                        }

                        // Booked ranges come from getBookedAppointments and close slots with the
                        // same start-inclusive, end-exclusive rule as breaks.
                        for (int j = 0; j < bookedAppointments.size(); j++) {

                            String[] bookingTimeString = bookedAppointments.get(j).split("-");
                            String bookingStartTime = bookingTimeString[0];
                            String bookingEndTime = bookingTimeString[1];
                            Calendar bookingStartTimeCal = Calendar.getInstance();
                            Calendar bookingEndTimeCal = Calendar.getInstance();

                            try {
                                bookingStartTimeCal.setTime(timeFormatter.parse(bookingStartTime));
                                bookingEndTimeCal.setTime(timeFormatter.parse(bookingEndTime));
                            } catch (ParseException e) {
                            }

                            for (int jj = 0; jj < timeSlots_for_remaining_service.size(); jj++) {

                                Slot custSlot = timeSlots_for_remaining_service.get(jj);
                                Calendar custSlotCal = Calendar.getInstance();

                                try {
                                    custSlotCal.setTime(timeFormatter.parse(custSlot.getSlotTime()));
                                } catch (ParseException e) {
                                }

                                if (custSlotCal.getTimeInMillis() >= bookingStartTimeCal.getTimeInMillis() && custSlotCal.getTimeInMillis() < bookingEndTimeCal.getTimeInMillis()) {
                                    custSlot.setSlotStatus(0);
                                    timeSlots_for_remaining_service.set(jj, custSlot);
                                }
                            }
                        }

                        // Each open slot adds "time-" and each closed slot adds ",", so runs of
                        // consecutive open slots end up between commas: open 09:00, closed 10:00,
                        // open 11:00 and 12:00 give "09:00-,11:00-12:00-".
                        String vailableSlots = "";

                        for (int k = 0; k < timeSlots_for_remaining_service.size(); k++) {
                            Slot slot = timeSlots_for_remaining_service.get(k);

                            if (slot.getSlotStatus() == 1) {
                                vailableSlots = vailableSlots + slot.getSlotTime() + "-";
                            } else {
                                vailableSlots = vailableSlots + ",";
                            }
                        }

                        ArrayList<String> slotList = new ArrayList<>();

                        // Splitting on commas drops the empty pieces that adjacent closed slots
                        // leave, and stripping the trailing hyphen turns the example into "09:00"
                        // and "11:00-12:00".
                        String[] sss = vailableSlots.split(",");
                        for (int k = 0; k < sss.length; k++) {
                            String s = sss[k];
                            if (s != null && s.trim().length() > 0) {
                                if (s.endsWith("-")) {
                                    s = s.substring(0, s.length() - 1);
                                }
                                slotList.add(s);
                            }
                        }

                        // Slots whose service would run past the end of their free block
                        ArrayList<String> slotsToRemove = new ArrayList<>();

                        // A run's free block ends one slotDuration after its last slot; every slot
                        // in the run whose start plus the service duration passes that end is
                        // collected, so with run 11:00-12:00, 60-minute slots and a 90-minute
                        // service the block ends at 13:00, 11:00 stays and 12:00 (ending 13:30) is
                        // removed.
                        for (int k = 0; k < slotList.size(); k++) {

                            String[] slots = slotList.get(k).split("-");

                            Calendar startTmCal = Calendar.getInstance();
                            try {
                                startTmCal.setTime(timeFormatter.parse(slots[slots.length - 1]));
                                startTmCal.add(Calendar.MINUTE, slotDuration);
                            } catch (ParseException e) {
                            }

                            for (int ii = 0; ii < slots.length; ii++) {

                                Calendar endTmCal = Calendar.getInstance();
                                try {
                                    endTmCal.setTime(timeFormatter.parse(slots[ii]));
                                    endTmCal.add(Calendar.MINUTE, duration);
                                } catch (ParseException e) {
                                }

                                if (endTmCal.getTimeInMillis() > startTmCal.getTimeInMillis()) {
                                    slotsToRemove.add(slots[ii]);
                                }
                            }
                        }

                        // Matching is by time text across the whole day, which works because each
                        // slot time occurs once per day.
                        for (int k = 0; k < timeSlots_for_remaining_service.size(); k++) {

                            Slot slot = timeSlots_for_remaining_service.get(k);
                            if (slotsToRemove.contains(slot.getSlotTime())) {
                                slot.setSlotStatus(0);
                                timeSlots_for_remaining_service.set(k, slot);
                            }
                        }

                        // Every slot, open or closed, is sent as "time|status" followed by a
                        // comma, for example "09:00|1,10:00|0,".
                        if (timeSlots_for_remaining_service.size() > 0) {

                            totalSlots = "";

                            for (Slot slot : timeSlots_for_remaining_service) {
                                totalSlots = totalSlots + slot.getSlotTime() + "|" + slot.getSlotStatus() + ",";
                            }
                        } else
                            totalSlots = "NA";
                    }

                    // Cuts the text at its last comma, removing the trailing separator; "NA" has
                    // no comma and is left unchanged.
                    if (totalSlots.trim().length() > 0) {
                        if (totalSlots.contains(",")) {
                            totalSlots = totalSlots.substring(0, totalSlots.lastIndexOf(","));
                        }
                    }

                    // The first argument is a stored preference string that defaults to "0"; the
                    // date uses the full date formatter, and the service id is sent as text.
                    ServiceSlots serviceOfTheDay = new ServiceSlots(prefsMgr.getString("5gj854b36mn8m", "0"), dateFormatter.format(calendar.getTime()), totalSlots, String.valueOf(service.getServiceId()));
                    serviceSlotList.add(serviceOfTheDay);
                }
            }
        }

        return null;
    }

    /**
     * Returns "start-end" ranges for the given day's appointments that should close slots; any
     * exception ends the read and returns whatever ranges were gathered up to that point.
     */
    private ArrayList<String> getBookedAppointments(long startTime, AppointmentManagerDatabase dbAdapter, SimpleDateFormat timeFormatter, int bookingLimitPerSlot) {

        ArrayList<String> bookedSlots = new ArrayList<>();

        try {
            Cursor allAppointments = dbAdapter.getDateWiseBookedAppointments(startTime);

            if (allAppointments != null) {
                if (allAppointments.moveToFirst()) {

                    do {
                        Appointment appointment = new Appointment();
                        appointment.setAppointmentId(allAppointments.getInt(allAppointments.getColumnIndex("appointmentId")));
                        Calendar appointmentCal = Calendar.getInstance();
                        appointmentCal.setTimeInMillis(allAppointments.getLong(allAppointments.getColumnIndex("appointmentTime")));
                        String startTimeBooking = timeFormatter.format(appointmentCal.getTime());
                        // The appointment length is otherServiceDuration, or the plain duration
                        // when that is 0; an appointment at 10:00 lasting 45 minutes gives
                        // "10:00-10:45".
                        int otherDuration = allAppointments.getInt(allAppointments.getColumnIndex("otherServiceDuration"));
                        if (otherDuration == 0)
                            otherDuration = allAppointments.getInt(allAppointments.getColumnIndex("duration"));

                        appointmentCal.add(Calendar.MINUTE, otherDuration);
                        String endTimeBooking = timeFormatter.format(appointmentCal.getTime());
                        appointment.setAppointmentStatus(allAppointments.getInt(allAppointments.getColumnIndex("status")));

                        // Rows with status 3 never close a slot, and a row closes its range only
                        // once bookedCount reaches the per-slot limit, so with a limit of 2 a
                        // single booking leaves the time open.
                        if (appointment.getAppointmentStatus() != 3) {
                            int totalBooked = allAppointments.getInt(allAppointments.getColumnIndex("bookedCount"));
                            if (totalBooked >= bookingLimitPerSlot) {
                                bookedSlots.add(startTimeBooking + "-" + endTimeBooking);
                            }
                        }
                    } while (allAppointments.moveToNext());
                }

                if (!allAppointments.isClosed())
                    allAppointments.close();
            }
        } catch (Exception ignored) {
        }

        return bookedSlots;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The database is closed before any network call, and the sync index is reset so uploading
        // begins at the first entry.
        if (dbAdapter.isDbOpen())
            dbAdapter.close();

        currentIndexToSync = 0;

        // With no entries, for example when no service has a positive duration, nothing is
        // uploaded and the listener gets an empty string straight away.
        if (serviceSlotList.size() > 0)
            saveBusinessSlots();
        else
            serviceWiseSlotsListener.onServiceWiseSlotsResponse("");
    }

    /**
     * Uploads the entry at currentIndexToSync; each successful response moves the index forward
     * and calls this method again, so the uploads run one after another and never in parallel.
     */
    private void saveBusinessSlots() {

        final ServiceSlots businessSlots = serviceSlotList.get(currentIndexToSync);
        // An entry already marked as synced sends nothing and goes straight to the final step,
        // without checking the entries after it.
        if (!businessSlots.isSynced()) {

            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("SecureKey", "YOUR_SECURE_KEY");

            params.put("UserId", businessSlots.getUserId());
            params.put("BusinessDay", businessSlots.getBusinessDay());
            params.put("Slots", businessSlots.getSlots());
            params.put("ServiceId", businessSlots.getServiceId());

            MigrationService apiService = RemoteApi.getClient().create(MigrationService.class);

            apiService.addEditBusinessSlots(params).enqueue(new Callback<AddUserResponse>() {
                @Override
                public void onResponse(Call<AddUserResponse> call, final Response<AddUserResponse> response) {

                    // A missing body, a status other than "200", or a transport failure each stop
                    // the chain with a message tagged #1, #2 or #3 plus the day; entries uploaded
                    // before that point stay on the server.
                    if (response.body() == null) {
                        serviceWiseSlotsListener.onServiceWiseSlotsResponse("#1Slots#" + businessSlots.getBusinessDay() + " not synced.\nSomething went wrong, try again later!");
                    } else {
                        if (response.body().getStatus().equals("200")) {

                            // Marking the entry as synced and storing it back records its progress
                            // in the shared list before the index moves on.
                            businessSlots.setSynced(true);
                            serviceSlotList.set(currentIndexToSync, businessSlots);

                            // After the last entry, the booking time decides whether the client
                            // booking is deleted before the slot settings are sent.
                            if (serviceSlotList.size() - 1 != currentIndexToSync) {
                                currentIndexToSync++;
                                saveBusinessSlots();
                            } else {
                                if (bookingDateTime == null)
                                    updateSlotDurationWithBookingLimit(businessSlots.getUserId());
                                else
                                    deleteClientBooking(businessSlots.getUserId());
                            }
                        } else {
                            serviceWiseSlotsListener.onServiceWiseSlotsResponse("#2Slot#" + businessSlots.getBusinessDay() + " not synced.\n" + response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<AddUserResponse> call, Throwable t) {
                    serviceWiseSlotsListener.onServiceWiseSlotsResponse("#3Slot#" + businessSlots.getBusinessDay() + " not synced.\n" + t.getMessage());
                }
            });
        } else {
            if (bookingDateTime == null)
                updateSlotDurationWithBookingLimit(businessSlots.getUserId());
            else
                deleteClientBooking(businessSlots.getUserId());
        }
    }

    /**
     * Sends a request to delete the client's booking at bookingDateTime for the given business
     * user; both success and failure continue to updateSlotDurationWithBookingLimit, so a failed
     * delete is never reported to the listener.
     */
    private void deleteClientBooking(final String userId) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("BusinessUserId", userId);
        params.put("BookedDateTime", bookingDateTime);
        params.put("MobileNumber", mobileNumber);

        MigrationService apiSerivce = RemoteApi.getClient().create(MigrationService.class);
        apiSerivce.deleteClientBooking(params).enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call, Response<AddUserResponse> response) {
                updateSlotDurationWithBookingLimit(userId);
            }

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {
                updateSlotDurationWithBookingLimit(userId);
            }
        });
    }

    /**
     * Sends the slot length and per-slot limit as one "duration|limit" value, such as "30|2" for
     * 30-minute slots with two bookings each, and then reports an empty string to the listener
     * whether the call succeeds or fails.
     */
    private void updateSlotDurationWithBookingLimit(String userId) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("UserId", userId);
        params.put("BusinessWorkingTime", slotDuration + "|" + bookingLimitPerSlot);

        MigrationService apiService = RemoteApi.getClient().create(MigrationService.class);
        apiService.updateSlotDurationAndBookingLimit(params).enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call, final Response<AddUserResponse> response) {
                serviceWiseSlotsListener.onServiceWiseSlotsResponse("");
            }

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {
                serviceWiseSlotsListener.onServiceWiseSlotsResponse("");
            }
        });
    }

    /**
     * Receives an empty string when the run ends normally, or a message starting with #1, #2 or #3
     * when a slot upload fails.
     */
    public interface ServiceWiseSlotsListener {
        void onServiceWiseSlotsResponse(String message);
    }
}
