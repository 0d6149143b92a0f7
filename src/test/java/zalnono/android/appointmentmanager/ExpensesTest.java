/*
 * Drives the expense screens under Robolectric. Helpers date expenses to normalized days and store
 * them in the category firstCategory returns. ExpenseLandingScreen is then opened and stepped
 * through periods with its previous and next buttons while the total, income and balance views are
 * checked. The screen fills its views from background work, so awaitLoad follows every action that
 * starts a load and precedes the assertions that read the results. Other tests cover which
 * categories can be deleted, the premium gate on adding one, month boundaries and two loads
 * started back to back.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.expense.ui.AddExpenseScreen;
import zalnono.android.appointmentmanager.expense.ui.CategoryListScreen;
import zalnono.android.appointmentmanager.expense.ui.ExpenseLandingScreen;
import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    /**
     * Moves today's normalized date by the given number of days and normalizes the result again.
     * For example, -7 gives the start of the day one week ago, which is how the helper below dates
     * expenses.
     */
    static long daysFromToday(int days) {
        Calendar day = Utilities.getNormalizedDate();
        day.add(Calendar.DATE, days);
        return Utilities.getNormalizedDate(day).getTimeInMillis();
    }

    /** The first of the default categories (Rent, Salaries, Supplies). */
    static int firstCategory() {
        Cursor cursor = TestData.db().getExpenseCategories();
        // The last row of the cursor is the one taken, and the tests treat it as Rent.
        cursor.moveToLast();
        int id = cursor.getInt(cursor.getColumnIndex("categoryId"));
        cursor.close();
        // Closes the app's shared database adapter after reading, as the tests do after each
        // direct database access.
        AppController.getInstance().getDbAdapter().close();
        return id;
    }

    /**
     * Stores one expense whose date and date-time are both the given day's normalized start, in
     * the given category, with the amount passed as a string.
     */
    static void expense(String amount, int categoryId, long day) {
        Expense expense = new Expense();
        expense.setExpenseAmount(amount);
        expense.setCategoryId(categoryId);
        expense.setExpenseDate(day);
        expense.setExpenseDateTime(day);
        expense.setNote("");
        TestData.db().addEditExpense(expense);
        AppController.getInstance().getDbAdapter().close();
    }

    /** Waits for the screen's background loads and their posted results (done once the progress bar stays hidden). */
    static void awaitLoad(ExpenseLandingScreen screen) throws InterruptedException {
        // Counts consecutive checks that find the progress bar GONE, idling the main looper and
        // sleeping 50 ms between checks. A single visible reading resets the count to zero, so a
        // short gap between two loads isn't taken as the end. The wait ends after five hidden
        // readings in a row, or else fails after 600 rounds.
        int hidden = 0;
        for (int i = 0; i < 600 && hidden < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            hidden = screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE ? hidden + 1 : 0;
            Thread.sleep(50);
        }
        if (hidden < 5) throw new AssertionError("expenses not loaded");
    }

    /**
     * Reads the current text of a TextView by id, which the totals assertions compare by their
     * ending.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores 30 dated seven days back and 50 dated today, then adds 100 for today through the add
     * screen. In week mode the previous week totals 30 and the current week 50 + 100 = 150. Seven
     * days back always falls in the week before today's.
     */
    @Test
    public void expensesAddedInOneWeekAndTheNextGiveTheWeekTotals() throws Exception {
        InvoiceTest.setPremium();
        int rent = firstCategory();
        expense("30", rent, daysFromToday(-7));
        expense("50", rent, daysFromToday(0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the menu handler with a RoboMenuItem instead of a real menu, then builds the
        // landing screen from the intent it started.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_expenses));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpenseLandingScreen.class.getName(), started.getComponent().getClassName());
        ExpenseLandingScreen landing = Robolectric.buildActivity(ExpenseLandingScreen.class, started).setup().get();
        awaitLoad(landing);

        landing.findViewById(R.id.fab_add_new).performClick();
        // The add screen is started for a result. The same intent is handed back through
        // receiveResult below, so the landing screen can match the request.
        Intent addIntent = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(AddExpenseScreen.class.getName(), addIntent.getComponent().getClassName());
        AddExpenseScreen add = Robolectric.buildActivity(AddExpenseScreen.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.amountBox)).setText("100");
        MaterialAutoCompleteTextView category = add.findViewById(R.id.category_view);
        // Position 3 of the category dropdown must be Rent. Its click listener is called directly
        // with that position to choose it.
        assertEquals("Rent", category.getAdapter().getItem(3));
        category.getOnItemClickListener().onItemClick(null, null, 3, 3);
        add.findViewById(R.id.save_button).performClick();
        assertTrue(add.isFinishing());
        // Hands the add screen's result intent back to the landing screen, which starts the reload
        // that is awaited next.
        shadowOf(landing).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        awaitLoad(landing);

        ((Spinner) landing.findViewById(R.id.expense_filter_spinner)).setSelection(1);
        awaitLoad(landing);
        landing.findViewById(R.id.action_prev).performClick();
        awaitLoad(landing);
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 30"));
        landing.findViewById(R.id.action_next).performClick();
        awaitLoad(landing);
        // The current week holds the seeded 50 and the added 100, so the total is 150.
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 150"));
    }

    /**
     * A completed appointment billed 200 and an expense of 80 give an income of 200 and a visible
     * balance of 120. After another 500 is spent the expenses total 580, and the balance view is
     * hidden because the balance would be negative.
     */
    @Test
    public void incomeIsTheBillsOfThePeriodAndBalanceShowsOnlyWhenPositive() throws Exception {
        long today = daysFromToday(0);
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "5550001");
        int id = TestData.appointment(today, today + 9 * 3600_000L, service, ann);
        // The 200 passed here is the bill that the income total is expected to show.
        TestData.db().changeTeamAppointmentStatus(id, 2, "200", "", 0, "");
        AppController.getInstance().getDbAdapter().close();
        int rent = firstCategory();
        expense("80", rent, today);

        ExpenseLandingScreen landing = Robolectric.buildActivity(ExpenseLandingScreen.class).setup().get();
        awaitLoad(landing);
        assertTrue(text(landing, R.id.total_income_view), text(landing, R.id.total_income_view).endsWith(" 200"));
        assertTrue(text(landing, R.id.total_balance_view), text(landing, R.id.total_balance_view).endsWith(" 120"));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.total_balance_view).getVisibility());

        expense("500", rent, today);
        // Next and then previous makes the current period load again, so the 500 written after the
        // screen opened is counted.
        landing.findViewById(R.id.action_next).performClick();
        awaitLoad(landing);
        landing.findViewById(R.id.action_prev).performClick();
        awaitLoad(landing);
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 580"));
        // 200 − 580 = −380 is below zero, so the balance view is GONE rather than showing a
        // negative figure.
        assertEquals(View.GONE, landing.findViewById(R.id.total_balance_view).getVisibility());
    }

    @Test
    public void aCategoryInUseCannotBeDeletedAnUnusedOneCanAndAddingOneIsPremium() {
        int rent = firstCategory();
        expense("30", rent, daysFromToday(0));
        CategoryListScreen screen = Robolectric.buildActivity(CategoryListScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // Measuring and laying the list out at 480 × 1600 gives all three rows child views for
        // getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(3, list.getAdapter().getItemCount());
        // Newest first: Supplies, Salaries, Rent.
        list.getChildAt(2).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rent has an expense, so the delete button only opens a dialog and all three rows stay.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(3, list.getAdapter().getItemCount());

        // Child 0 is Supplies, which has no expense, so confirming its dialog deletes it and
        // leaves two rows.
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Adding a category is premium: without it the premium screen opens.
        screen.findViewById(R.id.fab_add_new).performClick();
        // Without premium the add button opens PremiumDetailsActivity instead of the name dialog.
        assertEquals(PremiumDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        InvoiceTest.setPremium();
        screen.findViewById(R.id.fab_add_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.categoryNameBox)).setText("Travel");
        add.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Reading the expenses back shows that the one stored in Rent still carries that
        // category's name after Supplies was deleted and Travel was added.
        Cursor cursor = TestData.db().getFilteredExpenses(0, 0, 0);
        assertTrue(cursor.moveToFirst());
        assertEquals("Rent", cursor.getString(cursor.getColumnIndex("categoryName")));
        cursor.close();
        AppController.getInstance().getDbAdapter().close();
    }

    /**
     * Stores 10 on the 1st of this month, 20 on its last day and 40 on the 1st of the next month.
     * The current month must total 10 + 20 = 30, and next must show only 40.
     */
    @Test
    public void aMonthRunsFromItsFirstToItsLastDayAndNextMovesToTheFollowingMonth() throws Exception {
        int rent = firstCategory();
        Calendar day = Utilities.getNormalizedDate();
        day.set(Calendar.DATE, 1);
        expense("10", rent, day.getTimeInMillis());
        // getActualMaximum gives this month's length, for example 30 for April, so this is the
        // last day. The add below then rolls over to the 1st of the following month.
        day.set(Calendar.DATE, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        expense("20", rent, day.getTimeInMillis());
        day.add(Calendar.DATE, 1);
        expense("40", rent, day.getTimeInMillis());

        // The screen opens on the current month.
        ExpenseLandingScreen landing = Robolectric.buildActivity(ExpenseLandingScreen.class).setup().get();
        awaitLoad(landing);
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 30"));
        landing.findViewById(R.id.action_next).performClick();
        awaitLoad(landing);
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 40"));
    }

    @Test
    public void twoQuickLoadsListTheExpenseOnce() throws Exception {
        expense("120", firstCategory(), daysFromToday(0));
        ExpenseLandingScreen landing = Robolectric.buildActivity(ExpenseLandingScreen.class).setup().get();
        awaitLoad(landing);
        // Next and back again before the first load has posted.
        landing.findViewById(R.id.action_next).performClick();
        landing.findViewById(R.id.action_prev).performClick();
        // Both loads are started without the looper running in between. If both results were added
        // to the list, the single expense would show twice and the total would double.
        Screens.settle(landing);
        assertEquals(1, ((RecyclerView) landing.findViewById(R.id.main_recycler)).getAdapter().getItemCount());
        assertTrue(text(landing, R.id.total_expense_view), text(landing, R.id.total_expense_view).endsWith(" 120"));
    }
}
