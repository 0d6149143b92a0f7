/*
 * Builds, once at class load, a fixed table that pairs GMT offset text with zone names, and hands
 * it out through one shared instance. The static block fills the list first and only then creates
 * the instance, so the data is ready before any caller can get the instance. The instance holds no
 * state of its own: every call to getTimeZones, from any instance, returns the same static list
 * object. Offsets in the table are not unique, and entries are not sorted by offset, so callers
 * that look up or display by offset must handle both.
 */
package zalnono.android.appointmentmanager.dataproviders;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.models.TimeZoneModel;

/**
 * Fixed class mapping GMT offsets to zone names.
 */
public class TimeZoneList {

    /**
     * Holds the 135 entries added in the static block, in the order of the add calls. It is the
     * only data the class keeps, and it is static, so it is shared by every instance, including
     * any created through the default public constructor.
     */
    private static final List<TimeZoneModel> ZONEMAPPINGS;

    /**
     * Set at the end of the static block. The JVM runs class initialization once and safely across
     * threads, so every getInstance call sees this same object without any locking here.
     */
    private static final TimeZoneList INSTANCE;
    static {
        // The list is a plain ArrayList. Nothing wraps it as unmodifiable, so the fixed content
        // depends on callers not adding, removing or replacing entries.
        ZONEMAPPINGS = new ArrayList<TimeZoneModel>();
        // Each entry passes the offset text first and the zone name second. Offsets always use the
        // form GMT, a sign, two-digit hours, a colon and two-digit minutes. A parser can read the
        // sign, then hours and minutes. For example, GMT-12:00 gives -(12*60+0) = -720 minutes,
        // the lowest offset in the table.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-12:00", "Dateline Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-11:00", "UTC-11"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-09:00","Aleutian Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-10:00", "Hawaiian Standard Time"));
        // Not all offsets are whole hours. GMT-09:30 parses to -(9*60+30) = -570 minutes, and the
        // sign applies to the minutes as well as the hours. Code that reads only the hour part
        // would place this entry with the -9 hour zones and lose the 30 minutes.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-09:30", "Marquesas Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-08:00", "Alaskan Standard Time"));
        // This offset text also appears a few entries above with a different name. Offset is
        // therefore not a key. A search by offset finds more than one entry, and one that stops at
        // the first match returns whichever was added earlier.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-09:00", "UTC-09"));
        // Entries do not rise steadily by offset. Here -07:00 comes before a later -08:00 entry. A
        // picker that needs offset order has to sort a copy. Sorting the returned list in place
        // would reorder it for every caller.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-07:00", "Pacific Standard Time (Mexico)"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-08:00", "UTC-08"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-07:00", "Pacific Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-07:00", "US Mountain Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-06:00", "Mountain Standard Time (Mexico)"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-06:00", "Mountain Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-06:00", "Central America Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-05:00", "Central Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-05:00", "Easter Island Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-05:00", "Central Standard Time (Mexico)"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-06:00", "Canada Central Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-05:00", "SA Pacific Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-05:00", "Eastern Standard Time (Mexico)"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Eastern Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Haiti Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Cuba Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "US Eastern Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Paraguay Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Atlantic Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Venezuela Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Central Brazilian Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "SA Western Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Pacific SA Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-04:00", "Turks And Caicos Standard Time"));
        // Some zone names appear only once while their offset is shared by many others. Code that
        // needs to tell entries apart should key on the name, not the offset. No name in the shown
        // entries is repeated.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-02:30", "Newfoundland Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Tocantins Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "E. South America Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "SA Eastern Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Argentina Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-02:00", "Greenland Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Montevideo Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Magallanes Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-02:00", "Saint Pierre Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-03:00", "Bahia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-02:00", "UTC-02"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-01:00", "Mid-Atlantic Standard Time"));
        // A zero offset is written with a plus sign, GMT+00:00, never GMT-00:00. String
        // comparisons against a zero offset must use the plus form to match.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+00:00", "Azores Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT-01:00", "Cape Verde Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+00:00", "UTC"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+01:00", "Morocco Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+01:00", "GMT Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+00:00", "Greenwich Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "W. Europe Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Central Europe Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Romance Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Central European Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+01:00", "W. Central Africa Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Namibia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Jordan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "GTB Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Middle East Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Egypt Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "E. Europe Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Syria Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "West Bank Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "South Africa Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "FLE Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Israel Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Kaliningrad Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+02:00", "Libya Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Arabic Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Turkey Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Arab Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Belarus Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "Russian Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+03:00", "E. Africa Standard Time"));
        // GMT+04:30 parses to 4*60+30 = 270 minutes. The same offset text appears again a few
        // entries later under another name, so this is one more offset shared between zones.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:30", "Iran Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Arabian Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Astrakhan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Azerbaijan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Russia Time Zone 3"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Mauritius Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Saratov Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Georgian Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:00", "Caucasus Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+04:30", "Afghanistan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:00", "West Asia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:00", "Ekaterinburg Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:00", "Pakistan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:30", "India Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:30", "Sri Lanka Standard Time"));
        // Quarter-hour offsets occur as well. GMT+05:45 is 5*60+45 = 345 minutes, and the table
        // also has +08:45 and +12:45. Code that rounds to half hours would shift these entries.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+05:45", "Nepal Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+06:00", "Central Asia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+06:00", "Bangladesh Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+06:00", "Omsk Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+06:30", "Myanmar Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "SE Asia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "Altai Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "W. Mongolia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "North Asia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "N. Central Asia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+07:00", "Tomsk Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "China Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "North Asia East Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "Singapore Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "W. Australia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "Taipei Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:00", "Ulaanbaatar Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:30", "North Korea Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+08:45", "Aus Central W. Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:00", "Transbaikal Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:00", "Tokyo Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:00", "Korea Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:00", "Yakutsk Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:30", "Cen. Australia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+09:30", "AUS Central Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:00", "E. Australia Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:00", "AUS Eastern Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:00", "West Pacific Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:00", "Tasmania Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:00", "Vladivostok Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+10:30", "Lord Howe Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Bougainville Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Russia Time Zone 10"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Magadan Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Norfolk Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Sakhalin Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+11:00", "Central Pacific Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+12:00", "Russia Time Zone 11"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+12:00", "New Zealand Standard Time"));
        // The name text here has the form UTC+12, unlike the GMT+12:00 form of the offset field.
        // Name and offset are separate strings, so code should not match one against the other.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+12:00", "UTC+12"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+12:00", "Fiji Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+13:00", "Kamchatka Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+12:45", "Chatham Islands Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+13:00", "UTC+13"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+13:00", "Tonga Standard Time"));
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+13:00", "Samoa Standard Time"));
        // The last entry holds the highest offset, GMT+14:00, which is 840 minutes. With -720 as
        // the lowest, the offsets in the table cover 1560 minutes, or 26 hours.
        ZONEMAPPINGS.add(new TimeZoneModel("GMT+14:00", "Line Islands Standard Time"));
        // Created after every add call, so the list is complete before any caller can obtain the
        // instance.
        INSTANCE = new TimeZoneList();
    }

    /**
     * Returns instance of object (singleton pattern).
     * @return instance.
     */
    public static final TimeZoneList getInstance() {
        // Returns the same object on every call, set once during class initialization. The call
        // never returns null once the class has loaded.
        return INSTANCE;
    }

    /**
     * Returns timezone entries. (The underlying list is fixed).
     * @return List of timezones with their GMT offset and zone name.
     */
    public List<TimeZoneModel> getTimeZones() {
        // Returns the shared list itself rather than a copy, so the same object comes back on
        // every call and from every instance. Any change made through this reference is seen by
        // all other callers and by later calls. Callers must treat it as read-only and copy it
        // before sorting or filtering.
        return ZONEMAPPINGS;
    }
}
