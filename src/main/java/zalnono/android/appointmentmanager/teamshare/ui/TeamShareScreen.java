/*
 * Manages the team-sharing screen, where a business owner lists and removes team members and a
 * member joins a team with a member code. onCreate picks between the owner layout and the
 * instruction layout from a stored plan value in shared preferences, and shows a trial or expiry
 * alert. Member lists come from the remote MigrationService. Each fetch replaces the local SQLite
 * member table, and the adapter is then filled from that table. Deletion, the free-trial
 * activation and the add-member screen's OK result all end by calling the same fetch. Joining runs
 * through the Google account picker, then an authentication call that stores the member's identity
 * in preferences and moves to MemberLandingScreen.
 */
package zalnono.android.appointmentmanager.teamshare.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.AccountPicker;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.onlinecalendar.ui.OnlineCalendarScreen;
import zalnono.android.appointmentmanager.teamshare.adapters.MemberAdapter;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;
import zalnono.android.appointmentmanager.teamshare.models.TeamMembersResponse;
import zalnono.android.appointmentmanager.teamshare.models.TeamShareResponse;

/**
 * A single View.OnClickListener implementation serves every clickable view here, and onClick tells
 * them apart by view id.
 */
public class TeamShareScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the current instance so the static DeleteMemberDialog can call the private
     * deleteMember. It is set in onCreate and cleared in onDestroy.
     */
    private static TeamShareScreen self;
    /**
     * A public static flag that onResume consumes. When it is true, the expiry alert is hidden if
     * a positive Team Share expiry date is now stored.
     */
    public static boolean reloadContents;
    /**
     * Request code for the account picker, kept apart from request code 100, which
     * onActivityResult uses for AddTeamMemberScreen.
     */
    private static final int PICK_ACCOUNT = 11;

    private ScrollView instructLayout;
    private LinearLayout authLayout, ownerLayout;
    private RelativeLayout expAlertLayout;
    private ProgressBar progressBar;
    /**
     * A blocking spinner shown while the delete and member-authentication calls run. Each of their
     * callbacks dismisses it on both success and failure.
     */
    private ProgressDialog mProgressDialog;
    private RecyclerView mainRecyclerView;
    private EditText codeView;
    private MaterialButton emailView, addMemberButton, activateMemberButton;
    private ImageButton addNewFromActionbarButton;
    private TextView titleView, codeLabel, expDayView, joinTeamMemberView, activatedView;
    /**
     * Holds only rows read back from SQLite after a fetch, never the raw server list.
     */
    private MemberAdapter memberAdapter;
    private SharedPreferences mSharedPrefs;
    /**
     * Shared database adapter from AppController. Every use here is bracketed by open() and
     * close().
     */
    private AppointmentManagerDatabase dbAdapter;
    private MigrationService migrationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_share_landing_layout);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        // Set before any dialog can open, so that a DeleteMemberDialog confirmation reaches the
        // instance currently on screen.
        self = this;
        // Clears any flag left over from an earlier instance, so the first onResume does not act
        // on it.
        reloadContents = false;
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        dbAdapter = AppController.getInstance().getDbAdapter();
        migrationService = RemoteApi.getClient().create(MigrationService.class);

        titleView = findViewById(R.id.title);
        instructLayout = findViewById(R.id.instruction_layout);
        authLayout = findViewById(R.id.member_auth_layout);
        ownerLayout = findViewById(R.id.owner_layout);
        expAlertLayout = findViewById(R.id.exp_alert_layout);
        progressBar = findViewById(R.id.progress_bar);
        joinTeamMemberView = findViewById(R.id.join_view);
        addMemberButton = findViewById(R.id.add_team_member_button);
        activateMemberButton = findViewById(R.id.activate_member_button);
        codeLabel = findViewById(R.id.code_label);
        codeView = findViewById(R.id.code_view);
        emailView = findViewById(R.id.email_view);
        expDayView = findViewById(R.id.exp_day_view);
        activatedView = findViewById(R.id.activated_view);
        addNewFromActionbarButton = findViewById(R.id.add_new_button);

        addNewFromActionbarButton.setOnClickListener(this);
        joinTeamMemberView.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        activateMemberButton.setOnClickListener(this);
        emailView.setOnClickListener(this);

        // The dialog is cancelable, so the user can dismiss it while a request is still in flight.
        // The callbacks still call dismiss() when the request finishes.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        mainRecyclerView = findViewById(R.id.main_recycler);
        // vertical RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mainRecyclerView.setLayoutManager(mLayoutManager);

        // adding inbuilt divider line
        mainRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());

        memberAdapter = new MemberAdapter(this);
        mainRecyclerView.setAdapter(memberAdapter);

        // Row actions from the adapter: a tap does nothing, delete asks for confirmation, and
        // share sends the member their code.
        memberAdapter.setOnItemListener(new MemberAdapter.OnMemberItemListener() {
            @Override
            public void onItemClick(TeamMember teamMember) {
            }

            @Override
            public void onDeleteClick(TeamMember teamMember) {
                // pass id into bundle
                DeleteMemberDialog dFragment = new DeleteMemberDialog();
                // The server-side member id travels in the fragment arguments rather than a field,
                // so it survives when the DialogFragment is recreated.
                Bundle bundle = new Bundle();
                bundle.putInt("member_id", teamMember.getServerMemberId());
                dFragment.setArguments(bundle);
                // Show DialogFragment
                dFragment.show(getSupportFragmentManager(), "delete_dialog");
            }

            @Override
            public void onShareClick(TeamMember teamMember) {
                // Builds a join message with the member's name, code and setup steps. The steps
                // match this screen's flow: pick an email account, then enter the code.
                String message = "Dear "+teamMember.getMemberName()+",\n\n" +
                        "This is your member code. Use the " +
                        "code to Join as a Team Member into the BookTime App.\n" +
                        "Member Code: "+teamMember.getMemberCode()+"\n\n" +
                        "Install the app https://install.example/app " +
                        "\n\n- Open the app --> Open menu --> Team Share\n" +
                        "- Click on Join as a Team Member --> Select your email id and enter this Member Code.";
                // Hands the message to Utilities with the member's email, so the share target can
                // address the member.
                Utilities.openMessageAndShareOptions(TeamShareScreen.this, message, "", teamMember.getMemberEmail());
            }
        });

        TextView activateTrialView = findViewById(R.id.activate_trial_view);
        // ORs in the underline flag so the view's other paint flags are kept.
        activateTrialView.setPaintFlags(activateTrialView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        activateTrialView.setOnClickListener(this);

        TextView label = findViewById(R.id.join_view);
        String labelStr = "I have a Member Code, click here to\nJoin as a Team Member";
        SpannableString spanStr = new SpannableString(labelStr);
        spanStr.setSpan(new UnderlineSpan(), 36, spanStr.length(), 0);
        label.setText(spanStr);
        label.setOnClickListener(this);

        // Only a stored plan value above 2 shows the owner layout. showConfirmationDialog stores
        // 3, and onClick treats 3 and 4 as plans with member limits. Any other value shows the
        // instructions instead.
        if (mSharedPrefs.getInt("3mmsa87273la73m", 0) > 2) {
            ownerLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.button_subscribe).setOnClickListener(this);
            // The member list is fetched only when a business id other than the default "0" is
            // stored, because the fetch sends that id as BusinessId.
            if (!mSharedPrefs.getString("5gj854b36mn8m", "0").equals("0"))
                getAllTeamMembersFromServer();

            // check for trial period
            final Calendar calendar = Utilities.getNormalizedDate();
            // The expiry date is stored as epoch milliseconds. A value of 0 means no expiry date
            // has been saved.
            final long expiryDate = mSharedPrefs.getLong("team_share_expiry_date", 0L);
            // When this boolean is true, the days left are shown. Otherwise an alert appears only
            // when no expiry date is stored.
            if (mSharedPrefs.getBoolean("2lpwrvujms7gmmsa", false)) {
                // calculate remaining days
                int remainingDays = (int) ((expiryDate - calendar.getTimeInMillis()) / (24 * 60 * 60 * 1000));
                if (remainingDays > 0) {
                    expDayView.setText("Your Team Share free trial will expire in " + remainingDays + " days!");
                } else {
                    expDayView.setText("Your Team Share subscription has expired!");
                }
                expAlertLayout.setVisibility(View.VISIBLE);
            } else {
                // check for expiry date
                if (expiryDate == 0L) {
                    expDayView.setText("Your Team Share subscription has expired!");
                    expAlertLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Users whose plan value is 2 or lower see only the instructions and the join link.
            instructLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before it is checked, so the alert is hidden at most once per setting
        // of the flag.
        if (reloadContents) {
            reloadContents = false;
            if (mSharedPrefs.getLong("team_share_expiry_date", 0L) > 0)
                expAlertLayout.setVisibility(View.GONE);
        }
        // Runs on every resume, but applyForFCMToken only fetches while no token is stored.
        applyForFCMToken();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so a newer
        // instance created before this one is destroyed keeps its own reference.
        if (self == this) self = null;
        super.onDestroy();
    }

    private void applyForFCMToken() {
        // The default "0" marks "no token yet". Once a token is saved, later calls return at once.
        if (mSharedPrefs.getString("user_fcm_id", "0").equals("0")) {
            // Without Play Services no token request is made, and sendVerificationRequest will
            // send "0" as FCMToken.
            if (!Utilities.checkPlayServices(this)) {
                return;
            }

            FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                // On failure a short toast is shown and nothing is stored, so the next onResume
                // tries again.
                if (!task.isSuccessful()) {
                    Toast.makeText(this, "#FCM!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Get new FCM registration token
                String fcmToken = task.getResult();

                // save token into shared preference
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                // Saved with apply(), which writes asynchronously. sendVerificationRequest reads
                // this key as the FCMToken parameter.
                editor.putString("user_fcm_id", fcmToken);
                editor.apply();
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the member list. The adapter is emptied first, and a successful response with a
     * dataset rewrites the SQLite member table. The adapter is refilled only from that table, so
     * the list and the local table stay identical.
     */
    private void getAllTeamMembersFromServer() {
        // Empties the list before the request. If the request fails, the list stays empty.
        memberAdapter.clear();
        progressBar.setVisibility(View.VISIBLE);

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("SecureKey", "YOUR_SECURE_KEY");
        paramsMap.put("BusinessId", mSharedPrefs.getString("5gj854b36mn8m", "0"));

        Call<TeamMembersResponse> call;
        call = migrationService.getTeamMembers(paramsMap);
        call.enqueue(new Callback<TeamMembersResponse>() {
            @Override
            public void onResponse(Call<TeamMembersResponse> call, Response<TeamMembersResponse> response) {
                progressBar.setVisibility(View.GONE);

                // A missing body, such as a non-2xx HTTP response, falls back to the empty "Team
                // Share" state with the add button and an error dialog.
                if (response.body() == null) {
                    titleView.setText("Team Share");
                    mainRecyclerView.setVisibility(View.GONE);
                    addMemberButton.setVisibility(View.VISIBLE);
                    addNewFromActionbarButton.setVisibility(View.GONE);
                    Utilities.showAlertDialog(TeamShareScreen.this, "#1" +
                            "Something went wrong, try again later.", false);
                    return;
                }

                // The server's status arrives as a string and is compared with "200". getStatus()
                // is dereferenced directly.
                if (response.body().getStatus().equals("200")) {
                    if (response.body().getDataset() != null &&
                            response.body().getDataset().getTeamMembers() != null) {
                        ArrayList<TeamMember> teamMembers = response.body().getDataset().getTeamMembers();

                        // clear and re-insert into sqlite db
                        dbAdapter.open();
                        dbAdapter.deleteAllMembers();
                        for (TeamMember member : teamMembers) {
                            dbAdapter.addMember(member);
                        }

                        // collect members from sqlite
                        Cursor cursor = dbAdapter.getAllTeamMembers();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                TeamMember member = new TeamMember();

                                // Column indexes are looked up by name on each row. getColumnIndex
                                // returns -1 for an unknown column.
                                int columnIndex = cursor.getColumnIndex("memberId");
                                member.setMemberId(cursor.getInt(columnIndex));

                                columnIndex = cursor.getColumnIndex("serverMemberId");
                                member.setServerMemberId(cursor.getInt(columnIndex));

                                columnIndex = cursor.getColumnIndex("memberName");
                                member.setMemberName(cursor.getString(columnIndex));

                                columnIndex = cursor.getColumnIndex("memberEmail");
                                member.setMemberEmail(cursor.getString(columnIndex));

                                columnIndex = cursor.getColumnIndex("memberCode");
                                member.setMemberCode(cursor.getString(columnIndex));

                                columnIndex = cursor.getColumnIndex("memberStatus");
                                member.setMemberStatus(cursor.getString(columnIndex));

                                // add to adapter
                                memberAdapter.add(member);
                            }
                            while (cursor.moveToNext());
                        }
                        // The cursor is closed before the database adapter, and only if it is
                        // non-null and still open.
                        if (cursor != null && !cursor.isClosed()) cursor.close();
                        dbAdapter.close();

                        // A non-empty list shows the title, the list and the action-bar add
                        // button. An empty one shows the large add button instead. Either way the
                        // "activated" notice is hidden.
                        if (memberAdapter.getItemCount() > 0) {
                            titleView.setText("Team Members");
                            activatedView.setVisibility(View.GONE);
                            mainRecyclerView.setVisibility(View.VISIBLE);
                            addNewFromActionbarButton.setVisibility(View.VISIBLE);
                            addMemberButton.setVisibility(View.GONE);
                        } else {
                            titleView.setText("Team Share");
                            mainRecyclerView.setVisibility(View.GONE);
                            addMemberButton.setVisibility(View.VISIBLE);
                            addNewFromActionbarButton.setVisibility(View.GONE);
                        }
                    } else {
                        // A "200" status with no dataset or no member list is treated as an empty
                        // team.
                        titleView.setText("Team Share");
                        mainRecyclerView.setVisibility(View.GONE);
                        addMemberButton.setVisibility(View.VISIBLE);
                        addNewFromActionbarButton.setVisibility(View.GONE);
                    }
                } else {
                    // For a non-200 status, the title is reset and the server's message is shown.
                    // The visibility of the list and buttons is left as it was.
                    titleView.setText("Team Share");
                    Utilities.showAlertDialog(TeamShareScreen.this, response.body().getMessage(), true);
                }
            }

            @Override
            public void onFailure(Call<TeamMembersResponse> call, Throwable dsException) {
                // Network or parsing failures show the exception message after a "#2" prefix. The
                // "#1" prefix marks a missing body.
                progressBar.setVisibility(View.GONE);
                Utilities.showAlertDialog(TeamShareScreen.this, "#2" +
                        dsException.getMessage(), true);
            }
        });
    }

    /**
     * Must be a public static nested class so the fragment manager can recreate it. Because of
     * this it reaches the activity through the static self rather than an outer reference.
     */
    public static class DeleteMemberDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // create a dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nThis will permanently delete this member!\n\nProceed?\n");
            // Reads member_id from the arguments, defaulting to 0. It calls deleteMember on
            // whatever instance self holds when Yes is pressed.
            builder.setPositiveButton(getString(R.string.label_yes), (dialog, which) ->
                    self.deleteMember(getArguments().getInt("member_id", 0)));
            builder.setNegativeButton(getString(R.string.label_no), (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }

    // delete a team member on the server, then locally
    private void deleteMember(int serverMemberId) {
        // Blocks the screen until the server answers. The server is asked to delete the member
        // first, and the local row is removed only after a "200" status.
        mProgressDialog.show();

        LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<>();
        paramsMap.put("SecureKey", "YOUR_SECURE_KEY");
        paramsMap.put("BusinessId", mSharedPrefs.getString("5gj854b36mn8m", "0"));
        // The map's value type is Object so that MemberId is sent as an int while the other values
        // are strings.
        paramsMap.put("MemberId", serverMemberId);

        Call<TeamShareResponse> call;
        call = migrationService.deleteTeamMember(paramsMap);

        call.enqueue(new Callback<TeamShareResponse>() {
            @Override
            public void onResponse(Call<TeamShareResponse> call, Response<TeamShareResponse> response) {
                mProgressDialog.dismiss();

                if (response.body() == null) {
                    Utilities.showAlertDialog(TeamShareScreen.this, "#1" +
                            "Something went wrong, try again later.", false);
                    return;
                }

                // A success alert is shown before the local delete and refresh run, and both steps
                // continue while it is on screen.
                if (response.body().getStatus().equals("200")) {
                    Utilities.showAlertDialog(TeamShareScreen.this, "\n"+
                            "Team member deleted\n", false);
                    // delete member in server success
                    // now delete in sqlite and refresh list
                    dbAdapter.open();
                    // Rows are deleted by server member id. The refetch that follows rewrites the
                    // whole table anyway, so the list shown matches the server.
                    dbAdapter.deleteMember(serverMemberId);
                    dbAdapter.close();

                    // now refresh team member list
                    getAllTeamMembersFromServer();
                } else {
                    Utilities.showAlertDialog(TeamShareScreen.this, response.body().getMessage(),
                            false);
                }
            }

            @Override
            public void onFailure(Call<TeamShareResponse> call, Throwable dsException) {
                mProgressDialog.dismiss();
                Utilities.showAlertDialog(TeamShareScreen.this, "#2" +
                        dsException.getMessage(), false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The ids are compared as constant case labels.
        switch (view.getId()) {
            case R.id.email_view:
            case R.id.join_view:
                // Both the email button and the join link start the account picker. Picking again
                // lets a member change the email before sending the code.
                selectGoogleAccount();
                break;

            case R.id.add_new_button:
            case R.id.add_team_member_button:
                // Hides the notice that trial activation shows, whichever way this branch ends.
                activatedView.setVisibility(View.GONE);
                // The getBoolean default is true, so this early block applies only when the flag
                // is stored as false and no positive expiry date is stored. In that case the user
                // is sent to the subscription screen.
                if (!mSharedPrefs.getBoolean("2lpwrvujms7gmmsa", true) &&
                        mSharedPrefs.getLong("team_share_expiry_date", 0L) <= 0) {
                    Toast.makeText(TeamShareScreen.this, "Required the Team " +
                            "Share subscription!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(TeamShareScreen.this,
                            PremiumDetailsActivity.class));
                    return;
                }

                // The member count comes from the local table, which holds whatever the last
                // successful fetch wrote.
                if (mSharedPrefs.getInt("3mmsa87273la73m", 0) > 2) {
                    dbAdapter.open();
                    int memberCount = dbAdapter.getTeamMemberCount();
                    dbAdapter.close();

                    // Plan value 3 allows 1 member and 4 allows 3. With value 4 and 3 stored
                    // members, the alert appears and AddTeamMemberScreen is not opened. Values
                    // above 4 have no cap, and the screen is opened with request code 100, whose
                    // OK result triggers a refetch.
                    if (mSharedPrefs.getInt("3mmsa87273la73m", 0) == 3 &&
                            memberCount >= 1) {
                        Utilities.showAlertDialog(TeamShareScreen.this, "You can have only 1" +
                                " member in the currently subscribed plan!", false);
                        return;
                    } else if (mSharedPrefs.getInt("3mmsa87273la73m", 0) == 4 &&
                            memberCount >= 3) {
                        Utilities.showAlertDialog(TeamShareScreen.this, "You can have upto 3" +
                                " members in the currently subscribed plan!", false);
                        return;
                    }

                    // intent to AddTeamMemberScreen
                    startActivityForResult(new Intent(TeamShareScreen.this,
                            AddTeamMemberScreen.class), 100);
                } else {
                    // Plan values of 2 or lower cannot add members and are redirected to the
                    // subscription screen.
                    Toast.makeText(TeamShareScreen.this, "Required the Team " +
                            "Share subscription!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(TeamShareScreen.this,
                            PremiumDetailsActivity.class));
                }
                break;

            case R.id.button_subscribe:
                // intent to subscription screen
                startActivity(new Intent(TeamShareScreen.this,
                        PremiumDetailsActivity.class));
                break;

            case R.id.activate_member_button:
                // Only the trimmed length is checked, so any value of at least 6 characters is
                // sent, including longer or non-numeric ones. The server decides validity.
                if (codeView.getText().toString().trim().length() < 6) {
                    Utilities.showAlertDialog(TeamShareScreen.this,
                            "Enter 6 digit valid member code", false);
                    return;
                }

                sendVerificationRequest();
                break;

            case R.id.activate_trial_view:
                // check premium subscription, then business registration
                if (mSharedPrefs.getLong("in_app_expiry_date", 0L) > 0) {
                    if (mSharedPrefs.getString("5gj854b36mn8m", "0").equals("0")) {
                        Toast.makeText(TeamShareScreen.this,
                                "Register your business first!", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(TeamShareScreen.this,
                                OnlineCalendarScreen.class));
                    } else {
                        // The trial is stored only after the user confirms in
                        // showConfirmationDialog.
                        showConfirmationDialog("Are you sure, you want to " +
                                "activate 7 days Free Trial?");
                    }
                } else {
                    Toast.makeText(TeamShareScreen.this,
                            "Required Premium Subscription!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(TeamShareScreen.this,
                            PremiumDetailsActivity.class));
                }
                break;
        }
    }

    private void showConfirmationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Newlines pad the message inside the dialog.
        builder.setMessage("\n"+message+"\n");
        // Not cancelable, so only Yes or No closes it.
        builder.setCancelable(false);
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            // activate trial period
            Calendar calendar = Utilities.getNormalizedDate();
            // The trial ends 7 days after the normalized current date. This is the expiry that
            // onCreate later divides into days left.
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            // These three writes put the screen into trial state. The trial flag and the expiry
            // date drive the alerts in onCreate, and plan value 3 passes the owner check but
            // limits the team to 1 member in onClick.
            editor.putBoolean("2lpwrvujms7gmmsa", true);
            editor.putLong("team_share_expiry_date", calendar.getTimeInMillis());
            editor.putInt("3mmsa87273la73m", 3);
            editor.apply();
            // Switches to the owner layout at once, without recreating the activity, and shows the
            // activated notice and the add button.
            instructLayout.setVisibility(View.GONE);
            ownerLayout.setVisibility(View.VISIBLE);
            activatedView.setVisibility(View.VISIBLE);
            addMemberButton.setVisibility(View.VISIBLE);
            // Tells MainActivity to reload its contents the next time it handles this flag.
            MainActivity.sIsReloadContents = true;
            // Loads the team now that the trial is active. The business id was already required
            // before the dialog opened.
            getAllTeamMembersFromServer();
        });
        builder.create().show();
    }

    private void selectGoogleAccount() {
        // *** Select google account
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, true, null, null, null, null);

        // The picker intent is limited to "com.google" accounts and always shows the chooser. Its
        // result arrives in onActivityResult under PICK_ACCOUNT.
        startActivityForResult(intent, PICK_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is AddTeamMemberScreen. Only an OK result refreshes the list, because a cancel
        // leaves the team unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getAllTeamMembersFromServer();
        } else if (requestCode == PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // get account
                String emailStr = data.getStringExtra("authAccount");
                // "authAccount" is the key under which the account picker returns the chosen
                // account name. A null value stops the flow with a toast.
                if (emailStr == null) {
                    Toast.makeText(TeamShareScreen.this, "#No Google " +
                            "account found!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Hides the instructions and shows the member sign-in controls, with the chosen
                // email on the email button.
                instructLayout.setVisibility(View.GONE);
                authLayout.setVisibility(View.VISIBLE);
                emailView.setText(emailStr);
                emailView.setVisibility(View.VISIBLE);
                codeLabel.setVisibility(View.VISIBLE);
                codeView.setVisibility(View.VISIBLE);
                activateMemberButton.setVisibility(View.VISIBLE);
                // request focus into code view
                codeView.requestFocus();
            } else {
                // Cancelling the picker leaves the current layout unchanged.
                Toast.makeText(TeamShareScreen.this, "Cancelled!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the chosen email, the entered code and the stored FCM token to the member
     * authentication endpoint. A "200" status with a positive member id signs this device in as
     * that member.
     */
    private void sendVerificationRequest() {
        mProgressDialog.show();

        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("SecureKey", "YOUR_SECURE_KEY");
        paramsMap.put("MemberEmail", emailView.getText().toString().trim());
        paramsMap.put("MemberCode", codeView.getText().toString().trim());
        // Sends "0" when no FCM token has been saved yet.
        paramsMap.put("FCMToken", mSharedPrefs.getString("user_fcm_id", "0"));
        paramsMap.put("DeviceType", "Android");

        Call<TeamShareResponse> call;
        call = migrationService.authenticateMember(paramsMap);
        call.enqueue(new Callback<TeamShareResponse>() {
            @Override
            public void onResponse(Call<TeamShareResponse> call, Response<TeamShareResponse> response) {
                mProgressDialog.dismiss();

                if (response.body() == null) {
                    Utilities.showAlertDialog(TeamShareScreen.this, "#1" +
                            "Authentication failed, try again later.", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    // authentication success
                    if (response.body().getMemberId() > 0) {
                        // Each value goes into preferences as a string under its existing key. The
                        // numeric member id and business id are stored through String.valueOf.
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putString("4b536mn8m85gj", String.valueOf(response.body().getMemberId()));
                        editor.putString("5gj854b36mn8m", String
                                .valueOf(response.body().getBusinessId()));
                        editor.putString("35m4n7h2hdgworbp",
                                response.body().getBusinessName());
                        editor.putString("k35m4n7h2hdgworbp",
                                response.body().getMemberName());
                        editor.putString("lkdijsbhf83bf6753",
                                emailView.getText().toString().trim());
                        // The currency symbol is overwritten only when the server returns a
                        // non-blank value. Otherwise the stored one is kept.
                        if (response.body().getCurrencySymbol() != null &&
                                response.body().getCurrencySymbol().trim().length() > 0) {
                            // set currency symbol to shared preference
                            editor.putString(AppConstants.CURRENCY_SYMBOL,
                                    response.body().getCurrencySymbol().trim());
                        }
                        editor.apply();

                        Toast.makeText(TeamShareScreen.this, "Authentication successful",
                                Toast.LENGTH_SHORT).show();

                        // redirect to landing page
                        Intent intent = new Intent(TeamShareScreen.this,
                                MemberLandingScreen.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and those below it in the task, so
                        // Back cannot return to the owner screens after sign-in.
                        finishAffinity();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // A "200" status with a member id of 0 or less is treated as a wrong email
                        // or code.
                        Utilities.showAlertDialog(TeamShareScreen.this, "Authentication failed, check your "+
                                "entered email id/member code or contact your business owner!", false);
                    }
                } else {
                    // A non-200 status shows the server's own message.
                    Utilities.showAlertDialog(TeamShareScreen.this, response.body().getMessage(),
                            false);
                }
            }

            @Override
            public void onFailure(Call<TeamShareResponse> call, Throwable dsException) {
                mProgressDialog.dismiss();
                // A transport failure shows the exception message, and the entered code stays in
                // place for a retry.
                Utilities.showAlertDialog(TeamShareScreen.this, "#2" +
                        dsException.getMessage(), false);
            }
        });
    }
}
