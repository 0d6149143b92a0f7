/*
 * Opens the app's SQLite helper directly on the test application. It checks the seeded default
 * rows, the negative codes TestData returns for duplicate services and clients, and the upgrade
 * from schema version 31 to 32. The count helper reads a single integer from any COUNT(*) query.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppointmentManagerDatabaseTest {

    /**
     * Reads the first column of the first row, as a COUNT(*) query returns it. Try-with-resources
     * closes the cursor even if the read throws.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void freshDatabaseHoldsTheDefaultRows() {
        // getWritableDatabase creates the schema on first use, so these counts reflect the seed
        // rows alone.
        SQLiteDatabase db = new AppointmentManagerDatabase.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(3, count(db, "SELECT COUNT(*) FROM Services"));
        // Of the three default services, 'Other' is the one stored with a duration of 0.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM Services WHERE serviceName = 'Other' AND duration = 0"));
        assertEquals(7, count(db, "SELECT COUNT(*) FROM BusinessDays"));
        // Seven business days are seeded, five of them marked as working.
        assertEquals(5, count(db, "SELECT COUNT(*) FROM BusinessDays WHERE isWorking = 1"));
        assertTrue(count(db, "SELECT COUNT(*) FROM SMSTemplates") > 0);
        assertEquals(3, count(db, "SELECT COUNT(*) FROM ExpenseCategories"));
    }

    @Test
    public void duplicatesAreRefusedWithNegativeValues() {
        assertTrue(TestData.service("Massage", 45) > 0);
        // Service names are compared without case, so "massage" is refused with -2 even though its
        // duration differs.
        assertEquals(-2, TestData.service("massage", 30));
        assertTrue(TestData.client("Ann", "Lee", "5550001") > 0);
        // A repeated mobile number gives -2. With no number, a repeated name gives -3, and this
        // matches even when first and last names are swapped and in another case.
        assertEquals(-2, TestData.client("Other", "Name", "5550001"));
        assertEquals(-3, TestData.client("lee", "ann", ""));
    }

    @Test
    public void upgradeFromVersion31AddsTheExpenseTables() {
        AppointmentManagerDatabase.DatabaseHelper helper = new AppointmentManagerDatabase.DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Dropping both expense tables and setting the version to 31 leaves an older schema.
        // Closing the helper makes the next helper reopen the file and run the upgrade.
        db.execSQL("DROP TABLE Expenses");
        db.execSQL("DROP TABLE ExpenseCategories");
        db.setVersion(31);
        helper.close();

        db = new AppointmentManagerDatabase.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // After reopening, the version reads 32, the three categories are seeded again, and
        // Expenses starts empty.
        assertEquals(32, db.getVersion());
        assertEquals(3, count(db, "SELECT COUNT(*) FROM ExpenseCategories"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM Expenses"));
    }
}
