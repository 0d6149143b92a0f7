/*
 * Carries one message history record. It holds identifiers linking it to a client, an appointment
 * and an alarm, integer type and status codes with a cause string, and raw and preformatted times.
 * It also holds the SMS body and the recipient's name and mobile number. It is a plain
 * Serializable bean in which every field has a getter and setter and none is derived from another,
 * so callers must set raw times and their formatted text separately.
 */
package zalnono.android.appointmentmanager.models;

import java.io.Serializable;

public class MessageHistory implements Serializable
{
	/**
	 * Because the ID is declared explicitly, Java uses 1L for the stream rather than computing one
	 * from the class's fields, so editing fields does not by itself change it.
	 */
	private static final long serialVersionUID = 1L;
	
private int historyId;
private int alarmCode;
private int clientId;
/**
 * messageType and messageStatus are int codes whose allowed values are not defined in this class,
 * and both read 0 until set.
 */
private int messageType;
private int messageStatus;
private String statusCause;
/**
 * The long times and their formatted String copies are separate fields that no method here keeps
 * in step.
 */
private long appointmentOrEventTime;
private long alarmTime;
private int appointmentId;
private String smsBody;
private String appointmentOrEventFormattedTime;
private String alarmTimeFormatted;
private String customerFirstName;
private String customerLastName;
private String mobileNumber;
/**
 * isSelected and isShowSend are ordinary, non-transient fields, so serialization writes them out
 * with the rest of the record.
 */
private boolean isSelected;
private boolean isShowSend;

public int getHistoryId()
{
	return historyId;
}

public void setHistoryId(int historyId)
{
	this.historyId = historyId;
}

public int getAlarmCode()
{
	return alarmCode;
}

public void setAlarmCode(int alarmCode)
{
	this.alarmCode = alarmCode;
}

public int getClientId()
{
	return clientId;
}

public void setClientId(int clientId)
{
	this.clientId = clientId;
}

public int getMessageType()
{
	return messageType;
}

public void setMessageType(int messageType)
{
	this.messageType = messageType;
}

public int getMessageStatus()
{
	return messageStatus;
}

public void setMessageStatus(int messageStatus)
{
	this.messageStatus = messageStatus;
}

public String getStatusCause()
{
	return statusCause;
}

public void setStatusCause(String statusCause)
{
	this.statusCause = statusCause;
}

public long getAppointmentOrEventTime()
{
	return appointmentOrEventTime;
}

public void setAppointmentOrEventTime(long appointmentOrEventTime)
{
	this.appointmentOrEventTime = appointmentOrEventTime;
}

public long getAlarmTime()
{
	return alarmTime;
}

public void setAlarmTime(long alarmTime)
{
	this.alarmTime = alarmTime;
}

public int getAppointmentId()
{
	return appointmentId;
}

public void setAppointmentId(int appointmentId)
{
	this.appointmentId = appointmentId;
}

public String getSmsBody()
{
	return smsBody;
}

public void setSmsBody(String smsBody)
{
	this.smsBody = smsBody;
}

public String getAppointmentOrEventFormattedTime()
{
	return appointmentOrEventFormattedTime;
}

public void setAppointmentOrEventFormattedTime(
		String appointmentOrEventFormattedTime)
{
	this.appointmentOrEventFormattedTime = appointmentOrEventFormattedTime;
}

public String getCustomerFirstName() {
	return customerFirstName;
}

public void setCustomerFirstName(String customerFirstName) {
	this.customerFirstName = customerFirstName;
}

public String getCustomerLastName() {
	return customerLastName;
}

public void setCustomerLastName(String customerLastName) {
	this.customerLastName = customerLastName;
}

public String getMobileNumber() {
	return mobileNumber;
}

public void setMobileNumber(String mobileNumber) {
	this.mobileNumber = mobileNumber;
}

public boolean isSelected() {
	return isSelected;
}

public void setSelected(boolean isSelected) {
	this.isSelected = isSelected;
}

public String getAlarmTimeFormatted()
{
	return alarmTimeFormatted;
}

public void setAlarmTimeFormatted(String alarmTimeFormatted)
{
	this.alarmTimeFormatted = alarmTimeFormatted;
}

public boolean isShowSend() {
	return isShowSend;
}

public void setShowSend(boolean isShowSend) {
	this.isShowSend = isShowSend;
}

}
