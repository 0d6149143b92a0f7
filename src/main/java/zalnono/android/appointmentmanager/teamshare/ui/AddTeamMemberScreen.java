/*
 * Collects a new team member's name, email and six-digit code, checks them, and sends them to a
 * remote service. If the service accepts them, it stores the member in the local database and
 * closes with RESULT_OK. onCreate wires the three buttons to onClick and pre-fills a random code.
 * onClick checks the fields and builds a TeamMember, then addEditTeamMemberToServer posts a
 * parameter map asynchronously. The Retrofit callback hides the progress dialog and branches on
 * the status string the server returns. The local insert happens only after status "200", and the
 * stored member carries the user id the server returned.
 */
package zalnono.android.appointmentmanager.teamshare.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.security.SecureRandom;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;
import zalnono.android.appointmentmanager.teamshare.models.TeamShareResponse;

public class AddTeamMemberScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * The code box is pre-filled but editable, so onClick checks whatever text it holds at submit
     * time, not the generated value.
     */
    private TextInputEditText memberNameView, memberEmailView, memberCodeView;
    private MigrationService migrationService;
    private SharedPreferences sharedPrefs;
    private AppointmentManagerDatabase dbAdapter;
    /**
     * Created once in onCreate, shown before each request and dismissed in both onResponse and
     * onFailure.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_team_member_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        memberNameView = findViewById(R.id.memberNameBox);
        memberEmailView = findViewById(R.id.memberEmailBox);
        memberCodeView = findViewById(R.id.code_view);
        migrationService = RemoteApi.getClient().create(MigrationService.class);
        sharedPrefs = AppController.getInstance().getPrefsManager();
        dbAdapter = AppController.getInstance().getDbAdapter();
        MaterialButton btnAdd = findViewById(R.id.add_button);
        btnAdd.setOnClickListener(this);
        MaterialButton btnGenCode = findViewById(R.id.generateCodeButton);
        btnGenCode.setOnClickListener(this);
        MaterialButton btnBack = findViewById(R.id.back_button);
        btnBack.setOnClickListener(this);

        // Pre-filled so the form can be submitted without pressing the generate button first.
        memberCodeView.setText(generateMemberCode());

        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        // Cancelable, so the user can hide the spinner while a request is in flight; the callback
        // still runs afterwards and may finish the activity.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without calling setResult, so the caller receives
        // the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button:
                // The checks run in order and stop at the first failure, so only one alert shows;
                // a blank name with a bad email reports only the name.
                if(memberNameView.getText().toString().trim().length()==0) {
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, "\nEnter a valid member name!\n", false);
                } else if (TextUtils.isEmpty(memberEmailView.getText())
                        || !Patterns.EMAIL_ADDRESS.matcher(memberEmailView.getText()).matches()) {
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, "\nEnter a valid email id!\n", false);
                } else if(memberCodeView.getText().toString().trim().length()<6) {
                    // Only a minimum trimmed length is enforced: "12345" is rejected, while six or
                    // more characters pass.
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, "\nEnter a 6 digit member code!\n", false);
                } else {
                    TeamMember teamMember = new TeamMember();
                    teamMember.setMemberName(memberNameView.getText().toString().trim());
                    teamMember.setMemberEmail(memberEmailView.getText().toString().trim());
                    teamMember.setMemberCode(memberCodeView.getText().toString().trim());
                    // Every member added from this screen starts with status "ACTIVE".
                    teamMember.setMemberStatus("ACTIVE");
                    addEditTeamMemberToServer(teamMember);
                }
                break;

            case R.id.back_button:
                finish();
                break;

            case R.id.generateCodeButton:
                memberCodeView.setText(generateMemberCode());
                break;
        }
    }

    // Random 6 digit code, zero padded
    private String generateMemberCode() {
        // nextInt(1000000) yields 0 to 999999, and %06d pads to six characters, so 42 becomes
        // "000042".
        return String.format("%06d", new SecureRandom().nextInt(1000000));
    }

    private void addEditTeamMemberToServer(TeamMember teamMember) {
        mProgressDialog.show();
        // LinkedHashMap keeps the keys in insertion order when the map is iterated.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        // BusinessId comes from shared preferences, with "0" sent when no value is stored.
        params.put("BusinessId", sharedPrefs.getString("5gj854b36mn8m", "0"));
        params.put("MemberId", teamMember.getServerMemberId());
        params.put("MemberName", teamMember.getMemberName());
        params.put("MemberEmail", teamMember.getMemberEmail());
        params.put("MemberCode", teamMember.getMemberCode());
        params.put("FCMToken", teamMember.getFcmToken());
        params.put("DeviceType", teamMember.getDeviceType());

        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure later on
        // the main thread, so the UI calls in the callback are allowed.
        Call<TeamShareResponse> call = migrationService.addTeamMember(params);
        call.enqueue(new Callback<TeamShareResponse>() {
            @Override
            public void onResponse(Call<TeamShareResponse> call, Response<TeamShareResponse> response) {
                mProgressDialog.dismiss();
                // A non-2xx HTTP reply also lands here with a null body, because Retrofit puts its
                // content in errorBody instead.
                if (response.body() == null) {
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, "#1Something went wrong, try again later.", false);
                    return;
                }
                // Status is compared as a string: "200" means success, "300" means the email is
                // already taken, and any other value shows the server's own message.
                if (response.body().getStatus().equals("200")) {
                    // The server id is stored before the local insert. ChooseMemberDialog lists
                    // only members whose server id is above zero.
                    teamMember.setServerMemberId(response.body().getUserId());
                    // The database is opened just for this insert and closed straight after,
                    // whatever the result.
                    dbAdapter.open();
                    long result = dbAdapter.addMember(teamMember);
                    dbAdapter.close();
                    // A positive result from addMember counts as saved; otherwise the screen stays
                    // open so the user can retry.
                    if (result > 0) {
                        Toast.makeText(AddTeamMemberScreen.this, "Saved", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the calling screen that a member was added.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utilities.showAlertDialog(AddTeamMemberScreen.this, "\n(0)Failed, try again later!\n", false);
                    }
                } else if(response.body().getStatus().equals("300")) {
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, "This email address is already registered by a member.", false);
                } else {
                    Utilities.showAlertDialog(AddTeamMemberScreen.this, response.body().getMessage(), false);
                }
            }

            @Override
            public void onFailure(Call<TeamShareResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                // The "#2" prefix tells network or conversion failures apart from the "#1"
                // empty-body case.
                Utilities.showAlertDialog(AddTeamMemberScreen.this, "#2" + t.getMessage(), false);
            }
        });
    }
}
