/*
 * Shows a form for an expense's amount, category, date and note, checks the input and writes it
 * through the shared database adapter as an Expense. When the launching intent carries extras, the
 * screen is titled for updating and first fills the form from the expense with the "expenseId"
 * extra. The category dropdown is rebuilt from the database with an "Add New +" entry at index 0.
 * That entry opens AddCategoryDialog, which calls onCategorySaved to reload the list. The static
 * DatePickerFragment reads and writes this activity's calendar and date field through the static
 * self handle, so onCreate must run before the picker opens. After a successful save, the chosen
 * date's millis are returned to the caller under "date".
 */
package zalnono.android.appointmentmanager.expense.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class AddExpenseScreen extends AppCompatActivity implements AddCategoryDialog.SaveCategoryListener {
	
	/**
	 * Set in onCreate. DatePickerFragment is static, so it reaches expenseDateCalendar, dateView
	 * and dateFormatter only through this handle.
	 */
	private static AddExpenseScreen self;
	
	private SimpleDateFormat dateFormatter;
    /**
     * Holds the chosen expense date. Both the date field and the saved expense date are read from
     * this calendar.
     */
    private Calendar expenseDateCalendar;
    private MaterialAutoCompleteTextView categoryView;
	private TextInputEditText dateView;
    private TextInputEditText amountBox;
    private TextInputEditText noteBox;
    /**
     * Kept parallel to the dropdown's string list, so a dropdown position is also an index into
     * this list. Index 0 is the "Add New +" placeholder with id 0.
     */
    private ArrayList<ExpenseCategory> expenseCategories;

    private AppointmentManagerDatabase dbAdapter;
    /**
     * Stays 0 unless an "expenseId" extra is supplied. It is passed as the expense id to
     * addEditExpense on save.
     */
    private int expenseIdToEdit;
    /**
     * 0 means no category is chosen, and saving is refused while it is 0. The placeholder entry
     * resets it to 0.
     */
    private int selectedCategoryId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_expense_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
		
		self = this;
        expenseIdToEdit = 0;
        // The default date comes from Utilities.getNormalizedDate and is shown straight away in
        // the date field.
        expenseDateCalendar = Utilities.getNormalizedDate();
        expenseCategories = new ArrayList<>();
		
		dbAdapter = AppController.getInstance().getDbAdapter();
		final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        dateFormatter = AppController.getInstance().getUserDateFormatter();
		
		categoryView = findViewById(R.id.category_view);
		dateView = findViewById(R.id.date_view);
        dateView.setText(dateFormatter.format(expenseDateCalendar.getTime()));

        String currency_symbol = sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
        final TextInputLayout amtLayout = findViewById(R.id.amtLayout);
        // The leading asterisk marks the amount as required. The symbol defaults to "$" when no
        // currency preference is stored.
        String label = "*Expense Amount (" + currency_symbol + ")";
        amtLayout.setHint(label);

        // Position 0 is the placeholder, so the field is cleared and the selection reset before
        // the add-category dialog opens. The user must then pick the new category after the list
        // reloads. Any other position is looked up in expenseCategories at the same index.
        categoryView.setOnItemClickListener((parent, view, i, id) -> {
            if(i == 0) {
                categoryView.setText("");
                selectedCategoryId = 0;
                final AddCategoryDialog addDialog = new AddCategoryDialog();
                addDialog.show(getSupportFragmentManager(), "add_category_dialog");
            } else {
                selectedCategoryId = expenseCategories.get(i).getCategoryId();
            }
        });

		dateView.setOnClickListener(view -> {
            final DatePickerFragment datePicker = new DatePickerFragment();
            datePicker.show(getSupportFragmentManager(), "date_picker");
        });
		
		amountBox = findViewById(R.id.amountBox);
		noteBox = findViewById(R.id.noteBox);
		
		final MaterialButton saveBtn = findViewById(R.id.save_button);
		saveBtn.setOnClickListener(arg0 -> {
            int amount;
            try {
                // Only whole numbers are accepted here. Blank, decimal, non-numeric or
                // out-of-int-range input parses to 0 and is reported as invalid. A negative whole
                // number is reported as invalid too.
                amount = Integer.parseInt(amountBox.getText().toString());
            } catch (NumberFormatException e) {amount = 0;}
            // Checks run in this order: amount, category, date. Only the first failing check's
            // message is shown.
            String alertMsg = "";
            if(amount <= 0) {
                alertMsg = "Enter valid expense amount!";
            } else if(selectedCategoryId == 0) {
                alertMsg = "Select expense category!";
            } else if(dateView.getText().toString().isEmpty()) {
                alertMsg = "Select expense date!";
            }

            if(alertMsg.length() > 0) {
                Utilities.showAlertDialog(AddExpenseScreen.this, alertMsg, false);
            } else {
                dbAdapter.open();

                final Expense expense = new Expense();
                expense.setExpenseId(expenseIdToEdit);
                // The amount is stored as the trimmed text typed by the user, not as the parsed
                // int used for validation.
                expense.setExpenseAmount(amountBox.getText().toString().trim());
                expense.setCategoryId(selectedCategoryId);

                // Builds the save moment from the current time of day and the chosen calendar
                // date, with seconds and milliseconds zeroed. For example, with 5 March chosen and
                // a save at 14:37:52.400 on another day, the result is 5 March 14:37:00.000.
                Calendar dateTimeCalendar = Calendar.getInstance();
                dateTimeCalendar.set(Calendar.DATE, expenseDateCalendar.get(Calendar.DATE));
                dateTimeCalendar.set(Calendar.MONTH, expenseDateCalendar.get(Calendar.MONTH));
                dateTimeCalendar.set(Calendar.YEAR, expenseDateCalendar.get(Calendar.YEAR));
                dateTimeCalendar.set(Calendar.SECOND, 0);
                dateTimeCalendar.set(Calendar.MILLISECOND, 0);

                // The expense date is the chosen calendar's own millis. The date-time value
                // carries the minute of saving.
                expense.setExpenseDate(expenseDateCalendar.getTimeInMillis());
                expense.setExpenseDateTime(dateTimeCalendar.getTimeInMillis());
                expense.setNote(noteBox.getText().toString().trim());

                long result = dbAdapter.addEditExpense(expense);
                // Success is taken to be a positive return value from addEditExpense. Any other
                // value keeps the screen open and shows an alert.
                if (result > 0) {
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("date", expenseDateCalendar.getTimeInMillis());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Utilities.showAlertDialog(this, "Failed, try again later!", false);
                }
            }
		});
		
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Once an ad loads, it stays visible only while the stored "in_app_expiry_date" is 0. Any
        // other value hides it.
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                long expiryTime = sharedPrefs.getLong("in_app_expiry_date", 0);
                if(expiryTime == 0)
                    mAdView.setVisibility(View.VISIBLE);
                else
                    mAdView.setVisibility(View.GONE);
            }
        });

        // Any extras switch the screen to update mode. If the "expenseId" key is absent, the id
        // stays 0.
        final Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            final TextView titleView = findViewById(R.id.title);
            titleView.setText("Update Expense");
            expenseIdToEdit = bundle.getInt("expenseId", 0);
            // This runs before the category list loads. It sets the category text and
            // selectedCategoryId directly, so the selection does not depend on the dropdown
            // contents.
            fillDataToUpdate();
        }

        getCategoriesAndPopulate();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
	}

    /**
     * Reads one expense by expenseIdToEdit and fills the form from it. If nothing is found (null),
     * the form keeps its defaults. The calendar is updated along with the date field, so the
     * picker opens on the stored date.
     */
    private void fillDataToUpdate() {
        dbAdapter.open();
        Expense expense = dbAdapter.getExpenseDetails(expenseIdToEdit);
        dbAdapter.close();
        if(expense != null) {
            amountBox.setText(expense.getExpenseAmount());
            categoryView.setText(expense.getCategoryName());
            selectedCategoryId = expense.getCategoryId();
            expenseDateCalendar.setTimeInMillis(expense.getExpenseDate());
            dateView.setText(dateFormatter.format(expense.getExpenseDate()));
            noteBox.setText(expense.getNote());
        }
    }
    
    /**
     * Method to get all categories and populate to list.
     * 
     */
    private void getCategoriesAndPopulate() {
        // Rebuilds expenseCategories and the dropdown strings together. The placeholder is added
        // only when the cursor has at least one row, so with no categories the dropdown is empty
        // and offers no "Add New +". If the cursor is null, the existing adapter is left in place.
        expenseCategories.clear();
		dbAdapter.open();
		final Cursor cursor = dbAdapter.getExpenseCategories();
		if(cursor != null) {
			ArrayList<String> categories = new ArrayList<>();
			if (cursor.moveToFirst()) {
                final ExpenseCategory expenseCategory1 = new ExpenseCategory();
                expenseCategory1.setCategoryId(0);
                expenseCategory1.setCategoryName("Add New +");
                expenseCategories.add(expenseCategory1);
                categories.add(expenseCategory1.getCategoryName());

				do {
					final ExpenseCategory expenseCategory = new ExpenseCategory();
					expenseCategory.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
					expenseCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
					
					expenseCategories.add(expenseCategory);
					categories.add(expenseCategory.getCategoryName());
				} while (cursor.moveToNext());
			}
			if(!cursor.isClosed())
				cursor.close();

            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(AddExpenseScreen.this, android.R.layout.simple_spinner_dropdown_item, categories);
            categoryView.setAdapter(spinnerAdapter);
		}
		dbAdapter.close();
	}
    
    /**
     * A dialog fragment with no state of its own. It opens on the activity's current expense date
     * and writes the picked date back through self.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
                                       implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current expense date as the default date in the picker
            final int year = self.expenseDateCalendar.get(Calendar.YEAR);
            final int month = self.expenseDateCalendar.get(Calendar.MONTH);
            final int day = self.expenseDateCalendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The picked date is set on a fresh normalized calendar, so it compares like-for-like with
         * today's normalized value. A later date is rejected and the previous date kept. For
         * example, with today 10 June, picking 11 June shows the alert, while picking 10 June is
         * equal and accepted.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar selectedDate = Utilities.getNormalizedDate();
            final Calendar todayDateNormal = Utilities.getNormalizedDate();
            selectedDate.set(Calendar.DAY_OF_MONTH, day);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.YEAR, year);
            if(selectedDate.getTimeInMillis() > todayDateNormal.getTimeInMillis()) {
                Utilities.showAlertDialog(self, "Date should not be greater than today!", false);
            } else {
                self.expenseDateCalendar.set(Calendar.DAY_OF_MONTH, day);
                self.expenseDateCalendar.set(Calendar.MONTH, month);
                self.expenseDateCalendar.set(Calendar.YEAR, year);
                self.dateView.setText(self.dateFormatter.format(self.expenseDateCalendar.getTime()));
            }
        }
    }

    /**
     * Called by AddCategoryDialog after it saves. Reloading makes the new category selectable, but
     * it is not selected automatically.
     */
    @Override
    public void onCategorySaved() {
	    getCategoriesAndPopulate();
    }
}
