/*
 * Drives an appointment entry form. It fills the appointment-type and next-type spinners from the
 * appointment database and loads saved customers into the name autocomplete. Phone contacts can be
 * merged into that customer list, and the customer fields are filled from a chosen database row or
 * contact. Every database read follows the same order: open the adapter, walk the cursor, close
 * the cursor, then close the adapter. Spinner selections can prefill the amount and, when
 * repeating is on, re-read the date button text into mAppointmentDate before the repeat entries
 * are rebuilt.
 */
package zalnono.android.appointmentmanager;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomAutoCompleteAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * Listens to its own spinners, clicks, the autocomplete list and its dialogs, so one
 * onItemSelected serves every spinner that registers this activity.
 */
public class AddAppointment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, 
							RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnTouchListener, 
							RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,PurchaseConfirmationDialog.OnClickPurchaseListener,AdapterView.OnItemSelectedListener,SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher{
	
	AutoCompleteTextView mAutoCompleteTextView;
	private Button mAppointDate;
	private Spinner mAppointmentTypeSpinner;
	private Spinner mNextAppointmentTypeSpinner;
	/**
	 * Read only in onItemSelected, where the amount prefill runs only while it equals 1 in
	 * customer mode.
	 */
	private int mAppointmentStatus = 0;
	/**
	 * Milliseconds parsed from the date button text in GMT; a failed parse leaves the previous
	 * value in place.
	 */
	private long mAppointmentDate;
	private LinearLayout mAmountLayout;
	private EditText mAmountEditText;
	EditText mEmailText;
	private EditText mAddressText;
	private EditText mClientNumberText;
	private CheckBox mRepeateChecked;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;	
	/**
	 * Kept index for index with mTypeNameList, so a spinner position maps straight to a model;
	 * index 0 is always the hint placeholder with type id 0.
	 */
	private ArrayList<AppointmentTypeModel> mTypeList = null;
	private ArrayList<AppointmentTypeModel> mNextTypeList;
	private ArrayList<String> mNextTypeNameList;
	private ArrayList<String> mTypeNameList;
	private ArrayList<AppointmentModel> mAutoCompletedClientList;
	private SharedPreferences mSharedPrefs;
	private ArrayList<AttendeeModel> mAttendeeList;
	/**
	 * Both populate methods overwrite this with the type row count, so it holds whichever of them
	 * ran last; it is left unchanged when the table is empty.
	 */
	private int mAppointmentCount = 0;
	private EditText mCountryCodeEditText;
	private CheckBox mRemindToCustomer_1;
	private CheckBox mRemindToCustomer_2;
	private CheckBox mRemindToCustomer_3;
	private boolean mIsThisCustomerMode = false;
	/**
	 * Appended after the customer name in the three reminder checkbox texts.
	 */
	private String mCustomerReminderLabel_1 = "";
	private String mCustomerReminderLabel_2 = "";
	private String mCustomerReminderLabel_3 = "";
	/**
	 * Passed as both the context and the item-click listener for the autocomplete, so it must hold
	 * this activity before fetchDataForAutocompleteClients or the contact merge runs.
	 */
	static AddAppointment sThisInstance;
	public CalendarModel model = new CalendarModel();
	 
	 /*****fill data for customer***/
	private void mFillDataForCustomer(int customerId) {
        // Copies name, country code, phone and address from one customer row; email is not touched
        // here. The cursor is placed at the end of the name so typing continues after it.
        mAppointmentDatabaseAdapter.open();	        
        Cursor cursor = mAppointmentDatabaseAdapter.
        		fetchCustomer(customerId);	        		 
         if (cursor != null && cursor.moveToFirst()) { 
			mAutoCompleteTextView.setText(cursor.getString(cursor.
					getColumnIndex("customerName")));
			mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
			mCountryCodeEditText.setText(cursor.getString(cursor.
					getColumnIndex("countryCode")));
			mClientNumberText.setText(cursor.getString(cursor.
					getColumnIndex("phoneNumber")));	
			mAddressText.setText(cursor.getString(cursor.
					getColumnIndex("address")));		
			
         }
         if (!cursor.isClosed()) {
            cursor.close();
        }
        mAppointmentDatabaseAdapter.close();
        
		// Setting the text can start autocomplete filtering, so the drop-down is dismissed before
		// the reminder labels are rebuilt. Each label reads remind_label + name + " " + its label,
		// e.g. "<remind_label><name> <label 1>".
		mAutoCompleteTextView.dismissDropDown();
		String customerName = mAutoCompleteTextView.getText().toString();
		mRemindToCustomer_1.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " + mCustomerReminderLabel_1);
		mRemindToCustomer_2.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " +  mCustomerReminderLabel_2);
		mRemindToCustomer_3.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " +  mCustomerReminderLabel_3);
		
		
	}

	/**
	 * Rebuilds both type lists from scratch, with a hint row first, then selects the row whose id
	 * equals compareToID; passing 0 selects the hint.
	 */
	public void populateAppointmentTypes(int compareToID) {
		
		mTypeNameList = new ArrayList<String>();		
		mTypeList = new ArrayList<AppointmentTypeModel>();		
		mTypeNameList.add(getResources().getString(R.string.hint_text_for_appointment_type));
		
		// The placeholder has id 0, amount 0 and "0.0" as its last field, so picking it never
		// prefills an amount.
		AppointmentTypeModel mod= new AppointmentTypeModel(0, getResources().
				getString(R.string.hint_text_for_appointment_type), 0, "#FFFFFF", 0,"0.0");
		mTypeList.add(mod);
		mAppointmentDatabaseAdapter.open();	
		Cursor cursor = mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();		 
		if (cursor != null) {
			if(cursor.moveToFirst()){
				mAppointmentCount = cursor.getCount();
				do {
					int type_id = cursor.getInt(cursor.
							getColumnIndex("_id"));
					String type_text= cursor.getString(cursor.
							getColumnIndex("typeName"));
					
					long defaultAmount  = cursor.getLong(cursor.
							getColumnIndex("defaultAmount"));	
					
					// Reads the defaultDuration column as text and passes it as the model's last
					// constructor argument.
					String defaultAmountString  = cursor.getString(cursor.
							getColumnIndex("defaultDuration"));	
									
					mTypeNameList.add(type_text);
					AppointmentTypeModel model=new AppointmentTypeModel(type_id, type_text, 0, "#FFFFFF", defaultAmount,defaultAmountString);
					mTypeList.add(model);	
				}
				while (cursor.moveToNext());	
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		mAppointmentDatabaseAdapter.close();
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.
				spinner_item, mTypeNameList);
		adapter1.setDropDownViewResource(android.R.layout.
				simple_list_item_single_choice);
		mAppointmentTypeSpinner.setAdapter(adapter1);	
		
		// Selection is set before the listener is attached, and the listener is then shared with
		// the repeat spinners.
		makeSelectionOfCustomeSpinners(mAppointmentTypeSpinner, compareToID,mTypeList);
		mAppointmentTypeSpinner.setOnItemSelectedListener(this);
		
	}




	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int arg2, long arg3) {
		
		// Prefills the amount from the selected type only when the field is blank or below 1. A
		// blank field gives previousAmount 0, so a type amount of 250 is copied in, while an
		// existing "40" is kept. The model always comes from mAppointmentTypeSpinner, whichever
		// spinner fired.
		if(mIsThisCustomerMode && mAppointmentStatus == 1){
			long previousAmount = 0;
			if(mAmountEditText.getText().toString().trim().length() != 0){
				previousAmount = Long.parseLong(mAmountEditText.getText().toString());
			}
		
			if(mTypeList !=null){
				if(previousAmount < 1){
					AppointmentTypeModel model = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
					if(model.getAmount()!= 0){
						mAmountEditText.setText(String.valueOf(model.getAmount()));
					}else{
						mAmountEditText.setText("");
					}
					
					// With currencyCheckPref off (it defaults to on), the amount field is hidden
					// even though its text was just set.
					if(!mSharedPrefs.getBoolean("currencyCheckPref", true))
						mAmountEditText.setVisibility(View.GONE);
					
				}			
				
			}		
			// The amount layout is shown and focused every time this branch runs, including when
			// no amount was copied.
			mAmountLayout.setVisibility(View.VISIBLE);
			mAmountEditText.requestFocus();
		}
		 
			// Changing the repeat interval re-reads the start time from the date button using the
			// stored date format (default "dd-MMM-yyyy") plus " hh:mm a" in GMT, so repeats start
			// from the displayed time.
			if(parent.getId() == R.id.repeate_duration){
				if(mRepeateChecked.isChecked()){
					
					String date = mAppointDate.getText().toString();
					java.util.Calendar cal = java.util.Calendar.getInstance();	        	
		    		SimpleDateFormat sdf = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.
		    				KEY_DATE_FORMAT,"dd-MMM-yyyy") + " hh:mm a", Locale.getDefault());
		    		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				    try {
						cal.setTime(sdf.parse(date));
						mAppointmentDate = cal.getTimeInMillis();					
					}catch (ParseException e) {					
						// On a parse failure the old mAppointmentDate is kept and the repeats are
						// still rebuilt from it.
						e.printStackTrace();
					}
					
					populateRepeateDynamically();
				}
			}
			// Same re-parse for the repeat count spinner; both paths need the checkbox to be
			// ticked.
			if(parent.getId() == R.id.repeate_count){
				if(mRepeateChecked.isChecked()){
					
					String date = mAppointDate.getText().toString();
					java.util.Calendar cal = java.util.Calendar.getInstance();	        	
		    		SimpleDateFormat sdf = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.
		    				KEY_DATE_FORMAT,"dd-MMM-yyyy") + " hh:mm a", Locale.getDefault());
		    		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				    try {
						cal.setTime(sdf.parse(date));
						mAppointmentDate = cal.getTimeInMillis();	
					}catch (ParseException e) {					
						e.printStackTrace();
					}
				    
					 
				    populateRepeateDynamically();
				}
			}
	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	/**
	 * Mirrors populateAppointmentTypes for the next-appointment spinner. Here the last model field
	 * is always "0.0", and no selection listener is attached.
	 */
	public void populateNextAppointmentTypes(int compareToID) {
		mNextTypeNameList = new ArrayList<String>();
		mNextTypeList = new ArrayList<AppointmentTypeModel>();
		mNextTypeNameList.add(getResources().getString(R.string.
				hint_text_for_next_appointment_type));
		
		AppointmentTypeModel mod= new AppointmentTypeModel(0, getResources().
				getString(R.string.hint_text_for_next_appointment_type), 0, "#FFFFFF", 0,"0.0");
		mNextTypeList.add(mod);
		mAppointmentDatabaseAdapter.open();	
        Cursor cursor = mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mAppointmentCount = cursor.getCount();					
				do {
					int type_id = cursor.getInt(cursor.
							getColumnIndex("_id"));
					String type_text= cursor.getString(cursor
							.getColumnIndex("typeName"));	
					long defaultAmount  = cursor.getLong(cursor.
							getColumnIndex("defaultAmount"));						
					mNextTypeNameList.add(type_text);
					AppointmentTypeModel model=new AppointmentTypeModel(type_id, type_text, 0, "#FFFFFF", defaultAmount,"0.0");
					mNextTypeList.add(model);
				}
				while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}	
			}
		}
		mAppointmentDatabaseAdapter.close();
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.
				spinner_item, mNextTypeNameList);
		adapter1.setDropDownViewResource(android.R.layout.
				simple_list_item_single_choice);
		
		
		mNextAppointmentTypeSpinner.setAdapter(adapter1);
		makeSelectionOfCustomeSpinners(mNextAppointmentTypeSpinner, compareToID,mNextTypeList);
		
		
	}
	
	/**
	 * Scans the whole list and selects each matching id, so with duplicate ids the last match
	 * wins. When nothing matches, the spinner keeps its current position.
	 */
	private void makeSelectionOfCustomeSpinners(Spinner currentSpinner,int compareToID,
			ArrayList<AppointmentTypeModel> stateList){				
		for(int index = 0 ; index < stateList.size() ; index++){
			AppointmentTypeModel model = stateList.get(index);
			if(model.getTypeId() == compareToID){
				currentSpinner.setSelection(index);				
			}
		}
		
	}


	
	/**
	 * Hides the keyboard first so the dialog is not covered; isNextType false tells the dialog the
	 * new type belongs to the main spinner.
	 */
	public void onClickAddAppointmentType(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddAppointmentTypeDialogView dialog = new AddAppointmentTypeDialogView();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", false);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_type");
	}
	
	/**
	 * Same dialog and fragment tag as onClickAddAppointmentType, told by isNextType true to target
	 * the next-type spinner.
	 */
	public void onClickAddNextAppointmentType(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddAppointmentTypeDialogView dialog = new AddAppointmentTypeDialogView();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", true);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_type");
		
		
	}
	
	/**
	 * Opens the location dialog for the main appointment, flagged with isNextType false.
	 */
	public void onClickAddLocation(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddLocationDialog dialog = new AddLocationDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", false);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_location");
		
		
	}
	
	/**
	 * Same location dialog flagged isNextType true, for the next appointment.
	 */
	public void onClickAddNextLocation(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddLocationDialog dialog = new AddLocationDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", true);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_location");
		
		
	}
	
	/**
	 * Builds the autocomplete source from saved customers, marked false to set them apart from
	 * phone contacts, which are marked true. Any exception is only logged, and the adapter is
	 * still attached with whatever rows were read.
	 */
	private void fetchDataForAutocompleteClients(){
		mAutoCompletedClientList = new ArrayList<AppointmentModel>();
		try{
			mAppointmentDatabaseAdapter.open();
			Cursor cur = mAppointmentDatabaseAdapter.fetchAllCustomersForAutoComplete();
			if( cur != null && cur.moveToFirst()){			
				do{
					int id = cur.getInt(cur.getColumnIndex("_id"));
					String clientName = cur.getString(cur.getColumnIndex("customerName"));
					String countryCode = cur.getString(cur.getColumnIndex("countryCode"));
					String clientNumber = cur.getString(cur.getColumnIndex("phoneNumber"));	
					
					String emailId = cur.getString(cur.getColumnIndex("email"));
					
					String address = cur.getString(cur.getColumnIndex("address"));
					
						// Spaces are stripped so stored numbers compare equal to the normalised
						// contact numbers.
						if(clientNumber != null){
							clientNumber = clientNumber.replace(" ", "");
						}
						AppointmentModel clientsAndAppointmentDetails = new AppointmentModel(clientName,countryCode, clientNumber,emailId,address,id,false);
						mAutoCompletedClientList.add(clientsAndAppointmentDetails);
						
					
					
				}while(cur.moveToNext());
				
				if (!cur.isClosed()) {
					cur.close();
				}
			}

			mAppointmentDatabaseAdapter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		CustomAutoCompleteAdapter autoAdapter = new CustomAutoCompleteAdapter(sThisInstance, mAutoCompletedClientList,true);
		
		mAutoCompleteTextView.setAdapter(autoAdapter);
		mAutoCompleteTextView.setOnItemClickListener(sThisInstance);
		
	}
	
	/**
	 * Reads every phone contact sorted by display name and normalises each number.
	 * Utility.getCodeAndNumber splits it into [country code, number]. Saved customers with the
	 * same trimmed number and name are removed from clientMap, and the contact entry is then
	 * appended.
	 */
	private void getCustomerFromContactsForCustomerMode(ArrayList<AppointmentModel> clientMap){
		  
		  Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;        

			String[] projection = new String[] { 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
			};

			Cursor people = this.getContentResolver().query(uri, 
					projection, 
					null, 
					null, 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

			int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);		

			if(people != null && people.moveToFirst() ) {
				do {
					String id = people.getString(indexId);
					String name   = people.getString(indexName);		
					String number = people.getString(indexNumber);
					if(name == null){
						name ="";
					}
					
					if(number == null){
						number = "";
					}
					// Strips spaces, brackets and dashes, so "(12) 345-678" becomes "12345678".
					number = number.replace(" ","");
					
					if(number.contains("(") || number.contains(")") || number.contains("-")){
						number=number.replace("(","");
						number=number.replace(")","");
						number = number.replace("-","");
					}
					
					// CONTACT_ID is read as text and parsed to int for the model id, which later
					// feeds the email and address queries.
					int identity = Integer.parseInt(id);

					String[] countryCodeAndCellNum = Utility.getCodeAndNumber(number, sThisInstance);

					AppointmentModel clientsAndAppointmentDetails = new AppointmentModel(name, countryCodeAndCellNum[0], countryCodeAndCellNum[1],"","", identity, true);					
					
					
					
						for (int index = 0 ; index < clientMap.size(); index ++){
							String cellNumber = clientMap.get(index).getContactNumber();
							String clientName = clientMap.get(index).getClientName();		
							
							// A saved customer is removed only when both the trimmed number part
							// and the trimmed name are equal to the contact's.
							if(cellNumber != null && clientName != null && 
									cellNumber.toString().trim().equals(countryCodeAndCellNum[1].toString().trim()) 
									 && clientName.toString().trim().equals(name.toString().trim()))	{
								
									clientMap.remove(index);	
							}	
						}
							
					clientMap.add(clientsAndAppointmentDetails);									
				}while(people.moveToNext());  
			}
			
	}
	
	
	/**
	 * Takes email and address from the form rather than from the model. With isSave the attendee
	 * is queued in mAttendeeList. Otherwise the name box is cleared and the person is passed to
	 * addAttendeeToContainer.
	 */
	private void getContactWiseData(AppointmentModel clientsAndAppointments, boolean isSave) {
		String emailId = mEmailText.getText().toString();
		String address = mAddressText.getText().toString();
		if (isSave) {
			AttendeeModel attendee = new AttendeeModel(
					clientsAndAppointments.getClientName(),
					clientsAndAppointments.getCountryCode(),
					clientsAndAppointments.getContactNumber(),
					emailId,
					address, false,"");
	
			mAttendeeList.add(attendee);
		} else {
			mAutoCompleteTextView.setText("");
			addAttendeeToContainer(clientsAndAppointments.getClientName(), 
					clientsAndAppointments.getCountryCode(), 
					clientsAndAppointments.getContactNumber(),
					emailId, address);
			
		}
	}
	
	/**
	 * Looks up the contact's emails and postal addresses by the model id. The address joins the
	 * non-null street, city, region, postcode and country parts with ", ", and the first row
	 * giving non-empty text wins. A row with only a city gives ", <city>", with the leading
	 * separator.
	 */
	private void getContactWiseDataForActiveContact(AppointmentModel activeCustomerDetails) {
		
		ArrayList<String> email = new ArrayList<String>();
		
			ContentResolver cr = this.getContentResolver();
		
			 Cursor emailCur = cr.query(  
				        ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				        null,
				        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				        new String[]{String.valueOf(activeCustomerDetails.getId())}, 
				        null);
			 if(emailCur != null){
				 while (emailCur.moveToNext()) { 
				        // This would allow you get several email addresses
				            String emailId = emailCur.getString(
				                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.
				                    		Email.DATA));
				            email.add(emailId);
				           
				 }
				 emailCur.close();
			 }
			 
				Cursor addrCur = cr.query(
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
						+ " = ?", new String[] { String
								.valueOf(activeCustomerDetails.getId()) }, null);
				// Declared outside the loop, but the loop leaves as soon as it is non-empty, so
				// every row that is read starts from "".
				String contactAddress = "";
				if (addrCur != null) {
					while (addrCur.moveToNext()) {
						String street = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						if (street != null) {
							contactAddress = street;
						}
						String city = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						if (city != null) {
							contactAddress = contactAddress + ", " + city;
						}
						String state = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						if (state != null) {
							contactAddress = contactAddress + ", " + state;
						}
						String postalCode = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						if (postalCode!= null) {
							contactAddress = contactAddress + ", " + postalCode;
						}
						String countryName = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						if (countryName != null) {
							contactAddress = contactAddress + ", " +countryName;
						}
						
						
						if(contactAddress.length() != 0){
						mAddressText.setText(contactAddress);
						break;
						}
					}
					addrCur.close();
				}
		
			// One email is filled in directly. Several emails open a choice dialog when emailPref
			// is on (its default), otherwise the first is used. With none, the email field stays
			// as it was.
			if(email.size() == 1){
				mEmailText.setText(email.get(0));
			}else if (email.size() > 1){
				if (mSharedPrefs.getBoolean("emailPref", true)) {
					EmailChoiceDialogFragment mDailogFragment = new EmailChoiceDialogFragment();
					Bundle mBundle = new Bundle();
					mBundle.putStringArrayList("emailIds", email);
					mBundle.putBoolean("isSave", false);
					mDailogFragment.setArguments(mBundle);
					mDailogFragment.show(getSupportFragmentManager(),"email_dialog");
					
				}else{
					mEmailText.setText(email.get(0));
				}
			}
		
		
	}
	
}
