/*
 * Tests the message history screen reached from the home menu. Three records for one client are
 * seeded with statuses 1, 3 and 2, the last set 48 hours ahead with an empty body. The tests then
 * filter, resend and delete them through the screen. Counts are read back through
 * getMessageHistory(0), and each database helper closes the shared adapter after use.
 * TemplatesTest.idle follows each action whose effects must settle before the next lookup.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import zalnono.android.appointmentmanager.models.MessageHistory;

/** Message history reached from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {

    private static final long HOUR = MainActivityTest.HOUR;

    /**
     * Only status 3 is stored with a cause text, so only the failed record carries "No service".
     * The record is added through a fresh handle, and the shared adapter is closed afterwards.
     */
    private static void history(int clientId, int status, long alarmTime, String body) {
        MessageHistory history = new MessageHistory();
        history.setClientId(clientId);
        history.setAlarmTime(alarmTime);
        history.setMessageStatus(status);
        history.setStatusCause(status == 3 ? "No service" : "");
        history.setSmsBody(body);
        TestData.db().addMessageHistory(history);
        AppController.getInstance().getDbAdapter().close();
    }

    private static int historyCount() {
        // Counts every row that getMessageHistory(0) returns, closing the cursor and the adapter
        // before returning the number.
        Cursor cursor = TestData.db().getMessageHistory(0);
        int count = cursor.getCount();
        cursor.close();
        AppController.getInstance().getDbAdapter().close();
        return count;
    }

    private MessageHistoryActivity open() {
        int ann = TestData.client("Ann", "Lee", "5550001");
        long now = System.currentTimeMillis();
        // Times are relative to now: 2 hours ago for the sent record, 1 hour ago for the failed
        // one, and 48 hours ahead for the status 2 record.
        history(ann, 1, now - 2 * HOUR, "Sent text");
        history(ann, 3, now - HOUR, "Failed text");
        history(ann, 2, now + 48 * HOUR, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_message_history));
        Intent started = shadowOf(main).getNextStartedActivity();
        MessageHistoryActivity activity = Robolectric.buildActivity(MessageHistoryActivity.class, started).setup().get();
        TemplatesTest.idle();
        return activity;
    }

    @Test
    public void theNotSentFilterShowsOnlyTheFailedRow() {
        MessageHistoryActivity activity = open();
        ViewGroup rows = activity.findViewById(R.id.history_container);
        // The check is "at least 3" rather than exactly 3, because the list can hold header rows
        // besides the three records.
        assertTrue(rows.getChildCount() >= 3);

        ((Spinner) activity.findViewById(R.id.filter_items_spinner)).setSelection(3);
        TemplatesTest.idle();
        assertEquals(1, rows.getChildCount());
        String status = ((TextView) rows.getChildAt(0).findViewById(R.id.status_date)).getText().toString();
        assertTrue(status, status.startsWith(activity.getString(R.string.label_not_sent_on)));
    }

    @Test
    public void resendingAFailedRowFromItsDetailsDropsItAndSendsItsText() {
        MessageHistoryActivity activity = open();
        ((Spinner) activity.findViewById(R.id.filter_items_spinner)).setSelection(3);
        TemplatesTest.idle();
        ViewGroup rows = activity.findViewById(R.id.history_container);
        rows.getChildAt(0).findViewById(R.id.history_item_layout).performClick();
        TemplatesTest.idle();
        Dialog details = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("details_dialog")).getDialog();
        // The send button sits in the "details_dialog" fragment's dialog, which the row tap
        // opened.
        details.findViewById(R.id.send_button).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendSMSTrasparentActivity.class.getName(), sent.getComponent().getClassName());
        // The SMS screen gets the record's stored body in the "body" extra.
        assertTrue(sent.getStringExtra("body").startsWith("Failed text"));
        assertEquals(1, historyCount());
    }

    @Test
    public void deletingASelectedRowRemovesItFromHistory() {
        MessageHistoryActivity activity = open();
        ((Spinner) activity.findViewById(R.id.filter_items_spinner)).setSelection(1);
        TemplatesTest.idle();
        ViewGroup rows = activity.findViewById(R.id.history_container);
        // A long press selects the first row shown under filter position 1, so that delete acts on
        // it.
        rows.getChildAt(0).findViewById(R.id.history_item_layout).performLongClick();
        activity.findViewById(R.id.delete_button).performClick();
        TemplatesTest.idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("delete_dialog")).getDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TemplatesTest.idle();

        assertEquals(1, historyCount());
    }

    @Test
    public void selectAllOnAListWithHeadersDeletesEveryRow() {
        MessageHistoryActivity activity = open();
        ViewGroup rows = activity.findViewById(R.id.history_container);
        // the scheduled row is listed under a header row, which select all must leave out
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.status_date)).getVisibility() == android.view.View.GONE);
        // Row 0 is the header, so the long press goes to row 1; select all must then take every
        // record without tripping over the header row.
        rows.getChildAt(1).findViewById(R.id.history_item_layout).performLongClick();
        activity.findViewById(R.id.select_all_button).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        TemplatesTest.idle();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("delete_dialog")).getDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TemplatesTest.idle();

        // No record is left, including the scheduled one listed under the header.
        assertEquals(0, historyCount());
    }
}
