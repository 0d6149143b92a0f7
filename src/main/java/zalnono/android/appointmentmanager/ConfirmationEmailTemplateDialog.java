/*
 * Shows the confirmation email templates stored in the database so the user can pick one, edit its
 * body, insert hash tags and save it as the template in use or as a new template. onCreateDialog
 * builds the views and fills the title spinner from the database. onStart restores the last used
 * selection and replaces the button handlers, so the dialog stays open while switching into edit
 * mode. The spinner callbacks fill or change the body text and record the selected templateId. The
 * nested AddNewTemplateDialog works on the static fields of this class, so it only works after
 * this dialog has created its views.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
 * Dialog class for Automatic Confirmation Templates
 * It inflate the Auto confirmation dialog view with spinner and edittext to see and edit the template
 */

public class ConfirmationEmailTemplateDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
        
	/**
	 * Set from the "isFromSettings" argument; when true, the never-show checkbox and its hint stay
	 * hidden.
	 */
	private boolean mIsFromSettings = false;
	/**
	 * Id of the template now shown in the title spinner, set in onItemSelected; the save path
	 * writes the body to this id and stores it in preferences as the template in use.
	 */
	int templateId = 0;
	private MySpinner mHashTagSpinner; //MySpinner for displaying hash tags
	private SharedPreferences mSharedPrefs; //SharedPreferences reference
	private CheckBox mNeverShowsCheckBox; //CheckBox to Never show this dialog again
	private TextView mInfoTextView; //Info TextView to display message for above checkbox
	private InputMethodManager mInputMethodManager;
	private ArrayList<String> mTagList; //list of hashtags
	/**
	 * Static so that AddNewTemplateDialog, a static nested class, can read the body text and
	 * refresh this spinner after adding a template.
	 */
	static Spinner mTemplateTitleSpinner; //TemplateList Spinner reference variable
	static EditText mTemplateBodyEdiText; //TemplateBody EditText reference variable
	static ArrayList<TemplateModel> mTemplateList; //list of templates read from database of templates
	static ArrayList<String> mTitleList; //list of templates title

    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation Email Template");
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.auto_sms_template_layout, null);
        
        //Initialize the SharedPreferences reference variable
        mSharedPrefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
        //Initialize the edittext and spinner from inflated view
        mTemplateBodyEdiText = (EditText) dialogView.findViewById(R.id.template_body_edittext);
        // Both spinners report to this class's onItemSelected, which tells them apart only by the
        // parent and pos checks shown there.
        mTemplateTitleSpinner = (Spinner) dialogView.findViewById(R.id.template_title_spinner);
        mHashTagSpinner = (MySpinner) dialogView.findViewById(R.id.tag_spinner);
        mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields("Template Body"));
        
        TextView sampleTextView = (TextView) dialogView.findViewById(R.id.sample_text);
        String dateFormat = "dd-MMM-yyyy";
        // The stored format only chooses which sample date to show; it does not format any date
        // here.
        dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, dateFormat);
		//get date format from preference file, according to it set sample dates
        String date = "09-Sep-2014 10:30 AM";
        // The comparison ignores case, so the stored default "dd-MMM-yyyy" keeps "09-Sep-2014
        // 10:30 AM" and only a month-first setting switches to "Sep-09-2014 10:30 AM".
        if(dateFormat.equalsIgnoreCase("MMM-DD-YYYY"))
        	date = "Sep-09-2014 10:30 AM";
        sampleTextView.setText(getResources().getString(R.string.ex_confrmtn_sms_template)+" "+date+" "+getResources().getString(R.string.thanks_string));
        mIsFromSettings = this.getArguments().getBoolean("isFromSettings");
        
        // The checkbox and its hint appear only when the dialog was not opened from settings and
        // the user has not already ticked never-show; otherwise they keep their layout visibility.
        if(!mIsFromSettings && !mSharedPrefs.getBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, false)){
        	mNeverShowsCheckBox = (CheckBox) dialogView.findViewById(R.id.never_show_checkbox);
            mInfoTextView = (TextView) dialogView.findViewById(R.id.instruction_textview);
            mNeverShowsCheckBox.setVisibility(View.VISIBLE);
            mInfoTextView.setVisibility(View.VISIBLE);
            mNeverShowsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is committed at once, so unticking it again before closing
                    // resets the flag to false.
                    mSharedPrefs.edit().putBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, isChecked).commit();
                }
            });
        }
        //Open the database and get the templates by type as per requirement
        AppointmentDatabaseAdapter appointmentDatabaseAdapter = new AppointmentDatabaseAdapter(getActivity());
		appointmentDatabaseAdapter.open();
		// Type 1 is fetched here and again when AddNewTemplateDialog refreshes the list, so both
		// lists hold the same kind of template.
		mTemplateList = appointmentDatabaseAdapter.fetchTemplatesByType(1);
		//After getting the templates, close the database
		appointmentDatabaseAdapter.close();
		// Titles are added in the same order as mTemplateList, so a spinner position is also an
		// index into mTemplateList.
		mTitleList = new ArrayList<String>();
		for(TemplateModel templateModel : mTemplateList){
	        mTitleList.add(templateModel.getTemplateTitle());  
	    }
		
	    ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTitleList);
	    titleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	    mTemplateTitleSpinner.setAdapter(titleAdapter);
	    
	    mTagList = new ArrayList<String>();
	    //Add list of hashtags' to arraylist
	    mTagList.add(" Insert Tag");
	    mTagList.add("#customerName#");
        mTagList.add("#Appt-DateTime#");
        mTagList.add("#Appt-Type#");
        mTagList.add("#Appt-Location#");

        ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTagList);
        tagAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); 
        mHashTagSpinner.setAdapter(tagAdapter);
		
		mHashTagSpinner.setOnItemSelectedListener(this);
		mTemplateTitleSpinner.setOnItemSelectedListener(this);
        
        
        builder.setView(dialogView);
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        
        // A null listener is passed because onStart sets the button's click handler itself, which
        // keeps the dialog open on the first click, when it only switches to edit mode.
        builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_edit)),null);
        
        builder.setNegativeButton(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_use_this), 
        new DialogInterface.OnClickListener() {
           						public void onClick(DialogInterface dialog, int id) {
                   mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
       			}
   			});       
        
        // The dialog opens read-only: no tag spinner and a disabled body until the positive button
        // is pressed.
        mHashTagSpinner.setVisibility(View.GONE);
		mTemplateBodyEdiText.setEnabled(false);
        
        return builder.create();
    }
    /**
     * Button references are taken in onStart, because AlertDialog buttons exist only after the
     * dialog has been created.
     */
    Button positive;
    Button negative;
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog =(AlertDialog)getDialog();
        /* -------------------For showing previous state of templates spinner position----------------------- */
        for(int i=0;i<mTemplateTitleSpinner.getCount();i++){

			// Uses the spinner position as an index into mTemplateList, which works because the
			// title list was built in the same order.
			TemplateModel tempModel = mTemplateList.get(i);
			
			if(mSharedPrefs.getInt(ConstantsBunch.KEY_USED_CONFIRMATION_EMAIL,0) == tempModel.getTemplateId()){
				mTemplateTitleSpinner.setSelection(i);
			}
		}
        /* --------------------------------------------------------------------------------------------------- */
        if(dialog != null) {
        	positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        	negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            // The positive button has two modes chosen by its current label: the first click
            // enables editing and relabels both buttons, and a click while it shows the save label
            // validates and saves.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	 mHashTagSpinner.setVisibility(View.VISIBLE);
					 mTemplateBodyEdiText.setEnabled(true);
             		 // The tag spinner and body are enabled on every click, before the label is
             		 // checked, so edit mode is switched on whichever branch runs.
             		 if(positive.getText().toString().equals(getResources().getString(R.string.template_for_auto_sms_dialog_save_button))){
                		
                		if(mValidatFields()){
                			
                    		//update the template to Db
                            AppointmentDatabaseAdapter databaseAdapter = new AppointmentDatabaseAdapter(getActivity());
                            databaseAdapter.open();//open the database for save
                            // The database receives the body as typed; the '&' replacement below
                            // only changes the copy stored in preferences.
                            databaseAdapter.updateTemplate(templateId, mTemplateBodyEdiText.getText().toString());
                            databaseAdapter.close();//close the database
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_updated), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            
                            String confrmnEmailBodyToSend = mTemplateBodyEdiText.getText().toString();
                            mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
                        	
                			int selectedTtemplatePosition = mTemplateTitleSpinner.getSelectedItemPosition();
                            // For example "Tea & cake" becomes "Tea and cake" in the stored
                            // preference text.
                            confrmnEmailBodyToSend = confrmnEmailBodyToSend.replace("&","and"); //replace '&' with 'and'
                            //save this template to shared preferences for future use
                			SharedPreferences.Editor prefsEditor = mSharedPrefs.edit();
            				// The template id, its spinner position and the body are committed
            				// together so that later opens can restore the same selection and
            				// text.
            				prefsEditor.putInt(ConstantsBunch.KEY_USED_CONFIRMATION_EMAIL, templateId);
            				prefsEditor.putInt(ConstantsBunch.KEY_CONFIRMATION_EMAIL_SPINNER, selectedTtemplatePosition);
            				prefsEditor.putString(ConstantsBunch.KEY_CONFIRMATION_EMAIL, confrmnEmailBodyToSend);
            				prefsEditor.commit();
            				dialog.dismiss();
                		}                		
                	}
                	else {
                		// Once relabeled, the next positive click takes the save branch and the
                		// negative button opens AddNewTemplateDialog instead of closing.
                		positive.setText(getResources().getString(R.string.template_for_auto_sms_dialog_save_button));
                		negative.setText(getResources().getString(R.string.save_as_template_text));
                		
                	}
                }
            });
            
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode is again read from the button label: in edit mode it opens the save-as
                    // dialog and leaves this one open, otherwise it closes.
                    if(negative.getText().toString().equals(getResources().getString(R.string.save_as_template_text))){
                    	AddNewTemplateDialog addNewTemplate = new AddNewTemplateDialog();
        	        	addNewTemplate.show(getFragmentManager(), "newtemplate_dialog");
                    }                  
                    else
                    	dialog.dismiss();
                }
            });
        }
    }
   
    /**
     * Method to validate the fields occurring in the Dialog
     */

	private boolean mValidatFields() {
		
		boolean validate = true;
		
		// The body is trimmed before the check, so a body of only spaces counts as empty, keeps
		// the dialog open and puts focus back on the field.
		if(mTemplateBodyEdiText.getText().toString().trim().length()==0){ //Check here for empty body
			validate = false;
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_body_message), Toast.LENGTH_LONG).show();
		}
			
		return validate;	
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// When parent is non-null, pos is used as an index into mTemplateList; the tag insertion
		// branch runs only when parent is null.
		if(parent != null){
			if(pos>=0){
				
				TemplateModel templateModel = mTemplateList.get(pos);
				// Recorded here so a later save updates the template the user is looking at.
				templateId = templateModel.getTemplateId();
				
				mTemplateBodyEdiText.setText(templateModel.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();
                // Places the cursor at the end of the loaded body, so a tag inserted next is
                // appended.
                mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
			}else{
				
				mHashTagSpinner.setSelection(0);
				mTemplateBodyEdiText.setText("");
				
				// Used only when no confirmation email body has been saved in preferences yet.
				String defaultTemplate = "Dear #customerName#, Your Next Appointment date/time is #Appt-DateTime#. Thanks";
				String mEmailBody = mSharedPrefs.getString(ConstantsBunch.KEY_CONFIRMATION_EMAIL, defaultTemplate);
				mTemplateBodyEdiText.setText(mEmailBody);
			}  	
		}else{	
			if(pos!=0){
				//insert the selected hash tag at the cursor position
				mTemplateBodyEdiText.requestFocus();
		        // Start and end can come in either order; min and max keep the range valid, e.g. a
		        // selection from 5 back to 2 replaces 2..5, and a plain cursor at 7 inserts at 7
		        // without removing text.
		        int start = mTemplateBodyEdiText.getSelectionStart();
		        int end = mTemplateBodyEdiText.getSelectionEnd();
	
		        mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end),
		        		mTagList.get(pos), 0, mTagList.get(pos).length());
			}
		}
	}
	
	/**
	 * Asks for a title and saves the current body of the outer dialog as a new template, then
	 * reloads the outer title spinner through the static fields.
	 */
	public static class AddNewTemplateDialog extends DialogFragment {
		
		AlertDialog mAlertDialog;
		EditText templateTitle; //EditText reference variable for taking input of title of template
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.save_template_as_text));
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.add_new_template_layout, null);
			templateTitle = (EditText) dialogView.findViewById(R.id.template_title);
			
			builder.setView(dialogView);
			// The positive handler is set in onStart; the negative button has no listener and only
			// closes the dialog.
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_ok)),null);
	        builder.setNegativeButton(getResources().getString(R.string.template_for_auto_sms_dialog_cancel_button), null);
	        
			return builder.create();
		}
		
		@Override
		public void onStart() {
		    super.onStart();
		    
		    mAlertDialog =(AlertDialog)getDialog();
			if(mAlertDialog != null){
		    	// Only the positive button is replaced, so Cancel keeps its default closing
		    	// behavior.
		    	Button positive = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
		        positive.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
                		//save the template to Database
                		//string replace any & by and
                		String templateToSave = mTemplateBodyEdiText.getText().toString();
                		// The same '&' to "and" replacement as the outer save is applied before
                		// the text is stored as a new template.
                		templateToSave = templateToSave.replace("&","and");
                        AppointmentDatabaseAdapter databaseAdapter = new AppointmentDatabaseAdapter(getActivity());
                        //open the database to save
                        databaseAdapter.open();//open the database for save
                        databaseAdapter.addNewTemplate(templateTitle.getText().toString(), templateToSave);
                        databaseAdapter.close();//close the database                            
                        Toast.makeText(getActivity(), getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_added_message), Toast.LENGTH_LONG).show();
                        // The database adapter is reused after dismissal and reopened to read the
                        // updated list.
                        mAlertDialog.dismiss();
				
				/* --------- Refresh the templates Spinner as well-------------------------- */
				
				    	// open the database for fetching
						databaseAdapter.open();
						// refresh the Arraylist of templatemodels / Templates containing various information of template
						mTemplateList.clear();
						// mTemplateList now refers to the newly fetched list, so the outer
						// dialog's position-to-template lookups include the new row.
						mTemplateList = databaseAdapter.fetchTemplatesByType(1);
						//close the database
						databaseAdapter.close();
				    	
						// A new title list and adapter are built instead of changing the old
						// adapter, keeping titles in step with the new mTemplateList order.
						mTitleList = new ArrayList<String>();
						for(TemplateModel templateModel : mTemplateList){
			                mTitleList.add(templateModel.getTemplateTitle());  
			            }
						
						ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTitleList);
						titleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						titleAdapter.notifyDataSetInvalidated();
						titleAdapter.notifyDataSetChanged();
						// Setting the adapter on the static spinner makes the outer dialog show
						// the new list without reopening it.
						mTemplateTitleSpinner.setAdapter(titleAdapter);
						/* --------------------------------------------------------------------------------- */
		            }
		        });
			}}
	}
}
