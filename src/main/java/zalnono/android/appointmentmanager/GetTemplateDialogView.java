package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.MySpinner;
import zalnono.android.appointmentmanager.adapters.SentModel;
import zalnono.android.appointmentmanager.adapters.TemplateModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class GetTemplateDialogView extends DialogFragment implements AdapterView.OnItemSelectedListener  {

	private ArrayList<String> mTagList;
	private ArrayList<TemplateModel>mTemplateList;
	private ArrayList<String>mTitleList;
	private EditText mEmailSubjectEditText;
	private EditText mTemplateBodyEdiText;
	private Spinner mTemplateTitleSpinner; 
	private MySpinner mHashTagSpinner;
	private int mTemplateType=0;
	/**static variables to keep the list of records to be sent an sms or an email.*/
	public static ArrayList<AppointmentModel>sSelectedList=new ArrayList<AppointmentModel>();
	/**
	 * Static lists belong to the class rather than this dialog, so they keep their contents
	 * between dialogs until reset elsewhere.
	 */
	public static ArrayList<SentModel>sSelectedListForSemtList=new ArrayList<SentModel>();
	private boolean mIsCustomer=false;
	/**object for input method manager*/
	private InputMethodManager mInputMethodManager;
	/**object for shared preferences*/
	private SharedPreferences mSharedPrefs;
	
	@SuppressLint("InflateParams") @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.get_template_layout, null);
		/**assigning the preference file able to get data*/
		mSharedPrefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
		/**assigning the email subject edit text*/
		mEmailSubjectEditText=(EditText)dialogView.findViewById(R.id.subject_edittext);
		/**assigning the body edit text*/
		mTemplateBodyEdiText=(EditText) dialogView.findViewById(R.id.template_body_edittext);
		/**Assiging the spinner for the template titles*/
		mTemplateTitleSpinner=(Spinner)dialogView.findViewById(R.id.template_title_spinner);
		/**Assgning the hash tag spinner*/
		mHashTagSpinner=(MySpinner)dialogView.findViewById(R.id.tag_spinner);
		/**hiding the hash tag spinner*/
		mHashTagSpinner.setVisibility(View.GONE);
		/**setting the hint to compulsory fields*/
		mEmailSubjectEditText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.get_template_dialog_view_enter_email_subject)));
		/**setting the hint to compulsory fields*/
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.get_template_dialog_view_template_body)));
		/**getting the template type from the arguments*/
		mTemplateType=getArguments().getInt("templateType");
		/**getting whether coming from customers fragment or reminders*/
		mIsCustomer=getArguments().getBoolean("isCustomer");
		/**Variable to store the title of the dialog*/
		String title=getResources().getString(R.string.get_template_dialog_view_title1);
		// Types: 1 is email and shows the subject field, 3 uses title3, and any other value keeps
		// title1. The send branch treats 2 as SMS and everything except 1 and 2 as WhatsApp.
		if(mTemplateType==1){
			/**update the title*/
			title=getResources().getString(R.string.get_template_dialog_view_title2);
			/**show the edit text for subject*/
			mEmailSubjectEditText.setVisibility(View.VISIBLE);
		}else if(mTemplateType==3){
			title=getResources().getString(R.string.get_template_dialog_view_title3);
		}
		/**setting the title of the dialog for Email/sms/whatsapp*/
		mBuilder.setTitle(title);
		/**Getting the  array list that is to be populated in the spinner*/
		mTemplateList=getArguments().getParcelableArrayList("templateList");
		
		// Index 0 is a placeholder, so this list is always one longer than mTemplateList.
		mTitleList=new ArrayList<String>();
		/**add the 1st dummy string*/
		mTitleList.add(getResources().getString(R.string.template_spinner_default_item));
		/**Iterating through the list and populating the title to display in the template list*/
		for(TemplateModel model:mTemplateList){
			/**assigning the template title*/
			mTitleList.add(model.getTemplateTitle());
		}
		/**creating the data adapter and assigning it to the spinner adapter*/
		ArrayAdapter<String>adapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mTitleList);
		// The dropdown shows single-choice rows while the closed spinner uses the app's own item
		// layout.
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		/**assigning the adapter to the spinner*/
		mTemplateTitleSpinner.setAdapter(adapter);
		/**Preparing the tag list*/
		mTagList=new ArrayList<String>();
		/**Adding the string tags*/
		mTagList.add("Tag");
		// The tags below are placed into the body text; they are also passed to the send calls, so
		// their text should match what those calls look for.
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");
		// The amount tag embeds the currency preference, "$" when unset, so with "€" it reads "#€
		// Appt-Amount#".
		mTagList.add("#"+mSharedPrefs.getString("currencyPref", "$")+" Appt-Amount#");
		/**Preparing the adapter for the hash tags*/
		ArrayAdapter<String>hashTagAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mTagList);
		hashTagAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		/**assigning the adapter to the hash tags*/
		mHashTagSpinner.setAdapter(hashTagAdapter);
		/**assigning the item listeners*/
		mHashTagSpinner.setOnItemSelectedListener(this);
		/**assigning the item listener to the spinner*/
		mTemplateTitleSpinner.setOnItemSelectedListener(this);
		
		/**setting the view in the dialog*/
		mBuilder.setView(dialogView);
		/**Assigning the input method manager*/
		mInputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		/**show the soft keyboard**/
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		/**setting the positive button**/
		mBuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_dialog_view_send_button)), null);
		// Cancel only hides the keyboard; the dialog closes by the default button behaviour.
		mBuilder.setNegativeButton(getResources().getString(R.string.get_template_dialog_view_cancel_button), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				/**hide the soft keyboard**/
				mInputMethodManager.hideSoftInputFromWindow(mEmailSubjectEditText.getWindowToken(), 0);
				mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
			}
		});

		return mBuilder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		/**try provide registration to the receiver*/
    	try {
			// A failure here is swallowed, so the dialog still opens when setting up the receiver
			// throws.
			if(RegisterReceiverSingleton.getInstance(getActivity())==null){
				@SuppressWarnings("unused")
				RegisterReceiverSingleton receiverSingleton=new RegisterReceiverSingleton(getActivity());
			}
		} catch (Exception e1) {
			
		}
		// The positive button gets its listener here, after the dialog exists, not through the
		// builder. A button added with a builder listener dismisses the dialog on click; this one
		// stays open when validation fails.
		final AlertDialog mDialog=(AlertDialog)getDialog();
		if(mDialog!=null){
			Button mDialogButton=mDialog.getButton(Dialog.BUTTON_POSITIVE);
			mDialogButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					/**code for submitting the info**/
					if(mValidatFields()){
						/**checking if the action mode is in progress*/
						if(HomeScreenActivity.sActionMode!=null){
							/**finish the action mode*/
							HomeScreenActivity.sActionMode.finish();
						}
						/**defining the string for the to be sent body*/
						String bodySMS=mTemplateBodyEdiText.getText().toString();
						/**hide the soft keyboard**/
						mInputMethodManager.hideSoftInputFromWindow(mEmailSubjectEditText.getWindowToken(), 0);
						mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
						/**checking if 1st option is chosen - email is chosen*/
						if(mTemplateType==1){
							/**check if add zalnono option is purchased. If not add it to the string*/
							if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
								// The promotional string is appended after validation, so an
								// empty-looking body is never sent without the user text.
								bodySMS+=getResources().getString(R.string.zalnono_add_string);
							}
							new SendEmailAsyncTask(getActivity(), sSelectedList, mEmailSubjectEditText.getText().toString(), bodySMS, mIsCustomer,mDialog,mTagList).execute();
						}else if(mTemplateType==2){
							/**1st check if add free version or else if online calendar is enabled. 
							 * If yes add the signature url if attaching it is enabled*/
							if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
								// For SMS the signature link is added only when the ad-removal
								// item is bought, online calendar is on and attaching is enabled;
								// it is never added together with the promotional string.
								bodySMS+=getResources().getString(R.string.zalnono_add_string);
							}else if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false)){
								/**checking if the online calender is enabled*/
								/**check if the attach signature is enabled*/
								if(mSharedPrefs.getBoolean("attach_sms_signature_url", false)){
									// An unset signature preference still appends a bare newline.
									bodySMS+="\n"+mSharedPrefs.getString("mmd_url_for_signature", "");
								}
							}
							Utility.sendSMS(getActivity(), sSelectedList, mIsCustomer, bodySMS,mDialog,mTagList);
						}else{
							/**sending the message via WhatsApp**/
							/**check if add zalnono option is purchased. If not add it to the string*/
							if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
								bodySMS+=getResources().getString(R.string.zalnono_add_string);
							}
							Utility.sendViaWhatsApp(getActivity(), sSelectedList, mIsCustomer, bodySMS, mDialog,mTagList);
						}
					}
				}
			});
		}

	}

	/**method which validates that the required fields (body, and subject for email) are not empty*/
	private boolean mValidatFields() {
		// Email needs both a subject and a body; other types need only a body. Whitespace-only
		// input counts as empty.
		if(mTemplateType==1){
			/**both body and subject should be non empty*/
			if(mEmailSubjectEditText.getText().toString().trim().length()==0){
				/**requesting focus on subject edit text*/
				mEmailSubjectEditText.requestFocus();
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_subject), Toast.LENGTH_SHORT).show();
				return false;
			}else if(mTemplateBodyEdiText.getText().toString().trim().length()==0){
				/**requesting focus to the body*/
				mTemplateBodyEdiText.requestFocus();
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_body), Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			/**checking if the body is empty*/
			if(mTemplateBodyEdiText.getText().toString().trim().length()==0){
				/**requesting focus to the body*/
				mTemplateBodyEdiText.requestFocus();
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_body), Toast.LENGTH_LONG).show();
				return false;
			}
		}

		return true;
	}

	public void onNothingSelected(AdapterView<?> arg0) {}

	/**
	 * Shared by both spinners. A non-null parent means a template-title pick; a null parent is
	 * taken as a hash tag pick, since the tag branch never reads parent.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		if(parent!=null){
			
			/**checking if an item other than the 1st is selected*/
			if(pos!=0){
				// Position 0 is the default title item, so template positions are shifted by one:
				// position 3 reads mTemplateList index 2.
				TemplateModel model=mTemplateList.get(pos-1);
				/**setting the subject and body according to template chosen*/
				mEmailSubjectEditText.setText(model.getEmailSubject());
				mTemplateBodyEdiText.setText(model.getTemplateBody());
				/**requesting the focus in the template body**/
				mTemplateBodyEdiText.requestFocus();
				/**placing the cursor at the end of the template body**/
				mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
			}else{
				// Choosing the default title item clears subject and body and resets the tag
				// spinner to its "Tag" item.
				mHashTagSpinner.setSelection(0);
				mEmailSubjectEditText.setText("");
				mTemplateBodyEdiText.setText("");
			}
		}else{
			/**setting the spinner hash tags to body screen */
			/**doing this when a tag from the hash tag spinner is clicked*/
			if(pos!=0){
				/**requesting the focus in the template body field**/
				mTemplateBodyEdiText.requestFocus();
				// Selection start may be after end when selecting backwards, so min and max order
				// them before replace; with no selection both are equal and the tag is inserted at
				// the cursor.
				int start = mTemplateBodyEdiText.getSelectionStart();
				int end = mTemplateBodyEdiText.getSelectionEnd();
				/**inserting the string in the cursor position*/
				mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end), 
						mTagList.get(pos), 0, mTagList.get(pos).length());

			}
			
		}
		
		
	}
}
