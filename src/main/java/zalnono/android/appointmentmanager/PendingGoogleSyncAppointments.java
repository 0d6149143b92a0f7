/*
 * Empty class with no fields or methods of its own.
 */
package zalnono.android.appointmentmanager;

public class PendingGoogleSyncAppointments {

}
