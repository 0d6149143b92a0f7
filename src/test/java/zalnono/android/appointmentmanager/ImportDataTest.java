/*
 * Runs the import flow against the local server's migration endpoints. The home menu opens the
 * import screen, the account-picker result is faked with an email, and the screen looks that email
 * up. A known Pro user gets premium, and confirming the import writes that user's services,
 * contacts and appointments into the local database. An unknown email gets no premium and the
 * import button is hidden. The server is started and its migration state cleared before each test.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import localserver.MigrationEndpoints;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.migration.ImportDataActivity;

@RunWith(RobolectricTestRunner.class)
public class ImportDataTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MigrationEndpoints.clear();
    }

    @Test
    public void importBringsTheProUsersClientsServicesAndAppointmentsIntoTheDatabase() {
        // The record is written as lenient JSON with unquoted keys and single quotes, which Gson's
        // JsonParser accepts. AppointmentDuration and IsDefault are numbers, while the other
        // values are strings. IsImportedBefore starts as '0' and is the field watched later.
        JsonObject pro = JsonParser.parseString("{BusinessDetailsId:'7', BusinessName:'Eve Barbers', OwnerName:'Eve',"
                + " ContactNumber:'3010000', MobileNumber:'1510000', Country:'Germany', Address:'Main St 2',"
                + " TimePickerInterval:'30', IsImportedBefore:'0',"
                + " Services:[{AppointmentTypeId:'1', AppointmentType:'Shave', AppointmentDuration:20, Amount:'10', Color:'#FF0000', IsDefault:0}],"
                + " Contacts:[{ContactName:'Gus Poe', ContactPhoneNo:'5550009', ContactEmail:'gus@example.com', Contactbirthdate:'',"
                + " ContactAddress:'NULL', Contactnote:'NULL'}],"
                + " Appointments:[{CustName:'Gus Poe', CustMobileNumber:'5550009', ServiceTypeName:'Shave', AppointmentDate:'22-12-2026 00:00:00',"
                + " AppointmentTime:'10:00AM', Action:'ADD', RemarkNote:'', ReceivedAmount:'0.00'}]}").getAsJsonObject();
        // The record is stored under the same email that the faked account pick returns below. The
        // JsonObject is kept so the test can watch the server change it.
        MigrationEndpoints.PRO_USERS.put("eve@example.com", pro);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_data));
        ImportDataActivity screen = Robolectric.buildActivity(ImportDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // Answers the account picker that the screen started for a result: RESULT_OK, with the
        // chosen name in KEY_ACCOUNT_NAME, where AccountManager's picker puts it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "eve@example.com"));
        // ServerWait.until blocks until the lookup has landed, which is when the owner line reads
        // the record's OwnerName.
        ServerWait.until(() -> ((TextView) screen.findViewById(R.id.owner_view)).getText().toString().equals("Owner Name: Eve"));
        // a Pro user gets a year of premium
        assertTrue(AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0) > System.currentTimeMillis());

        screen.findViewById(R.id.import_view).performClick();
        // Draining the main looper lets the "acc_dialog" fragment be added before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirm = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("acc_dialog")).getDialog();
        ((AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Completion is detected through the shared record: the test waits for IsImportedBefore to
        // turn from '0' to '1'.
        ServerWait.until(() -> pro.get("IsImportedBefore").getAsString().equals("1"));

        AppointmentManagerDatabase db = TestData.db();
        int service = db.getServiceIdUsingName("Shave");
        int client = db.getClientIdUsingContactInfo("5550009", "Gus Poe");
        assertTrue(service > 0 && client > 0);
        // Rebuilds the record's AppointmentDate and AppointmentTime as a local Calendar time, with
        // seconds and milliseconds set to zero, so the lookup can match the stored instant
        // exactly.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(2026, java.util.Calendar.DECEMBER, 22, 10, 0, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        // A positive result means an appointment with this service, client and start time exists.
        assertTrue(db.checkExistingAppointment(service, client, at.getTimeInMillis()) > 0);
        db.close();
    }

    @Test
    public void anAccountThatIsNoProUserGetsNoPremium() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_data));
        ImportDataActivity screen = Robolectric.buildActivity(ImportDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@example.com"));
        // The import button going GONE marks the end of the lookup for an email that has no
        // record.
        ServerWait.until(() -> screen.findViewById(R.id.import_view).getVisibility() == android.view.View.GONE);
        assertTrue(AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0) == 0);
    }
}
