/*
 * Shows the stored thank-you SMS templates in a title spinner, lets the user view one, edit it,
 * save it back, or save it under a new title, and records the chosen body and template id in
 * default shared preferences. onCreateDialog builds the view in read-only mode and loads the
 * templates. onStart then preselects the last used template and wires both buttons. The list,
 * title spinner and body field are static so the nested AddNewTemplateDialog can read the edited
 * body and refresh the spinner, which means the outer dialog must be created first.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.MySpinner;
import zalnono.android.appointmentmanager.adapters.TemplateModel;
import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * Both spinners report to the single onItemSelected below, and each button's current label acts as
 * the mode flag, switching between viewing and editing.
 */
public class ThankYouSMSTemplateDialog extends DialogFragment implements
OnItemSelectedListener{

	/**
	 * Read from the "isFromSettings" argument; when false, the dialog may offer the never-show
	 * checkbox.
	 */
	private boolean mIsFromSettings=false;
	/**
	 * Holds the templates in the same order as mTitleList and the title spinner, so a spinner
	 * position indexes directly into this list.
	 */
	static ArrayList<TemplateModel> mTemplateList;
	static ArrayList<String> mTitleList;
	static EditText mTemplateBodyEdiText;
	static Spinner mTemplateTitleSpinner;
	private MySpinner mHashTagSpinner;
	Button positive, negative;
	private ArrayList<String> mTagList;
	private CheckBox mNeverShowsCheckBox;
	private TextView mInfoTextView;
	/**
	 * Default shared preferences, holding the never-show flag, the currency symbol and the last
	 * used template's id, spinner position and body.
	 */
	private SharedPreferences mSharedPrefs;
	private InputMethodManager mInputMethodManager;
	/**
	 * Id of the template last picked in the title spinner; the save path passes it to
	 * updateTemplate and stores it as the last used template.
	 */
	int templateId=0;
	AlertDialog.Builder builder;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.thank_you_templte_dialog_title));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.auto_sms_template_layout,null);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mTemplateBodyEdiText=(EditText)view.findViewById(R.id.template_body_edittext);
		mTemplateTitleSpinner=(Spinner)view.findViewById(R.id.template_title_spinner);
		TextView sampleText = (TextView) view.findViewById(R.id.sample_text);
		sampleText.setText(R.string.ex_thanks_sms_template);
		mHashTagSpinner=(MySpinner)view.findViewById(R.id.tag_spinner);
		
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.template_body_hint)));

		// getArguments() must be non-null here; a missing key yields false.
		mIsFromSettings=getArguments().getBoolean("isFromSettings");
		
		if(!mIsFromSettings)
		{	
			// The checkbox and instruction text appear only outside settings and only while the
			// never-show flag is still false; each toggle commits the flag at once.
			if(!mSharedPrefs.getBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, false))
			{
				mNeverShowsCheckBox=(CheckBox)view.findViewById(R.id.never_show_checkbox);
				mInfoTextView=(TextView)view.findViewById(R.id.instruction_textview);
				mNeverShowsCheckBox.setVisibility(View.VISIBLE);
				mInfoTextView.setVisibility(View.VISIBLE);
				mNeverShowsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mSharedPrefs.edit().putBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, isChecked).commit();
					}
				});
			}
		}

		//getting all body template from data base
		AppointmentDatabaseAdapter dbAdapter=new AppointmentDatabaseAdapter(getActivity());
		dbAdapter.open();
		// The spinner is filled from this list, so an empty result leaves the title spinner empty.
		mTemplateList=dbAdapter.fetchTemplatesByType(2);
		dbAdapter.close();

		mTitleList=new ArrayList<String>();
		for(TemplateModel model : mTemplateList){
			mTitleList.add(model.getTemplateTitle());
		}

		//feeding spinner
		ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mTitleList);
		titleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mTemplateTitleSpinner.setAdapter(titleAdapter);

		//Filling tag array for Hash tag spinner
		mTagList = new ArrayList<String>();
		// Position 0 is a placeholder, and onItemSelected ignores it, so tags start at position 1.
		mTagList.add(" Insert Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");
		// Embeds the currency preference, e.g. "€" gives "#€ Appt-Amount#"; "$" is used when the
		// key is unset.
		mTagList.add("#" + mSharedPrefs.getString("currencyPref","$") + " Appt-Amount#");

		//feeding hash tag spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item , mTagList);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mHashTagSpinner.setAdapter(adapter);

		//setting ItemSelectedListner
		mHashTagSpinner.setOnItemSelectedListener(this);
		mTemplateTitleSpinner.setOnItemSelectedListener(this);

		//setting view in builder
		builder.setView(view);
		mInputMethodManager=(InputMethodManager)getActivity ().getSystemService (Activity.INPUT_METHOD_SERVICE);		
		// Passing null listeners here and attaching View.OnClickListener in onStart keeps the
		// dialog open on click, so the button can switch modes and validation can fail without
		// dismissing.
		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.confirmation_template_dialog_edit_button)),null);
		builder.setNegativeButton(Utility.getHintForDialogButtons(getResources().getString(R.string.confirmation_template_dialog_use_this_button)),null);

		// The dialog starts read-only; the body is enabled and the tag spinner shown only after
		// the positive button is pressed.
		mTemplateBodyEdiText.setEnabled(false);
		mHashTagSpinner.setVisibility(View.GONE);

		return builder.create();
	}

	@Override
	public void onStart() {

		super.onStart();
		final AlertDialog dialog=(AlertDialog)getDialog();

		//selecting template which is used last time
		for (int i = 0; i < mTemplateTitleSpinner.getCount(); i++) 
		{
			TemplateModel model=mTemplateList.get(i);
			// Compares each template's id with the stored last used id, 6 when none is stored.
			// There is no break, so the last matching position is the one selected.
			if(mSharedPrefs.getInt(ConstantsBunch.KEY_USED_THANK_YOU_SMS, 6) == model.getTemplateId())
				mTemplateTitleSpinner.setSelection(i);				
		}

		//onClick on positive button
		if (dialog != null) {
			 // getButton is called here because the buttons exist only once the dialog is shown,
			 // which onStart follows.
			 positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			 negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			 
			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Runs on every press, so the first press (labelled Edit) turns on editing
					// before the labels switch to save and save as template.
					mTemplateBodyEdiText.setEnabled(true);
					mHashTagSpinner.setVisibility(View.VISIBLE);

					if(positive.getText().toString().equals(getResources().getString(R.string.confirmation_template_dialog_save_button)))
					{
						if(mValidatFields())			
						{
							//Saving edited template body in Database
							AppointmentDatabaseAdapter dbAdapter=new AppointmentDatabaseAdapter(getActivity());
							dbAdapter.open();
							// The raw body is written to the database, while the ampersand
							// replacement below applies only to the copy kept in preferences.
							dbAdapter.updateTemplate(templateId, mTemplateBodyEdiText.getText().toString());
							dbAdapter.close();

							Toast.makeText(getActivity(), getResources().getString(R.string.toast_update_successfully), Toast.LENGTH_LONG).show();

							String bodyToSend=mTemplateBodyEdiText.getText().toString();
							int selectedTtemplatePosition=mTemplateTitleSpinner.getSelectedItemPosition();

							mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);

							// Replace ampersands before storing the SMS body
							bodyToSend = bodyToSend.replace("&","and");

							SharedPreferences.Editor editor = mSharedPrefs.edit();
							// The spinner position and template id are saved together; onStart
							// restores the selection by id, not by position.
							editor.putInt(ConstantsBunch.KEY_THANK_YOU_SMS_SPINNER, selectedTtemplatePosition);
							editor.putInt(ConstantsBunch.KEY_USED_THANK_YOU_SMS, templateId);
							editor.putString("thankYouBody", bodyToSend);
							editor.commit();
							dialog.dismiss();
						}	
					}
					else
					{
						positive.setText(getResources().getString(R.string.confirmation_template_dialog_save_button));
						negative.setText(getResources().getString(R.string.save_as_template));
					}
				}
			});

			//onClick on Negative Button
			negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After Edit the negative button reads save as template and opens the naming
					// dialog; before that, as "use this", it only dismisses without writing
					// preferences.
					if(negative.getText().toString().equals(getResources().getString(R.string.save_as_template)))
					{
						AddNewTemplateDialog addNewTemplate=new AddNewTemplateDialog();
						addNewTemplate.show(getFragmentManager(), "newtemplate_dialog");
					}
					else
						dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Returns false and focuses the body when it is empty or only whitespace, e.g. "   ", so the
	 * save path keeps the dialog open.
	 */
	private boolean mValidatFields()
	{
		boolean isTrue=true;
		if(mTemplateBodyEdiText.getText().toString().trim().length()==0)
		{
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_please_enter_body_dialog), Toast.LENGTH_LONG).show();
			isTrue=false;
		}
		return isTrue;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The template branch runs for a non-null parent; tag insertion happens only when this is
		// called with a null parent.
		if (parent != null){

			if(position>=0){
				// Loads the chosen template's body into the field and puts the cursor at its end,
				// so inserted tags go after the existing text.
				TemplateModel model=mTemplateList.get(position);
				templateId = model.getTemplateId();
				mTemplateBodyEdiText.setText(model.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();
				mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
			}

			else{
				//No valid position: fall back to the saved or default body
				mHashTagSpinner.setSelection(0);	
				mTemplateBodyEdiText.setText("");
				
				String defTemplate = "Dear #customerName#, It was a pleasure meeting you. Thank you!";
				String savedTemplate = mSharedPrefs.getString("thankYouBody", defTemplate);
				mTemplateBodyEdiText.setText(savedTemplate);
			}
		}
		else{
			if(position!=0){//rejecting selection of first item
				mTemplateBodyEdiText.requestFocus();
				int start=mTemplateBodyEdiText.getSelectionStart();
				int end=mTemplateBodyEdiText.getSelectionEnd();
				// Replaces the selected range with the tag, using min and max so a backward
				// selection also works; with no selection start equals end, so e.g. "#Appt-Type#"
				// is inserted at the cursor offset.
				mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end), mTagList.get(position), 0 , mTagList.get(position).length());
			}
		}
	}

	/**
	 * A static nested dialog that saves the outer dialog's current body under a title the user
	 * enters, then reloads the outer title spinner.
	 */
	public static class AddNewTemplateDialog extends DialogFragment{

		AlertDialog mAlertDialog;
		EditText templateTitle;

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(getResources().getString(R.string.save_template_as));

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view=inflater.inflate(R.layout.add_new_template_layout, null);
			templateTitle=(EditText)view.findViewById(R.id.template_title);
			dialogBuilder.setView(view);		
			dialogBuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.confirmation_template_dialog_ok_button)),null);
			// The cancel button keeps its default behavior and just closes this dialog.
			dialogBuilder.setNegativeButton(getResources().getString(R.string.confirmation_template_dialog_cancel_button), null);
			return dialogBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();

			mAlertDialog=(AlertDialog)getDialog();
			if(mAlertDialog!=null)
			{
				Button positive=mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//adding new template to db
						AppointmentDatabaseAdapter dbAdapter=new AppointmentDatabaseAdapter(getActivity());
						dbAdapter.open();

						// Reads the body from the outer dialog's static field, so any unsaved
						// edits become the new template's body.
						String bodyToSave = mTemplateBodyEdiText.getText().toString();
						// Replace ampersands before storing the template body
						bodyToSave = bodyToSave.replace("&","and");

						dbAdapter.addNewTemplate(templateTitle.getText().toString(), bodyToSave);
						dbAdapter.close();
						Toast.makeText(getActivity(), getResources().getString(R.string.toast_added_successfully), Toast.LENGTH_LONG).show();
						// The dialog is dismissed before the spinner refresh below, which reuses
						// the same adapter after reopening it.
						mAlertDialog.dismiss();

						//updating spinner with  new template
						dbAdapter.open();
						mTemplateList.clear();
						// Reloads every template so the new one appears with its database id, then
						// rebuilds the titles and the adapter so the outer spinner's positions
						// stay aligned with mTemplateList.
						mTemplateList=dbAdapter.fetchTemplatesByType(2);
						dbAdapter.close();

						mTitleList=new ArrayList<String>();
						for(TemplateModel model:mTemplateList){
							mTitleList.add(model.getTemplateTitle());
						}
						ArrayAdapter<String> titleAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, mTitleList);
						titleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						titleAdapter.notifyDataSetInvalidated();
						titleAdapter.notifyDataSetChanged();
						mTemplateTitleSpinner.setAdapter(titleAdapter);
					}
				});
			}
		}
	}
}
