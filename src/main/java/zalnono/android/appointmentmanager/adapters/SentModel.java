/*
 * Plain mutable record of customer, status, dates, message body, type and location; every string
 * field starts empty rather than null, reminderCode at zero.
 */
package zalnono.android.appointmentmanager.adapters;

public class SentModel {
	public int id;
    public String customerName = "";
    public String customerNumber = "";
    public String Status = "";
    public String dateString = "";
    public String appointmentDate = "";
    public String messageBody = "";
    public String appointmentType = "";
    public String location = "";
    public int reminderCode = 0;

}
