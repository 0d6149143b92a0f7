/*
 * Checks that a Customers table left in the app database by an earlier app version is listed on
 * the old-appointments screen. The test writes the legacy table directly with SQLite, then goes
 * from the main screen's menu to that screen and reads the text shown on the pager's second page.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldAppointmentsTest {

    @Test
    public void theLegacyCustomersAreListedReadOnly() {
        // A database upgraded from the old app still holds its Customers table.
        TestData.db().close();
        // Opening with OPEN_READWRITE and no create flag needs the database file to exist already,
        // which the TestData.db() call above provides; that handle is closed first so only this
        // raw handle writes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("AppointmentDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE Customers(_id INTEGER PRIMARY KEY, customerName TEXT, countryCode TEXT, "
                + "phoneNumber TEXT, email TEXT, address TEXT, customerNote TEXT)");
        // Country code and phone number are stored in separate columns; the assertion below
        // expects the screen to show them joined, as +15550009.
        db.execSQL("INSERT INTO Customers(customerName, countryCode, phoneNumber) VALUES('Old Olga', '+1', '5550009')");
        db.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_old_appointments);
        OldAppointmentManagerActivity old = Screens.next(main, OldAppointmentManagerActivity.class);
        ((androidx.viewpager.widget.ViewPager) old.findViewById(R.id.container)).setCurrentItem(1, false);
        // A condition that is already true skips the polling loop but still idles the main looper
        // once, so the page switch and its posted work complete.
        Screens.waitFor(() -> true);
        String shown = Screens.textOf(old.findViewById(R.id.container));
        assertTrue(shown, shown.contains("Old Olga") && shown.contains("+15550009"));
    }
}
