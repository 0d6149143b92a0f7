/*
 * Walks the team-share feature across owner and member screens against the local server. Its
 * MigrationEndpoints maps (USERS, MEMBERS, TEAM_APPOINTMENTS) are seeded and inspected by the
 * tests and emptied before each one. App state is prepared by writing preference keys and local
 * database rows directly. Screens are driven by clicks, and results for startActivityForResult are
 * delivered by hand through ShadowActivity. Anything that depends on a server reply is awaited
 * through ServerWait.until rather than asserted at once, and lists get an explicit size from
 * layout before rows are read.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import localserver.MigrationEndpoints;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;
import zalnono.android.appointmentmanager.teamshare.ui.AddTeamMemberScreen;
import zalnono.android.appointmentmanager.teamshare.ui.MemberLandingScreen;
import zalnono.android.appointmentmanager.teamshare.ui.TeamShareScreen;

@RunWith(RobolectricTestRunner.class)
public class TeamShareTest {

    /**
     * The maps are static, so clearing them here keeps members and appointments from one test out
     * of the counts asserted in the next.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MigrationEndpoints.clear();
    }

    /**
     * Gives a list an exact 480 by 1600 size so it lays out its rows as children; the tall height
     * keeps the rows read by index on screen.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * Mirrors a real add: the click starts AddTeamMemberScreen for a result, and that screen is
     * built from the captured intent, filled in and submitted. Once it finishes after its server
     * call, its result code is fed back with the same intent so the request matches. The last wait
     * holds until the team list shows as many rows as the server has members, e.g. 2 after the
     * second call.
     */
    private static void addMember(TeamShareScreen screen, int button, String name, String email) {
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(button).performClick();
        Intent add = shadow.getNextStartedActivityForResult().intent;
        AddTeamMemberScreen addScreen = Robolectric.buildActivity(AddTeamMemberScreen.class, add).setup().get();
        ((TextView) addScreen.findViewById(R.id.memberNameBox)).setText(name);
        ((TextView) addScreen.findViewById(R.id.memberEmailBox)).setText(email);
        addScreen.findViewById(R.id.add_button).performClick();
        ServerWait.until(addScreen::isFinishing);
        shadow.receiveResult(add, shadowOf(addScreen).getResultCode(), null);
        RecyclerView members = screen.findViewById(R.id.main_recycler);
        ServerWait.until(() -> members.getAdapter().getItemCount() == MigrationEndpoints.MEMBERS.size());
    }

    @Test
    public void anAppointmentAssignedToOneOfTwoMembersShowsOnThatMembersScreen() {
        // the business is registered online and holds a team pack of up to 3 members (set as a purchase would)
        JsonObject business = new JsonObject();
        // The id 100 is the same value written under the preference key 5gj854b36mn8m below.
        business.addProperty("UserId", "100");
        business.addProperty("BusinessName", "Ann's Salon");
        MigrationEndpoints.USERS.put("100", business);
        // The expiry is 30 days ahead, so it stays in the future for the whole test; commit writes
        // synchronously, so the screens built next read these values.
        AppController.getInstance().getPrefsManager().edit().putString("5gj854b36mn8m", "100")
                .putInt("3mmsa87273la73m", 4).putBoolean("2lpwrvujms7gmmsa", false)
                .putLong("team_share_expiry_date", System.currentTimeMillis() + 30 * 86400_000L).commit();
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        // One appointment today, fifteen hours after the day's start, for Ann; it becomes row 0 of
        // the home list.
        TestData.appointment(today, today + 15 * 3600_000L, TestData.service("Haircut", 30), TestData.client("Ann", "Lee", "5550001"));

        // notifications already allowed, so home asks nothing at start
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_team_share));
        TeamShareScreen team = Robolectric.buildActivity(TeamShareScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Bea is added through add_team_member_button and Cal through add_new_button, so Cal is
        // the second member on the server and in the list.
        addMember(team, R.id.add_team_member_button, "Bea", "bea@example.com");
        addMember(team, R.id.add_new_button, "Cal", "cal@example.com");
        assertEquals(2, team.<RecyclerView>findViewById(R.id.main_recycler).getAdapter().getItemCount());

        // the owner assigns today's appointment to Cal
        MainActivity.setFilterDate(today);
        // Setting the filter date alone does not refresh the open home screen, so the list is
        // reloaded to show today's appointment as row 0.
        main.reloadAppointments();
        RecyclerView list = main.findViewById(R.id.main_recycler);
        layout(list);
        list.getChildAt(0).findViewById(R.id.assign_button).performClick();
        // The member chooser is a dialog fragment tagged choose_member, committed asynchronously,
        // hence the wait before the lookup.
        ServerWait.until(() -> main.getSupportFragmentManager().findFragmentByTag("choose_member") != null);
        Dialog choose = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_member")).getDialog();
        RecyclerView choices = choose.findViewById(R.id.main_recycler);
        layout(choices);
        // The test expects row 1 of the chooser to be Cal, the member added second.
        choices.getChildAt(1).performClick();
        ((androidx.appcompat.app.AlertDialog) choose).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The assignment counts as done once the server holds exactly one team appointment; only
        // then is the home row laid out again and its label read.
        ServerWait.until(() -> MigrationEndpoints.TEAM_APPOINTMENTS.size() == 1);
        layout(list);
        assertEquals("Assigned to Cal", ((TextView) list.getChildAt(0).findViewById(R.id.assigned_to)).getText().toString());

        // Cal joins as a member with his code and sees it; Bea's id holds nothing
        String calCode = MigrationEndpoints.MEMBERS.values().stream().filter(m -> m.get("MemberName").getAsString().equals("Cal"))
                .findFirst().get().get("MemberCode").getAsString();
        // A second TeamShareScreen stands for the member's side, sharing the same app and server.
        TeamShareScreen join = Robolectric.buildActivity(TeamShareScreen.class).setup().get();
        join.findViewById(R.id.join_view).performClick();
        // join_view starts an activity for a result; it is answered with RESULT_OK and Cal's email
        // under AccountManager.KEY_ACCOUNT_NAME, as an account chooser returns it.
        shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cal@example.com"));
        ((TextView) join.findViewById(R.id.code_view)).setText(calCode);
        join.findViewById(R.id.activate_member_button).performClick();
        // Activation ends by starting the member's landing screen; peek leaves the intent in place
        // so it can be taken next to build that screen.
        ServerWait.until(() -> shadowOf(join).peekNextStartedActivity() != null);
        MemberLandingScreen member = Robolectric.buildActivity(MemberLandingScreen.class, shadowOf(join).getNextStartedActivity()).setup().get();
        RecyclerView assigned = member.findViewById(R.id.main_recycler);
        // Waits for the first row, then requires exactly one, so only the appointment assigned to
        // Cal may reach his list.
        ServerWait.until(() -> assigned.getAdapter().getItemCount() > 0);
        assertEquals(1, assigned.getAdapter().getItemCount());
        layout(assigned);
        String shown = ((TextView) assigned.getChildAt(0).findViewById(R.id.customer_name)).getText().toString();
        assertTrue(shown, shown.startsWith("Ann Lee"));

        // the member completes it; the owner's side on the server sees the new status
        assigned.getChildAt(0).findViewById(R.id.complete_app_button).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The status of the server's single team appointment must become 2 after the member
        // completes it and confirms the dialog.
        ServerWait.until(() -> MigrationEndpoints.TEAM_APPOINTMENTS.values().iterator().next().get("AppointmentStatus").getAsInt() == 2);
    }

    @Test
    public void aMemberChosenAfterTheScreenTurnedGetsTheAppointment() {
        AppController.getInstance().getPrefsManager().edit().putString("5gj854b36mn8m", "100").putInt("3mmsa87273la73m", 4).commit();
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        TestData.appointment(today, today + 15 * 3600_000L, TestData.service("Haircut", 30), TestData.client("Ann", "Lee", "5550001"));
        TeamMember cal = new TeamMember();
        cal.setServerMemberId(7);
        cal.setMemberName("Cal");
        // Cal exists only in the local database, with server member id 7; the server's MEMBERS map
        // is empty in this test.
        TestData.db().addMember(cal);
        AppController.getInstance().getDbAdapter().close();

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity.setFilterDate(today);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.main_recycler);
        layout(list);
        // The chooser is opened and the activity recreated before anything is picked, as a
        // configuration change would do.
        list.getChildAt(0).findViewById(R.id.assign_button).performClick();
        MainActivity main = home.recreate().get();
        // The recreated activity's fragment manager restores the dialog under the same tag, which
        // is why it can be found without a wait.
        Dialog choose = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_member")).getDialog();
        ((androidx.appcompat.app.AlertDialog) choose).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // No row was clicked; with Cal the one member added in this test, confirming is expected
        // to assign him, and the reloaded list on the new activity must show it.
        main.reloadAppointments();
        RecyclerView turned = main.findViewById(R.id.main_recycler);
        layout(turned);
        assertEquals("Assigned to Cal", ((TextView) turned.getChildAt(0).findViewById(R.id.assigned_to)).getText().toString());
    }

    @Test
    public void theOneMemberPlanRefusesASecondMemberAndNoPlanAsksForTheSubscription() {
        // The value 3, the boolean set true and an expiry one day ahead; with Bea already stored,
        // the test expects adding another member to be refused.
        AppController.getInstance().getPrefsManager().edit()
                .putInt("3mmsa87273la73m", 3).putBoolean("2lpwrvujms7gmmsa", true)
                .putLong("team_share_expiry_date", System.currentTimeMillis() + 86400_000L).commit();
        zalnono.android.appointmentmanager.teamshare.models.TeamMember bea = new zalnono.android.appointmentmanager.teamshare.models.TeamMember();
        bea.setServerMemberId(5);
        bea.setMemberName("Bea");
        TestData.db().addMember(bea);
        TeamShareScreen team = Robolectric.buildActivity(TeamShareScreen.class).setup().get();
        team.findViewById(R.id.add_team_member_button).performClick();
        // A refusal shows as no AddTeamMemberScreen being started for a result.
        assertEquals(null, shadowOf(team).getNextStartedActivityForResult());

        // With the value 0, a freshly built screen sends the same click to PremiumDetailsActivity
        // through a plain start.
        AppController.getInstance().getPrefsManager().edit().putInt("3mmsa87273la73m", 0).commit();
        team = Robolectric.buildActivity(TeamShareScreen.class).setup().get();
        team.findViewById(R.id.add_team_member_button).performClick();
        assertEquals(PremiumDetailsActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnersTeamMemberListShowsItsTwoMembers() {
        // Ids start at 1 and serve as map keys, member ids and code suffixes, giving C1 for Bea
        // and C2 for Cal.
        int id = 1;
        for (String name : new String[]{"Bea", "Cal"}) {
            JsonObject member = new JsonObject();
            member.addProperty("MemberId", id);
            member.addProperty("MemberName", name);
            member.addProperty("MemberEmail", name.toLowerCase() + "@example.com");
            member.addProperty("MemberCode", "C" + id);
            member.addProperty("BusinessId", "100");
            MigrationEndpoints.MEMBERS.put(id++, member);
        }
        AppController.getInstance().getPrefsManager().edit().putString("5gj854b36mn8m", "100")
                .putInt("3mmsa87273la73m", 4).putLong("team_share_expiry_date", System.currentTimeMillis() + 86400_000L).commit();

        TeamShareScreen team = Robolectric.buildActivity(TeamShareScreen.class).setup().get();
        RecyclerView members = team.findViewById(R.id.main_recycler);
        // The screen loads its members from the server, so the count is awaited; the rows are then
        // expected in the seeded order, Bea first.
        ServerWait.until(() -> members.getAdapter().getItemCount() == 2);
        layout(members);
        assertEquals("Bea", ((TextView) members.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        assertEquals("Cal", ((TextView) members.getChildAt(1).findViewById(R.id.member_name)).getText().toString());
    }
}
