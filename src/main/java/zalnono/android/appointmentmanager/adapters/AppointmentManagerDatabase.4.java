/*
 * Reads the app's SQLite tables (Services, BookedAppointments, BusinessDays, BreakTime,
 * SpecialBusinessDays, Clients) through mDb and turns their rows into model objects, strings or
 * raw cursors. Methods that return lists or strings open a cursor, copy each row into a new
 * object, then close the cursor, so the result outlives the query. Methods that return a Cursor
 * leave it open, and the caller must close it. The week-day lookups chain into the break-time
 * lookups by dayId, and the slot-building code converts between a fixed "hh:mm a" English pattern
 * and the user's own time format from AppController. Query failures are mostly caught, so callers
 * get an empty list, an empty string, zero or null instead of an exception.
 */
package zalnono.android.appointmentmanager.adapters;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.WeekDay;

public class AppointmentManagerDatabase {
    /**
     * Database handle every query in this class runs through; no method here writes to it, opens
     * it or closes it.
     */
    private SQLiteDatabase mDb;

    /**
     * Returns every service, newest id first. isUsed comes from a correlated subquery that yields
     * 1 when any booked appointment references the service and NULL otherwise.
     */
    public ArrayList<AppointmentService> getAllServices() {
        AppointmentService otherService = null;
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceId, serviceName, duration, cost, color, description, isFavourite, appointmentsLimit, "
                    + "(SELECT 1 FROM BookedAppointments WHERE serviceId = Services.serviceId) as isUsed "
                    + "FROM Services ORDER BY serviceId DESC";
            // If rawQuery throws, cursor stays null, the row loop is skipped and an empty list is
            // returned.
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AppointmentService service = new AppointmentService();
                    service.setServiceId(cursor.getInt(cursor
                            .getColumnIndex("serviceId")));
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setColor(cursor.getString(cursor
                            .getColumnIndex("color")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    service.setIsUsed(cursor.getInt(cursor
                            .getColumnIndex("isUsed")));

                    // The "Other" placeholder service is kept for the end of the list
                    if (service.getServiceName().equalsIgnoreCase("Other") && service.getDuration() == 0) {
                        // Only one row is held back; if several rows match, each later one
                        // replaces the earlier one, which is then in neither place.
                        otherService = service;
                    } else {
                        arrayList.add(service);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // Appending after the loop puts the placeholder last. For example, rows with ids 5, 4
        // (Other, duration 0) and 3 come back in the order 5, 3, 4.
        if (otherService != null) {
            arrayList.add(otherService);
        }
        return arrayList;
    }

    /**
     * Returns an open cursor of services whose name contains criteria, sorted by name and skipping
     * zero-duration rows such as the Other placeholder. The caller owns the cursor and gets null
     * if the query throws. criteria must not be null, since trim() is called on it.
     */
    public Cursor getSearchedServices(String criteria) {
        String strSql = "SELECT serviceId, serviceName, duration, cost "
                + "FROM Services WHERE serviceName LIKE ? AND duration <> 0 ORDER BY serviceName ASC";
        // The term is bound as a parameter wrapped in % wildcards, so "cut" matches "Haircut". A %
        // or _ typed by the user still acts as a LIKE wildcard.
        String[] args = new String[]{"%" + criteria + "%"};
        // Blank or whitespace-only input drops the name filter and returns every timed service.
        // Without this branch, "%   %" would match only names that contain those spaces.
        if (criteria.trim().length() == 0) {
            strSql = "SELECT serviceId, serviceName, duration, cost "
                    + "FROM Services WHERE duration <> 0 ORDER BY serviceName ASC";
            args = null;
        }

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(strSql, args);
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Same shape as getAllServices, but it also copies appointmentsLimit and has no isUsed column.
     * The whole read sits in one try, so an exception midway returns the services read so far,
     * plus the Other placeholder only if it was already seen.
     */
    public ArrayList<AppointmentService> getAllServicesToSave() {
        AppointmentService otherService = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            Cursor cursor = mDb.rawQuery(
                    "SELECT serviceId, serviceName, duration, cost, color, "
                            + "description, isFavourite, appointmentsLimit FROM "
                            + "Services ORDER BY serviceId DESC", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppointmentService service = new AppointmentService();

                        service.setServiceId(cursor.getInt(cursor
                                .getColumnIndex("serviceId")));
                        service.setServiceName(cursor.getString(cursor
                                .getColumnIndex("serviceName")));
                        service.setDuration(cursor.getInt(cursor
                                .getColumnIndex("duration")));
                        service.setCost(cursor.getString(cursor
                                .getColumnIndex("cost")));
                        service.setColor(cursor.getString(cursor
                                .getColumnIndex("color")));
                        service.setDescription(cursor.getString(cursor
                                .getColumnIndex("description")));
                        service.setIsFavourite(cursor.getInt(cursor
                                .getColumnIndex("isFavourite")));
                        service.setAppointmentLimit(cursor.getInt(cursor
                                .getColumnIndex("appointmentsLimit")));

                        if (service.getServiceName().equalsIgnoreCase("Other") && service.getDuration() == 0) {
                            otherService = service;
                        } else {
                            arrayList.add(service);
                        }
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }

        if (otherService != null) {
            arrayList.add(otherService);
        }
        return arrayList;
    }

    /**
     * Takes the appointment with the lowest appointmentId and formats its stored time with the
     * shared date-time formatter. Returns an empty string when there are no bookings or the query
     * throws.
     */
    public String getFirstAppointmentDateTime() {
        Cursor cursor = null;
        String strSql = "SELECT appointmentId, appointmentTime FROM BookedAppointments ORDER BY appointmentId ASC LIMIT 1";

        String dateTime = "";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat dateTimeFormatter = AppController
                        .getInstance().getDateTimeFormatter();
                // appointmentTime is read as a long and passed to DateFormat.format(Object), which
                // treats a Number as epoch milliseconds.
                dateTime = dateTimeFormatter.format(cursor.getLong(cursor
                        .getColumnIndex("appointmentTime")));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return dateTime;
    }

    /**
     * Mirror of getFirstAppointmentDateTime that takes the row with the highest appointmentId,
     * with the same empty-string result when there are no bookings.
     */
    public String getLastAppointmentDateTime() {
        Cursor cursor = null;
        String strSql = "SELECT appointmentId, appointmentTime FROM BookedAppointments ORDER BY appointmentId DESC LIMIT 1";

        String dateTime = "";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat dateTimeFormatter = AppController
                        .getInstance().getDateTimeFormatter();
                dateTime = dateTimeFormatter.format(cursor.getLong(cursor
                        .getColumnIndex("appointmentTime")));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return dateTime;
    }

    /**
     * Builds the export list newest id first. serviceId is replaced by a running position, and
     * createdOn is carried as text in the date field. Unlike getAllServices, the Other placeholder
     * is neither moved nor held back.
     */
    public ArrayList<AppointmentService> getAllServicesToExport() {
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceName, duration, cost, description, isFavourite, createdOn FROM Services ORDER BY serviceId DESC";
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 1;
                do {
                    AppointmentService service = new AppointmentService();
                    // The post-increment assigns the current value before adding one, so the first
                    // row gets 1, the second 2, and so on, whatever the stored ids are.
                    service.setServiceId(i++);
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    service.setDate(cursor.getString(cursor
                            .getColumnIndex("createdOn")));
                    arrayList.add(service);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns favourite services newest id first, with the same fields as getAllServices except
     * isUsed and appointmentsLimit. There is no placeholder handling.
     */
    public ArrayList<AppointmentService> getTopFavouriteServices() {
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceId, serviceName, color, duration, cost, description, isFavourite "
                    + "FROM Services WHERE isFavourite = 1 ORDER BY serviceId DESC";
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 0;
                // At most five favourites are returned
                do {
                    // i counts the rows already added. The i != 5 test runs before moveToNext, so
                    // after the fifth row the loop ends without advancing. For example, seven
                    // favourites with ids 9 down to 3 return only 9, 8, 7, 6 and 5.
                    i++;
                    AppointmentService service = new AppointmentService();
                    service.setServiceId(cursor.getInt(cursor
                            .getColumnIndex("serviceId")));
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setColor(cursor.getString(cursor
                            .getColumnIndex("color")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    arrayList.add(service);
                } while (i != 5 && cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Looks up one BusinessDays row by its stored day name and fills a WeekDay with its hours and
     * plain break-slot strings. If nothing matches, the freshly constructed WeekDay comes back
     * with no fields set. If several rows match, the fields end up holding the last row's values.
     */
    public WeekDay getWeekDaySettings(String weekDay) {
        Cursor cursor = null;
        WeekDay day = new WeekDay();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime "
                + "FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    day.setWeekDay(cursor.getString(cursor
                            .getColumnIndex("weekDay")));
                    day.setDayId(cursor.getInt(cursor.getColumnIndex("dayId")));
                    day.setIsWorking(cursor.getInt(cursor
                            .getColumnIndex("isWorking")));
                    day.setStartTime(cursor.getString(cursor
                            .getColumnIndex("startTime")));
                    day.setEndTime(cursor.getString(cursor
                            .getColumnIndex("endTime")));
                    // Break slots come from a second query per row keyed on the dayId just read,
                    // so setDayId must run before this call.
                    ArrayList<String> breaktimes = getBreakTimesById(day
                            .getDayId());
                    day.setBreakTimes(breaktimes);

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return day;
    }

    /**
     * Same lookup as the one-argument version, but break slots come back as "start-end" ranges
     * that are interval minutes long. The whole read is inside the try, so a failure returns
     * whatever fields were already set.
     */
    public WeekDay getWeekDaySettings(String weekDay, int interval) {
        Cursor cursor = null;
        WeekDay day = new WeekDay();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime "
                + "FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        day.setWeekDay(cursor.getString(cursor
                                .getColumnIndex("weekDay")));
                        day.setDayId(cursor.getInt(cursor
                                .getColumnIndex("dayId")));
                        day.setIsWorking(cursor.getInt(cursor
                                .getColumnIndex("isWorking")));
                        day.setStartTime(cursor.getString(cursor
                                .getColumnIndex("startTime")));
                        day.setEndTime(cursor.getString(cursor
                                .getColumnIndex("endTime")));

                        ArrayList<String> breaktimes = getBreakTimesById(
                                day.getDayId(), interval);
                        day.setBreakTimes(breaktimes);

                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Builds the editable weekly schedule. Each BusinessDays row becomes a WeekDay with a
     * localized name, start and end times in the user's format, and a full list of interval-minute
     * slots in which stored break slots are flagged as selected. When isSaturdayWorkingFirst is 1,
     * the row with dayId 7 is moved to the front.
     */
    public ArrayList<WeekDay> getAllWeekDaysSettings(int interval,
                                                     int isSaturdayWorkingFirst) {
        Cursor cursor = null;
        ArrayList<WeekDay> arrayList = new ArrayList<WeekDay>();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime FROM BusinessDays";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Start, end and break times are parsed and regenerated with this fixed English
                // pattern. The breaktimes.contains match below relies on the generated text using
                // the same form as the stored text, for example "09:00 AM".
                SimpleDateFormat timeFormatter = new SimpleDateFormat(
                        "hh:mm a", Locale.ENGLISH);
                SimpleDateFormat userTimeFormatter = AppController.getInstance()
                        .getUserTimeFormatter();
                SimpleDateFormat weekDayFormatter = new SimpleDateFormat("EEEE",
                        Locale.getDefault());

                do {
                    String weekDay = cursor.getString(cursor
                            .getColumnIndex("weekDay"));
                    WeekDay day = new WeekDay();
                    // Calendar.getInstance starts at the current moment, and setting DAY_OF_WEEK
                    // moves it to that day within the current week. Only the weekday name is used
                    // afterwards. A name outside the seven cases leaves today's weekday.
                    Calendar cDay = Calendar.getInstance();
                    // Stored day names are English; they are shown in the default locale
                    switch (weekDay) {
                        case "Sunday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            break;
                        case "Monday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                        case "Tuesday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            break;
                        case "Wednesday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            break;
                        case "Thursday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            break;
                        case "Friday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            break;
                        case "Saturday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            break;
                    }

                    // The stored name is the localized display name, so it can differ from the
                    // English key that getWeekDaySettings and getWeekDayStatus query by.
                    day.setWeekDay(weekDayFormatter.format(cDay.getTime()));
                    day.setDayId(cursor.getInt(cursor.getColumnIndex("dayId")));
                    day.setIsWorking(cursor.getInt(cursor
                            .getColumnIndex("isWorking")));
                    day.setStartTime(cursor.getString(cursor
                            .getColumnIndex("startTime")));
                    day.setEndTime(cursor.getString(cursor
                            .getColumnIndex("endTime")));

                    // Break slots are fetched as plain stored starts rather than ranges, so they
                    // can be compared as whole strings with the generated slots below.
                    ArrayList<String> breaktimes = getBreakTimesById(day
                            .getDayId());
                    ArrayList<BreakTime> bTime = new ArrayList<BreakTime>();
                    // If either time fails to parse, the exception is printed, that calendar keeps
                    // the current moment, and the user start and end times stay unset.
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    try {
                        startTime.setTime(timeFormatter.parse(day.getStartTime()));
                        endTime.setTime(timeFormatter.parse(day.getEndTime()));

                        day.setUserStartTime(userTimeFormatter.format(startTime.getTime()));
                        day.setUserEndTime(userTimeFormatter.format(endTime.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Both ends are moved back by one interval because the loop adds the interval
                    // before it emits each slot. For example, 09:00 AM to 10:00 AM with interval
                    // 30 yields 09:00 AM and 09:30 AM. With interval 45 it yields 09:00 AM and
                    // 09:45 AM. interval must be positive; otherwise, when the start is before the
                    // end, the loop never ends.
                    startTime.add(Calendar.MINUTE, -interval);
                    endTime.add(Calendar.MINUTE, -interval);

                    // Build every slot of the working day, marking the stored break slots
                    while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                        startTime.add(Calendar.MINUTE, interval);
                        BreakTime breakTime = new BreakTime();
                        breakTime.setBreakSlot(timeFormatter.format(startTime
                                .getTime()));
                        breakTime.setUserBreakSlot(userTimeFormatter
                                .format(startTime.getTime()));

                        // The match is by exact string, so a stored break is selected only if its
                        // text is identical to the generated slot, including the leading zero and
                        // the AM/PM marker.
                        if (breaktimes.contains(breakTime.getBreakSlot())) {
                            breakTime.setSelected(true);
                        }
                        bTime.add(breakTime);
                    }
                    day.setBreakTimesList(bTime);

                    // Any other row keeps cursor order, and the query sets no ORDER BY.
                    if (day.getDayId() == 7 && isSaturdayWorkingFirst == 1) {
                        arrayList.add(0, day);
                    } else {
                        arrayList.add(day);
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns an open cursor for one service, or null if the query throws an SQLException. The
     * caller must move to the first row before reading and must close the cursor.
     */
    public Cursor getAppointmentService(int serviceId) {
        Cursor cursor = null;
        String strSql = "SELECT serviceId, serviceName, duration, cost, color, description, isFavourite FROM Services WHERE serviceId = "
                + serviceId;
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns the name of the service with that id, or an empty string when no such row exists or
     * the query throws.
     */
    public String getServiceName(int serviceId) {
        Cursor cursor = null;
        String serviceName = "";
        String strSql = "SELECT serviceName FROM Services WHERE serviceId = "
                + serviceId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    serviceName = cursor.getString(cursor
                            .getColumnIndex("serviceName"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceName;
    }

    /**
     * Because of the INNER JOIN, an appointment whose serviceId has no matching Services row
     * yields no row, and the result is an empty string.
     */
    public String getAppointmentWiseServiceName(int appointmentId) {
        Cursor cursor = null;
        String serviceName = "";

        String strSql = "SELECT Services.serviceName, BookedAppointments.otherServiceLabel FROM BookedAppointments " +
                "INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId WHERE " +
                "BookedAppointments.appointmentId = " + appointmentId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A custom label overrides the service name
                    serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    // A null or empty label falls back to the service name. For example, a label
                    // of "" on a service named "Massage" returns "Massage".
                    if (serviceName == null || serviceName.length() == 0) {
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceName;
    }

    /**
     * Returns the raw breakSlot strings for the day in cursor order. The list is empty if the day
     * has none or the query throws an SQLException.
     */
    public ArrayList<String> getBreakTimesById(int dayId) {
        Cursor cursor = null;

        ArrayList<String> breakTimes = new ArrayList<String>();

        String strSql = "SELECT breakSlot FROM BreakTime WHERE dayId = "
                + dayId;

        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (SQLException e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    breakTimes.add(cursor.getString(cursor
                            .getColumnIndex("breakSlot")));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return breakTimes;
    }

    /**
     * Turns each stored break start into a range by adding interval minutes. It uses
     * AppController's time formatter for both parsing and output. For example, if that formatter
     * prints times like 09:00 AM, a stored 09:00 AM with interval 30 becomes 09:00 AM-09:30 AM.
     */
    public ArrayList<String> getBreakTimesById(int dayId, int interval) {
        Cursor cursor = null;

        ArrayList<String> breakTimes = new ArrayList<String>();

        String strSql = "SELECT breakSlot FROM BreakTime WHERE dayId = "
                + dayId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            SimpleDateFormat timeFormatter = AppController.getInstance()
                    .getTimeFormatter();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String breakTime = cursor.getString(cursor.getColumnIndex("breakSlot"));
                        Calendar cal = Calendar.getInstance();
                        // If the slot text does not parse, add is skipped and cal keeps the
                        // current time. The entry is still added, with the current time as its end
                        // part.
                        try {
                            cal.setTime(timeFormatter.parse(breakTime));
                            cal.add(Calendar.MINUTE, interval);
                        } catch (ParseException e) {
                        }

                        // Stored as "start-end"
                        breakTimes.add(breakTime.concat("-").concat(
                                timeFormatter.format(cal.getTime())));
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Reads the overrides stored for one date string, which must match the stored day text
     * exactly. Every row carries the day's working flag plus one slot time with its own working
     * flag, so isWorkingDay repeats on each Slot. The list is empty when the date has no
     * overrides.
     */
    public ArrayList<Slot> getSpecialSlotsByDay(String date) {
        Cursor cursor = null;

        ArrayList<Slot> breakTimes = new ArrayList<Slot>();

        String strSql = "SELECT isWorkingDay, time, isWorkingSlot FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Slot slot = new Slot();
                        slot.setDayWorkingStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingDay")));
                        slot.setSlotTime(cursor.getString(cursor
                                .getColumnIndex("time")));
                        slot.setSlotStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingSlot")));
                        breakTimes.add(slot);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Same as getSpecialSlotsByDay, but each slot time becomes a "start-end" range of interval
     * minutes, built the same way as in getBreakTimesById(int, int).
     */
    public ArrayList<Slot> getSpecialSlotsByDayForBook(String date, int interval) {
        Cursor cursor = null;

        ArrayList<Slot> breakTimes = new ArrayList<Slot>();

        String strSql = "SELECT isWorkingDay, time, isWorkingSlot FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    SimpleDateFormat timeFormatter = AppController.getInstance()
                            .getTimeFormatter();
                    do {
                        Slot slot = new Slot();
                        String dateStr = cursor.getString(cursor
                                .getColumnIndex("time"));
                        Calendar cal = Calendar.getInstance();
                        // An unparsable time leaves cal at the current moment with no interval
                        // added, so that moment becomes the end of the range.
                        try {
                            cal.setTime(timeFormatter.parse(dateStr));
                            cal.add(Calendar.MINUTE, interval);
                        } catch (ParseException e) {
                        }

                        slot.setDayWorkingStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingDay")));
                        slot.setSlotTime(dateStr.concat("-").concat(timeFormatter.format(cal.getTime())));
                        slot.setSlotStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingSlot")));
                        breakTimes.add(slot);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Returns an open cursor holding only isWorkingDay for each override row of the date. The
     * caller closes it. An empty cursor means the date has no overrides, and null means the query
     * threw.
     */
    public Cursor getSpecialSlotsByDayForCalendar(String date) {
        Cursor cursor = null;

        String strSql = "SELECT isWorkingDay FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the isWorking flag for the named day. It returns 0 when the name is not found or the
     * query fails, which reads the same as a stored 0.
     */
    public int getWeekDayStatus(String weekDay) {
        Cursor cursor = null;
        int status = 0;

        String strSql = "SELECT isWorking FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("isWorking"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns an open cursor of clients whose first or last name contains searchText, with the
     * same term bound to both placeholders. The filtered query has no ORDER BY. Blank input
     * returns all clients ordered by first name, then last name. searchText must not be null,
     * since trim() is called on it.
     */
    public Cursor getClientsBySearchCriteria(String searchText) {
        Cursor cursor = null;
        String strSql = "SELECT clientId, firstName, lastName, mobileNumber, email, photoPath, gender, age FROM Clients " +
                "WHERE firstName LIKE ? OR lastName LIKE ?";
        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (searchText.trim().length() == 0) {
            strSql = "SELECT clientId, firstName, lastName, mobileNumber, email, photoPath , gender, age FROM Clients "
                    + "ORDER BY firstName, lastName ASC";
            args = null;
        }
        try {
            cursor = mDb.rawQuery(strSql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
