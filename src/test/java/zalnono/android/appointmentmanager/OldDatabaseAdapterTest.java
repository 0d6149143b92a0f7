/*
 * Exercises the legacy database adapter against a fresh database: its schema version and seeded
 * rows, fetching templates by type, and deleting one customer by id. Each test opens a new adapter
 * before it runs and closes it after, and count runs a scalar query on the adapter's raw database.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;

/** The old version's database adapter (AppointmentDB version 19). */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseAdapterTest {

    private AppointmentDatabaseAdapter mAdapter;

    @Before
    public void open() {
        mAdapter = new AppointmentDatabaseAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        mAdapter.close();
    }

    /**
     * Returns the first column of the first row; the query must yield at least one row, which a
     * COUNT(*) query always does.
     */
    private int count(String sql) {
        try (Cursor cursor = mAdapter.getAppointmentDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void freshVersion19DatabaseHoldsItsDefaultRows() {
        SQLiteDatabase db = mAdapter.getAppointmentDatabase();
        assertEquals(19, db.getVersion());
        // The seeded week holds seven days, five of which are marked as working days with 'Y'.
        assertEquals(7, count("SELECT COUNT(*) FROM WeeklyWorking"));
        assertEquals(5, count("SELECT COUNT(*) FROM WeeklyWorking WHERE isWorking = 'Y'"));
        assertEquals(2, count("SELECT COUNT(*) FROM AppointmentTypes"));
        assertEquals(10, count("SELECT COUNT(*) FROM MessageTemplates"));
        assertEquals(0, count("SELECT COUNT(*) FROM Customers"));
    }

    @Test
    public void templatesAreFetchedByTypeAndType3SharesTheSMSTemplates() {
        // Type 0 returns all ten templates, which split into three of type 1 and seven of type 2
        // (3 + 7 = 10). Type 3 returns the same seven rows as type 2, and its first row reports
        // template type 2.
        assertEquals(10, mAdapter.fetchTemplatesByType(0).size());
        assertEquals(3, mAdapter.fetchTemplatesByType(1).size());
        assertEquals(7, mAdapter.fetchTemplatesByType(2).size());
        assertEquals(7, mAdapter.fetchTemplatesByType(3).size());
        assertEquals(2, mAdapter.fetchTemplatesByType(3).get(0).getTemplateType());
    }

    @Test
    public void deleteCustomerByIdRemovesOnlyThatCustomer() {
        long ann = mAdapter.saveCustomer("Ann", "5550001", "ann@example.com", "");
        mAdapter.saveCustomer("Bob", "5550002", "bob@example.com", "");
        // saveCustomer returns the new row id as a long, which is narrowed here to the int that
        // deleteCustomerById takes.
        mAdapter.deleteCustomerById((int) ann);
        assertEquals(1, count("SELECT COUNT(*) FROM Customers"));
        // Counting by the deleted id, and not only the total, shows that the removed row was Ann's
        // and Bob's row is kept.
        assertEquals(0, count("SELECT COUNT(*) FROM Customers WHERE _id = " + ann));
    }
}
