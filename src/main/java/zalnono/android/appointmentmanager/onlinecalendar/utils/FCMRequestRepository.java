/*
 * Answers client requests against the local appointment database. It works out which time slots on
 * a day can be booked for a service, books an appointment while registering the client, stores a
 * rating and review, and cancels an appointment. Each public method wraps a private worker in a
 * Play services Task run on one single-thread executor. Each worker opens the database adapter
 * from AppController, does its reads and writes, and closes it again. Availability comes back as a
 * slot string; booking and review return the new row id, or 0 when a check stops them.
 */
package zalnono.android.appointmentmanager.onlinecalendar.utils;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.ratings.models.RatingReview;

public class FCMRequestRepository {
    /**
     * One background thread shared by every public method of this instance. Tasks queue on it and
     * run one at a time in submission order, so a booking cannot interleave with a slot
     * calculation or a cancellation sent to the same repository.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    public FCMRequestRepository() {
    }

    /**
     * The Task's result is the slot string for the date in weekDateCalendar, and the Task fails if
     * the worker throws. serviceDurationInMinutes is the length of the service being booked; it
     * decides which open slots leave enough room before the next closed slot.
     */
    public Task<String> applyForBookingSlots(Calendar weekDateCalendar, int serviceDurationInMinutes){
        return Tasks.call(mExecutor, new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getDayWiseUsersWorkingData(weekDateCalendar, serviceDurationInMinutes);
            }
        });
    }

    /**
     * Works in passes: generate slots from the week-day start and end times, close slots already
     * past, in a break or fully booked, then close slots whose free block is shorter than
     * otherServiceDuration. Finally it serialises the list as time|status pairs joined by commas,
     * where status 1 is bookable and 0 is not, e.g. 09:00|1,09:30|0. Returns NA for a non-working
     * day or when no slots come out.
     */
    private String getDayWiseUsersWorkingData(Calendar date, int otherServiceDuration) {
        DateFormat formatter = AppController.getInstance().getDateFormatter();
        DateFormat dayName = AppController.getInstance().getDayNameFormatter();
        DateFormat userTimeFormatter= AppController.getInstance().getUserTimeFormatter();
        DateFormat timeFormatter = AppController.getInstance().getTimeFormatter();
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // Slot length in minutes; it is also the step between consecutive slot times and the
        // length added to a free block's last slot.
        int mSlotDuration = prefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        // A booked appointment only blocks its slots once its bookedCount reaches this limit, so
        // slots with spare capacity stay open.
        int mBookingLimitPerSlot = prefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        AppointmentManagerDatabase dBAdapter = AppController.getInstance().getDbAdapter();
        ArrayList<Slot> slotArrayList = new ArrayList<>();
        String dayOfTheWeek = dayName.format(date.getTime());
        ArrayList<String> breakTimes = new ArrayList<>();
        // All three reads happen between open and close; everything after this works on in-memory
        // lists.
        dBAdapter.open();
        ArrayList<Slot> specialSlotList = dBAdapter.getSpecialSlotsByDayForBook(formatter.format(date.getTime()), otherServiceDuration);
        WeekDay weekDay = dBAdapter.getWeekDaySettings(dayOfTheWeek, otherServiceDuration);
        ArrayList<String> bookedSlots = getBookedAppointments(date.getTimeInMillis(), timeFormatter, dBAdapter, mBookingLimitPerSlot);
        dBAdapter.close();

        int isWorkingDay = 0;
        // When any special slots exist for this exact date they override the weekly settings. The
        // day counts as working unless some special slot marks the whole day off. Special slots
        // with slot status 0 become break entries.
        if (specialSlotList.size()>0){
            isWorkingDay = 1;
            for (Slot specialSlot : specialSlotList) {
                if (specialSlot.getDayWorkingStatus() == 0) {
                    isWorkingDay = 0;
                    break;
                } else {
                    if (specialSlot.getSlotStatus() == 0)
                        breakTimes.add(specialSlot.getSlotTime());
                }
            }
        }
        else{
            // Without special slots, the weekly settings decide both the working flag and the
            // breaks.
            isWorkingDay = weekDay.getIsWorking();
            breakTimes.addAll(weekDay.getBreakTimes());
        }

        slotArrayList.clear();
        // Stays NA when the day is not working.
        String daySlots = "NA";
        if (isWorkingDay == 1) {
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            try {
                // Start and end always come from the weekly settings, even on a day with special
                // slots. Slot, break and booking times are all parsed with the same timeFormatter,
                // so comparisons between them line up.
                startTime.setTime(timeFormatter.parse(weekDay.getStartTime()));
                endTime.setTime(timeFormatter.parse(weekDay.getEndTime()));
            } catch (ParseException ignored) {
                // On a parse failure end is made equal to start, so the loop below produces no
                // slots and the result is NA.
                endTime.setTimeInMillis(startTime.getTimeInMillis());
            }
            // Both ends move back one slot because the loop adds a slot length before recording
            // each slot; this makes the first slot equal the start time.
            startTime.add(Calendar.MINUTE, -mSlotDuration);
            endTime.add(Calendar.MINUTE, -mSlotDuration);

            // Seconds and milliseconds are zeroed here and on weekCalendar so the past-time check
            // compares whole minutes.
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            Calendar weekCalendar = Calendar.getInstance();
            try {
                // weekCalendar keeps the parsed hour and minute but takes the requested year,
                // month and day, giving each slot a real date-time to compare with now. It starts
                // one slot early so it moves in step with startTime.
                weekCalendar.setTime(timeFormatter.parse(weekDay.getStartTime()));
                weekCalendar.set(date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH));
                weekCalendar.set(Calendar.SECOND, 0);
                weekCalendar.set(Calendar.MILLISECOND, 0);
                weekCalendar.add(Calendar.MINUTE, -mSlotDuration);
            }catch (ParseException ignored){}

            // Example: start 09:00, end 11:00, 30-minute slots. The loop begins at 08:30 and ends
            // at 10:30 and records 09:00, 09:30, 10:00 and 10:30. The last slot begins one slot
            // length before the end time.
            while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                startTime.add(Calendar.MINUTE, mSlotDuration);
                weekCalendar.add(Calendar.MINUTE, mSlotDuration);
                Slot slot = new Slot();
                slot.setSlotTime(timeFormatter.format(startTime.getTime()));
                slot.setUserSlotTime(userTimeFormatter.format(startTime.getTime()));
                // Only slots strictly after now are open: a slot at the current minute is closed,
                // and every slot on a past date is closed.
                if (weekCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis())
                    slot.setSlotStatus(1);
                else
                    slot.setSlotStatus(0);
                slotArrayList.add(slot);
            }

            // Each break entry is split on "-" into a start and an end. Slots in the half-open
            // range [start, end) are closed. Example: a break of 12:00-13:00 with 30-minute slots
            // closes 12:00 and 12:30 and leaves 13:00 open.
            for (int i = 0; i < breakTimes.size(); i++) {
                String breakStartTime = breakTimes.get(i).split("-")[0];
                String breakEndTime = breakTimes.get(i).split("-")[1];
                Calendar breakStartCalendar = Calendar.getInstance();
                Calendar breakEndCalendar = Calendar.getInstance();
                try {
                    breakStartCalendar.setTime(timeFormatter.parse(breakStartTime));
                    breakEndCalendar.setTime(timeFormatter.parse(breakEndTime));
                } catch (ParseException ignored) {
                }

                for (int j = 0; j < slotArrayList.size(); j++) {
                    Slot slot = slotArrayList.get(j);
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(timeFormatter.parse(slot.getSlotTime()));
                    } catch (ParseException ignored){}
                    if (calendar.getTimeInMillis() >= breakStartCalendar.getTimeInMillis() &&
                            calendar.getTimeInMillis() < breakEndCalendar.getTimeInMillis()) {
                        slot.setSlotStatus(0);
                        slotArrayList.set(j, slot);
                    }
                }
            }

            // Same half-open rule for fully booked appointments. Example: a booking at 10:00
            // lasting 45 minutes ends at 10:45 and closes 10:00 and 10:30.
            for (int i = 0; i < bookedSlots.size(); i++) {
                String bookedStartTime = bookedSlots.get(i).split("-")[0];
                String bookedEndTime = bookedSlots.get(i).split("-")[1];
                Calendar bookedStartCalendar = Calendar.getInstance();
                Calendar bookedEndCalendar = Calendar.getInstance();
                try {
                    bookedStartCalendar.setTime(timeFormatter.parse(bookedStartTime));
                    bookedEndCalendar.setTime(timeFormatter.parse(bookedEndTime));
                } catch (ParseException ignored) {
                }

                for (int j = 0; j < slotArrayList.size(); j++) {
                    Slot slot = slotArrayList.get(j);
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(timeFormatter.parse(slot.getSlotTime()));
                    } catch (ParseException ignored){}
                    if (calendar.getTimeInMillis() >= bookedStartCalendar.getTimeInMillis() &&
                            calendar.getTimeInMillis() < bookedEndCalendar.getTimeInMillis()) {
                        slot.setSlotStatus(0);
                        slotArrayList.set(j, slot);
                    }
                }
            }
            
            daySlots = "";
            String availableSlots = "";
            // Runs of open slots are written as time- pieces, and each closed slot writes a comma.
            // Example: 09:00 open, 09:30 open, 10:00 closed, 10:30 open gives 09:00-09:30-,10:30-.
            // This relies on slot time strings containing neither "," nor "-".
            for (int i = 0; i < slotArrayList.size(); i++) {
                Slot slot = slotArrayList.get(i);
                if (slot.getSlotStatus() == 1)
                    availableSlots = availableSlots + slot.getSlotTime() + "-";
                else {
                    availableSlots = availableSlots + ",";
                }
            }
            ArrayList<String> availableTimeArray = new ArrayList<>();
            // Consecutive closed slots leave empty pieces, which are skipped. Each kept piece
            // loses its trailing dash, so the example becomes 09:00-09:30 and 10:30.
            String[] slotsArray = availableSlots.split(",");
            for (int i = 0; i < slotsArray.length; i++) {
                String slots = slotsArray[i];
                if (slots != null && slots.trim().length() > 0) {
                    if (slots.endsWith("-"))
                        slots = slots.substring(0,slots.length()-1);
                    availableTimeArray.add(slots);
                }
            }
            // Collect slots where the service would run past the end of their free block
            ArrayList<String> emptySlotsArray = new ArrayList<>();
            // Example: the block 09:00-09:30 with 30-minute slots ends at 10:00. For a 45-minute
            // service, 09:00 ends at 09:45 and stays open, while 09:30 would end at 10:15 and is
            // collected. A service ending exactly at the block end is kept, since the test is
            // strictly greater.
            for (int i = 0; i < availableTimeArray.size(); i++) {
                String[] times = availableTimeArray.get(i).split("-");
                Calendar endCalendar = Calendar.getInstance();
                try {
                    endCalendar.setTime(timeFormatter.parse(times[times.length-1]));
                    endCalendar.add(Calendar.MINUTE, mSlotDuration);
                }catch (ParseException ignored){}

                for (int j = 0; j < times.length; j++) {
                    Calendar startCalendar = Calendar.getInstance();
                    try {
                        startCalendar.setTime(timeFormatter.parse(times[j]));
                        startCalendar.add(Calendar.MINUTE, otherServiceDuration);
                    }catch (ParseException ignored){}
                    if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                        emptySlotsArray.add(times[j]);
                    }
                }
            }
            for (int i = 0; i < slotArrayList.size(); i++) {
                Slot slot = slotArrayList.get(i);
                // Matching is by time string, so every slot with a collected time is closed.
                if (emptySlotsArray.contains(slot.getSlotTime())) {
                    slot.setSlotStatus(0);
                    slotArrayList.set(i, slot);
                }
            }
            // Each entry is written as time|status followed by a comma; the last comma is removed
            // below.
            if (slotArrayList.size()>0) {
                for (Slot slot : slotArrayList)
                    daySlots = daySlots + slot.getSlotTime() + "|" + slot.getSlotStatus() + ",";
            }
            else {
                daySlots = "NA";
            }
        }

        // Drops the final trailing comma. NA has no comma and is returned unchanged, and so is a
        // day with a single slot once stripped, e.g. 09:00|1.
        if (daySlots.trim().length()>0 && daySlots.contains(","))
            daySlots = daySlots.substring(0, daySlots.lastIndexOf(","));
        
        return daySlots;
    }

    /**
     * Returns start-end time strings for the given day's appointments that fill their slot. The
     * Appointment object only carries the row's status.
     */
    private ArrayList<String> getBookedAppointments(long timeInMillis,
                                                    DateFormat timeFormatter,
                                                    AppointmentManagerDatabase dBAdapter,
                                                    int mBookingLimitPerSlot) {
        ArrayList<String> bookedAppointments = new ArrayList<>();
        Cursor cursor = dBAdapter.getDateWiseBookedAppointments(timeInMillis);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Appointment appointment = new Appointment();
                    Calendar appointmentCalendar = Calendar.getInstance();
                    // The stored appointment time is in milliseconds; only its time of day is
                    // formatted, to match the slot strings.
                    appointmentCalendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                    String appointmentTime = timeFormatter.format(appointmentCalendar.getTime());
                    // The other-service duration wins when set; a value of 0 falls back to the
                    // regular duration column. The end time is start plus that many minutes.
                    int duration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                    if (duration == 0)
                        duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    appointmentCalendar.add(Calendar.MINUTE, duration);
                    String endTime = timeFormatter.format(appointmentCalendar.getTime());
                    appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    // Status 3 is the value cancelAnAppointment writes, so cancelled appointments
                    // never block slots.
                    if (appointment.getAppointmentStatus()!=3) {
                        // Only appointments whose bookedCount has reached the per-slot limit are
                        // returned; below the limit the slot stays bookable.
                        if (cursor.getInt(cursor.getColumnIndex("bookedCount"))>=mBookingLimitPerSlot)
                            bookedAppointments.add(appointmentTime + "-" + endTime);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed here after the rows are read; a null cursor yields an empty
            // list.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return bookedAppointments;
    }

    /*
     * This Method inserts client details with push id, device type, email id, first name and mobile number in clients table and
     * book an appointment for the client
     * @param clientFirstName input param for client first name
     * @param clientLastName input param for client last name
     * @param mobileNumber input param for client mobile number
     * @param email input param for client email id
     * @param deviceType input param for client device type
     * @param clientPushId input param for push id of the client
     * @param serviceId input param for service id which user wants to take an appointment
     * @param appointmentDateTime input param for appointment date time
     * */
    public Task<Integer> bookAnAppointment(final String clientFirstName,
                                           final String clientLastName,
                                           final String mobileNumber,
                                           final String email,
                                           final String serviceId,
                                           final String appointmentDateTime,
                                           final String deviceType,
                                           final String clientPushId) {
        // The Task's result is the new appointment id, or 0 when the booking was rejected.
        return Tasks.call(mExecutor, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return bookAppointmentAndAddClient(clientFirstName,
                        clientLastName,
                        mobileNumber,
                        email,
                        serviceId,
                        appointmentDateTime,
                        deviceType,
                        clientPushId);
            }
        });
    }

    /**
     * Registers the client first and books only after a positive client id, a valid service, a
     * parsable date-time and a zero existing-appointment count. Any failed step leaves
     * appointmentId at 0. Client registration is not undone when a later check rejects the
     * booking.
     */
    private int bookAppointmentAndAddClient(String clientFirstName,
                                               String clientLastName,
                                               String mobileNumber,
                                               String email,
                                               String serviceId,
                                               String appointmentDateTime,
                                               String deviceType,
                                               String clientPushId) {
        AppointmentManagerDatabase dBAdapter = AppController.getInstance().getDbAdapter();
        dBAdapter.open();
        Client client = new Client();
        client.setFirstName(clientFirstName);
        client.setLastName(clientLastName);
        client.setMobileNumber(mobileNumber);
        client.setEmail(email);
        client.setDeviceType(deviceType);
        client.setPushId(clientPushId);
        String mDateTime = AppController.getInstance().getCurrentDateTime();
        client.setCreatedUpdatedDate(mDateTime);
        int clientId = dBAdapter.addClientUsingFCM(client);
        int appointmentId = 0;
        if (clientId>0) {
            int service= 0;
            try {
                // A non-numeric service id becomes 0 and is then judged by isValidService.
                service = Integer.parseInt(serviceId);
            } catch (NumberFormatException ignore) {}
            boolean checkServiceExists = dBAdapter.isValidService(service);
            if (checkServiceExists) {
                DateFormat dateTimeFormatter = AppController.getInstance().getDateTimeFormatter();
                Calendar appointmentCalendar = Calendar.getInstance();
                try {
                    appointmentCalendar.setTime(dateTimeFormatter
                            .parse(appointmentDateTime));
                    // Zeroing seconds and milliseconds makes the duplicate check and the stored
                    // time use whole minutes.
                    appointmentCalendar.set(Calendar.SECOND, 0);
                    appointmentCalendar.set(Calendar.MILLISECOND, 0);
                    long millis = appointmentCalendar.getTimeInMillis();
                    SharedPreferences prefs = AppController.getInstance().getPrefsManager();
                    int mBookingLimit= prefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
                    // Booking goes ahead only when this returns 0; any other count leaves the
                    // result at 0.
                    int count = dBAdapter.checkExistingAppointment(millis, mBookingLimit);
                    if (count ==0) {
                        // Hour and minute are zeroed here (seconds were zeroed above), so
                        // appointmentDate is midnight of the appointment day while millis keeps
                        // the exact time.
                        appointmentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        appointmentCalendar.set(Calendar.MINUTE, 0);
                        long appointmentDate = appointmentCalendar.getTimeInMillis();
                        Appointment appointment = new Appointment();
                        appointment.setServiceId(service);
                        appointment.setAppointmentDate(appointmentDate);
                        appointment.setAppointmentTime(millis);
                        // 1 marks a new active booking; cancellation later sets 3.
                        appointment.setAppointmentStatus(1);
                        appointment.setBillAmount("");
                        appointment.setReceivedAmount("");
                        appointment.setOtherService(false);
                        appointment.setPayModeId(0);
                        appointment.setNote("");
                        appointment.setParentId(0);
                        appointment.setCreatedUpdatedDate(mDateTime);
                        appointmentId = (int)dBAdapter.addAppointment(appointment);
                        // Links the client to the appointment, queues it for calendar sync and
                        // raises the static MainActivity flag, all only after the appointment row
                        // exists.
                        dBAdapter.addClientAppointments(clientId, appointmentId);
                        dBAdapter.addCalendarSync(appointmentId);
                        MainActivity.syncGoogleCalendar = true;
                    }
                }catch (ParseException ignored){}
            }
        }
        // Reached on every path that ends normally, including the rejected-booking ones.
        dBAdapter.close();
        return appointmentId;
    }

    /*
     * This method adds or updates the client's rating and review
     * @param clientFirstName input param for client first name
     * @param clientLastName input param for client last name
     * @param mobileNumber input param for client mobile number
     * @param email input param for client email id
     * @param deviceType input param for client device type
     * @param pushId input param for push id of the client
     * @param ratings input param for client rating
     * @param userReviews input param for user reviews
     * */
    public Task<Integer> processRateAndComment(final String clientFirstName,
                                         final String clientLastName,
                                         final String mobileNumber,
                                         final String email,
                                         final String deviceType,
                                         final String pushId,
                                         final String ratings,
                                         final String userReviews) {
        // Same executor as the other requests, written as a lambda.
        return Tasks.call(mExecutor, () -> addRateAndComment(
                clientFirstName,
                clientLastName,
                mobileNumber,
                email,
                deviceType,
                pushId,
                ratings,
                userReviews));
    }

    /**
     * Registers or updates the client exactly as the booking path does, then stores the review
     * against that client. Returns the review row id, or 0 when the client id is not positive.
     */
    private int addRateAndComment(String clientFirstName,
                                  String clientLastName,
                                  String mobileNumber,
                                  String email,
                                  String deviceType,
                                  String pushId,
                                  String ratings,
                                  String userReviews) {
        AppointmentManagerDatabase mDBAdapter = AppController.getInstance().getDbAdapter();
        mDBAdapter.open();
        Client client = new Client();
        client.setFirstName(clientFirstName);
        client.setLastName(clientLastName);
        client.setMobileNumber(mobileNumber);
        client.setEmail(email);
        client.setDeviceType(deviceType);
        client.setPushId(pushId);
        String mDateTime = AppController.getInstance().getCurrentDateTime();
        client.setCreatedUpdatedDate(mDateTime);
        int clientId = mDBAdapter.addClientUsingFCM(client);
        int reviewRatingId = 0;
        if (clientId>0) {
            RatingReview ratingReview = new RatingReview();
            ratingReview.setRating(ratings);
            ratingReview.setUserReview(userReviews);
            ratingReview.setClientId(clientId);
            reviewRatingId = mDBAdapter.addEditReviewRatings(ratingReview);
        }
        mDBAdapter.close();
        return reviewRatingId;
    }

    /**
     * The Task's result is the value returned by changeAppointmentStatus for the parsed
     * appointment id.
     */
    public Task<Integer> processCancelAppointment(final String appointmentId,
                                                  final String appointmentTime,
                                                  final String serviceId) {
        return Tasks.call(mExecutor, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return cancelAnAppointment(
                        appointmentId,
                        appointmentTime,
                        serviceId
                );
            }
        });
    }

    /**
     * Marks the appointment cancelled and, on success, queues the matching calendar entry for
     * deletion.
     */
    private int cancelAnAppointment(String appointmentId, String appointmentTime, String serviceId) {
        int reviewRatingId;
        Appointment appointment = new Appointment();
        AppointmentManagerDatabase mDBAdapter = AppController.getInstance().getDbAdapter();
        mDBAdapter.open();
        int appointmentIdInt = 0;
        try {
            // A non-numeric id becomes 0 and is still passed to the status update.
            appointmentIdInt = Integer.parseInt(appointmentId);
        }catch (NumberFormatException ignore){}
        appointment.setAppointmentId(appointmentIdInt);
        // 3 is the status getBookedAppointments skips, so a cancelled appointment frees its slots
        // for new bookings.
        appointment.setAppointmentStatus(3);
        appointment.setCreatedUpdatedDate(AppController.getInstance().getCurrentDateTime());
        // Resets the reminder counter along with the status change.
        appointment.setSmsReminderCount(0);
        reviewRatingId = mDBAdapter.changeAppointmentStatus(appointment);
        // The calendar deletion is queued only when the status change returned a positive value.
        if (reviewRatingId>0)
            mDBAdapter.updateCalendarSyncForDelete(appointment.getAppointmentId());
        mDBAdapter.close();
        return reviewRatingId;
    }
}
