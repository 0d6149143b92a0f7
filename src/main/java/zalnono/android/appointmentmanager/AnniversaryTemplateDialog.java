/*
 * Shows a dialog for choosing, editing and saving the SMS template used for anniversaries.
 * onCreateDialog loads the templates from the database into a title spinner and a parallel list.
 * onStart preselects the stored template and installs the button handlers. onItemSelected copies
 * the chosen template's id and body into the editor. The Edit button first unlocks editing and
 * relabels both buttons; a second press validates, updates the template row and records the choice
 * in shared preferences, while the other button records the current choice or opens the nested
 * save-as dialog that refreshes the spinner through the static fields.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.CheckBox;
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

public class AnniversaryTemplateDialog extends DialogFragment implements AdapterView.OnItemSelectedListener{
	/**
	 * Static so the nested AddNewTemplateDialog can read the body text; onDestroyView sets it back
	 * to null.
	 */
	static EditText mTemplateBodyEdiText;
	private CheckBox mNeverShowsCheckBox;
	private boolean mIsFromSettings = false;
	/**
	 * Id of the template last loaded by onItemSelected; it is both the row updated on save and the
	 * id written to preferences.
	 */
	int templateId = 0;
	private InputMethodManager mInputMethodManager;
	private TextView mInfoTextView;
	private SharedPreferences mSharedPrefs;
	static Spinner mTemplateTitleSpinner;
	private MySpinner mHashTagSpinner;
	Button positive, negative;
	/**
	 * Parallel to mTemplateList: entry i here is the title of entry i there, which is what lets a
	 * spinner position index mTemplateList directly.
	 */
	static ArrayList<String> mTitleList;
	static ArrayList<TemplateModel> mTemplateList;
	private ArrayList<String> mTagList;

	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstance) {
	AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
		dialogbuilder.setTitle("Anniversary Template");
		
		View autoSMSDialogRootview = getActivity().getLayoutInflater().inflate(R.layout.auto_sms_template_layout, null);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		mTemplateBodyEdiText = (EditText) autoSMSDialogRootview.findViewById(R.id.template_body_edittext);
		mTemplateTitleSpinner = (Spinner) autoSMSDialogRootview.findViewById(R.id.template_title_spinner);
		mHashTagSpinner = (MySpinner) autoSMSDialogRootview.findViewById(R.id.tag_spinner);
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields("Template Body"));
		
		// The caller must pass an arguments bundle, since a null bundle throws here; a bundle
		// without the key reads as false.
		mIsFromSettings = getArguments().getBoolean("isFromSettings");
		TextView sampleTextView =(TextView) autoSMSDialogRootview.findViewById(R.id.sample_text); 
		sampleTextView.setText(getActivity().getResources().getString(R.string.ex_anniversary_event_sms_template));
		
		// The checkbox and instructions are set up only when opened outside settings and the
		// never-show flag is unset; otherwise mNeverShowsCheckBox stays null, which onDismiss
		// checks for.
		if(!mIsFromSettings && !mSharedPrefs.getBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, false)){
	
			mNeverShowsCheckBox = (CheckBox) autoSMSDialogRootview.findViewById(R.id.never_show_checkbox);
			mInfoTextView = (TextView) autoSMSDialogRootview.findViewById(R.id.instruction_textview);
			mNeverShowsCheckBox.setVisibility(View.VISIBLE);
			mInfoTextView.setVisibility(View.VISIBLE);	
		}
		AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(getActivity());
		// The adapter is opened only for this one fetch and closed straight after.
		dbAdapter.open();

		mTemplateList = dbAdapter.fetchTemplatesByType(2);

		dbAdapter.close();
		
		mTitleList = new ArrayList<String>();
		
		// Titles are added in list order, so spinner position and list index stay aligned.
		for(TemplateModel myTemplateModelObject: mTemplateList)
		{
			mTitleList.add(myTemplateModelObject.getTemplateTitle());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,mTitleList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		
		mTemplateTitleSpinner.setAdapter(dataAdapter);
		
		mTagList = new ArrayList<String>();
		// Position 0 is a prompt rather than a tag, and the tag-insert branch of onItemSelected
		// ignores position 0.
		mTagList.add(" Insert Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		
		ArrayAdapter<String> hashtagSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,mTagList);
		hashtagSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		
		mHashTagSpinner.setAdapter(hashtagSpinnerAdapter);
		mHashTagSpinner.setOnItemSelectedListener(this);
		
		mTemplateTitleSpinner.setOnItemSelectedListener(this);
		dialogbuilder.setView(autoSMSDialogRootview);

		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The null listener is deliberate: the real handler is attached in onStart, so a click no
		// longer dismisses the dialog automatically.
		dialogbuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_edit)), null);
		
		// This listener is replaced in onStart by one that also stores the chosen template.
		dialogbuilder.setNegativeButton(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_use_this), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);	
			}

		});
		
		// The dialog starts read-only with the tag spinner hidden; the first Edit press reverses
		// both.
		mHashTagSpinner.setVisibility(View.GONE);
		mTemplateBodyEdiText.setEnabled(false);
		
		return dialogbuilder.create();
	
	}
	public void onStart() {

		super.onStart();
		
		final AlertDialog customDialog = (AlertDialog) getDialog();
		
		// Selects the template whose id matches the stored id, with 7 as the default when nothing
		// is stored; if several matched, the last one would win.
		for(int spinnerPossition = 0; spinnerPossition < mTemplateTitleSpinner.getCount(); spinnerPossition++)
		{   
			TemplateModel currentTemplatModel = mTemplateList.get(spinnerPossition);
			if(mSharedPrefs.getInt(ConstantsBunch.KEY_USED_ANNIVERSARY_SMS, 7) == currentTemplatModel.getTemplateId())
			{
				mTemplateTitleSpinner.setSelection(spinnerPossition);
			}
		}
		
		// The buttons exist only once the dialog is shown, which is why they are looked up here
		// rather than in onCreateDialog.
		if (customDialog != null) {
			positive = customDialog.getButton(Dialog.BUTTON_POSITIVE);
			negative = customDialog.getButton(Dialog.BUTTON_NEGATIVE);
			
			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					
					mHashTagSpinner.setVisibility(View.VISIBLE);
					mTemplateBodyEdiText.setEnabled(true);
					// The button label holds the mode: until relabelled it means Edit, and
					// afterwards it means Save.
					if(positive.getText().toString().equals(getResources().getString(R.string.template_for_auto_sms_dialog_save_button)))
					{
						if(mValidatFields())
						{	
							AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(getActivity());
							dbAdapter.open();
							// The database row gets the body exactly as typed, while the
							// preference written below has ampersands replaced.
							dbAdapter.updateTemplate(templateId,mTemplateBodyEdiText.getText().toString());
							dbAdapter.close();
							
							Toast.makeText(getActivity(), getResources().getString(R.string.toast_updated), Toast.LENGTH_LONG).show();
							
							customDialog.dismiss();
							
							String bodyToSend = mTemplateBodyEdiText.getText().toString();
							mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
							
							int selectedTtemplatePosition = mTemplateTitleSpinner.getSelectedItemPosition();
							
							// For example "Tom & Ann" becomes "Tom and Ann".
							bodyToSend = bodyToSend.replace("&", "and");
							
							SharedPreferences.Editor editor = mSharedPrefs.edit();
							// Id, spinner position and body are stored together so the next
							// opening can preselect and use the same template.
							editor.putInt(ConstantsBunch.KEY_USED_ANNIVERSARY_SMS, templateId);
							editor.putInt(ConstantsBunch.KEY_ANNIVERSARY_SMS_SPINNER, selectedTtemplatePosition);
							editor.putString(ConstantsBunch.KEY_ANNIVERSARY_SMS, bodyToSend);
							editor.commit();
							customDialog.dismiss();
						}
					}
					else
					{
						// On the first press only the labels change here; the tag spinner and
						// editing were already enabled above.
						positive.setText(getResources().getString(R.string.template_for_auto_sms_dialog_save_button));
						negative.setText(getResources().getString(R.string.save_as_template_text));
						
					}
				}
			});
			
			negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Until Edit is pressed this button stores the selected template and dismisses;
					// afterwards it opens the save-as dialog.
					if(negative.getText().toString().equals(getResources().getString(R.string.save_as_template_text)))
					{		
						AddNewTemplateDialog addNewTemplate = new AddNewTemplateDialog();
						addNewTemplate.show(getFragmentManager(), "newtemplate_dialog");
					}
					else
					{
						mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
						SharedPreferences.Editor editor = mSharedPrefs.edit();
						editor.putInt(ConstantsBunch.KEY_USED_ANNIVERSARY_SMS, templateId);
						// The position is read now, while the id comes from the last
						// onItemSelected call.
						editor.putInt(ConstantsBunch.KEY_ANNIVERSARY_SMS_SPINNER, mTemplateTitleSpinner.getSelectedItemPosition());
						editor.putString(ConstantsBunch.KEY_ANNIVERSARY_SMS, mTemplateBodyEdiText.getText().toString().replace("&", "and"));
						editor.commit();
						customDialog.dismiss();
					}
				}
			});
		}
	}

   private boolean mValidatFields() 
   {
		
		// A body of only whitespace counts as empty; returning false keeps the dialog open with
		// focus on the body.
		if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) 
		{
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_body_message), Toast.LENGTH_LONG).show();
			return false;
		}	
		return true;
	}
   /**
    * Being static, it reaches the outer dialog only through the static fields, which must still be
    * set when its button is pressed.
    */
   public static class AddNewTemplateDialog extends DialogFragment
   {
	   AlertDialog mAlertDialog;
	   EditText templateTitle;
	   
	   	@SuppressLint("InflateParams")
	   public Dialog onCreateDialog(Bundle savedInstance) {
		    
		   AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		   dialogBuilder.setTitle(getResources().getString(R.string.save_template_as_text));
		   View rootView = getActivity().getLayoutInflater().inflate(R.layout.add_new_template_layout,null);
		   
		   templateTitle = (EditText) rootView.findViewById(R.id.template_title);
		   dialogBuilder.setView(rootView);
		   // The positive handler is attached in onStart; the negative button keeps the default
		   // dismiss behaviour.
		   dialogBuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_ok)), null);
		   dialogBuilder.setNegativeButton(getResources().getString(R.string.template_for_auto_sms_dialog_cancel_button), null);
		   
		   return dialogBuilder.create();
		   
	   } 
	   public void onStart() {
		
		   super.onStart();
		   mAlertDialog = (AlertDialog) getDialog();
		   
		   if(mAlertDialog != null)
		   {
			   Button positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			   positiveButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Saves whatever body is in the outer editor under the typed title, with
						// ampersands replaced.
						String bodyToSave = mTemplateBodyEdiText.getText().toString().replace("&", "and");
						AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(getActivity());
						
						dbAdapter.open();
						dbAdapter.addNewTemplate(templateTitle.getText().toString(), bodyToSave);
						dbAdapter.close();
						
						Toast.makeText(getActivity(), getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_added_message), Toast.LENGTH_LONG).show();
						mAlertDialog.dismiss();
						
						dbAdapter.open();
						
						// Reloads the list so the new template appears, then rebuilds the titles
						// in the same order and gives the outer spinner a fresh adapter.
						mTemplateList.clear();
						mTemplateList = dbAdapter.fetchTemplatesByType(2);

						dbAdapter.close();
						
						mTitleList= new ArrayList<String>();
						
						for(TemplateModel myTemplateModelObject: mTemplateList)
						{
							mTitleList.add(myTemplateModelObject.getTemplateTitle());
						}

						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,mTitleList);
						dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						
						dataAdapter.notifyDataSetInvalidated();
						dataAdapter.notifyDataSetChanged();
						
						mTemplateTitleSpinner.setAdapter(dataAdapter);
					}
				});
		   }
	   }
   }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3)
	{
		// With a parent and a non-negative position, the template at that position is loaded; a
		// negative position takes the fallback branch.
		if (parent != null)
		{
			if(position >= 0)
			{
				// Copies the id and body of the template at this position and puts the cursor at
				// the end of the text.
				TemplateModel myCurrentTemplateModel = mTemplateList.get(position);
				templateId = myCurrentTemplateModel.getTemplateId();
				mTemplateBodyEdiText.setText(myCurrentTemplateModel.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();
				mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
			}
			else
			{
				// Fallback: resets the tag spinner and shows the saved anniversary body, or the
				// built-in default if none is saved.
				mHashTagSpinner.setSelection(0);
				mTemplateBodyEdiText.setText("");
				String defTemplate = "Dear #customerName#, Your Next Appointment date/time is #Appt-DateTime#. Thanks";
				String savedTemplate = mSharedPrefs.getString(ConstantsBunch.KEY_ANNIVERSARY_SMS, defTemplate);
				mTemplateBodyEdiText.setText(savedTemplate);
			}
		}
		else if(position != 0)
		{
			// Insert the chosen tag at the cursor, replacing any selected text
			mTemplateBodyEdiText.requestFocus();
			int start = mTemplateBodyEdiText.getSelectionStart();
            int end = mTemplateBodyEdiText.getSelectionEnd();
            // min and max cover a selection made backwards: a selection from 10 to 4 replaces
            // characters 4 to 10 with the tag, and a bare cursor at 5 (start = end = 5) simply
            // inserts it there.
            mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end), mTagList.get(position), 0, mTagList.get(position).length());

           
		}
		
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A null checkbox means it was never set up; a checked box sets the flag, so later
		// openings skip the checkbox branch.
		if (mNeverShowsCheckBox != null && mNeverShowsCheckBox.isChecked()) {
			mSharedPrefs.edit().putBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, true).commit();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the static view references when the view is destroyed; the template and title
		// lists are kept.
		mTemplateBodyEdiText = null;
		mTemplateTitleSpinner = null;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
