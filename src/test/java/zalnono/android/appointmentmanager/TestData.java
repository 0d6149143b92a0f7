/*
 * Puts services, clients and appointments into the app database through its own adapter and
 * returns each new row id, cast from long to int. Each helper opens the adapter through db() and
 * closes it again before returning, so tests can chain helpers without leaving a connection open.
 * forgetFileProviderRoots clears FileProvider's static root cache by reflection, so a later test
 * does not resolve paths against an earlier test's directories.
 */
package zalnono.android.appointmentmanager;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Client;

/** Saves rows through the app's own database adapter, as the screens do. */
public final class TestData {

    /** Robolectric gives each test its own cache directories; FileProvider keeps the roots it resolved first in a static cache. */
    public static void forgetFileProviderRoots() throws Exception {
        // Looks up the private static field by name, so it fails with NoSuchFieldException if the
        // library has no field called sCache.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static AppointmentManagerDatabase db() {
        // Returns the opened adapter. Callers must close it through getDbAdapter().close() once
        // done, as the other helpers here do.
        return AppController.getInstance().getDbAdapter().open();
    }

    public static int service(String name, int minutes) {
        AppointmentService service = new AppointmentService();
        service.setServiceName(name);
        service.setDuration(minutes);
        // The cost, colour and empty description and date are fixed values, enough for a valid
        // row. Only the name and duration vary between tests.
        service.setCost("10");
        service.setColor("#FF0000");
        service.setDescription("");
        service.setDate("");
        int id = (int) db().addService(service);
        AppController.getInstance().getDbAdapter().close();
        return id;
    }

    public static int client(String firstName, String lastName, String mobile) {
        Client client = new Client();
        client.setFirstName(firstName);
        client.setLastName(lastName);
        client.setMobileNumber(mobile);
        client.setEmail("");
        client.setPhotoPath("");
        int id = (int) db().addClient(client);
        AppController.getInstance().getDbAdapter().close();
        return id;
    }

    /** A pending appointment at the given time of the normalized day, with one client. */
    public static int appointment(long day, long time, int serviceId, int clientId) {
        Appointment appointment = new Appointment();
        appointment.setAppointmentDate(day);
        appointment.setAppointmentTime(time);
        appointment.setServiceId(serviceId);
        appointment.setAppointmentStatus(1);
        appointment.setNote("");
        appointment.setBillAmount("0");
        appointment.setReceivedAmount("0");
        appointment.setCreatedUpdatedDate("");
        // One open adapter serves both inserts, so the client link uses the appointment id just
        // returned and is written before the close.
        AppointmentManagerDatabase db = db();
        int id = (int) db.addAppointment(appointment);
        db.addClientAppointments(clientId, id);
        db.close();
        return id;
    }
}
