package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.fragments.AddEditAppointmentFragment;
import zalnono.android.appointmentmanager.fragments.BlankFragment;
import zalnono.android.appointmentmanager.fragments.ServicesListFragment;

/**
 * Hosts the booking fragments in R.id.fragment_placeholder, starting with ServicesListFragment,
 * which gets this intent's extras ("from_calendar", APPOINTMENT_DATE, client, STARTER_SCREEN) as
 * its arguments. The fragments move on by replacing each other in the placeholder; the save item
 * is shown while the appointment form is there. A saved appointment leaves a BlankFragment in the
 * placeholder, which ends this screen. Opened from the settings (not "from_calendar"), its menu adds
 * a service through AddEditServiceActivity.
 */
public class ServicesListActivity extends AppCompatActivity implements SubscribeNowDialog.SubscribeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_host);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getCurrentFragment() instanceof BlankFragment) {
                finish();
            }
            invalidateOptionsMenu();
        });
        if (savedInstanceState == null) {
            Fragment fragment = createFirstFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fragment).commitNow();
        }
    }

    /** The fragment this screen opens with. */
    protected Fragment createFirstFragment() {
        return new ServicesListFragment();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getCurrentFragment() instanceof AddEditAppointmentFragment) {
            getMenuInflater().inflate(R.menu.save_menu, menu);
        } else if (getCurrentFragment() instanceof ServicesListFragment && !getIntent().getBooleanExtra("from_calendar", false)) {
            getMenuInflater().inflate(R.menu.services_list_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save && getCurrentFragment() instanceof AddEditAppointmentFragment) {
            ((AddEditAppointmentFragment) getCurrentFragment()).saveOrUpdateAppointment();
            return true;
        } else if (item.getItemId() == R.id.menuitem_add) {
            // Request code 100 makes the list fragment reload when the new service is saved.
            getCurrentFragment().startActivityForResult(new Intent(this, AddEditServiceActivity.class), 100);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The form's SubscribeNowDialog calls back to its host activity. */
    @Override
    public void onTapSubscribeNow() {
        startActivity(new Intent(this, PremiumDetailsActivity.class));
    }
}
