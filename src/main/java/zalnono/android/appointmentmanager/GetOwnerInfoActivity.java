/*
 * Collects business and owner details, prefilling them from default shared preferences when saved
 * before, or otherwise offering the device's email accounts as suggestions. onClickSaveInfo
 * validates the fields in order, stores them under the i_ keys and closes the screen. It then
 * either starts GetOwnerInfoService to upload them on first entry or opens
 * MigrateDataToProActivity when details already existed. mNeedToSync, set in onResume, decides
 * which of the two follows.
 */
package zalnono.android.appointmentmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import zalnono.android.appointmentmanager.adapters.Utility;

public class GetOwnerInfoActivity extends Activity implements View.OnFocusChangeListener
{
	/**
	 * Doubles as a once-only flag: onResume does its setup only while this is null, so later
	 * resumes keep what the user typed.
	 */
	private ArrayList<String> mAccountsList = null;
	/**
	 * Stays true unless saved details are found, in which case saving leads to migration instead
	 * of an upload.
	 */
	private boolean mNeedToSync = true;
	
	private EditText mBusinessName, mOwnerName, mContactNumber;
	private AutoCompleteTextView mEmail;
	private Spinner mCountrySpinner;
	private String[] mCountrieList = null;
	private SharedPreferences mSharedPrefs;
	/**
	 * Captured once in onResume and saved with the details as i_ip.
	 */
	private String mIPAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_owner_info_layout);
		
		mBusinessName = (EditText)findViewById(R.id.box_business_name);
		mOwnerName = (EditText)findViewById(R.id.box_owner_name);
		mEmail = (AutoCompleteTextView)findViewById(R.id.box_email);
		mContactNumber = (EditText)findViewById(R.id.box_contact_number);
		mCountrySpinner = (Spinner)findViewById(R.id.spinner_country);
		mCountrieList = getResources().getStringArray(R.array.countries_array);
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (mAccountsList == null)
		{
			mAccountsList = new ArrayList<String>();
			
			mIPAddress = Utility.getLocalIpAddress(GetOwnerInfoActivity.this);
			
			// The saved business name decides whether this is a confirmation of earlier details.
			if (mSharedPrefs.getString("i_business", null) != null)
			{
				mNeedToSync = false;
				
				this.setTitle("Confirm your details");
				
				((TextView)this.findViewById(R.id.info_text)).setVisibility(View.GONE);
				((Button)this.findViewById(R.id.save_button)).setText("Save & Continue");
				
				mBusinessName.setText(mSharedPrefs.getString("i_business", ""));
				mOwnerName.setText(mSharedPrefs.getString("i_owner", ""));
				mEmail.setText(mSharedPrefs.getString("i_email", ""));
				mContactNumber.setText(mSharedPrefs.getString("i_number", ""));
				// Restores the spinner by stored position, which matches the index used to pick
				// the country name when saving.
				mCountrySpinner.setSelection(mSharedPrefs.getInt("i_country_position", 0));
			}
			else
			{
				//account list
				try 
				{
					Account[] accounts = AccountManager.get(this).getAccounts();

					Pattern emailPattern = Patterns.EMAIL_ADDRESS;

					// Only account names that look like email addresses are kept, and each only
					// once, since several accounts can share a name.
					for (Account account : accounts) 
					{					
						//Add accounts without duplication and validate
						if (!mAccountsList.contains(account.name) && emailPattern.matcher(account.name).matches())
							mAccountsList.add(account.name);
					}
				} 
				catch (Exception e) 
				{
					// A failure reading accounts is shown as a toast, and the list keeps whatever
					// was added so far.
					Toast.makeText(GetOwnerInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, mAccountsList);
				// Suggestions appear after two typed characters.
				mEmail.setThreshold(2);
				mEmail.setAdapter(adapter);
				
				// One account fills the field directly. Several are offered through the drop-down
				// shown when the empty field gains focus. None leaves the field blank.
				if (mAccountsList.size() == 1)
					mEmail.setText(mAccountsList.get(0));
				
				else if (mAccountsList.size() > 1)
				{				
					mEmail.setOnFocusChangeListener(this);
				}
			}
		}
	}
	
	public void onClickSaveInfo(View view)
	{
		if (validateOwnerInfo())
		{
			SharedPreferences.Editor edit = mSharedPrefs.edit();

			edit.putString("i_business", mBusinessName.getText().toString().trim());
			edit.putString("i_owner", mOwnerName.getText().toString().trim());
			edit.putString("i_email", mEmail.getText().toString().trim());
			edit.putString("i_number", mContactNumber.getText().toString().trim());
			// The country name is taken from the string array at the selected position, so the
			// spinner and R.array.countries_array must list the same entries.
			edit.putString("i_country", mCountrieList[mCountrySpinner.getSelectedItemPosition()]);
			edit.putInt("i_country_position", mCountrySpinner.getSelectedItemPosition());
			edit.putString("i_ip", mIPAddress);
			edit.apply();

			finish();
			
			if (mNeedToSync)
			{
				//Start Server Sync
				Intent saveInfoService = new Intent(this, GetOwnerInfoService.class);
				startService(saveInfoService);
			}
			else
			{
				// Migrate to Pro
				Intent intent = new Intent(this, MigrateDataToProActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Checks fields top to bottom and stops at the first failure, showing one toast for it. The
	 * contact number must have at least ten characters after trimming, so "12345" fails, and
	 * spinner position 0 counts as no country chosen.
	 */
	private boolean validateOwnerInfo()
	{
		boolean valid = true;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		
		if (mBusinessName.getText().toString().trim().length() == 0)
		{
			valid = false;
			Toast.makeText(this, "Enter business name", Toast.LENGTH_SHORT).show();
		}
		
		else if (mOwnerName.getText().toString().trim().length() == 0)
		{
			valid = false;
			Toast.makeText(this, "Enter business owner name", Toast.LENGTH_SHORT).show();
		}
		
		else if (mEmail.getText().toString().trim().length() == 0)
		{
			valid = false;
			Toast.makeText(this, "Enter email id", Toast.LENGTH_SHORT).show();
		}
		else if (!emailPattern.matcher(mEmail.getText().toString()).matches())
		{
			valid = false;
			Toast.makeText(this, "Enter valid email id", Toast.LENGTH_SHORT).show();
		}
		
		else if (mContactNumber.getText().toString().trim().length() == 0)
		{
			valid = false;
			Toast.makeText(this, "Enter contact number", Toast.LENGTH_SHORT).show();
		}
		else if (mContactNumber.getText().toString().trim().length() < 10)
		{
			valid = false;
			Toast.makeText(this, "Enter 10 digits contact number", Toast.LENGTH_SHORT).show();
		}
		else if (mCountrySpinner.getSelectedItemPosition() == 0)
		{
			valid = false;
			Toast.makeText(this, "Select your country", Toast.LENGTH_SHORT).show();
		}
		
		return valid;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (hasFocus && mEmail.getText().toString().trim().length() == 0)
		{
			mEmail.showDropDown();
		}
	}
}
