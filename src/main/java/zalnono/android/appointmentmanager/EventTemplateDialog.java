/*
 * Shows a dialog that lists stored templates of type 2 in a title spinner and shows the chosen
 * template's body read-only. The user can switch into an edit mode to save changes or store the
 * body as a new template. onCreateDialog builds the views and loads the list, onStart preselects
 * the template whose id is saved in shared preferences and wires the buttons, and onItemSelected
 * fills the body or inserts tags. The title spinner, template list, title list and body field are
 * static so the nested AddNewTemplateDialog can read the body and refresh the spinner. These
 * static fields are shared by every instance.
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

public class EventTemplateDialog extends DialogFragment implements AdapterView.OnItemSelectedListener
{
	static Spinner mTemplateTitleSpinner;
	private MySpinner		mHashTagSpinner;
	
	/**
	 * Kept parallel to the title spinner's adapter: spinner position i shows the title of element
	 * i, and onStart and onItemSelected index this list by spinner position.
	 */
	static ArrayList<TemplateModel>  mTemplateList;
	static ArrayList<String>  mTitleList;
	private ArrayList<String> mTagList;
	static EditText  		  mTemplateBodyEdiText;
	private CheckBox mNeverShowsCheckBox;
	private TextView mInfoTextView;
	/**
	 * Read from the "isFromSettings" argument; when false, the never-show checkbox and
	 * instructions may be revealed.
	 */
	private boolean mIsFromSettings=false;
	private InputMethodManager  mInputMethodManager;
	private SharedPreferences mSharedPrefs;
	
	Button positive,negative;
	/**
	 * Id of the template last chosen in the title spinner, 0 until a selection arrives; it names
	 * the row updated on save and the id written to preferences.
	 */
	int templateId=0;
	
	
	@SuppressLint("InflateParams")@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Birthday Template");
		
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.auto_sms_template_layout, null);
		
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mTemplateBodyEdiText=(EditText) view.findViewById(R.id.template_body_edittext);
		mTemplateTitleSpinner=(Spinner)view.findViewById(R.id.template_title_spinner);
		mHashTagSpinner=(MySpinner)view.findViewById(R.id.tag_spinner);
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields("Template Body"));
		
		// getArguments() must return a bundle here or this call throws; a bundle without the key
		// yields false.
		mIsFromSettings=getArguments().getBoolean("isFromSettings");
		TextView txt_body=(TextView) view.findViewById(R.id.sample_text);
		txt_body.setText(getActivity().getResources().getString(R.string.ex_birthday_event_sms_template));
		
		// The checkbox and instruction text appear only when the dialog is opened outside settings
		// and the never-show preference is still false.
		if(mIsFromSettings ==false)
		{
			if(mSharedPrefs.getBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, false)==false)
			{
				mNeverShowsCheckBox=(CheckBox) view.findViewById(R.id.never_show_checkbox);
				mInfoTextView =(TextView) view.findViewById(R.id.instruction_textview);
				mNeverShowsCheckBox.setVisibility(View.VISIBLE);
				mInfoTextView.setVisibility(View.VISIBLE);
			}
		}
		
		AppointmentDatabaseAdapter  appointmentDbAdapter=new AppointmentDatabaseAdapter(getActivity());
		appointmentDbAdapter.open();
		// The adapter is opened, used for one fetch and closed again; every database use in this
		// file follows the same open/close pattern.
		mTemplateList=appointmentDbAdapter.fetchTemplatesByType(2);
		appointmentDbAdapter.close();
		
		mTitleList=new ArrayList<String>();
		for(TemplateModel item: mTemplateList)
		{
			mTitleList.add(item.getTemplateTitle());
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTitleList);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mTemplateTitleSpinner.setAdapter(adapter);
		
		
		mTagList=new ArrayList<String>();
		// Index 0 is a prompt entry, and the tag branch of onItemSelected skips position 0, so
		// choosing it inserts nothing.
		mTagList.add(" Insert Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTagList);
		adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mHashTagSpinner.setAdapter(adapter1);
		
		mHashTagSpinner.setOnItemSelectedListener(this);
		mTemplateTitleSpinner.setOnItemSelectedListener(this);
		
		builder.setView(view);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		
		// A null listener here leaves the button without a handler; onStart attaches a View
		// listener instead, so a click does not dismiss the dialog by itself and the dialog can
		// stay open for edit mode or a failed validation.
		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_edit)), null);
		builder.setNegativeButton(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_use_this), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0); 
			}
		});
		
		// The dialog starts in view mode: tags hidden and body not editable until the positive
		// button is pressed.
		mHashTagSpinner.setVisibility(View.GONE);
		mTemplateBodyEdiText.setEnabled(false);
		return builder.create();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		final AlertDialog dialog = (AlertDialog)getDialog();
		
		// Preselects the template whose id matches the saved id, defaulting to 8 when nothing is
		// saved; if several match, the last match wins. It assumes the spinner count equals the
		// template list size.
		for(int i=0 ; i<mTemplateTitleSpinner.getCount();i++)
		{
			TemplateModel model= mTemplateList.get(i);
			if( mSharedPrefs.getInt(ConstantsBunch.KEY_USED_BIRTHDAY_SMS, 8) == model.getTemplateId())
			{
				mTemplateTitleSpinner.setSelection(i);
			}
		}
		
		if(dialog!=null)
		{
			positive=dialog.getButton(Dialog.BUTTON_POSITIVE);
			negative=dialog.getButton(Dialog.BUTTON_NEGATIVE);
			
			// The button's label acts as its state: the first click only relabels both buttons
			// into edit mode, and a click while labelled with the save text validates and saves.
			positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// These run on every click, so the tag spinner and editable body appear as
					// soon as edit mode is entered.
					mHashTagSpinner.setVisibility(View.VISIBLE);
					mTemplateBodyEdiText.setEnabled(true);
					if(positive.getText().toString().equals(getResources().getString(R.string.template_for_auto_sms_dialog_save_button)))
					{
						if(mValidatFields())
						{
							AppointmentDatabaseAdapter appointmentDbAdapter=new AppointmentDatabaseAdapter(getActivity());
							appointmentDbAdapter.open();
							// The database row receives the body as typed, while the copy stored
							// in preferences below has ampersands replaced.
							appointmentDbAdapter.updateTemplate(templateId, mTemplateBodyEdiText.getText().toString());
							appointmentDbAdapter.close();
							
							Toast.makeText(getActivity(), getResources().getString(R.string.toast_updated), Toast.LENGTH_LONG).show();
							dialog.dismiss();
							
							String messageBody	   =mTemplateBodyEdiText.getText().toString();
							mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0); 
							
							int selectedTtemplatePosition=mTemplateTitleSpinner.getSelectedItemPosition();
							
							// For example "Tom & Ann" becomes "Tom and Ann" before being stored as
							// the active message.
							messageBody=messageBody.replace("&", "and");
							
							SharedPreferences.Editor  editor = mSharedPrefs.edit();
							
							// Records the chosen template id, its spinner position and the final
							// text; the next onStart reads KEY_USED_BIRTHDAY_SMS to preselect this
							// template.
							editor.putInt(ConstantsBunch.KEY_USED_BIRTHDAY_SMS, templateId);
							editor.putInt(ConstantsBunch.KEY_BIRTHDAY_SMS_SPINNER, selectedTtemplatePosition);
							editor.putString(ConstantsBunch.KEY_BIRTHDAY_SMS, messageBody);
							editor.commit();
							
							dialog.dismiss();
						}
					}
					else
					{	
						positive.setText(getResources().getString(R.string.template_for_auto_sms_dialog_save_button));
						negative.setText(getResources().getString(R.string.save_as_template_text));
					}
				}
			});
			
			negative.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// In edit mode the negative button opens the save-as dialog instead of
					// closing; otherwise it just dismisses.
					if(negative.getText().toString().equals(getResources().getString(R.string.save_as_template_text)))
					{
						AddNewTemplateDialog addNewTemplate=new AddNewTemplateDialog();
						addNewTemplate.show(getFragmentManager(), "newtemplate_dialog");
					}
					else
					{
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Returns false when the body is empty or only whitespace, moving focus to the body and
	 * showing a toast; any other text passes.
	 */
	private boolean mValidatFields()
	{
		boolean flag=true;
		
		if(mTemplateBodyEdiText.getText().toString().trim().length()==0)
		{
			flag=false;
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_enter_body_message), Toast.LENGTH_LONG).show();
		}
		
		return flag;
	}

	/**
	 * Static nested dialog that takes a title for the current body; it reaches the outer dialog's
	 * body field, list and spinner only through the static fields.
	 */
	public static class AddNewTemplateDialog extends  DialogFragment
	{
		EditText templateTitle;
		AlertDialog mAlertDialog;
		
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
		
			AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle(getResources().getString(R.string.save_template_as_text));
			
			LayoutInflater inflater= getActivity().getLayoutInflater();
			View templateSaveView = inflater.inflate(R.layout.add_new_template_layout, null);
			templateTitle=(EditText) templateSaveView.findViewById(R.id.template_title);
			
			dialogBuilder.setView(templateSaveView);
			
			dialogBuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_ok)), null);
			dialogBuilder.setNegativeButton(getResources().getString(R.string.template_for_auto_sms_dialog_cancel_button), null);
			
			return  dialogBuilder.create();	
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			mAlertDialog = (AlertDialog)getDialog();
			
			if(mAlertDialog!=null)
			{
				final Button positive=mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
							// Reads the outer dialog's static body field, so the outer dialog's
							// view must still exist when this button is pressed.
							String newMessageBody=mTemplateBodyEdiText.getText().toString();
							newMessageBody=newMessageBody.replace("&", "and");
							
							
							AppointmentDatabaseAdapter appointmentDbAdapter=new AppointmentDatabaseAdapter(getActivity());
							appointmentDbAdapter.open();
							// The title is stored exactly as typed alongside the
							// ampersand-replaced body.
							appointmentDbAdapter.addNewTemplate(templateTitle.getText().toString(), newMessageBody);
							appointmentDbAdapter.close();
							
							Toast.makeText(getActivity() , getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_added_message), Toast.LENGTH_LONG).show();
							mAlertDialog.dismiss();
							
							appointmentDbAdapter.open();
							mTemplateList.clear();
							// Reloads all type 2 templates so the new one is included, and the
							// title list and adapter are rebuilt from it because the old adapter
							// wraps the old list.
							mTemplateList=appointmentDbAdapter.fetchTemplatesByType(2);
							appointmentDbAdapter.close();
							
							mTitleList=new ArrayList<String>();
							for(TemplateModel item: mTemplateList)
							{
								mTitleList.add(item.getTemplateTitle());
							}

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item, mTitleList);
							adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
							adapter.notifyDataSetInvalidated();
							adapter.notifyDataSetChanged();
							mTemplateTitleSpinner.setAdapter(adapter);
						}
				});
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Static fields outlive this instance, so the view references are dropped here; the
		// template and title lists keep their contents.
		mTemplateTitleSpinner=null;
		mTemplateBodyEdiText=null;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{	
	}
	
	/**
	 * A call with a non-null parent is handled as a title selection, and only a call with a null
	 * parent reaches the tag-insertion branch.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if(parent!=null)
		{
			// For a valid position the body is filled from the matching template; a negative
			// position resets the tag spinner and restores the saved message, or the built-in
			// default when none is saved.
			if(position>=0)
			{
				
				TemplateModel model=mTemplateList.get(position);
				
				templateId=model.getTemplateId();
				
				mTemplateBodyEdiText.setText(model.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();
				// Places the cursor after the last character so typing or tag insertion continues
				// at the end.
				mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
			}
			else
			{
				mHashTagSpinner.setSelection(0);
				
				mTemplateBodyEdiText.setText("");
				String defTemplate="Many happy returns of the day! Have a wonderful time and a very Happy Birthday.";
				String savedTemplate= mSharedPrefs.getString(ConstantsBunch.KEY_BIRTHDAY_SMS, defTemplate);
				mTemplateBodyEdiText.setText(savedTemplate);
			}
		}
		else
		{
			// Insert the chosen tag at the cursor, replacing any selected text
			if(position!=0)
			{
				mTemplateBodyEdiText.requestFocus();
				
				// Start can be greater than end when text is selected backwards, so min and max
				// order them: a selection from 10 back to 4 replaces characters 4 to 10, and with
				// no selection both are the cursor position and the tag is simply inserted there.
				int start = mTemplateBodyEdiText.getSelectionStart();
				int end = mTemplateBodyEdiText.getSelectionEnd();
				mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end),
				mTagList.get(position), 0, mTagList.get(position).length());	
			}
			
		}
	}
}
