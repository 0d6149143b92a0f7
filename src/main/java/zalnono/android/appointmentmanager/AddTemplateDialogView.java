package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.MySpinner;
import zalnono.android.appointmentmanager.adapters.Utility;

/** Dialog fragment for adding or updating templates. */
public class AddTemplateDialogView extends DialogFragment implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	/** id of the current template type */
	private int mTemplateType = 1;//1=>email and 2= >sms
	/** spinner used to select the hash tags. */
	MySpinner mHashTagSpinner;
	/** edittext for template title */
	EditText mTemplateTitleEditText;
	/** edittext for email subject */
	EditText mEmailSubjectEditText;
	/** edittext for template body */
	EditText mTemplateBodyEdiText;

	private int mTemplateId = 0;
	/** this value decides wheather is to be updated or to be added. if
	 * true then updation will be done otherwise insertion will be done in the
	 * database.
	 */
	private boolean mIsTemplateForUpdate = false;

	AlertDialog mainDialog;
	/**Radio buttons for the specifing the type of the template.*/
	private RadioGroup mTemplateTypeRadioGroup;
	/** input method manager used to show the soft keyboard */
	private InputMethodManager mInputMethodManager;
	/** instance of class */
	private static AddTemplateDialogView sInstance = null;
	/** block for the hash tagss */
	private ArrayList<String> mTagList;
	/** this textview is used for the sample */
	private TextView mSampleTextView;
	
	/*This method is used to get the current object of the instance*/
	public static AddTemplateDialogView getInstance() {
		return sInstance;
	}

	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//creating the new AlertDialog builder object. 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Static reference that AddMoreDialogFragement uses to reach these fields. It points at
		// the most recently created dialog until that dialog is destroyed.
		sInstance = this;
		//Getting the layout inflater.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		//Inflate view from xml
		final View rootView = inflater.inflate(R.layout.add_template_layout, null);
		//get the sample textview id from the xml.
		mSampleTextView = (TextView) rootView.findViewById(R.id.sample_text);
		//set the visibility of the sample textview to gone.
		mSampleTextView.setVisibility(View.GONE);
		//get the title ediitext id for template from the xml.
		mTemplateTitleEditText = (EditText) rootView.findViewById(R.id.template_name_edittext);
		//get the subject edittext id from the xml .
		mEmailSubjectEditText = (EditText) rootView.findViewById(R.id.subject_edittext);
		//get the edittext id for template body from the xml.
		mTemplateBodyEdiText = (EditText) rootView.findViewById(R.id.template_body_edittext);
		//get the id of hashtag spinner from the xml.
		mHashTagSpinner = (MySpinner) rootView.findViewById(R.id.tag_spinner);
		//get the id of the radio grou for selection of type from the xml.
		mTemplateTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupTemplateType);
		//Set the default hint to the tite of template.
		mTemplateTitleEditText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.template_name_title)));
		//Set the hint text colour for the template title
		mTemplateTitleEditText.setHintTextColor(Color.BLACK);
		//Set the default hint to the subject field.
		mEmailSubjectEditText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.email_subject)));
		//Set the hint text colour for the subject field.
		mEmailSubjectEditText.setHintTextColor(Color.BLACK);
		//Set the default hint to the template body.
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.template_body)));
		// The listener is set before the check() calls below, so the initial radio choice also
		// sets mTemplateType and the subject visibility.
		mTemplateTypeRadioGroup.setOnCheckedChangeListener(this);
		//Initialize the String aarray.
		mTagList = new ArrayList<String>();
		//Add the text to the tag list
		mTagList.add(" Insert Tag");
		//Add the text to the tag list
		mTagList.add("#customerName#");
		//Add the text to the tag list
		mTagList.add("#Appt-DateTime#");
		//Add the text to the tag list
		mTagList.add("#Appt-Type#");
		//Add the text to the tag list
		mTagList.add("#Appt-Location#");
		//Adapter for the hash tag spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,mTagList);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mHashTagSpinner.setAdapter(adapter);
		mHashTagSpinner.setOnItemSelectedListener(this);
		builder.setView(rootView);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as the dialog appears.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		//getting the bundle value
		Bundle layoutBundle = getArguments();
		//getting the title of the dialog
		String dialogTitle = getResources().getString(R.string.add_new_template_title);
		//Getting the string from the value for the title of the positive button.
		String positiveButtonTitle = getResources().getString(R.string.add_label_text);
		//Check the radio button by using its id
		mTemplateTypeRadioGroup.check(R.id.radioSMS);
		//get the bundle value.
		if(layoutBundle != null){
			//get the dialog title from the resource
			dialogTitle = getResources().getString(R.string.update_template);
			positiveButtonTitle =  getResources().getString(R.string.update);
			mIsTemplateForUpdate = true;
			fillTemplateForUpdate(layoutBundle);
		}
		//set the title of the dialog
		builder.setTitle(dialogTitle);
		// The listener is null so onStart can validate first; a builder listener would always
		// dismiss the dialog.
		builder.setPositiveButton(Utility.getHintForDialogButtons(positiveButtonTitle), null);
		builder.setNegativeButton(getResources().getString(R.string.add_template_dialog_cancel_button), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return builder.create();
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Reloads the template list after every dismissal, including cancel and failed saves.
		TemplateListActivity.loadTemplateList();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sInstance == this) {
			sInstance = null;
		}
	}
	/**
	 * This method will populate all the data from the bundle value to 
	 * update the edittext.
	 * @param bundleValue
	 */
	private void fillTemplateForUpdate(Bundle bundleValue) {
		// Missing keys read as 0 or null. Any type other than 1 is treated as SMS.
		mTemplateId = bundleValue.getInt("templateId");
		mTemplateTitleEditText.setText(bundleValue.getString("templateTitle"));
		int templateType = bundleValue.getInt("templateType");
		if(templateType == 1)
		{
			mTemplateTypeRadioGroup.check(R.id.radioEmail);
			mEmailSubjectEditText.setText(bundleValue.getString("templateEmailSubject"));
		}
		else{
			mTemplateTypeRadioGroup.check(R.id.radioSMS);
		}

		mTemplateBodyEdiText.setText(bundleValue.getString("templateBody"));
		String sampleString = "";
		//setting the text to the sample textview
		if(mTemplateId == 1){
			sampleString =  getResources().getString(R.string.ex_confrmtn_sms_template);
		}else if(mTemplateId == 2){
			sampleString = getResources().getString(R.string.ex_reminder_sms_template);
		}else if(mTemplateId == 3 || mTemplateId == 5){
			sampleString = getResources().getString(R.string.ex_offer_template);
		}
		else{
			sampleString = getResources().getString(R.string.ex_reminder_email_template);
		}
		mSampleTextView.setText(sampleString);
	}

	public void onStart() {
		super.onStart();
		mainDialog = (AlertDialog) getDialog();
		// The positive button exists only after the dialog is shown, so it is looked up here.
		if (mainDialog != null) {
			/* Instance of the positive dialog button */
			Button positive = (mainDialog).getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1=>email and 2= >sms
					if (mValidatFields()) {
						long row = 0;
						// SMS templates are saved with an empty subject.
						String subject = "";
						if(mTemplateType == 1)
						{
							subject = mEmailSubjectEditText.getText().toString();
						}
						AppointmentDatabaseAdapter databaseAdapter = new AppointmentDatabaseAdapter(getActivity());
						databaseAdapter.open();
						row = databaseAdapter.saveTemplate(mTemplateType,
								mTemplateTitleEditText.getText().toString(),
								subject,mTemplateBodyEdiText.getText().toString(), mIsTemplateForUpdate,mTemplateId);
						databaseAdapter.close();
						// The dialog is dismissed even when saving fails; the toast below is the
						// only sign of the failure.
						mainDialog.dismiss();
						// A saveTemplate result below 1 is treated as a failed save.
						if (row < 1) {
							Toast.makeText(getActivity(),getResources().getString(R.string.toast_problem_saving),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
	/* privat method to terify the data in the editttext are valid or not based on the email or SMS */
	private boolean mValidatFields() {
		// Fields are checked in order, stopping at the first empty one, which gets focus and a
		// toast. Text made only of whitespace counts as empty.
		boolean isValid = true;
		if(mTemplateType == 1)
		{
			if(mTemplateTitleEditText.getText().toString().trim().length() == 0){
				mTemplateTitleEditText.requestFocus();
				Toast.makeText(getActivity(),getResources().getString(R.string.toast_template_title_validation),
						Toast.LENGTH_SHORT).show();
				isValid = false;
			}
			else if (mEmailSubjectEditText.getText().toString().trim().length() == 0) {
				mEmailSubjectEditText.requestFocus();
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_please_enter_subject),
						Toast.LENGTH_SHORT).show();
				isValid = false;
			} else if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
				mTemplateBodyEdiText.requestFocus();
				Toast.makeText(getActivity(),getResources().getString(R.string.toast_please_enter_body),
						Toast.LENGTH_SHORT).show();
				isValid = false;
			}
		}
		else{
			if(mTemplateTitleEditText.getText().toString().trim().length() == 0){
				mTemplateTitleEditText.requestFocus();
				Toast.makeText(getActivity(),getResources().getString(R.string.toast_enter_template_title),
						Toast.LENGTH_SHORT).show();
				isValid = false;
			}
			else if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
				mTemplateBodyEdiText.requestFocus();
				Toast.makeText(getActivity(),getResources().getString(R.string.toast_please_enter_template_body),
						Toast.LENGTH_LONG).show();
				isValid = false;
			}
		}
		return isValid;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves the type and subject visibility unchanged.
		switch (checkedId) {
		case R.id.radioEmail:
			mEmailSubjectEditText.setVisibility(View.VISIBLE);
			//1=>email and 2= >sms
			mTemplateType = 1;
			break;
		case R.id.radioSMS:
			mEmailSubjectEditText.setVisibility(View.GONE);
			//1=>email and 2= >sms
			mTemplateType = 2;
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Replaces the current selection with the chosen tag, or inserts it at the cursor when
		// nothing is selected. min/max are used because the selection start can lie after its end.
		// For example, a selection from 10 back to 4 replaces characters 4 to 10.
		if(position != 0){
			mTemplateBodyEdiText.requestFocus();
			int startSelection = mTemplateBodyEdiText.getSelectionStart();
			int endSelection = mTemplateBodyEdiText.getSelectionEnd();
			mTemplateBodyEdiText.getText().replace(Math.min(startSelection, endSelection),
					 Math.max(startSelection, endSelection), mTagList.get(position), 0,mTagList.get(position).length());
		}
	}
	/**
	 * This class is used as DialogFragment class.  
	 * It asks the user wheather they want to add another
	 * template or not.
	 *
	 */
    public static class AddMoreDialogFragement extends DialogFragment {
        
        @SuppressLint("InflateParams")
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //creating the new AlertDialog builder object. 
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          //Getting the layout inflater.
    		LayoutInflater inflater = getActivity().getLayoutInflater();
    		//Inflate view from xml
    		final View rootView = inflater.inflate(R.layout.add_more_layout, null);
    		builder.setView(rootView);
    		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.add_template_dialog_yes_button)),
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                  	// Clears the most recently created template dialog so another template can be
                  	// entered. getInstance() is null if no template dialog currently exists.
                  	AddTemplateDialogView.getInstance().mTemplateTitleEditText.setText("");
              		AddTemplateDialogView.getInstance().mEmailSubjectEditText.setText("");
              		AddTemplateDialogView.getInstance().mHashTagSpinner.setSelection(0);
              		AddTemplateDialogView.getInstance().mTemplateBodyEdiText.setText("");
              		AddTemplateDialogView.getInstance().mTemplateTitleEditText.requestFocus();
                   }
            });
    		builder.setNegativeButton(getResources().getString(R.string.add_template_dialog_no_button),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	// Closes both this prompt and the template dialog behind it.
            	AddTemplateDialogView.getInstance().mainDialog.dismiss();
            }
    		});
    		return builder.create();
        }
    }
}
