package zalnono.android.appointmentmanager.onlinecal;

import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendars last loaded for the signed-in Google account, in the order Google lists them.
 */
public class CalendarModel {
	private final ArrayList<CalendarInfo> mCalendars = new ArrayList<CalendarInfo>();

	public void reset(List<CalendarListEntry> entries) {
		mCalendars.clear();
		if (entries != null) {
			for (CalendarListEntry entry : entries) {
				mCalendars.add(new CalendarInfo(entry.getId(), entry.getSummary()));
			}
		}
	}
}
