/*
 * Shows a form for creating a new SMS template or editing an existing one, chosen by a template id
 * in the fragment arguments. onCreateDialog builds the view and wires a tag spinner that inserts
 * tag text at the cursor in the body. When the id is positive, it also fills the fields from the
 * database. onStart then replaces the Save button's click handling so that a failed check keeps
 * the dialog open. A successful insert or update dismisses it and reports back to the host
 * activity through AddEditTemplateListener. The database adapter is opened and closed around each
 * use rather than held open.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Arrays;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.MySpinner;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.SMSTemplate;

public class AddEditTemplateDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Set from the host activity in onAttach and called only after a successful save.
     */
    public AddEditTemplateListener addEditTemplateListener;
    /**
     * Zero means add mode; a positive value is the id of the template being edited, and on save it
     * selects update over insert.
     */
    private int mTemplateId = 0;
    private TextInputEditText mTemplateTitleEditText, mTemplateBodyEdiText;
    private AppointmentManagerDatabase mDbAdapter;
    private AlertDialog mainDialog;
    private InputMethodManager mInputMethodManager;
    private MySpinner mHashTagSpinner;
    /**
     * Tag strings from a resource array; the entry at index 0 is never inserted, so it serves as
     * the spinner's resting entry.
     */
    private List<String> mTagList;

    public AddEditTemplateDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails at once with a ClassCastException when the host activity does not
            // implement the listener, so the save callback can later be invoked without a type
            // check.
            addEditTemplateListener = (AddEditTemplateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddEditTemplateListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = (getActivity().getLayoutInflater().inflate(R.layout.add_template_layout, null));
        mTemplateTitleEditText = contentView.findViewById(R.id.template_name_edittext);
        mTemplateBodyEdiText = contentView.findViewById(R.id.template_body_edittext);
        mHashTagSpinner = contentView.findViewById(R.id.tag_spinner);
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mTagList = Arrays.asList(getResources().getStringArray(R.array.tag_items));
        ArrayAdapter<String> tagAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mTagList);
        tagAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mHashTagSpinner.setAdapter(tagAdapter);
        // A spinner reports its initial position when it is first laid out; the position check in
        // onItemSelected keeps that first call from inserting anything.
        mHashTagSpinner.setOnItemSelectedListener(this);
        builder.setView(contentView);
        mInputMethodManager = AppController.getInstance().getInputManager();
        // Asks for the soft keyboard as the dialog opens so typing can start right away.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        // Callers must supply an arguments bundle; a missing id key defaults to 0 and selects add
        // mode.
        mTemplateId = getArguments().getInt(AppConstants.TEMPLATE_ID, 0);
        if (mTemplateId > 0) {
            builder.setTitle(R.string.title_edit_template);
            mDbAdapter.open();
            Cursor templateCursor = mDbAdapter.getTemplate(mTemplateId);
            if (templateCursor != null) {
                // If no row matches the id, moveToFirst fails and both fields stay empty while the
                // title still reads as edit.
                if (templateCursor.moveToFirst()) {
                    mTemplateTitleEditText.setText(templateCursor.getString(templateCursor.getColumnIndex("templateTypeName")));
                    mTemplateBodyEdiText.setText(templateCursor.getString(templateCursor.getColumnIndex("templateBody")));
                    // System templates keep their title; only the body can be edited
                    if (templateCursor.getInt(templateCursor.getColumnIndex("systemTemplate")) > 0) {
                        // Color 0 is fully transparent, which hides the hint on the disabled title
                        // field.
                        mTemplateTitleEditText.setHintTextColor(0);
                        mTemplateTitleEditText.setEnabled(false);
                        mTemplateTitleEditText.setAlpha(0.8f);
                    }
                }
                if (!templateCursor.isClosed()) {
                    templateCursor.close();
                }
            }
            mDbAdapter.close();
            // In edit mode, focus starts on the body, which stays editable in every case.
            mTemplateBodyEdiText.requestFocus();
        } else {
            builder.setTitle(R.string.title_add_template);
        }
        // A null listener only creates the button; its real handler is attached in onStart, so the
        // dialog does not close on its own when a field check fails.
        builder.setPositiveButton(R.string.label_save_capital, null);
        builder.setNegativeButton(R.string.label_cancel_capital, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Buttons exist only once the dialog is shown, which is why the handler is attached here
        // rather than in onCreateDialog.
        mainDialog = (AlertDialog) getDialog();
        if (mainDialog != null) {
            Button positiveBt = mainDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveBt.setOnClickListener(view -> {
                // Checks run title first, then body; whitespace-only input counts as empty, and
                // the first empty field gets focus and a toast.
                if (mTemplateTitleEditText.getText().toString().trim().length() == 0) {
                    mTemplateTitleEditText.requestFocus();
                    Toast.makeText(getActivity(), R.string.alert_enter_template_title, Toast.LENGTH_SHORT).show();
                } else if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
                    mTemplateBodyEdiText.requestFocus();
                    Toast.makeText(getActivity(), R.string.alert_enter_template_body, Toast.LENGTH_SHORT).show();
                } else {
                    SMSTemplate template = new SMSTemplate();
                    template.setTemplateTitle(mTemplateTitleEditText.getText().toString().trim());
                    template.setTemplateBody(mTemplateBodyEdiText.getText().toString().trim());
                    template.setDateTime(AppController.getInstance().getCurrentDateTime());
                    mDbAdapter.open();
                    int insertValue = 0;
                    if (mTemplateId > 0) {
                        template.setTemplateId(mTemplateId);
                        insertValue = mDbAdapter.editTemplate(template);
                    } else {
                        // New templates start marked unused; the edit path leaves this field unset
                        // on the model.
                        template.setIsUsed(0);
                        // addTemplate returns a long that is narrowed to int, so one set of result
                        // checks serves both paths.
                        insertValue = (int) mDbAdapter.addTemplate(template);
                    }
                    mDbAdapter.close();
                    // -2 means a template with this title already exists
                    if (insertValue == -2) {
                        mTemplateTitleEditText.requestFocus();
                        Toast.makeText(getActivity(), R.string.alert_template_title_exist, Toast.LENGTH_LONG).show();
                    } else if (insertValue > 0) {
                        mainDialog.dismiss();
                        addEditTemplateListener.onTemplateAddEdit(true);
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is skipped, so only real tags are inserted.
        if (position != 0) {
            mTemplateBodyEdiText.requestFocus();
            int start = mTemplateBodyEdiText.getSelectionStart();
            int end = mTemplateBodyEdiText.getSelectionEnd();
            // Selection ends are ordered with min and max because the start can lie after the end
            // when text was selected backwards. With no selection, both equal the cursor and the
            // tag is simply inserted there. For example, a selection from 12 back to 5 replaces
            // characters 5 to 12 with the tag.
            mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end),
                    mTagList.get(position), 0, mTagList.get(position).length());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Implemented by the host activity; the flag is passed as true on every successful add or
     * edit.
     */
    public interface AddEditTemplateListener {
        public void onTemplateAddEdit(boolean isAdded);
    }
}
