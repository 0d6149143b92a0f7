/*
 * Shows a dialog where the user picks an auto-SMS template (type 2 in the database), sees its body
 * read-only, and can then edit it and either save it or store it as a new template. onCreateDialog
 * builds the views and the title and tag lists, and onStart preselects the stored template and
 * installs the button handlers. Once installed, those handlers decide when the dialog closes. The
 * template list, title list, title spinner and body field are static so the nested
 * AddNewTemplateDialog can read the edited body and refresh the spinner. A save writes the body to
 * the database and the chosen template id, position and body to shared preferences.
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

public class GetTemplateForAutoSMSDialogView extends DialogFragment implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Templates in spinner order; index i here matches spinner position i because the title
	 * adapter is built from this list in the same order.
	 */
	static ArrayList<TemplateModel> mTemplateList;

	private ArrayList<String> mTagList;

	/**
	 * Titles taken from mTemplateList in the same order; used only as the title spinner's data.
	 */
	static ArrayList<String> mTitleList;

	private SharedPreferences mSharedPrefs;

	/**
	 * Static so AddNewTemplateDialog can give it a new adapter after adding a template.
	 */
	static Spinner mTemplateTitleSpinner;

	private TextView mInfoTextView;

	private MySpinner mHashTagSpinner;

	private CheckBox mNeverShowsCheckBox;

	private boolean mIsFromSettings = false;

	/**
	 * Static so AddNewTemplateDialog can read the body being saved as a new template.
	 */
	static EditText mTemplateBodyEdiText;

	private InputMethodManager mInputMethodManager;

	Button positive;

	Button negative;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.sms_template_title));
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.auto_sms_template_layout, null);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mTemplateBodyEdiText = (EditText) view
				.findViewById(R.id.template_body_edittext);
		mTemplateTitleSpinner = (Spinner) view
				.findViewById(R.id.template_title_spinner);
		mHashTagSpinner = (MySpinner) view.findViewById(R.id.tag_spinner);
		
		mTemplateBodyEdiText.setHint(Utility.getHintForCompulsoryFields("Template Body"));
		
		TextView sampleTextView = (TextView) view.findViewById(R.id.sample_text);
		//Get Date Format
		String retrievedDateFormat = mSharedPrefs.getString(
				ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
		String date;
		//To show 2 different date formats, based on user's date format preference
		if (retrievedDateFormat.equalsIgnoreCase("MMM-DD-YYYY")) {
			date = "Sep-09-2014 10:30 AM"; // Month-first format with AM/PM
		} else {
			date = "09-Sep-2014 10:30 AM"; // Other format with AM/PM
		}
		//To show example Reminder SMS text
		sampleTextView.setText(getResources().getString(R.string.ex_reminder_sms_template)
				+ " " + date + " " + getResources().getString(R.string.thanks_string));
		
		// Callers must pass arguments holding "isFromSettings"; without a bundle, getBoolean is
		// called on null.
		Bundle b = getArguments();
		mIsFromSettings = b.getBoolean("isFromSettings");
		// The checkbox and instruction text appear only when opened outside settings and the
		// never-show preference is still false; otherwise mNeverShowsCheckBox stays null.
		if (!mIsFromSettings
				&& !mSharedPrefs.getBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS, false)) {
			mNeverShowsCheckBox = (CheckBox) view
					.findViewById(R.id.never_show_checkbox);
			mInfoTextView = (TextView) view.findViewById(R.id.instruction_textview);
			mNeverShowsCheckBox.setVisibility(View.VISIBLE);
			mInfoTextView.setVisibility(View.VISIBLE);
		}

		AppointmentDatabaseAdapter myDB = new AppointmentDatabaseAdapter(getActivity());

		myDB.open();
		// Type 2 selects the auto-SMS templates; the connection is closed right after fetching, so
		// later writes reopen it.
		mTemplateList = myDB.fetchTemplatesByType(2);
		myDB.close();

		mTitleList = new ArrayList<String>();
		for (TemplateModel templateModel : mTemplateList) {
			mTitleList.add(templateModel.getTemplateTitle());
		}

		ArrayAdapter<String> templateTitleAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, mTitleList);
		templateTitleAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mTemplateTitleSpinner.setAdapter(templateTitleAdapter);

		// Index 0 is a prompt, not a tag; the tag-insert branch of onItemSelected ignores position
		// 0.
		mTagList = new ArrayList<String>();
		mTagList.add(" Insert Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, mTagList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mHashTagSpinner.setAdapter(dataAdapter);

		mHashTagSpinner.setOnItemSelectedListener(this);
		mTemplateTitleSpinner.setOnItemSelectedListener(this);
		builder.setView(view);

		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// A null listener here lets onStart attach its own click handler, so the dialog stays open
		// between the edit and save presses.
		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_edit)),
				null);

		builder.setNegativeButton(
				getResources().getString(
						R.string.get_template_for_auto_SMS_dialog_view_use_this),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mInputMethodManager.hideSoftInputFromWindow(
								mTemplateBodyEdiText.getWindowToken(), 0);
					}
				});

		// The dialog starts in view mode: no tag spinner and a disabled body until the positive
		// button is pressed.
		mHashTagSpinner.setVisibility(View.GONE);
		mTemplateBodyEdiText.setEnabled(false);

		Dialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		final AlertDialog dialog = (AlertDialog) getDialog();
		// Selects the template whose id equals the stored KEY_USED_AUTO_SMS, defaulting to 2. With
		// ids [1, 2, 5] and nothing stored, position 1 is chosen; if ids repeat the last match
		// wins, and with no match the selection is left alone.
		for (int i = 0; i < mTemplateTitleSpinner.getCount(); i++) {
			TemplateModel templateModel = mTemplateList.get(i);
			if (mSharedPrefs.getInt(ConstantsBunch.KEY_USED_AUTO_SMS, 2) == templateModel
					.getTemplateId()) {
				mTemplateTitleSpinner.setSelection(i);
			}
		}
		if (dialog != null) {
			positive = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
			negative = (Button) dialog.getButton(Dialog.BUTTON_NEGATIVE);
			// The positive button has two modes, chosen by its label. The first press only
			// relabels both buttons. Once it shows the save label, a press validates and saves.
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mHashTagSpinner.setVisibility(View.VISIBLE);
					mTemplateBodyEdiText.setEnabled(true);

					// The tag spinner and body field are enabled on every press, before the label
					// is checked.
					if (positive.getText()
							.toString()
							.equals(getResources()
									.getString(
											R.string.template_for_auto_sms_dialog_save_button))) {
						if (mValidatFields()) {
							AppointmentDatabaseAdapter myDB = new AppointmentDatabaseAdapter(
									getActivity());

							myDB.open();
							myDB.updateTemplate(templateId,
									mTemplateBodyEdiText.getText().toString());
							myDB.close();

							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_updated),
									Toast.LENGTH_LONG).show();

							dialog.dismiss();

							String bodyToSend = mTemplateBodyEdiText.getText()
									.toString();
							mInputMethodManager.hideSoftInputFromWindow(
									mTemplateBodyEdiText.getWindowToken(), 0);

							int selectedTtemplatePosition = mTemplateTitleSpinner
									.getSelectedItemPosition();
							// Ampersands become "and" only in the preferences copy; the database
							// update above receives the body unchanged, so "Tom & Co" is saved
							// as-is but stored as "Tom and Co".
							bodyToSend = bodyToSend.replace("&", "and");

							// Stores the template id, the spinner position and the body text for
							// later automatic SMS use; commit writes synchronously.
							SharedPreferences.Editor editor = mSharedPrefs
									.edit();
							editor.putInt(ConstantsBunch.KEY_USED_AUTO_SMS,
									templateId);
							editor.putInt(ConstantsBunch.KEY_AUTO_SMS_SPINNER,
									selectedTtemplatePosition);
							editor.putString(ConstantsBunch.KEY_AUTO_SMS,
									bodyToSend);
							editor.commit();

							dialog.dismiss();
						}
					} else {
						// Relabels the buttons into edit mode, so the next positive press saves
						// and the negative press offers save-as-template.
						positive.setText(getResources()
								.getString(
										R.string.template_for_auto_sms_dialog_save_button));
						negative.setText(getResources().getString(
								R.string.save_as_template_text));
					}
				}
			});

			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In edit mode the negative button opens the save-as dialog and leaves this
					// one open; otherwise it closes this dialog.
					if (negative.getText()
							.toString()
							.equals(getResources().getString(
									R.string.save_as_template_text))) {
						AddNewTemplateDialog newTem = new AddNewTemplateDialog();
						newTem.show(getFragmentManager(), "newtemplate_dialog");
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Rejects a body that is empty after trimming, so "   " fails, and moves focus to the body
	 * with a toast.
	 */
	private boolean mValidatFields() {
		boolean isValidate = true;
		String templateNameString = mTemplateBodyEdiText.getText().toString()
				.trim();
		if (templateNameString.length() == 0) {
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(),
					getResources().getString(R.string.toast_enter_body_message),
					Toast.LENGTH_LONG).show();
			isValidate = false;
		}
		return isValidate;
	}

	// handling spinners selection; a null parent means a tag was picked
	@Override
	public void onItemSelected(AdapterView<?> spinner, View arg1, int position,
			long arg3) {
		
		// With a non-null parent and a non-negative position, the template at that index is
		// loaded. With a null parent, a non-zero position is treated as a tag index.
		if (spinner != null) {
			if (position >= 0) {
				
				TemplateModel temp = mTemplateList.get(position);
				// Remembered for the save handler and the preferences write; it stays 0 until a
				// template is selected.
				templateId = temp.getTemplateId();
				mTemplateBodyEdiText.setText(temp.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();
				
				// Puts the cursor after the last character, so an inserted tag lands at the end.
				mTemplateBodyEdiText
						.setSelection(mTemplateBodyEdiText.getText()
								.length());

			} else {
				// Clears the tag spinner and shows the stored auto-SMS text, or the built-in
				// default sentence if none was saved.
				mHashTagSpinner.setSelection(0);
				mTemplateBodyEdiText.setText("");
				String templateBody = "Dear #customerName#, Your Next Appointment date/time is #Appt-DateTime#. Thanks";
				String retrievedAutoSMSText = mSharedPrefs.getString(
						ConstantsBunch.KEY_AUTO_SMS, templateBody);
				mTemplateBodyEdiText.setText(retrievedAutoSMSText);
			}
		} else if (position != 0) {

			android.text.Editable str = mTemplateBodyEdiText.getText();

			mTemplateBodyEdiText.requestFocus();
			int start = mTemplateBodyEdiText.getSelectionStart();
			int end = mTemplateBodyEdiText.getSelectionEnd();
			// Replaces the selected range with the tag, or inserts it at the cursor when nothing
			// is selected. Min and max handle a selection made backwards: start 12 and end 4
			// become the range 4 to 12. With the cursor at 5, start and end are both 5, so
			// position 1 inserts "#customerName#" at offset 5.
			str.replace(Math.min(start, end), Math.max(start, end),
					mTagList.get(position), 0, mTagList.get(position)
							.length());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}

	/**
	 * Id of the currently loaded template.
	 */
	int templateId = 0;

	/**
	 * Secondary dialog asking for a title. It saves the outer dialog's current body as a new
	 * template, then reloads the outer spinner's titles.
	 */
	public static class AddNewTemplateDialog extends DialogFragment {
		AlertDialog mAlertDialog;

		EditText templateTitle;

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(
					R.string.save_template_as_text));
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.add_new_template_layout, null);
			templateTitle = (EditText) view.findViewById(R.id.template_title);

			builder.setView(view);
			// The null listener is replaced in onStart; the negative button keeps the default
			// dismiss.
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.get_template_for_auto_SMS_dialog_view_ok)),
					null);

			builder.setNegativeButton(
					getResources()
							.getString(
									R.string.template_for_auto_sms_dialog_cancel_button),
					null);
			Dialog dialog = builder.create();
			return dialog;
		}

		@Override
		public void onStart() {
			super.onStart();
			mAlertDialog = (AlertDialog) getDialog();
			if (mAlertDialog != null) {
				Button positive = (Button) mAlertDialog
						.getButton(Dialog.BUTTON_POSITIVE);

				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The body comes from the outer dialog's static field, with "&" turned
						// into "and" as in the outer save.
						String newBodyTosSave = mTemplateBodyEdiText.getText()
								.toString().replace("&", "and");
						AppointmentDatabaseAdapter myDB = new AppointmentDatabaseAdapter(
								getActivity());

						myDB.open();
						myDB.addNewTemplate(templateTitle.getText().toString(),
								newBodyTosSave);
						myDB.close();

						Toast.makeText(
								getActivity(),
								getResources()
										.getString(
												R.string.get_template_for_auto_SMS_dialog_view_added_message),
								Toast.LENGTH_LONG).show();

						mAlertDialog.dismiss();

						myDB.open();
						// Reloads all type-2 templates so the new one appears; mTemplateList is
						// reassigned, keeping spinner positions aligned with list indices.
						mTemplateList.clear();
						mTemplateList = myDB.fetchTemplatesByType(2);
						myDB.close();

						mTitleList = new ArrayList<String>();

						for (TemplateModel templateModel : mTemplateList) {
							mTitleList.add(templateModel.getTemplateTitle());
						}

						ArrayAdapter<String> templateTitleAdapter = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item,
								mTitleList);
						templateTitleAdapter
								.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						templateTitleAdapter.notifyDataSetInvalidated();
						templateTitleAdapter.notifyDataSetChanged();

						// Setting a new adapter on the shared spinner is what makes the added
						// title appear in the outer dialog.
						mTemplateTitleSpinner.setAdapter(templateTitleAdapter);

					}
				});
			}
		}
	}
}
