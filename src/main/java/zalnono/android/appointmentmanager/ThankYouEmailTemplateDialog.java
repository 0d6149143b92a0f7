/*
 * Shows a dialog for picking, viewing and editing the thank-you email template for an appointment.
 * onCreateDialog loads templates of type 1 from the database into a title spinner and fills a tag
 * spinner. Choosing a title fills the read-only body through onItemSelected, and onStart wires the
 * buttons so the first positive click unlocks editing and relabels both buttons. Saving writes the
 * body to the database and to shared preferences, along with the chosen spinner position and
 * template id. The nested AddNewTemplateDialog stores the body under a new title and rebuilds the
 * title spinner, using static fields that both classes share.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

/**
 * This dialog is used to attach thank you email temp for appt
 * 
 */
public class ThankYouEmailTemplateDialog extends DialogFragment implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Default shared preferences, which hold the never-show flag, the currency symbol, and the
	 * saved body, spinner position and template id.
	 */
	private SharedPreferences mSharedPrefs;
	AlertDialog.Builder builder;
	private MySpinner mHashTagSpinner;
	/**
	 * Static so the nested AddNewTemplateDialog can read the body being edited; onDestroyView sets
	 * it back to null.
	 */
	static EditText mTemplateBodyEdiText;
	/**
	 * Static so the nested dialog can swap in a new adapter after it saves a template.
	 */
	static Spinner mTemplateTitleSpinner; // spinner is for list of template calls
	/**
	 * Index 0 is a placeholder label that onItemSelected never inserts into the body.
	 */
	private ArrayList<String> mTagList;
	/**
	 * When true, the never-show checkbox and instruction text are not made visible here.
	 */
	private boolean mIsFromSettings = false;
	private TextView mInfoTextView;
	/**
	 * Assigned only when the checkbox is shown; otherwise it stays null, which mSaveNeverShows
	 * checks for.
	 */
	private CheckBox mNeverShowsCheckBox;
	private InputMethodManager mInputMethodManager;

	/**
	 * Id of the template whose body is shown; updateTemplate writes to it. It keeps its starting
	 * value unless a selection loads a template.
	 */
	int templateId = 2;
	/**
	 * Held as fields so each click listener can read and change the other button's label.
	 */
	Button positive;
	Button negative;

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(
				R.string.thank_you_templte_dialog_title));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View box = inflater.inflate(R.layout.auto_sms_template_layout, null);
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		mTemplateBodyEdiText = (EditText) box
				.findViewById(R.id.template_body_edittext);
		mTemplateTitleSpinner = (Spinner) box
				.findViewById(R.id.template_title_spinner);
		TextView sampleTextview = (TextView) box.findViewById(R.id.sample_text);
		sampleTextview.setText(R.string.ex_thanks_sms_template);

		mHashTagSpinner = (MySpinner) box.findViewById(R.id.tag_spinner);

		mTemplateBodyEdiText.setHint(Utility
				.getHintForCompulsoryFields(getResources().getString(
						R.string.template_body_hint)));
		// The fragment must be created with arguments; a missing key reads as false.
		mIsFromSettings = getArguments().getBoolean("isFromSettings");

		if (!mIsFromSettings) {
			boolean mIsneverShows = mSharedPrefs.getBoolean(
					ConstantsBunch.KEY_IS_NEVER_SHOWS, false);
			// The checkbox is offered only when not opened from settings and never-show has not
			// been ticked before.
			if (!mIsneverShows) {
				mNeverShowsCheckBox = (CheckBox) box
						.findViewById(R.id.never_show_checkbox);
				mInfoTextView = (TextView) box
						.findViewById(R.id.instruction_textview);
				mNeverShowsCheckBox.setVisibility(View.VISIBLE);
				mInfoTextView.setVisibility(View.VISIBLE);

			}
		}

		// Here instantiate the databaseAdapter having the required function
		// to fetch the templates
		AppointmentDatabaseAdapter templateAdapter = new AppointmentDatabaseAdapter(
				getActivity());
		templateAdapter.open();
		// Fetched the templates of type 1
		mTemplateList = templateAdapter.fetchTemplatesByType(1);
		templateAdapter.close();

		// Positions in mTitleList line up with mTemplateList, which onItemSelected relies on to
		// map a spinner position back to its model.
		mTitleList = new ArrayList<String>();
		// From the templateList we have extracted the titles that is to be shown
		// in the spinner as list of template to choose from
		for (TemplateModel model : mTemplateList) {

			mTitleList.add(model.getTemplateTitle());
		}

		ArrayAdapter<String> templateTitleAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, mTitleList);
		templateTitleAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mTemplateTitleSpinner.setAdapter(templateTitleAdapter);

		mTagList = new ArrayList<String>();
		// The taglist contains the tags from which user will select the tags to
		// automatically fetch
		// the values from appointment
		mTagList.add(" Insert Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");

		// With the default currency this adds "#$ Appt-Amount#"; a stored symbol replaces the "$".
		mTagList.add("#"
				+ mSharedPrefs.getString("currencyPref", "$")
				+ " Appt-Amount#");

		ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, mTagList);
		tagAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mHashTagSpinner.setAdapter(tagAdapter);
		mHashTagSpinner.setOnItemSelectedListener(this);

		mTemplateTitleSpinner.setOnItemSelectedListener(this);
		// Runs once when the dialog is built. Selecting the third title, when it exists, fires
		// onItemSelected, which loads that template's body and id.
		if (mTitleList.size() > 2) {
			mTemplateTitleSpinner.setSelection(2);
		}

		builder.setView(box);

		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Listeners are left null here and set in onStart, so that a click can keep the dialog
		// open.
		builder.setPositiveButton(Utility
				.getHintForDialogButtons(getResources().getString(
						R.string.confirmation_template_dialog_edit_button)),
				null);

		builder.setNegativeButton(Utility
				.getHintForDialogButtons(getResources().getString(
						R.string.confirmation_template_dialog_use_this_button)),
				null);
		// The body stays read-only and the tag spinner hidden until the positive button is first
		// clicked.
		mTemplateBodyEdiText.setEnabled(false);
		mHashTagSpinner.setVisibility(View.GONE);

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The logic for the buttons on the confirmation dialog i.e. edit and
		// save are written here
		final AlertDialog dialog = (AlertDialog) getDialog();

		if (dialog != null) {

			positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
			negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);

			positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Runs on every positive click, whichever label the button shows.
					mTemplateBodyEdiText.setEnabled(true);

					mHashTagSpinner.setVisibility(View.VISIBLE);

					// The label decides the mode: the save label means save now; any other label
					// means this is the first click, which switches to edit mode.
					if (positive
							.getText()
							.toString()
							.equals(getResources()
									.getString(
											R.string.confirmation_template_dialog_save_button))) {

						if (mValidatFields()) {
							AppointmentDatabaseAdapter helper = new AppointmentDatabaseAdapter(
									getActivity());
							helper.open();
							// The database gets the text as typed, while the preference below gets
							// "&" replaced by "and", so "Tea & cake" is stored there as "Tea and
							// cake".
							helper.updateTemplate(templateId,
									mTemplateBodyEdiText.getText().toString());
							helper.close();
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.toast_update_successfully),
									Toast.LENGTH_LONG).show();

							String templateBody = mTemplateBodyEdiText
									.getText().toString();

							int position = mTemplateTitleSpinner
									.getSelectedItemPosition();

							mInputMethodManager
									.hideSoftInputFromWindow(
											mTemplateBodyEdiText
													.getWindowToken(), 0);
							templateBody = templateBody.replace("&", "and");
							SharedPreferences.Editor editor = mSharedPrefs.edit();
							// Stores the title spinner position and template id, so the current
							// choice can be restored next time.
							editor.putInt(
									ConstantsBunch.KEY_THANK_YOU_EMAIL_SPINNER,
									position);
							editor.putInt(
									ConstantsBunch.KEY_USED_THANK_YOU_EMAIL,
									templateId);
							editor.putString("thankYouEmailBody", templateBody);
							editor.commit();

							mSaveNeverShows();
							dialog.dismiss();

						}
					} else {
						// After this relabel, the next positive click takes the save branch.
						positive.setText(getResources()
								.getString(
										R.string.confirmation_template_dialog_save_button));
						negative.setText(getResources().getString(
								R.string.save_as_template));
					}

				}
			});

			negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// After edit mode the negative button offers save-as-template. Otherwise it
					// closes without writing the template to preferences; only the never-show
					// choice is stored.
					if (negative
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.save_as_template))) {

						// Opens on top of this dialog, which stays open.
						AddNewTemplateDialog addNewTemplate = new AddNewTemplateDialog();
						addNewTemplate.show(getFragmentManager(),
								"newtemplate_dialog");

					} else {

						mSaveNeverShows();
						dialog.dismiss();

					}

				}
			});

		}

	}

	/**
	 * Reads and rebuilds the outer dialog's static body field, spinner and lists, so it works only
	 * while the outer dialog's view exists.
	 */
	public static class AddNewTemplateDialog extends DialogFragment {
		AlertDialog mAlertDialog;

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder addNewTemplateBuilder = new AlertDialog.Builder(
					getActivity());
			addNewTemplateBuilder.setTitle(getResources().getString(
					R.string.save_template_as));
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View box = inflater.inflate(R.layout.add_new_template_layout, null);
			templateTitle = (EditText) box.findViewById(R.id.template_title);

			addNewTemplateBuilder.setView(box);

			addNewTemplateBuilder
					.setPositiveButton(
							Utility.getHintForDialogButtons(getResources()
									.getString(
											R.string.confirmation_template_dialog_ok_button)),
							null);
			// Cancel keeps the default handler, which dismisses the dialog.
			addNewTemplateBuilder.setNegativeButton(getResources().getString(
					R.string.confirmation_template_dialog_cancel_button), null);
			return addNewTemplateBuilder.create();
		}

		EditText templateTitle;

		@Override
		public void onStart() {
			super.onStart();
			mAlertDialog = (AlertDialog) getDialog();

			if (mAlertDialog != null) {
				Button positive = mAlertDialog
						.getButton(Dialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppointmentDatabaseAdapter helper = new AppointmentDatabaseAdapter(
								getActivity());
						helper.open();
						// Applies the same "&" to "and" replacement as the save path in the outer
						// dialog.
						String templateBodyString = mTemplateBodyEdiText
								.getText()
								.toString()
								.replace("&", "and");
						// The title is used as typed, with no check for an empty value.
						helper.addNewTemplate(templateTitle.getText()
								.toString(), templateBodyString);
						helper.close();
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.toast_added_successfully),
								Toast.LENGTH_LONG).show();
						// After dismissing, the outer title spinner is rebuilt. The list is
						// reloaded with templates of type 1, as onCreateDialog loads them.
						mAlertDialog.dismiss();

						// refresh the template title spinner
						helper.open();

						mTemplateList.clear();
						mTemplateList = helper.fetchTemplatesByType(1);

						helper.close();
						mTitleList = new ArrayList<String>();
						for (TemplateModel model : mTemplateList) {
							mTitleList.add(model.getTemplateTitle());
						}
						ArrayAdapter<String> templateTitleAdapter = new ArrayAdapter<String>(
								getActivity(), R.layout.spinner_item,
								mTitleList);
						templateTitleAdapter
								.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
						templateTitleAdapter.notifyDataSetInvalidated();
						templateTitleAdapter.notifyDataSetChanged();
						// Replaces the adapter on the outer dialog's shared spinner, so its
						// positions match the freshly loaded mTemplateList again.
						mTemplateTitleSpinner.setAdapter(templateTitleAdapter);

					}
				});

			}

		}
	}

	/**
	 * The only rule is a non-blank body: "   " trims to length 0, so it fails, takes focus and
	 * shows a toast.
	 */
	private boolean mValidatFields() {
		boolean isValid = true;
		if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
			mTemplateBodyEdiText.requestFocus();
			Toast.makeText(getActivity(),
					getResources()
							.getString(R.string.toast_please_enter_body_dialog),
					Toast.LENGTH_LONG).show();
			isValid = false;
		}

		return isValid;
	}

	private void mSaveNeverShows() {
		// Writes the checkbox state only when the checkbox was shown in this dialog.
		if (mNeverShowsCheckBox != null) {
			mSharedPrefs.edit()
					.putBoolean(ConstantsBunch.KEY_IS_NEVER_SHOWS,
							mNeverShowsCheckBox.isChecked()).commit();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static view references, so they do not keep this dialog's views after the
		// view is destroyed.
		mTemplateBodyEdiText = null;
		mTemplateTitleSpinner = null;
	}

	// we have arraylist of type templatemodel to get the complete template
	static ArrayList<TemplateModel> mTemplateList;
	/**
	 * Rebuilt from mTemplateList whenever templates are reloaded, keeping the indices aligned.
	 */
	static ArrayList<String> mTitleList;

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View itemSelected,
			int selectedItemPosition, long selectedId) {
		// If spinner is not null means its selected from the spinner that is
		// for template list
		// Here as we have select the item from template selecting spinner
		// forcibly we have declared the position as -1 by which we can know
		// that user wants to apply default template
		if (spinner != null) {

			// A non-negative position loads the model at the same index of mTemplateList.
			if (selectedItemPosition >= 0) {

				TemplateModel selelctedModel = mTemplateList
						.get(selectedItemPosition);
				// Updating the id here makes a later save update this template.
				templateId = selelctedModel.getTemplateId();

				mTemplateBodyEdiText.setText(selelctedModel.getTemplateBody());
				mTemplateBodyEdiText.requestFocus();

				// Puts the cursor at the end of the loaded body.
				mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText
						.getText().length());

			} else {

				// A negative position resets the tag spinner to its placeholder and loads the body
				// saved under "thankYouEmailBody", or the built-in default if none is saved.
				mHashTagSpinner.setSelection(0);
				mTemplateBodyEdiText.setText("");

				String defaultTemplateBody = "Dear #customerName#, It was a pleasure meeting you. Thank you!";

				String savedDefaultBody = mSharedPrefs
						.getString("thankYouEmailBody", defaultTemplateBody);

				mTemplateBodyEdiText.setText(savedDefaultBody);

			}
		} else {
			// If spinner is null means its selected from the spinner that is
			// for the tag selection
			if (selectedItemPosition != 0) {

				mTemplateBodyEdiText.requestFocus();
				int start = mTemplateBodyEdiText.getSelectionStart();

				int end = mTemplateBodyEdiText.getSelectionEnd();

				// Start and end can come in either order when text was selected backwards, so min
				// and max order them. With a selection from 4 to 10 the tag replaces those six
				// characters; with a bare cursor at 5 it is inserted at 5.
				mTemplateBodyEdiText
						.getText()
						.replace(Math.min(start, end), Math.max(start, end),
								mTagList.get(selectedItemPosition), 0,
								mTagList.get(selectedItemPosition).length());

			}

		}
	}

}
