/*
 * Lets the user edit two adjacent numeric ranges, kept in shared preferences as "from-to" strings,
 * with a label that repeats the second range's upper bound. onAttach binds the host activity as
 * the listener. onCreateDialog builds the view, fills the fields from the stored ranges (defaults
 * 1-5 and 6-10) and adds text watchers that keep condition 2's start one above condition 1's end.
 * onStart then replaces the Save and Reset button handlers so that an invalid Save keeps the
 * dialog open. A valid Save writes both ranges, dismisses the dialog and then calls the listener
 * with true.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;

public class FreeBusyConditionDialog extends DialogFragment {

	/**
	 * Bound in onAttach and called only after a valid Save has written both ranges.
	 */
	public CalendarFreeBusyListener calendarFreeBusyListener;
	private InputMethodManager mInputMethodManager;
	private AlertDialog mMainDialog;
	private SharedPreferences mSharedPrefs;
	private EditText mCondition_1_box_1;
	private EditText mCondition_1_box_2;
	private EditText mCondition_2_box_1;
	private EditText mCondition_2_box_2;
	private TextView mCondition_3_view;
	
	public interface CalendarFreeBusyListener {
	    public void onFreeBusyResponse(boolean isSet);
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Fails as soon as the dialog is attached to an activity that does not implement the
	    	// interface, with a message naming that activity.
	    	calendarFreeBusyListener = (CalendarFreeBusyListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement CalendarFreeBusyListener");
	    }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_free_busy_layout, null);
		mSharedPrefs = AppController.getInstance().getPrefsManager();
		
		builder.setTitle(R.string.title_free_busy_feature);
		mCondition_1_box_1 = (EditText) dialogView.findViewById(R.id.condition_1_box_1);
		mCondition_1_box_2 = (EditText) dialogView.findViewById(R.id.condition_1_box_2);
		mCondition_2_box_1 = (EditText) dialogView.findViewById(R.id.condition_2_box_1);
		mCondition_2_box_2 = (EditText) dialogView.findViewById(R.id.condition_2_box_2);
		mCondition_3_view = (TextView) dialogView.findViewById(R.id.condition_3);
		builder.setView(dialogView);
		
		// A null listener here because the builder's own handler would dismiss the dialog on every
		// click; the real Save handler is attached in onStart.
		builder.setPositiveButton(R.string.label_save_capital, null);
		builder.setNeutralButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel; Do nothing.
			}
		});
		// Also null for the same reason; onStart gives Reset a handler that edits the fields
		// without closing the dialog.
		builder.setNegativeButton(R.string.label_reset, null);
		
		// Stored values look like "1-5"; split("-") yields ["1", "5"], so index 0 is the start and
		// index 1 is the end.
		String condition_1 = mSharedPrefs.getString(AppConstants.CONDITION_1_RANGE, "1-5");
		String[] from_to_condition_1 = condition_1.split("-");
		String condition_2 = mSharedPrefs.getString(AppConstants.CONDITION_2_RANGE, "6-10");
		String[] from_to_condition_2 = condition_2.split("-");
		mCondition_1_box_1.setText(from_to_condition_1[0]);
		mCondition_1_box_2.setText(from_to_condition_1[1]);
		mCondition_2_box_1.setText(from_to_condition_2[0]);
		mCondition_2_box_2.setText(from_to_condition_2[1]);
		// The label shows condition 2's upper bound; with the defaults it receives "10".
		mCondition_3_view.setText(getString(R.string.label_busy_count, from_to_condition_2[1]));

		// Added after the initial setText calls, so filling the fields does not fire it. Later
		// edits do: typing 7 sets condition 2's start to "8", and empty or non-numeric text sets
		// it to "0".
		mCondition_1_box_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Insert text into Condition 2 Box 1, which is 1 value higher than condition 1 box 2
				int value = 0;
				try {
					value = Integer.parseInt(mCondition_1_box_2.getText().toString()) + 1;
				} catch (NumberFormatException e) {
					// Do Nothing
				}
				mCondition_2_box_1.setText(String.valueOf(value));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do Nothing
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Do Nothing
			}
		});

		// Keeps the label in step with condition 2's end; empty or non-numeric text shows 0.
		mCondition_2_box_2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int value = 0;
				try {
					value = Integer.parseInt(mCondition_2_box_2.getText().toString());
				} catch (NumberFormatException e) {
					// Do Nothing
				}
				mCondition_3_view.setText(getString(R.string.label_busy_count, String.valueOf(value)));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do Nothing
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Do Nothing
			}
		});

		mInputMethodManager = AppController.getInstance().getInputManager();
		// Forces the soft keyboard open and puts the cursor in condition 2's end, the field users
		// usually change.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		mCondition_2_box_2.requestFocus();
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// super.onStart() shows the dialog, so the buttons fetched below exist only after that
		// call.
		mMainDialog = (AlertDialog) getDialog();

		final Button positive_button = mMainDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positive_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A field that is empty or not a number counts as 0, which normally fails the
				// range check below.
				int condition_1_from_value = 0;
				try {
					condition_1_from_value =  Integer.parseInt(mCondition_1_box_1.getText().toString());
				} catch (NumberFormatException e) {
					// Do Nothing
				}
				int condition_1_to_value = 0;
				try {
					condition_1_to_value = Integer.parseInt(mCondition_1_box_2.getText().toString());
				} catch (NumberFormatException e) {
					// Do Nothing
				}
				int condition_2_from_value = 0;
				try {
					condition_2_from_value = Integer.parseInt(mCondition_2_box_1.getText().toString());
				} catch (NumberFormatException e) {
					// Do Nothing
				}
				int condition_2_to_value = 0;
				try {
					condition_2_to_value = Integer.parseInt(mCondition_2_box_2.getText().toString());
				} catch (NumberFormatException e) {
					// Do Nothing
				}

				// Condition Validity check
				if (condition_1_from_value < condition_1_to_value && condition_2_from_value < condition_2_to_value &&
						condition_2_from_value > condition_1_to_value && condition_2_from_value <= (condition_1_to_value+1) &&
						condition_2_from_value > condition_1_to_value) {
					// Valid conditions. Update Shared Preferences
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					// Reached only when each range rises and condition 2 starts exactly one above
					// condition 1's end (the > and <= tests together force from2 == to1 + 1). For
					// example, 1-5/6-10 passes, 1-5/7-10 fails and 5-5/6-10 fails.
					editor.putString(AppConstants.CONDITION_1_RANGE, String.valueOf(condition_1_from_value+"-"+condition_1_to_value));
					editor.putString(AppConstants.CONDITION_2_RANGE, String.valueOf(condition_2_from_value+"-"+condition_2_to_value));
					// apply() writes the preferences in the background; the listener is told only
					// after the dialog is dismissed.
					editor.apply();
					dismiss();
					calendarFreeBusyListener.onFreeBusyResponse(true);
				} else {
					// The dialog stays open because this handler replaced the default one, so the
					// user can correct the values.
					Toast.makeText(getActivity(), R.string.label_valid_condition, Toast.LENGTH_LONG).show();
				}
			}
		});

		final Button negative_button = mMainDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset condition back to 1-5,6-10
				mCondition_1_box_1.setText("1");
				// This setText fires the first watcher, which already sets condition 2's start to
				// 6; the next line writes the same value. Nothing is saved until Save is tapped.
				mCondition_1_box_2.setText("5");
				mCondition_2_box_1.setText("6");
				mCondition_2_box_2.setText("10");
				mCondition_3_view.setText(getString(R.string.label_busy_count, mCondition_2_box_2.getText().toString()));
			}
		});
	}
}
