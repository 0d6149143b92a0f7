/*
 * Lets the user pick phonebook contacts and save them as customers in the app's database. Contacts
 * are read on a background thread; returnRes then builds the list adapter on the UI thread. Each
 * tick or untick arrives through the OnContactSelectedListener callbacks, which keep the static
 * list mFinalContactListToSave up to date. A contact with more than one number, email or address
 * first passes through ContactChoiceDialog, which reads it from the static field
 * sSelectedContactInfo. The add menu item writes the whole list in one database transaction and
 * closes the activity.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ContactModel;
import zalnono.android.appointmentmanager.adapters.ContactSearchAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * @discription : This class represents activity which shows phone contacts added 
 * on phone book of android device
 */
public class PhonebookContactListActivity extends FragmentActivity 
								implements ContactSearchAdapter.OnContactSelectedListener {

	private ListView mContactListView;
	private TextView mEmptyTextView;

	/**
	 * Filled by readAllContacts on a background thread and handed to the adapter only inside
	 * returnRes, after runOnUiThread, so the UI thread sees it only once it is complete.
	 */
	private ArrayList<ContactModel> mContactList;
	/**
	 * Static so the static ContactChoiceDialog can add to it. It is replaced with an empty list in
	 * every onCreate, and bulkInsertionOfSelectedContactsToCustomer saves its contents.
	 */
	static ArrayList<ContactModel> mFinalContactListToSave;

	private Runnable mViewcontacts = null;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Stays null until the first load ends in returnRes. The search listeners and
	 * setEmptyViewStatus call it without a null check, so they depend on that load having
	 * finished.
	 */
	private ContactSearchAdapter mContactSearchAdapter = null;

	/**
	 * Passes the contact being resolved to ContactChoiceDialog, which has no other reference to
	 * the activity's data. It is set just before the dialog is shown.
	 */
	static ContactModel sSelectedContactInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_layout);

		mContactListView = (ListView) findViewById(R.id.contact_listview);
		mEmptyTextView = (TextView) findViewById(R.id.contact_not_found);
		mFinalContactListToSave = new ArrayList<ContactModel>();
		
		setTitle("Phonebook");

		//create background thread to read all contacts present in phonebook
		mViewcontacts = new Runnable() {
			public void run() {
				readAllContacts();
			}
		};
		Thread thread = new Thread(null, mViewcontacts, "ContactReadBackground");
		thread.start();
		mProgressDialog = ProgressDialog.show(PhonebookContactListActivity.this,
				getResources().getString(R.string.wait_label), 
				getResources().getString(R.string.wait_message), true);
	}

	/**
	 * @discription : This method checks whether contacts was successfully retrieved from Phone Book of android
	 */
	public void setEmptyViewStatus() {
		
		// Called only from returnRes, once the adapter holds the freshly read list.
		if (mContactSearchAdapter.getCount() != 0){
			mContactListView.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		}
		else {
			mContactListView.setVisibility(View.GONE);
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contact_list_menu, menu);

		MenuItem searchMenu = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) searchMenu.getActionView();
		searchView.setQueryHint(getResources().getString(R.string.query_hint));

		//Listener for search view
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String queryText) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				//filter adapter for searching
				mContactSearchAdapter.getFilter().filter(newText);
				mContactSearchAdapter.notifyDataSetChanged();
				return true;
			}
		});

		// The collapse listener is attached only when Utility.hasICS() is true. Closing the search
		// view then clears the filter with an empty query so the full list shows again.
		if(Utility.hasICS()) {
			searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem menuItem) {
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem menuItem) {
					mContactSearchAdapter.getFilter().filter("");
					mContactSearchAdapter.notifyDataSetChanged();
					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			//refresh logic start thread to read all contacts
			mViewcontacts = new Runnable() {
				public void run() {
					readAllContacts();
				}
			};
			Thread thread = new Thread(null, mViewcontacts, "ContactReadBackground");
			thread.start();
			mProgressDialog = ProgressDialog.show(PhonebookContactListActivity.this,
					getResources().getString(R.string.refresh_wait),
					getResources().getString(R.string.wait_message), true);
			break;

		case R.id.menu_add_contact:
			// The flag on Utility is set before the insert and finish. Nothing is saved and a
			// toast is shown when no contact is selected.
			if (mFinalContactListToSave.size() != 0) {
				Utility.sIsReloadingAppointment = true;
				bulkInsertionOfSelectedContactsToCustomer();
				finish();
			} else {
			  Toast.makeText(this, getResources().getString(R.string.no_contact_to_add), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the UI thread when readAllContacts ends. It closes the progress dialog, wraps
	 * mContactList in a new adapter and shows either the list or the empty text.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			//set list adapter
			mContactSearchAdapter = new ContactSearchAdapter(
					PhonebookContactListActivity.this, mContactList);
			mContactListView.setAdapter(mContactSearchAdapter);
			// With more than one row, the list is scrolled so that row index 1 is selected, not
			// row 0.
			if (mContactListView.getCount() > 1) {
				mContactListView.setSelection(1);
			}

			setEmptyViewStatus();
		};
	};

	/**
	 * @discription : This method reads all contacts added on android device's phone book
	 */
	public void readAllContacts() {
		// Only the first contact with a given display name is kept: nameList remembers names
		// already seen, so a second contact named "Ann" is skipped entirely. Contacts are also
		// skipped when the HAS_PHONE_NUMBER column parses to 0.
		mContactList = new ArrayList<ContactModel>();
		ArrayList<String> nameList = new ArrayList<String>();

		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null,
				Contacts.DISPLAY_NAME);

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(Contacts._ID));
				String name = cur.getString(cur
						.getColumnIndex(Contacts.DISPLAY_NAME));

				if ( name != null && !nameList.contains(name) ) {
					nameList.add(name);
					if ( Integer.parseInt(cur.getString(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
						ContactModel contactModel = new ContactModel();
						contactModel.setContactName(name);
						contactModel.setContactId(id);

						// Three further queries follow, one each for phone, email and postal rows,
						// all filtered by this contact's id. Duplicate phone numbers and emails
						// are dropped through the contains checks.
						Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
						while (pCur.moveToNext()) {
							String phone = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
							if ( !contactModel.getContactNumberList().contains(phone) ) {
								contactModel.setContactNumber(phone);
							}
						}
						pCur.close();

						// When a record in the Email data table matches the query parameters, 
						//   return a cursor to that record
						Cursor emailCur = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
								new String[]{ id }, null);
						while (emailCur.moveToNext()) {
							String emailId = emailCur
									.getString(emailCur.getColumnIndex(Email.DATA));
							if ( !contactModel.getEmailIdsList().contains(emailId)) {
								contactModel.setEmailId(emailId);
							}
						}
						emailCur.close();

						// When a record in the Address table matches the query parameters, 
						//   return a cursor to that record
						Cursor addrCur = cr.query(
								StructuredPostal.CONTENT_URI, null,
								StructuredPostal.CONTACT_ID + " = ?",
								new String[] { id }, null );
						String tempAddress = "";
						String address = "";
						// Each postal row is built into one string: street, then city, region,
						// postcode and country, each non-null part joined with ", ". For example,
						// street "1 Main St" and city "Springfield" with the rest null give "1
						// Main St, Springfield". Every row is passed to setAddress.
						while (addrCur.moveToNext()) { 
							address = "";
							tempAddress = addrCur.getString(addrCur.getColumnIndex( StructuredPostal.STREET ));
							if ( tempAddress != null ) {
								address = tempAddress;
							}

							tempAddress = addrCur.getString(addrCur.getColumnIndex( StructuredPostal.CITY ));
							if ( tempAddress != null ) {
								address += ", " + tempAddress;
							}

							tempAddress = addrCur.getString(addrCur.getColumnIndex( StructuredPostal.REGION ));
							if ( tempAddress != null ) {
								address += ", " + tempAddress;
							}

							tempAddress = addrCur.getString(addrCur.getColumnIndex( StructuredPostal.POSTCODE ));
							if ( tempAddress != null ) {
								address += ", " + tempAddress;
							}

							tempAddress = addrCur.getString(addrCur.getColumnIndex( StructuredPostal.COUNTRY ));
							if ( tempAddress != null ) {
								address += ", " + tempAddress;
							}

							contactModel.setAddress(address);
						}
						addrCur.close();

						mContactList.add(contactModel);
					}
				}
			}
		}
		cur.close();
		
		// This hands control back to the UI thread, because the adapter and views must not be
		// touched from this background thread.
		runOnUiThread(returnRes);
	}

	/* (non-Javadoc)
	 * @see zalnono.android.appointmentmanager.adapters.ContactSearchAdapter.OnContactSelectedListener#onContactSelected(zalnono.android.appointmentmanager.adapters.ContactModel, android.widget.CheckBox)
	 */
	@Override
	public void onContactSelected(ContactModel contactInfo,CheckBox checkBox) {
		if ( contactInfo != null ) {
			// If any list has several entries, the tick is undone and the contact is not yet
			// added. ContactChoiceDialog adds it once the user has chosen. Otherwise the first (or
			// only) number, email and address become the final values straight away.
			if (contactInfo.getContactNumberList().size() > 1
					|| contactInfo.getEmailIdsList().size() > 1
					|| contactInfo.getAddressList().size() > 1) {
				checkBox.setChecked(false);
				contactInfo.setIsSelected(false);
				sSelectedContactInfo = contactInfo;

				ContactChoiceDialog dialog = new ContactChoiceDialog();
				dialog.show(getSupportFragmentManager(), "choose_info_dialog");
			} else {
				contactInfo.setIsSelected(true);

				if (contactInfo.getContactNumberList().size() > 0) {
					contactInfo.setFinalContactNumber(contactInfo.
							getContactNumberList().get(0));
				}

				if (contactInfo.getEmailIdsList().size() > 0) {
					contactInfo.setFinalEmailId(contactInfo.
							getEmailIdsList().get(0));
				}

				if (contactInfo.getAddressList().size() > 0) {
					contactInfo.setFinalAddress(contactInfo.
							getAddressList().get(0));
				}

				mFinalContactListToSave.add(contactInfo);
			}
		}
	}

	/* (non-Javadoc)
	 * @see zalnono.android.appointmentmanager.adapters.ContactSearchAdapter.OnContactSelectedListener#onContactUnSelected(zalnono.android.appointmentmanager.adapters.ContactModel)
	 */
	@Override
	public void onContactUnSelected(ContactModel contactInfo) {
		if ( contactInfo != null ) {
			contactInfo.setIsSelected(false);
			// The first equal element is removed; a contact that was never added gives -1 and is
			// left alone.
			int indexInToList = mFinalContactListToSave.indexOf(contactInfo);
			if ( indexInToList != -1 ) {
				mFinalContactListToSave.remove(indexInToList);
			}
		}
	}

	/**
	 * @discription : This method stores all contacts information in SQLite database
	 */
	private void bulkInsertionOfSelectedContactsToCustomer() {
		// All rows go through one transaction. transactionSuccess must come before stopTransaction
		// for the inserts to be kept.
		AppointmentDatabaseAdapter mDbAdapater = new AppointmentDatabaseAdapter(this);
		mDbAdapater.open();
		mDbAdapater.startTransaction();

		String countryCodeToSave;
		String contactNumberToSave;
		String emailId = "";
		String address = "";
		for ( int index = 0; index < mFinalContactListToSave.size(); index++ ) {
			ContactModel contactInfo = mFinalContactListToSave.get(index);
			// Utility.getCodeAndNumber returns a two-element array: index 0 is stored as the
			// country code and index 1 as the number. A null final email or address is stored as
			// "".
			String[] fullContact = Utility.
					getCodeAndNumber(contactInfo.getFinalContactNumber(), this);
			countryCodeToSave = fullContact[0];
			contactNumberToSave = fullContact[1];
			emailId = "";
			address = "";
			if ( contactInfo.getFinalEmailId() != null ) {
				emailId = contactInfo.getFinalEmailId();
			}

			if ( contactInfo.getFinalAddress() != null ) {
				address = contactInfo.getFinalAddress();
			}

			mDbAdapater.updateOrAddCustomer(contactInfo.getContactName(), countryCodeToSave, 
					contactNumberToSave, emailId, address, "");
		}

		mDbAdapater.transactionSuccess();
		mDbAdapater.stopTransaction();
		mDbAdapater.close();
	}

	@Override
	public void onBackPressed() {
		// Leaving the screen needs confirmation. The dialog's Yes button calls the superclass
		// onBackPressed directly, so this override does not run again and open a second dialog.
		ExitConfirmFragement exitConfrm = new ExitConfirmFragement();
		exitConfrm.show(getSupportFragmentManager(), "exit_dialog");
	}

	private void superOnBackPressed() {
		super.onBackPressed();
	}
	
	public static class ExitConfirmFragement extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage("\nDo you really want to exit?\n");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					((PhonebookContactListActivity) getActivity()).superOnBackPressed();
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismiss();
				}
			});
			
			return builder.create();
		}
	}

	/**
	 * @discription : This is Dialog Fragement class for phone contact choices
	 */
	public static class ContactChoiceDialog extends DialogFragment {

		//uidesign
		ListView mNumberListView;
		ListView mEmailListView;
		ListView mAddressListView;
		private TextView mHeaderNumber;
		private TextView mHeaderEmail;
		private TextView mHeaderAddress;
		
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Builds one list per kind of data: number, email and address. A list and its header
			// are made visible only when the contact has such entries, and its first entry is
			// checked so a default is always chosen.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.ic_launcher);

			//uidesign
			View rootView = getActivity().getLayoutInflater().
					inflate(R.layout.choose_contact_info_layout, null);
			TextView dialogTitle = (TextView)rootView.findViewById(R.id.dialog_title);
			dialogTitle.setText(sSelectedContactInfo.getContactName());

			mNumberListView = (ListView) rootView.findViewById(R.id.listview_number);
			mEmailListView = (ListView) rootView.findViewById(R.id.listview_email);
			mAddressListView = (ListView) rootView.findViewById(R.id.listview_address);

			mHeaderNumber = (TextView)rootView.findViewById(R.id.header_number);
			mHeaderEmail = (TextView)rootView.findViewById(R.id.header_email);
			mHeaderAddress = (TextView)rootView.findViewById(R.id.header_address);

			if (sSelectedContactInfo.getContactNumberList().size() > 0) {
				mHeaderNumber.setVisibility(View.VISIBLE);
				ArrayAdapter<String> arrayNumberAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.choose_list_item, R.id.text_item, 
						sSelectedContactInfo.getContactNumberList());
				mNumberListView.setAdapter(arrayNumberAdapter);
				mNumberListView.setItemChecked(0, true);
			}

			if (sSelectedContactInfo.getEmailIdsList().size() > 0) {
				mHeaderEmail.setVisibility(View.VISIBLE);
				ArrayAdapter<String> arrayEmailAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.choose_list_item, R.id.text_item, 
						sSelectedContactInfo.getEmailIdsList());
				mEmailListView.setAdapter(arrayEmailAdapter);
				mEmailListView.setItemChecked(0, true);
			}

			if (sSelectedContactInfo.getAddressList().size() > 0) {
				mHeaderAddress.setVisibility(View.VISIBLE);
				ArrayAdapter<String> arrayAddressAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.choose_list_item, R.id.text_item, 
						sSelectedContactInfo.getAddressList());
				mAddressListView.setAdapter(arrayAddressAdapter);
				mAddressListView.setItemChecked(0, true);
			}

			builder.setView(rootView);
			
			// The listener is passed as null here and the real one is set in onStart. There the
			// button's handler can record the choices before dismissing the dialog itself.
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().
					getString(R.string.phonebook_conatct_list_ok_button)), null);
			return builder.create();
		}

		@Override
		public void onStart() {
			super.onStart();
			
			final AlertDialog dialog = (AlertDialog) getDialog();
			dialog.setCancelable(false);
			if (dialog != null) {
				Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// getCheckedItemPosition on each shown list gives the index into the
						// matching list of the contact, because each adapter wraps that same list.
						// The contact is then added to the save list.
						sSelectedContactInfo.setIsSelected(true);

						//get selected contact number
						if(sSelectedContactInfo.getContactNumberList().size() > 0) {
							String number = sSelectedContactInfo.getContactNumberList().get(
									mNumberListView.getCheckedItemPosition());
							sSelectedContactInfo.setFinalContactNumber(number);
						}

						//get selected email id
						if(sSelectedContactInfo.getEmailIdsList().size() > 0) {
							String email = sSelectedContactInfo.getEmailIdsList().get(
									mEmailListView.getCheckedItemPosition());
							sSelectedContactInfo.setFinalEmailId(email);
						}

						//get selected address
						if(sSelectedContactInfo.getAddressList().size() > 0) {
							String address = sSelectedContactInfo.getAddressList().get(
									mAddressListView.getCheckedItemPosition());
							sSelectedContactInfo.setFinalAddress(address);
						}

						mFinalContactListToSave.add(sSelectedContactInfo);
						dismiss();
					}
				});
			}
		}
	}
}
