package zalnono.android.appointmentmanager;

import androidx.fragment.app.Fragment;

import zalnono.android.appointmentmanager.fragments.AddEditAppointmentFragment;

/**
 * The appointment form as a screen of its own: the same host as ServicesListActivity, opening
 * with AddEditAppointmentFragment, which gets this intent's extras as its arguments (APPOINTMENT_ID
 * to edit, or service, client, date and time strings for a new appointment).
 */
public class AddEditAppointmentActivity extends ServicesListActivity {

    @Override
    protected Fragment createFirstFragment() {
        return new AddEditAppointmentFragment();
    }
}
