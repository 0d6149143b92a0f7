/*
 * Shows a dialog for choosing up to three SMS reminder lead times from a string-array resource,
 * plus an optional fixed-time mode, and writes the choices to the default SharedPreferences when
 * Set is pressed. onAttach loads the option list and the stored choices, onCreateDialog builds
 * three spinners over separate copies of that list, and onStart wires the Set and Cancel buttons.
 * While the "IsRemoveAddItemPurchased" preference is "YES", choosing in spinner 1 narrows spinner
 * 2's list to later options, and spinner 2 narrows spinner 3's. Otherwise spinners 2 and 3 are
 * blocked by a touch handler until a purchase result unlocks them. Static fields share the
 * calendar, formatter, time button, billing handler and latest attached instance with the static
 * nested dialogs.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brabetor.util.IabHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.ProPramotionalDialog;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.SPInAppBillingHandler;
import zalnono.android.appointmentmanager.SettingsActivity;

/**
 * One instance is the listener for spinner selection, spinner touches, purchase results, the
 * fixed-time checkbox and the fixed-time button, so each callback can tell sources apart only by
 * view id or by which views it was registered on.
 */
public class SMSRemindersSettingsDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener, View.OnTouchListener, SPInAppBillingHandler.PurchaseStatusEvent,
		CompoundButton.OnCheckedChangeListener , View.OnClickListener
{
	
	// Spinners and adapters for the three SMS reminder times
	Spinner spinner1, spinner2, spinner3;
	
	/**
	 * Each adapter wraps its own list below, so clearing and refilling that list and then calling
	 * notifyDataSetChanged changes what its spinner shows.
	 */
	ArrayAdapter<String> adapter1, adapter2, adapter3;

	/**
	 * Full ordered option list; an index into it is the "real position" saved for each spinner,
	 * and the narrowed lists are built from it.
	 */
	private ArrayList<String> mMainBeforeList = null;
	
	/**
	 * Backing lists of the three spinners; they start as full copies and are cut down in
	 * onItemSelected.
	 */
	private ArrayList<String> mBeforeArrayList1 = null;

	private ArrayList<String> mBeforeArrayList2 = null;

	private ArrayList<String> mBeforeArrayList3 = null; 

	/**
	 * Stored choices for spinners 1 to 3 in that order, read once in onAttach and used to restore
	 * selections.
	 */
	private ArrayList<String> mBeoreHolderArrayList = null; 

	private SharedPreferences mSharedPrefs;

	/**
	 * When false, the next handled selection for that spinner is skipped and the flag is reset to
	 * true, so the callback fired for a restored selection does not rebuild the lists.
	 */
	private boolean flag_1 = true;

	private boolean flag_2 = true; 

	/**
	 * Set only by the Set button; onDismiss unchecks the settings toggle whenever this is still
	 * false.
	 */
	private boolean flageToHandleBackButton = false;

	/**
	 * False until the first rebuild driven by that spinner: that pass restores the stored later
	 * choices, and later passes select position 1 instead.
	 */
	boolean firstLauchSpinner1 = false;

	boolean firstLauchSpinner2 = false;

	private RadioGroup mBeforeTimeGroup;
	
	private CheckBox mFixedCheckbox;

	/**
	 * Static so that TimePickerFragment, a static nested class, can read and write it. Only its
	 * hour and minute are edited; the date part comes from the stored millis or from the current
	 * time.
	 */
	private static Calendar mFixedTimeCalendar;

	/**
	 * 12-hour format, for example 21:05 is shown as 09:05 PM.
	 */
	private static SimpleDateFormat mTimeFormatter; 

	private static Button mFixedTimeButton; 

	private AlertDialog mAlertDialog; 

	private LinearLayout mLayout_1, mLayout_2, mLayout_3;
	
	/**
	 * Created only when the feature is not purchased; cleared after a purchase and in onDestroy,
	 * and read by PurchaseConfirmationDialog.
	 */
	static SPInAppBillingHandler mBillingHandler;
	
	/**
	 * The most recently attached instance; resetDataForPurchased registers it as the spinners'
	 * selection listener.
	 */
	private static SMSRemindersSettingsDialogFragment sParentFragment;

	/**
	 * The host activity must implement this; onSaveSettings is called after the new values are
	 * committed.
	 */
	public interface SaveSMSReminderSettingsListener{
		public void onSaveSettings();
	}

	SaveSMSReminderSettingsListener saveSMSReminderSettingsListener; 

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try{
			// The cast fails for a host that does not implement the listener, and the rethrow
			// names the activity in the message.
			saveSMSReminderSettingsListener = (SaveSMSReminderSettingsListener)activity;
		}catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement SaveSMSReminderSettingsListener");
		}

		sParentFragment = this;

		mMainBeforeList = new ArrayList<String>();
		String [] beforeArray = getResources().getStringArray(R.array.sms_remind_before_array);
		if(beforeArray != null)
		{
			for(String item : beforeArray)
			{
				mMainBeforeList.add(item);
			}
		}
		
		mBeforeArrayList1 = new ArrayList<String>();
		mBeforeArrayList2 = new ArrayList<String>();
		mBeforeArrayList3 = new ArrayList<String>();

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		mBeoreHolderArrayList = new ArrayList<String>();

		// Defaults used when a key is missing; the lookups by getPosition later match strings
		// exactly.
		mBeoreHolderArrayList.add(
				mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1, "2 hours before"));

		mBeoreHolderArrayList.add(
				mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2,  "off"));

		mBeoreHolderArrayList.add(
				mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3,  "Off"));

		// Three separate copies are needed because each spinner's list is narrowed on its own.
		for(int i=0 ; i<mMainBeforeList.size() ; i++)
		{
			String item = mMainBeforeList.get(i);
			mBeforeArrayList1.add(item);
			mBeforeArrayList2.add(item);
			mBeforeArrayList3.add(item);
		}

		
		mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

		mFixedTimeCalendar = Calendar.getInstance();
		// In fixed mode the saved millis are restored; otherwise the time defaults to 9:00 today,
		// keeping the current seconds.
		if(mSharedPrefs.getBoolean("is_fixed_time", false))
		{
			mFixedTimeCalendar.setTimeInMillis(mSharedPrefs.getLong("fixed_time", 0));
		}
		else{
			mFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, 9);
			mFixedTimeCalendar.set(Calendar.MINUTE, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// mBillingHandler is null once purchased, so the result then goes straight to super.
		IabHelper mHelper = null;
		if(mBillingHandler!= null)
			mHelper = mBillingHandler.getInAppHelper();
		// 1101 is the purchase flow request code
		if (mHelper != null && requestCode == 1101) 
		{
			// Request code 1101 is forwarded to IabHelper so it can finish the purchase and report
			// back through onGetPurchaseResults.
			mHelper.handleActivityResult(requestCode,resultCode, data);
		} 
		else 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.multiple_sms_before_layout, null);

		mLayout_1 = (LinearLayout) dialogView.findViewById(R.id.layout_1);
		mLayout_2 = (LinearLayout) dialogView.findViewById(R.id.layout_2);
		mLayout_3 = (LinearLayout) dialogView.findViewById(R.id.layout_3);
		
		mFixedCheckbox = (CheckBox) dialogView.findViewById(R.id.fixed_time);
		// The listener is set before setChecked below, so restoring the checked state runs
		// onCheckedChanged and applies the fixed-mode layout.
		mFixedCheckbox.setOnCheckedChangeListener(this);
		mFixedTimeButton = (Button) dialogView.findViewById(R.id.fixed_time_button);
		mBeforeTimeGroup = (RadioGroup) dialogView.findViewById(R.id.radio_group_before_time);
		mFixedTimeButton.setOnClickListener(this);

		spinner1 = (Spinner) dialogView.findViewById(R.id.before_spinner_1);
		spinner2 = (Spinner) dialogView.findViewById(R.id.before_spinner_2);
		spinner3 = (Spinner) dialogView.findViewById(R.id.before_spinner_3);

		String isPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO");

		mFixedTimeButton.setText(mTimeFormatter.format(mFixedTimeCalendar.getTime()));
		// Fixed mode is restored only if it was saved and the feature is purchased; the one-day
		// radio is checked when the stored value is above zero, since Set stores 6 or 0.
		if(mSharedPrefs.getBoolean("is_fixed_time", false) && isPurchased.equals("YES"))
		{
			mFixedCheckbox.setChecked(true);
			if(mSharedPrefs.getInt("fixed_before_time", 0) > 0)
				mBeforeTimeGroup.check(R.id.radio_one_day); 
		}
		else{
			mFixedCheckbox.setChecked(false);
			// setChecked(false) does not fire onCheckedChanged when the box was already unchecked,
			// so the fixed-mode views are hidden here directly.
			mFixedTimeButton.setVisibility(View.GONE);
			mBeforeTimeGroup.setVisibility(View.GONE);
		}

		adapter1= new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, mBeforeArrayList1);
		adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); 

		adapter2 = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, mBeforeArrayList2);
		adapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); 

		adapter3 = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, mBeforeArrayList3);
		adapter3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); 

		spinner1.setAdapter(adapter1);
		spinner2.setAdapter(adapter2);
		spinner3.setAdapter(adapter3);

		int position = adapter1.getPosition(mBeoreHolderArrayList.get(0));
		spinner1.setSelection(position);

		// When purchased, spinners 2 and 3 are restored and flag_1 and flag_2 are cleared before
		// the listeners are attached, so the first selection callbacks leave these restored
		// choices in place.
		if(isPurchased.equals("YES"))
		{
			position = adapter2.getPosition(mBeoreHolderArrayList.get(1));
			spinner2.setSelection(position);

			position = adapter3.getPosition(mBeoreHolderArrayList.get(2));
			spinner3.setSelection(position);

			flag_1 = false;
			flag_2 = false;
			spinner1.setOnItemSelectedListener(this);
			spinner2.setOnItemSelectedListener(this);
			spinner3.setOnItemSelectedListener(this);
		}
		else{
			// Without the purchase no selection listener is attached, so no narrowing happens and
			// touches on spinners 2 and 3 go to onTouch.
			mBillingHandler = new SPInAppBillingHandler(getActivity(), this);
			spinner2.setOnTouchListener(this);
			spinner3.setOnTouchListener(this);
		}
		
		builder.setView(dialogView);
		builder.setTitle(R.string.s_reminders);
		// The button listeners are null here because onStart replaces them with handlers that save
		// and dismiss themselves.
		builder.setPositiveButton(Utility.getHintForDialogButtons(getActivity().getResources().
				getString(R.string.s_set)), null);
		builder.setNegativeButton(R.string.s_cancel, null);



		return(builder.create());
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// getButton is called only after super.onStart, when the dialog has been shown and its
		// buttons exist.
		mAlertDialog = (AlertDialog) getDialog();
		if(mAlertDialog != null) 
		{
			Button positiveButton = mAlertDialog
					.getButton(Dialog.BUTTON_POSITIVE);
			Button negativeButton = mAlertDialog
					.getButton(Dialog.BUTTON_NEGATIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					SharedPreferences.Editor mEditor = mSharedPrefs.edit();

					mEditor.putString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1, 
							spinner1.getSelectedItem().toString());
					
					mEditor.putString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2, 
							spinner2.getSelectedItem().toString());
					
					mEditor.putString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3, 
							spinner3.getSelectedItem().toString());

					// Each position is looked up in the full list, not the narrowed one. Example:
					// full list [X0, X1, X2, X3], spinner 1 on X1 gives spinner 2 the list [X0,
					// X2, X3]; choosing X3 there (spinner position 2) saves position 3.
					int realPosition = mMainBeforeList.indexOf(spinner1.getSelectedItem().toString());
					mEditor.putInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION
							, realPosition);

					realPosition = mMainBeforeList.indexOf(spinner2.getSelectedItem().toString());
					mEditor.putInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION
							, realPosition);

					realPosition = mMainBeforeList.indexOf(spinner3.getSelectedItem().toString());
					mEditor.putInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION
							, realPosition);
					
					mEditor.putBoolean("is_fixed_time", mFixedCheckbox.isChecked());
					// The fixed time is saved with its full millis, date included.
					mEditor.putLong("fixed_time", mFixedTimeCalendar.getTimeInMillis());
					
					int val = 0;
					// The one-day radio saves 6, any other state saves 0.
					if(mBeforeTimeGroup.getCheckedRadioButtonId() == R.id.radio_one_day)
						val = 6; 
					mEditor.putInt("fixed_before_time", val);

					
					// commit writes synchronously, so the reads below and the host's
					// onSaveSettings see the new values.
					mEditor.commit();

					mAlertDialog.dismiss();
					saveSMSReminderSettingsListener.onSaveSettings();
					// If all three saved choices equal "Off" ignoring case, the settings toggle is
					// unchecked. The defaults here only apply to missing keys.
					if(mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1, "2 hours before")
							.equalsIgnoreCase("Off") && mSharedPrefs.
							getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2, "Off").
							equalsIgnoreCase("Off") && mSharedPrefs.
							getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3, "Off").
							equalsIgnoreCase("Off"))
						SettingsActivity.PrefsFragment.smsBeforeSettingsPref.setChecked(false);
					
					// Must be true by the time onDismiss runs so that a saved dialog does not
					// uncheck the toggle.
					flageToHandleBackButton = true;
				}
			});
			
			negativeButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Cancel reads the stored values, not the spinners, so unsaved changes do not
					// matter. Both branches dismiss the dialog.
					if(mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1, "2 hours before")
							.equalsIgnoreCase("Off") && mSharedPrefs.
							getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2, "Off").
							equalsIgnoreCase("Off") && mSharedPrefs.
							getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3, "Off").
							equalsIgnoreCase("Off"))
					{
						SettingsActivity.PrefsFragment.smsBeforeSettingsPref.setChecked(false);
						mAlertDialog.dismiss();
					}
						
					else
						mAlertDialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Covers every way of closing except Set, such as Cancel, back and an outside touch.
		if(!flageToHandleBackButton)
			SettingsActivity.PrefsFragment.smsBeforeSettingsPref.setChecked(false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex,
			long id) 
	{
		String data;
		int position;
		// Spinner 3 has no case, so its choice is only read when Set is pressed.
		switch(parent.getId())
		{
		case R.id.before_spinner_1:
			if(flag_1)
			{
				data = spinner1.getSelectedItem().toString();
				position = mMainBeforeList.indexOf(data); 
				// Spinner 2's list becomes the full-list items after spinner 1's choice, with
				// full-list item 0 put first. Example: full list [X0..X4] and spinner 1 on X2
				// gives [X0, X3, X4]; spinner 1 on X0 gives the full list back.
				mBeforeArrayList2.clear();

				for(int i = 0 ; i<mMainBeforeList.size() ; i++)
				{
					if(i > position)
					{
						String item = mMainBeforeList.get(i);
						mBeforeArrayList2.add(item);
					}
				}
				mBeforeArrayList2.add(0, mMainBeforeList.get(0));

				adapter2.notifyDataSetChanged();
				if(!firstLauchSpinner1)
				{
					// On the first pass the stored second choice is restored, falling back to
					// position 0 when the narrowed list no longer contains it.
					position = adapter2.getPosition(mBeoreHolderArrayList.get(1));
					
					if(position == -1)
						position = 0;
					spinner2.setSelection(position);
					
				}
				else{
					spinner2.setSelection(1);
				}
				
				// Rebuild the third spinner unless the last option
				// is selected in the first spinner.
				if(spinner1.getSelectedItemPosition() != mMainBeforeList.size() - 1)
				{
					mBeforeArrayList3.clear();
					// Spinner 3's list is built from spinner 2's selection as just set above,
					// using the same rule: items after that choice, with item 0 put first.
					data = spinner2.getSelectedItem().toString();
					position = mMainBeforeList.indexOf(data); 

					for(int i = 0 ; i<mMainBeforeList.size() ; i++)
					{
						if(i > position)
						{
							String item = mMainBeforeList.get(i);
							mBeforeArrayList3.add(item);
						}
					}
					mBeforeArrayList3.add(0, mMainBeforeList.get(0));

					adapter3.notifyDataSetChanged();

					if(!firstLauchSpinner1)
					{
						position = adapter3.getPosition(mBeoreHolderArrayList.get(2));
						spinner3.setSelection(position);
						
					}
					else{
						spinner3.setSelection(1);
					}
				}
				firstLauchSpinner1 = true;
			}
			// Resetting here means a skipped callback skips only once.
			flag_1 = true;
			break;

		case R.id.before_spinner_2:

			if(flag_2)
			{
				mBeforeArrayList3.clear();
				data = spinner2.getSelectedItem().toString();
				position = mMainBeforeList.indexOf(data); 
				String dataSpinner1 = spinner1.getSelectedItem().toString();
				int positionSpinner1 = mMainBeforeList.indexOf(dataSpinner1);
				for(int i = 0 ; i<mMainBeforeList.size() ; i++)
				{
					// Spinner 3 must come after both earlier choices. Example: spinner 1 on X2 and
					// spinner 2 on X0 give [X0, X3, X4], not the full list.
					if(i > positionSpinner1 && i > position)
					{
						String item = mMainBeforeList.get(i);
						mBeforeArrayList3.add(item);
					}
				}
				mBeforeArrayList3.add(0, mMainBeforeList.get(0));

				adapter3.notifyDataSetChanged();

				if(!firstLauchSpinner2)
				{
					position = adapter3.getPosition(mBeoreHolderArrayList.get(2));
					spinner3.setSelection(position);
					
				}
				else{
					spinner3.setSelection(1);
				}
				firstLauchSpinner2 = true;
			}
			flag_2 = true;
			break;

		}

	}

	/**
	 * Required by the interface; no state changes when the selection clears.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motion) 
	{
		boolean returnValue = false;

		// Only ACTION_DOWN is checked. Returning true consumes the touch so the spinner does not
		// open while the feature is not purchased.
		if ((motion.getAction() == MotionEvent.ACTION_DOWN)) 
		{
			if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO"))
			{
				ProPramotionalDialog mDialogFragment = new ProPramotionalDialog();
				mDialogFragment.show(getFragmentManager(), "pro_dialog");
				returnValue = true;
			}
		}

		return(returnValue);

	}
	
	/**
	 * Its "get it" button starts the purchase flow through the static billing handler, and does
	 * nothing once that handler has been cleared. The other button only closes the dialog.
	 */
	public static class PurchaseConfirmationDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.s_prem_feature);
			builder.setMessage(R.string.s_prem_msg);
			builder.setIcon(R.drawable.ic_launcher)
			.setPositiveButton(Utility.getHintForDialogButtons(
					getActivity().
					getResources().
					getString(R.string.s_get_it)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(mBillingHandler!=null)
						mBillingHandler.checkInternetAndLaunchPurchaseFlow();
				}
			})
			.setNegativeButton(R.string.s_later, 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			return(builder.create());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clearing the static handler stops PurchaseConfirmationDialog from using a handler tied
		// to a destroyed fragment.
		mBillingHandler = null;
	}

	
	@Override
	public void onGetPurchaseResults(int result) 
	{
		// 1: new purchase, 2: already purchased, -1: billing error,
		// 0: connection problem, 3: cancelled
		if(result == 1)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_new_purchased), Toast.LENGTH_SHORT).show();
			// A new purchase and an existing purchase both unlock the features in the open dialog;
			// any code not listed above shows the retry toast.
			resetDataForPurchased();
		}
		else if(result == 2)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_already_purchased), Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		}
		else if(result == -1)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_problem_in_billing), Toast.LENGTH_LONG).show();
		}
		else if(result == 0)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_internet_connection_problem), Toast.LENGTH_SHORT).show();
		}
		else if(result == 3)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(getActivity(), getResources().getString(R.string.toast_retry), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Unlocks the features in the dialog that is already showing: it saves "YES", drops the
	 * billing handler, attaches the selection listeners and removes the touch blocking on spinners
	 * 2 and 3. flag_1 and flag_2 are still true here, so the next selection rebuilds the lists.
	 */
	private void resetDataForPurchased()
	{
		SharedPreferences.Editor editor = sParentFragment.mSharedPrefs.edit();
		editor.putString("IsRemoveAddItemPurchased", "YES");
		editor.commit();
		mBillingHandler=null;
		spinner1.setOnItemSelectedListener(sParentFragment);
		spinner2.setOnItemSelectedListener(sParentFragment);
		spinner3.setOnItemSelectedListener(sParentFragment);
		spinner2.setOnTouchListener(null);
		spinner3.setOnTouchListener(null);
	}
	

	/**
	 * Edits the shared static calendar and button directly; the chosen time is saved only when Set
	 * is pressed in the main dialog.
	 */
	public static class TimePickerFragment extends DialogFragment implements
	TimePickerDialog.OnTimeSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) 
		{
			// Use the stored fixed time as the default values for the picker
			final Calendar c = mFixedTimeCalendar;
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Store the chosen time and show it on the button
			mFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mFixedTimeCalendar.set(Calendar.MINUTE, minute); 
			mFixedTimeButton.setText(mTimeFormatter.format(mFixedTimeCalendar.getTime()));
		}
	}

	/**
	 * Switches between fixed-time mode (time button and radio group) and per-spinner mode (the
	 * three layouts). The purchase preference is read on every change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(isChecked)
		{
			if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("YES"))
			{
				mFixedTimeButton.setVisibility(View.VISIBLE);
				mBeforeTimeGroup.setVisibility(View.VISIBLE);
				mLayout_1.setVisibility(View.GONE);
				mLayout_2.setVisibility(View.GONE);
				mLayout_3.setVisibility(View.GONE);
				
			}
			else
			{
				// Unchecking the box re-enters this method with false, which restores the spinner
				// layouts before the ProPramotionalDialog is shown.
				mFixedCheckbox.setChecked(false);
				ProPramotionalDialog mDialogFragment = new ProPramotionalDialog();
				mDialogFragment.show(getFragmentManager(), "pro_dialog");
			}
		}
		else
		{
			mFixedTimeButton.setVisibility(View.GONE);
			mBeforeTimeGroup.setVisibility(View.GONE);
			mLayout_1.setVisibility(View.VISIBLE);
			mLayout_2.setVisibility(View.VISIBLE);
			mLayout_3.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Registered only on the fixed-time button, so any click opens the time picker.
	 */
	@Override
	public void onClick(View view) 
	{
		TimePickerFragment timePicker = new TimePickerFragment(); 
		timePicker.show(getFragmentManager(), "time_picker");
	}
}
