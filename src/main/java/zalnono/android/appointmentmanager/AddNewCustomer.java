package zalnono.android.appointmentmanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * Form for a new customer, opened from the customers page of the home screen. Saving inserts the
 * customer and finishes with RESULT_OK, which makes the home screen reload its list. A name is
 * required, and a customer whose number (or, without a number, name) is already saved is not
 * added twice.
 */
public class AddNewCustomer extends FragmentActivity implements View.OnClickListener {
	private EditText mNameEditText;
	private EditText mCountryCodeEditText;
	private EditText mNumberEditText;
	private EditText mEmailEditText;
	private EditText mAddressEditText;
	private EditText mNoteEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_customer_layout);
		setTitle(R.string.add_new_customer_title);
		mNameEditText = (EditText) findViewById(R.id.customer_name);
		mCountryCodeEditText = (EditText) findViewById(R.id.country_code);
		mNumberEditText = (EditText) findViewById(R.id.phone_number);
		mEmailEditText = (EditText) findViewById(R.id.email);
		mAddressEditText = (EditText) findViewById(R.id.address);
		mNoteEditText = (EditText) findViewById(R.id.customer_note);
		((Button) findViewById(R.id.save_customer_button)).setOnClickListener(this);

		mNameEditText.setHint(Utility.getHintForCompulsoryFields(
				getResources().getString(R.string.customer_name_hint)));
		// Same country code rule as the appointment screen: a saved "Cleared" leaves the field
		// empty, another saved code is used as it is, and without one the SIM country's code is
		// taken.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String savedCode = sharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE, "");
		if (savedCode.equalsIgnoreCase("Cleared")) {
			mCountryCodeEditText.setText("");
		} else if (savedCode.length() > 0) {
			mCountryCodeEditText.setText(savedCode);
		} else {
			mCountryCodeEditText.setText(Utility.getCountryZipCode(this));
		}
	}

	@Override
	public void onClick(View view) {
		String name = mNameEditText.getText().toString().trim();
		if (name.length() == 0) {
			mNameEditText.requestFocus();
			Toast.makeText(this, R.string.toast_customer_name_validation, Toast.LENGTH_SHORT).show();
			return;
		}
		String number = mNumberEditText.getText().toString().trim();

		AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(this);
		adapter.open();
		boolean isSaved = adapter.isAlreadySaved(number, name) != 0;
		if (!isSaved) {
			adapter.updateCustomer(0, name, mCountryCodeEditText.getText().toString().trim(), number,
					mEmailEditText.getText().toString().trim(), mAddressEditText.getText().toString().trim(),
					mNoteEditText.getText().toString().trim(), "", true);
		}
		adapter.close();

		if (isSaved) {
			Toast.makeText(this, R.string.toast_customer_already_saved, Toast.LENGTH_SHORT).show();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
}
