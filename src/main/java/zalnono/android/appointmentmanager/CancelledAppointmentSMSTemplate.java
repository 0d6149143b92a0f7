/*
 * Shows the cancelled-appointment SMS templates (database type 2) in a dialog. The title spinner
 * fills a read-only body field. The positive button first switches the dialog into edit mode, and
 * a second press saves the body to the database and to SharedPreferences. The nested
 * AddNewTemplateDialog stores the current body under a new title and then rebuilds the title
 * spinner. The two dialogs share state through the static list, spinner and EditText fields, so
 * the outer onCreateDialog must run before the nested dialog's OK handler. Button handlers are
 * attached in onStart because the AlertDialog buttons only exist once the dialog is shown.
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

/**
 * <p>
 * This class is extending the DialogFragment of  Android. This Class create a Dialog which shows a template
 * for Cancelled SMS notification Template.It provide different option to user to insert or modify
 * the existing template body. User can Choose from the existing List of templates, enter the template body
 * or insert tag from the Tag Spinner .
 * </p>
 */

public class CancelledAppointmentSMSTemplate extends DialogFragment implements
        AdapterView.OnItemSelectedListener {
    //All varibles defined here
    private boolean mIsFromSettings = false;
    /**
     * Used to hide the soft keyboard just before the dialog closes after a successful save.
     */
    private InputMethodManager mInputMethodManager;
    private CheckBox mNeverShowsCheckBox;
    private SharedPreferences mSharedPrefs;
    private TextView mInfoTextView;
    private ArrayList<String> mTagList;
    private MySpinner mHashTagSpinner;
    AlertDialog.Builder builder;
    /**
     * Indexed by spinner position in onItemSelected, so it must stay in the same order as
     * mTitleList and the title adapter; the nested dialog replaces it after adding a template.
     */
    static ArrayList<TemplateModel> mTemplateList;
    static ArrayList<String> mTitleList;
    /**
     * Static so the nested dialog can give it a new adapter; it refers to the view of the most
     * recently created outer dialog.
     */
    static Spinner mTemplateTitleSpinner;
    /**
     * Static so the nested dialog can read the body being saved as a new template.
     */
    static EditText mTemplateBodyEdiText;
    Button negative, positive;
    /**
     * Id of the template currently selected in the title spinner, set in onItemSelected; it is the
     * key for updateTemplate and the value stored as the used-template flag.
     */
    int templateId = 0;

    /**
     * Builds the view, loads the templates and tag list, and returns a dialog whose body field
     * starts disabled and whose tag spinner starts hidden.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());

        // 2. Chain together various setter methods to set the dialog
        // characteristics
        builder.setTitle(getResources().getString(
                R.string.cancelled_sms_templte_dialog_title));

        View loc = getActivity().getLayoutInflater().inflate(
                R.layout.auto_sms_template_layout, null);
        mSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        mTemplateBodyEdiText = (EditText) loc
                .findViewById(R.id.template_body_edittext);
        mTemplateTitleSpinner = (Spinner) loc
                .findViewById(R.id.template_title_spinner);
        TextView sampleText = (TextView) loc.findViewById(R.id.sample_text);
        sampleText.setText(R.string.ex_cancelled_sms_template);
        mHashTagSpinner = (MySpinner) loc.findViewById(R.id.tag_spinner);
        String s = Utility.getHintForCompulsoryFields(getResources().getString(
                R.string.template_body_hint));
        mTemplateBodyEdiText.setHint(s);

        // getArguments() must carry "isFromSettings"; when opened from settings the never-show
        // checkbox and instruction text stay hidden, and otherwise they appear only while
        // KEY_IS_NEVER_SHOWS is false.
        mIsFromSettings = getArguments().getBoolean("isFromSettings");

        if (!mIsFromSettings) {
            if (!mSharedPrefs.getBoolean(
                    ConstantsBunch.KEY_IS_NEVER_SHOWS, false)) {
                mNeverShowsCheckBox = (CheckBox) loc
                        .findViewById(R.id.never_show_checkbox);
                mInfoTextView = (TextView) loc
                        .findViewById(R.id.instruction_textview);
                mNeverShowsCheckBox.setVisibility(View.VISIBLE);
                mInfoTextView.setVisibility(View.VISIBLE);
            }
        }

        AppointmentDatabaseAdapter myDb = new AppointmentDatabaseAdapter(
                getActivity());
        myDb.open();
        // type 2: cancelled SMS templates
        mTemplateList = myDb
                .fetchTemplatesByType(2);
        myDb.close();
        mTitleList = new ArrayList<String>();

        for (TemplateModel item : mTemplateList) {
            mTitleList.add(item.getTemplateTitle());
        }

        // Adapter positions match mTemplateList indices because the titles were copied in list
        // order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, mTitleList);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mTemplateTitleSpinner.setAdapter(adapter);

        mTagList = new ArrayList<String>();
        // Position 0 is a placeholder that onItemSelected ignores, so only the tags below it are
        // inserted.
        mTagList.add(" Insert Tag");
        mTagList.add("#customerName#");
        mTagList.add("#Appt-DateTime#");
        mTagList.add("#Appt-Type#");
        mTagList.add("#Appt-Location#");
        mTagList.add("#Appt-Notes#");
        // With no currencyPref saved, this entry reads "#$ Appt-Amount#".
        mTagList.add("#" + mSharedPrefs.getString("currencyPref", "$") + " Appt-Amount#");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, mTagList);
        adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mHashTagSpinner.setAdapter(adapter1);
        // One listener serves both spinners; onItemSelected tells them apart by comparing
        // adapterView with mTemplateTitleSpinner.
        mHashTagSpinner.setOnItemSelectedListener(this);

        mTemplateTitleSpinner.setOnItemSelectedListener(this);

        builder.setView(loc);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The listeners are null here because onStart installs handlers on the buttons directly,
        // which replaces the default click handling so a click does not dismiss the dialog by
        // itself. The positive button starts labelled as edit, and the negative one as use-this.
        builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(
                R.string.confirmation_template_dialog_edit_button)), null);
        builder.setNegativeButton(Utility.getHintForDialogButtons(getResources().getString(
                R.string.confirmation_template_dialog_use_this_button)), null);
        // Body is read-only and tags are hidden until the positive button is first pressed.
        mTemplateBodyEdiText.setEnabled(false);
        mHashTagSpinner.setVisibility(View.GONE);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

    	// The dialog's buttons are only available once the dialog has been shown, which is why the
    	// click handlers are attached here rather than in onCreateDialog.
    	final AlertDialog dialog = (AlertDialog) getDialog();

        // Preselects a title. If the stored flag is 6 (also the default when none is saved), every
        // pass selects i, so the last template ends up selected. Otherwise the template whose id
        // equals the flag is selected; for example, a flag of 9 selects the row whose model has id
        // 9.
        for (int i = 0; i < mTemplateTitleSpinner.getCount(); i++) {
			TemplateModel model = mTemplateList.get(i);
			if (mSharedPrefs.getInt(ConstantsBunch.KEY_USED_CANCELLED_SMS_FLAGE, 6) == 6) {
				mTemplateTitleSpinner.setSelection(i);
			}
			else if (mSharedPrefs.getInt(ConstantsBunch.KEY_USED_CANCELLED_SMS_FLAGE, 6) == model.getTemplateId()) {
				mTemplateTitleSpinner.setSelection(i);
			}
		}
        if (dialog != null) {  
            positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Each press enables editing and shows the tag spinner. When the label is not yet
            // "save", it relabels the buttons to save and save-as-template; when it is, the body
            // is validated and saved.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTemplateBodyEdiText.setEnabled(true);
                    mHashTagSpinner.setVisibility(View.VISIBLE);
                    if (positive.getText().toString()
                            .equals(getResources().getString(
                                    R.string.confirmation_template_dialog_save_button))) {
                        if (mValidatFields()) {

                            AppointmentDatabaseAdapter myDb = new AppointmentDatabaseAdapter(getActivity());
                            myDb.open();
                            // The database receives the text as typed, while the copy kept in
                            // preferences below has every "&" replaced by "and".
                            myDb.updateTemplate(templateId, mTemplateBodyEdiText.getText().toString());
                            myDb.close();

                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_update_successfully), Toast.LENGTH_LONG).show();

                            String body = mTemplateBodyEdiText.getText().toString();
                            int selectedTemplatePosition = mTemplateTitleSpinner.getSelectedItemPosition();

                            mInputMethodManager.hideSoftInputFromWindow(mTemplateBodyEdiText.getWindowToken(), 0);
                            body = body.replace("&", "and");

                            SharedPreferences.Editor ed = mSharedPrefs.edit();

                            // Records the spinner position, the template id and the body, so
                            // onStart preselects this template the next time the dialog opens.
                            ed.putInt(ConstantsBunch.KEY_CANCELLED_SMS_SPINNER, selectedTemplatePosition);
                            ed.putInt(ConstantsBunch.KEY_USED_CANCELLED_SMS_FLAGE, templateId);
                            ed.putString("cancelledBody", body);
                            ed.commit();

                            dialog.dismiss();

                        }
                    } else {
                        positive.setText(getResources().getString(
                                R.string.confirmation_template_dialog_save_button));
                        negative.setText(getResources().getString(
                                R.string.save_as_template));
                    }
                }
            });
            // Before edit mode the label is use-this and a press just closes the dialog. After
            // edit mode it is save-as-template and opens AddNewTemplateDialog, which reads the
            // static body field.
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negative.getText().toString()
                            .equals(getResources().getString(
                                    R.string.save_as_template))) {
                        AddNewTemplateDialog addNewTemplate = new AddNewTemplateDialog();
                        addNewTemplate.show(getFragmentManager(),
                                "newtemplate_dialog");
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * This method checks that the template body is not empty.
     */
    private boolean mValidatFields() {
        // Whitespace-only text such as "   " trims to length 0, so it counts as empty: the field
        // takes focus, a toast is shown, and false is returned.
        boolean valid = true;
        if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
            mTemplateBodyEdiText.requestFocus();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.toast_please_enter_body_dialog),
                    Toast.LENGTH_LONG).show();
            valid = false;
        }

        return valid;
    }

    /**
     * A title selection loads that template's body and id and puts the cursor at the end.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int position,
                               long id) {
        if (adapterView == mTemplateTitleSpinner) {
            if (position >= 0) {
                TemplateModel model = mTemplateList.get(position);
                templateId = model.getTemplateId();
                mTemplateBodyEdiText.setText(model.getTemplateBody());
                mTemplateBodyEdiText.requestFocus();
                mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText
                        .getText().length());
            } else {
                mHashTagSpinner.setSelection(0);
                mTemplateBodyEdiText.setText("");

                String defTemplate = "Dear #customerName#, your Appointment on #Appt-DateTime# has been cancelled.";

                String savedTemplate = mSharedPrefs.getString("cancelledBody", defTemplate);

                mTemplateBodyEdiText.setText(savedTemplate);

            }
        } else {
            // A tag selection replaces the current selection with the tag text. Min and max are
            // needed because the selection start can come after the end when text was selected
            // backwards. With the cursor at 5 and nothing selected, start and end are both 5, so
            // the tag is inserted at offset 5.
            if (position != 0) {

                mTemplateBodyEdiText.requestFocus();
                int start = mTemplateBodyEdiText.getSelectionStart();
                int end = mTemplateBodyEdiText.getSelectionEnd();
                mTemplateBodyEdiText
                        .getText()
                        .replace(
                                (Math.min(start, end)),
                                (Math.max(start, end)),
                                mTagList.get(position),
                                0,
                                mTagList.get(position).length());

            }

        }

    }

    /**
     * Nothing happens here, so the body and templateId keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * <p>
     * Dialog that asks for a title and saves the current template body as a new template,
     * then reloads the list of cancelled SMS templates.
     * </p>
     */

    public static class AddNewTemplateDialog extends DialogFragment {

        /**
         * Holds the title the user types for the new template.
         */
        EditText templateTitle;
        AlertDialog mAlertDialog;

        /**
         * Builds a title prompt whose buttons also start with null listeners; the OK handler is
         * installed in onStart.
         */
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.save_template_as));

            View loc = getActivity().getLayoutInflater().inflate(
                    R.layout.add_new_template_layout, null);

            templateTitle = (EditText) loc.findViewById(R.id.template_title);

            builder.setView(loc);

            builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(
                    R.string.confirmation_template_dialog_ok_button)), null);
            builder.setNegativeButton(getResources().getString(
                    R.string.confirmation_template_dialog_cancel_button), null);
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();

            // Cancel keeps the builder's default click handling, so it only dismisses. OK is
            // handled below and dismisses the dialog explicitly after saving.
            mAlertDialog = (AlertDialog) getDialog();
            if (mAlertDialog != null) {
                Button positive = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AppointmentDatabaseAdapter myDb = new AppointmentDatabaseAdapter(
                                getActivity());
                        myDb.open();

                        // Reads the outer dialog's static body field and applies the same "&" to
                        // "and" replacement used for the preferences copy.
                        String body = mTemplateBodyEdiText.getText().toString().replace("&", "and");
                        myDb.addNewTemplate(templateTitle.getText().toString(), body);
                        myDb.close();
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_added_successfully), Toast.LENGTH_LONG).show();
                        mAlertDialog.dismiss();
                        myDb.open();
                        // The list is emptied and then replaced by a fresh query, so the new
                        // template appears in the reloaded list.
                        mTemplateList.clear();
                        mTemplateList = myDb
                                .fetchTemplatesByType(2);
                        myDb.close();
                        mTitleList = new ArrayList<String>();

                        for (TemplateModel item : mTemplateList) {
                            mTitleList.add(item.getTemplateTitle());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                getActivity(), R.layout.spinner_item, mTitleList);

                        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                        adapter.notifyDataSetInvalidated();
                        adapter.notifyDataSetChanged();

                        // A new adapter is set on the outer title spinner so its rows match the
                        // reloaded mTemplateList.
                        mTemplateTitleSpinner.setAdapter(adapter);

                    }
                });
            }

        }

    }
}
