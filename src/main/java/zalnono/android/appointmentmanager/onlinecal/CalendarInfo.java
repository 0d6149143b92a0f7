package zalnono.android.appointmentmanager.onlinecal;

/**
 * One calendar of the signed-in Google account. toString gives the name, so an ArrayAdapter
 * shows it directly.
 */
public class CalendarInfo {
	public final String id;
	public final String summary;

	public CalendarInfo(String id, String summary) {
		this.id = id;
		this.summary = summary;
	}

	@Override
	public String toString() {
		return summary;
	}
}
