package zalnono.android.appointmentmanager;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

/**
 * Day-wise settings: for one date, whether the business works and which slots of that weekday's
 * hours stay open. Saved as SpecialBusinessDays rows (one per slot, keyed by the "dd-MMM-yyyy"
 * date), which the slot pickers use instead of the weekly business days for that date. "Use weekly
 * settings" deletes the date's rows.
 */
public class SpecialDaysCalendarActivity extends AppCompatActivity {

    private AppointmentManagerDatabase mDbAdapter;
    private Calendar mDate;
    private Button mDateButton;
    private CheckBox mWorkingDayCheck;
    private ListView mSlotsView;
    /** Slot start times in the stored "hh:mm a" form, in list order. */
    private final ArrayList<String> mSlotTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_days);
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mDate = Utilities.getNormalizedDate();
        mDateButton = findViewById(R.id.special_date);
        mWorkingDayCheck = findViewById(R.id.working_day_check);
        mSlotsView = findViewById(R.id.slots_list);
        mSlotsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mDateButton.setOnClickListener(v -> new DatePickerDialog(this, (picker, year, month, day) -> {
            mDate.set(year, month, day);
            showDay();
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH)).show());
        findViewById(R.id.save_button).setOnClickListener(v -> saveDay());
        findViewById(R.id.reset_button).setOnClickListener(v -> {
            mDbAdapter.open();
            mDbAdapter.deleteAllSpecialSlotsOfDay(getDayKey());
            mDbAdapter.close();
            MainActivity.sIsReloadContents = true;
            showDay();
        });
        showDay();
    }

    /** The date as stored in SpecialBusinessDays.day and looked up by the slot pickers. */
    private String getDayKey() {
        return AppController.getInstance().getDateFormatter().format(mDate.getTime());
    }

    /**
     * Lists the slots from the weekday's start to its end time. The date's stored rows set the
     * checks; without rows the weekly settings do (working flag, break slots unchecked).
     */
    private void showDay() {
        mDateButton.setText(AppController.getInstance().getUserDateFormatter().format(mDate.getTime()));
        mDbAdapter.open();
        WeekDay weekDay = mDbAdapter.getWeekDaySettings(AppController.getInstance().getDayNameFormatter().format(mDate.getTime()));
        ArrayList<Slot> specialSlots = mDbAdapter.getSpecialSlotsByDay(getDayKey());
        mDbAdapter.close();

        SimpleDateFormat timeFormatter = AppController.getInstance().getTimeFormatter();
        SimpleDateFormat userTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        int slotDuration = AppController.getInstance().getPrefsManager().getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        ArrayList<String> userSlotTimes = new ArrayList<>();
        mSlotTimes.clear();
        try {
            Calendar time = Calendar.getInstance();
            time.setTime(timeFormatter.parse(weekDay.getStartTime()));
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(timeFormatter.parse(weekDay.getEndTime()));
            for (; time.before(endTime); time.add(Calendar.MINUTE, slotDuration)) {
                mSlotTimes.add(timeFormatter.format(time.getTime()));
                userSlotTimes.add(userTimeFormatter.format(time.getTime()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mSlotsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, userSlotTimes));

        ArrayList<String> closedSlots = new ArrayList<>();
        if (specialSlots.size() > 0) {
            mWorkingDayCheck.setChecked(specialSlots.get(0).getDayWorkingStatus() == 1);
            for (Slot slot : specialSlots) {
                if (slot.getSlotStatus() == 0) {
                    closedSlots.add(slot.getSlotTime());
                }
            }
        } else {
            mWorkingDayCheck.setChecked(weekDay.getIsWorking() == 1);
            closedSlots.addAll(weekDay.getBreakTimes());
        }
        for (int i = 0; i < mSlotTimes.size(); i++) {
            mSlotsView.setItemChecked(i, !closedSlots.contains(mSlotTimes.get(i)));
        }
    }

    /** Replaces the date's rows with one row per listed slot. */
    private void saveDay() {
        mDbAdapter.open();
        mDbAdapter.deleteAllSpecialSlotsOfDay(getDayKey());
        for (int i = 0; i < mSlotTimes.size(); i++) {
            Slot slot = new Slot();
            slot.setSlotDay(getDayKey());
            slot.setDayWorkingStatus(mWorkingDayCheck.isChecked() ? 1 : 0);
            slot.setSlotTime(mSlotTimes.get(i));
            slot.setSlotStatus(mSlotsView.isItemChecked(i) ? 1 : 0);
            mDbAdapter.addSpecialBusinessDay(slot);
        }
        mDbAdapter.close();
        // Lets the main screen reload, as the weekly business days screen does.
        MainActivity.sIsReloadContents = true;
        Toast.makeText(this, R.string.alert_saved, Toast.LENGTH_SHORT).show();
    }
}
