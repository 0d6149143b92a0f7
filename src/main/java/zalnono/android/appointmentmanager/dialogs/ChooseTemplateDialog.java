/*
 * Lets the user pick a saved SMS template, adjust its text and hand the result to the host
 * activity for sending. onCreateDialog loads all templates once and fills a template spinner whose
 * first entry is a prompt. It also wires a second spinner that inserts tag text at the cursor in
 * the body. Choosing a template overwrites the body. onStart replaces the OK button's handling so
 * an empty body keeps the dialog open, while a non-empty one dismisses it and passes the text
 * through ChooseTemplateListener.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.MySpinner;
import zalnono.android.appointmentmanager.models.SMSTemplate;

public class ChooseTemplateDialog extends DialogFragment {
    /**
     * Assigned in onAttach; it receives the body text only after the OK check passes.
     */
    public ChooseTemplateListener chooseTemplateListener;
    private EditText mTemplateBodyEdiText;
    private AlertDialog mainDialog;
    private AppointmentManagerDatabase mDbAdapter;
    private InputMethodManager mInputMethodManager;
    private MySpinner mTemplateSpinner, mHashTagSpinner;
    /**
     * Loaded once in onCreateDialog; its order must match the spinner entries after the prompt,
     * since positions are mapped back by subtracting one.
     */
    private ArrayList<SMSTemplate> mSMSTemplatesList;
    private List<String> mTagList;

    public ChooseTemplateDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the listener makes attaching fail with a
            // ClassCastException.
            chooseTemplateListener = (ChooseTemplateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ChooseTemplateListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_sms_template);
        View contentView = (getActivity().getLayoutInflater().inflate(R.layout.choose_template_layout, null));
        mTemplateSpinner = contentView.findViewById(R.id.templates_spinner);
        mHashTagSpinner = contentView.findViewById(R.id.tag_spinner);
        mTemplateBodyEdiText = contentView.findViewById(R.id.template_body_edittext);
        mDbAdapter = AppController.getInstance().getDbAdapter();
        // The adapter is opened just for this read and closed straight after; the list stays in
        // memory for the rest of the dialog.
        mDbAdapter.open();
        mSMSTemplatesList = mDbAdapter.getAllSMSTemplates();
        mDbAdapter.close();

        ArrayList<String> templateList = new ArrayList<>();
        // The prompt at index 0 shifts every template title down by one position.
        templateList.add(getString(R.string.title_select_template));
        for (SMSTemplate template : mSMSTemplatesList) {
            templateList.add(template.getTemplateTitle());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, templateList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mTemplateSpinner.setAdapter(spinnerAdapter);
        mTagList = Arrays.asList(getResources().getStringArray(R.array.tag_items));
        ArrayAdapter<String> tagAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mTagList);
        tagAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mHashTagSpinner.setAdapter(tagAdapter);
        builder.setView(contentView);
        mInputMethodManager = AppController.getInstance().getInputManager();
        // Requests the keyboard implicitly, so the system may decline to show it, unlike the
        // forced request in the add and edit dialog.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
        // A null listener only creates the button; the real handler is set in onStart so a failed
        // check does not close the dialog.
        builder.setPositiveButton(R.string.label_ok_send_sms, null);
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        mTemplateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the "select template" prompt
                if (position > 0) {
                    // Maps the spinner position back to the list: position 3 reads template index
                    // 2.
                    SMSTemplate sMSTemplate = mSMSTemplatesList.get(position - 1);
                    // Replaces any text already in the body, including tags inserted earlier.
                    mTemplateBodyEdiText.setText(sMSTemplate.getTemplateBody());
                    mTemplateBodyEdiText.requestFocus();
                    // Puts the cursor at the end so later tag insertions land after the template
                    // text.
                    mTemplateBodyEdiText.setSelection(mTemplateBodyEdiText.getText().length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mHashTagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    mTemplateBodyEdiText.requestFocus();
                    int start = mTemplateBodyEdiText.getSelectionStart();
                    int end = mTemplateBodyEdiText.getSelectionEnd();
                    // Tag text replaces the current selection, ordered by min and max since the
                    // selection can run backwards; with no selection, the tag is inserted at the
                    // cursor.
                    mTemplateBodyEdiText.getText().replace(Math.min(start, end), Math.max(start, end),
                            mTagList.get(position), 0, mTagList.get(position).length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mainDialog = (AlertDialog) getDialog();
        if (mainDialog != null) {
            Button positiveBt = mainDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A whitespace-only body is rejected, but the text sent on success is passed
                    // untrimmed.
                    if (mTemplateBodyEdiText.getText().toString().trim().length() == 0) {
                        mTemplateBodyEdiText.requestFocus();
                        Toast.makeText(getActivity(), R.string.alert_enter_template_body, Toast.LENGTH_SHORT).show();
                    } else {
                        mainDialog.dismiss();
                        chooseTemplateListener.onTemplateChoosed(mTemplateBodyEdiText.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host activity to receive the final message text.
     */
    public interface ChooseTemplateListener {
        public void onTemplateChoosed(String templateBody);
    }
}
