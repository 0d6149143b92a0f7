package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.Utility;

public class HomeScreenActivity extends FragmentActivity implements
ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener,
View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener, ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent, StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener, ReinstallApplicationDialog.ReinstallListener, SPInAppBillingHandlerForSubscription.PurchaseStatusEventE, SyncAdminAppointmentsProvider.SyncResultListener, TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {

private Spinner mFilterSpinner;
private Spinner mFilterTypeSpinner;

SharedPreferences mSharedPrefs;

private Button mSortCustomerButton;

/**
 * Default top limit is the zero criteria, matching position 0 of the top filter array.
 */
private int mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType();

private String mPopulatedData=ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();

private String mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_WEEK.getStringType();

private String mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();

/**
 * Initial button text before any filter is chosen or restored.
 */
private String mCustomerFilterStatus="All Customers";


/**
 * Menu actions are chosen by comparing the row's visible text, ignoring case, so renaming a menu
 * label breaks its action here.
 */
private class DrawerItemClickListener implements
AdapterView.OnItemClickListener {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
	long id) {
	String menuItemText=((TextView)view.findViewById(R.id.menu_item_text)).getText().toString();
	
	// These two items only show the promotional dialog and return at once.
	if(menuItemText.equalsIgnoreCase("Team Share")||menuItemText.equalsIgnoreCase("Publish Calendar")){
		//open a dialog
		
		ProPramotionalDialog pramotionalDialog=new ProPramotionalDialog();
		pramotionalDialog.show(getSupportFragmentManager(),
				"pro_dialog");
		return;
	}else if(menuItemText.equalsIgnoreCase("Upgrade to Premium")){
		PurchaseConfirmationDialog purchaseDialog=new PurchaseConfirmationDialog();
		purchaseDialog.show(getSupportFragmentManager(),
				"purchase_dialog");
	}else if(menuItemText.equalsIgnoreCase("Working Days/Time")){
		Intent intent = new Intent(
				HomeScreenActivity.this,
				NewDaysTimeConfiguration.class);
		
		startActivity(intent);
	}else if(menuItemText.equalsIgnoreCase("Send XLS Report")){
		
		// The XLS report is offered only when this preference is not "NO"; a missing key counts as
		// "NO".
		String bool=mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO");
		if(bool.equals("NO")){
			ProPramotionalDialog pramotionalDialog=new ProPramotionalDialog();
			pramotionalDialog.show(getSupportFragmentManager(),
					"pro_dialog");
		}else{
		final DateRangeDialogView Datedialog=new DateRangeDialogView();
		Bundle bundle=new Bundle();
		// False is passed under DATE_RANGE_KEY to the date range dialog for the report flow.
		bundle.putBoolean(ConstantsBunch.DATE_RANGE_KEY, false);
		Datedialog.setArguments(bundle);
		Datedialog.show(getSupportFragmentManager(), "fragment_date_range");
		}
	}else if(menuItemText.equalsIgnoreCase("Settings")){
		Intent intent=new Intent(HomeScreenActivity.this, SettingsActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing SettingsActivity on the stack instead of
		// stacking a new one; request code 200 identifies its result.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent,200);
	}else if(menuItemText.equalsIgnoreCase("Email Feedback")){
		Utility.mSendFeedback(HomeScreenActivity.this);
	}else if(menuItemText.equalsIgnoreCase("Share the App")){
		
		Utility.mShareApp(HomeScreenActivity.this);
	}else if(menuItemText.equalsIgnoreCase("Rate and Comment")){
		
		Utility.mRateAndComment(HomeScreenActivity.this);
	}else if(menuItemText.equalsIgnoreCase("Help")){
		HomeScreenActivity.showShowcase(true);
	}
}
}



/**
 * The dialog reads and writes the filter state held on the activity returned by sGetInstance, so
 * it assumes that instance exists while the dialog is shown.
 */
public static class FilterFragment extends DialogFragment implements AdapterView.OnItemSelectedListener{
AlertDialog mainDialog;
private int top_limit_position=0;
private int inactive_position=0;
private int event_position=0;

@SuppressLint("InflateParams") @Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(getResources().getString(R.string.customer_filter_title)); 
	View rootView = getActivity().getLayoutInflater().inflate(R.layout.customer_filter_layout, null);
	sGetInstance().mFilterTypeSpinner=(Spinner)rootView.findViewById(R.id.customer_filter_type_spinner);
	sGetInstance().mFilterSpinner=(Spinner)rootView.findViewById(R.id.customer_filter_spinner);
	
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(sGetInstance(),
	        R.array.filter_type_array, android.R.layout.simple_spinner_item);

	// Specify the layout to use when the list of choices appears
	adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	sGetInstance().mFilterTypeSpinner.setAdapter(adapter);
	sGetInstance().mFilterTypeSpinner.setOnItemSelectedListener(this);
	
	sGetInstance().mFilterSpinner.setOnItemSelectedListener(this);
	
	// the positive button's listener is attached in onStart so the dialog stays open until saved
	builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.filter_fragment_set_button)),
            null);
    
	builder.setNegativeButton(getResources().getString(R.string.filter_fragment_cancel_button), new FilterFragmentCancelButtonLis());
	builder.setView(rootView);
	
	// The saved type position (0 top limit, 1 inactive, 2 event) decides which of the three
	// criteria is restored; the other two are reset to their defaults so only one filter kind is
	// ever active at a time.
	int typePosition=sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_TYPE_POSITION, 0);
	if(typePosition==0){
		
		sGetInstance().mTopLimitCriteria=sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, 0);
		top_limit_position=sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT_POSITION, 0);
		inactive_position=0;
		sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_WEEK.getStringType();
		event_position=0;//reset it 
		sGetInstance().mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();
	}else if(typePosition==1){
		sGetInstance().mTopLimitCriteria=0;//reset it 
		top_limit_position=0;//reset it
		inactive_position=sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_INACTIVE_POSITION, 0);
		sGetInstance().mInActiveIndetificationFlag=sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_INACTIVE, ConstantsBunch.StringConstants.ONE_WEEK.getStringType());
		event_position=0;//reset it 
		sGetInstance().mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();
	}else{
		event_position=sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_EVENT_POSITION, 0);
		sGetInstance().mEventIndetificationFlag=sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_EVENT_IN, ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType());
		sGetInstance().mTopLimitCriteria=0;//reset it 
		top_limit_position=0;//reset it
		inactive_position=0;//reset it 
		sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_WEEK.getStringType();
	}
	// Selecting the type fires onItemSelected for the type spinner, which loads the matching array
	// into mFilterSpinner and selects the restored position, so the per-type positions must be set
	// before this call.
	sGetInstance().mFilterTypeSpinner.setSelection(typePosition);
	
	return builder.create();
}



@Override
public void onStart() {
         // The positive button's click listener is attached only after super.onStart has shown the
         // dialog, because getButton returns the button only once the dialog exists; attaching it
         // here replaces the builder's default dismiss so the dialog closes only after
         // saveAndSetCustomerFilter runs.
         super.onStart();    //super.onStart() is where dialog.show() is actually called on 
                             //the underlying dialog, so we have to do it after this point
         mainDialog = (AlertDialog)getDialog();
         if(mainDialog != null) {
                 Button positiveButton = mainDialog.getButton(Dialog.BUTTON_POSITIVE);
                 positiveButton.setOnClickListener(new FilterFragmentSetButtonLis());
         }
 }



/**
 * Persists only the criteria of the selected type and writes defaults for the other two, mirroring
 * the restore in onCreateDialog, then applies the filter to the list and updates the button text.
 */
final void saveAndSetCustomerFilter(){
	int typePosition=sGetInstance().mFilterTypeSpinner.getSelectedItemPosition();
	
	SharedPreferences.Editor edit=sGetInstance().mSharedPrefs.edit();
	edit.putInt(ConstantsBunch.KEY_FILTER_TYPE_POSITION, sGetInstance().mFilterTypeSpinner.getSelectedItemPosition());
	
	if(typePosition==0){
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT_POSITION, sGetInstance().mFilterSpinner.getSelectedItemPosition());
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, sGetInstance().mTopLimitCriteria);
		//also reset other keys
		edit.putInt(ConstantsBunch.KEY_FILTER_INACTIVE_POSITION, 0);
		edit.putString(ConstantsBunch.KEY_FILTER_INACTIVE,ConstantsBunch.StringConstants.ONE_WEEK.getStringType());
		
		edit.putInt(ConstantsBunch.KEY_FILTER_EVENT_POSITION, 0);
		edit.putString(ConstantsBunch.KEY_FILTER_EVENT_IN, ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType());
	}else if(typePosition==1){
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, 0);
		
		edit.putInt(ConstantsBunch.KEY_FILTER_INACTIVE_POSITION, sGetInstance().mFilterSpinner.getSelectedItemPosition());
		edit.putString(ConstantsBunch.KEY_FILTER_INACTIVE,sGetInstance().mInActiveIndetificationFlag);
		
		edit.putInt(ConstantsBunch.KEY_FILTER_EVENT_POSITION, 0);
		edit.putString(ConstantsBunch.KEY_FILTER_EVENT_IN, ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType());
	}else{
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, 0);
		
		edit.putInt(ConstantsBunch.KEY_FILTER_INACTIVE_POSITION, 0);
		edit.putString(ConstantsBunch.KEY_FILTER_INACTIVE,ConstantsBunch.StringConstants.ONE_WEEK.getStringType());
		
		edit.putInt(ConstantsBunch.KEY_FILTER_EVENT_POSITION, sGetInstance().mFilterSpinner.getSelectedItemPosition());
		edit.putString(ConstantsBunch.KEY_FILTER_EVENT_IN, sGetInstance().mEventIndetificationFlag);
	}
	
	
	// mPopulatedData and mCustomerFilterStatus are saved as set by the latest onItemSelected
	// calls, so the stored label matches the chosen position.
	edit.putString(ConstantsBunch.KEY_FILTER_POPULATE, sGetInstance().mPopulatedData);
	edit.putString(ConstantsBunch.KEY_FILTER_STATUS, sGetInstance().mCustomerFilterStatus);
	// commit writes synchronously, so the stored filter is in place before the customer list is
	// repopulated below.
	edit.commit();
	
	//lets populate customer with filter
	sGetInstance().mPopulateCustomers(sGetInstance().mTopLimitCriteria);
	
	//now lets change button text on UI
	sGetInstance().mSortCustomerButton.setText(sGetInstance().mCustomerFilterStatus);
	sGetInstance().mDecideResetButton();
}



/**
 * Replaces the filter spinner's adapter with the given choices; the caller sets the selection
 * afterwards.
 */
private void setFilterArrayStuff(String[] array) {
	ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(
			sGetInstance(), android.R.layout.simple_spinner_item, array); 
	filterAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	sGetInstance().mFilterSpinner.setAdapter(filterAdapter);
}



class FilterFragmentCancelButtonLis implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}

class FilterFragmentSetButtonLis implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		saveAndSetCustomerFilter();
		mainDialog.dismiss();
	}
	
}



@Override
public void onItemSelected(AdapterView<?> parent, View view, int position,
		long id) {
	
	// Both spinners share this listener, so the view id tells which one changed.
	switch (parent.getId()) {
	case R.id.customer_filter_spinner:
		{
			// mPopulatedData records which array currently fills mFilterSpinner, so the same
			// position means different criteria here; for example position 1 is two weeks
			// inactive, top 10, or this week depending on the loaded array.
			if(sGetInstance().mPopulatedData.equals(ConstantsBunch.StringConstants.IN_ACTIVE_FILTER_DATA.getStringType())){
				switch (position){
				
				case 0:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_WEEK.getStringType();// inactive from 1 week
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_1_week);
					break;
				case 1:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.TWO_WEEKS.getStringType();// inactive from 2 weeks
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_2_week);
					break;
				case 2:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_MONTH.getStringType();// inactive from 1 months
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_1_month);
					break;
				case 3:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.THREE_MONTHS.getStringType();// inactive from 3 months
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_3_month);
					break;
				case 4:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.SIX_MONTHS.getStringType();// inactive from 6 months
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_6_month);
					break;
				case 5:
					sGetInstance().mInActiveIndetificationFlag=ConstantsBunch.StringConstants.ONE_YEAR.getStringType();// inactive from 1 year
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.inactive_since_1_year);
					break;
				// Positions beyond the listed cases leave the current criteria and status text
				// unchanged.
				default:
					break;
				}
			}else if(sGetInstance().mPopulatedData.equals(ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType())){
				
				switch (position){
				
				case 0:
					
					sGetInstance().mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType();
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.filter_array_filter);
					break;
				case 1:
					sGetInstance().mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_TEN.getNumericType();
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.filter_array_top10);
					break;
				case 2:
					sGetInstance().mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_TWENTY.getNumericType();
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.filter_array_top20);
					break;
				case 3:
					sGetInstance().mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_FIFTY.getNumericType();
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.filter_array_top50);
					break;
				case 4:
					sGetInstance().mTopLimitCriteria=ConstantsBunch.NumericConstants.VALUE_HUNDRED.getNumericType();
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.filter_array_top100);
					break;
				default:
					break;
				}
			}else {
				
				switch (position){
				
				case 0:
					sGetInstance().mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();// in next two days
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.event_in_2_days);
					break;
				case 1:
					sGetInstance().mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_THIS_WEEK.getStringType();// in next this week
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.event_in_this_week);
					break;
				case 2:
					sGetInstance().mEventIndetificationFlag=ConstantsBunch.StringConstants.IN_THIS_MONTH.getStringType();// in next this month
					sGetInstance().mCustomerFilterStatus=getResources().getString(R.string.event_in_this_month);
					break;
				default:
					break;
				}
				
			}
		}
		
		break;
	case R.id.customer_filter_type_spinner:
	{
		// Switching the type replaces the filter spinner's adapter and reselects the remembered
		// position for that type; positions of the other two types go back to 0, so switching away
		// and back loses them.
		if(position==0){
			setFilterArrayStuff(ConstantsBunch.filterTopArray);
			sGetInstance().mPopulatedData=ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();
			sGetInstance().mFilterSpinner.setSelection(top_limit_position);
			//other array positions has to be reset
			inactive_position=0;
			event_position=0;
		}else if(position==1){
			setFilterArrayStuff(ConstantsBunch.filterInActiveArray);
			sGetInstance().mPopulatedData=ConstantsBunch.StringConstants.IN_ACTIVE_FILTER_DATA.getStringType();
			sGetInstance().mFilterSpinner.setSelection(inactive_position);
			//other array positions has to be reset
			top_limit_position=0;
			event_position=0;
		}else{
			setFilterArrayStuff(ConstantsBunch.filterEventArray);
			sGetInstance().mPopulatedData=ConstantsBunch.StringConstants.EVENT_FILTER_DATA.getStringType();
			sGetInstance().mFilterSpinner.setSelection(event_position);
			//other array positions has to be reset
			top_limit_position=0;
			inactive_position=0;
		}
	}
	
	break;

	default:
		break;
	}
	
}



@Override
public void onNothingSelected(AdapterView<?> parent) {
}


}
}
