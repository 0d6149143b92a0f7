/*
 * Lists the saved templates of type 0 from the appointment database. The user can add one through
 * a dialog or delete one through DeleteConfirmationDialog. Banner and interstitial ads are shown
 * unless a remove-ads purchase is recorded in shared preferences. onCreate wires the action bar,
 * the ads and the list, then loadTemplateList reads the rows and sets a fresh adapter. The static
 * sInstance lets the static loader and the nested dialog reach the live activity's database
 * adapter and views. Purchase results arrive through onGetPurchaseResults and, on success, persist
 * the flag and hide the ad views.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetor.util.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.TemplateListViewAdapter;
import zalnono.android.appointmentmanager.adapters.TemplateModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class TemplateListActivity extends FragmentActivity
		implements View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener, SPInAppBillingHandler.PurchaseStatusEvent {

	private SharedPreferences mSharedPrefs;
	private TextView mRemoveAdsButton;
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	private ListView mListView;
	private ArrayList<TemplateModel> mTemplateList = null;
	private TextView mNotFound;
	/**
	 * Assigned in onCreate to the most recently created activity; every static path here, the
	 * loader and the delete dialog, works through it.
	 */
	static TemplateListActivity sInstance;
	private SPInAppBillingHandler mBillingHandler;
	private AdView mAdView = null;
	private InterstitialAd mInterstitialAd = null;
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list_layout);
		// Must be set before loadTemplateList at the end of onCreate, which reaches the adapter,
		// list view and not-found text only through sInstance.
		sInstance = this;
		mNotFound = (TextView) findViewById(R.id.template_not_found);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TemplateListActivity.this);
		displayGoogleAd();
		
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(TemplateListActivity.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.custom_title_view, null);		
		TextView mTitle = (TextView) customView.findViewById(R.id.actionbar_app_title);
		mTitle.setText(R.string.s_templates);
		Button addTextView = (Button) customView.findViewById(R.id.save_appointment_textview);
		addTextView.setText(R.string.s_add_new);
		addTextView.setOnClickListener( this );
		actionbar.setCustomView(customView);
		
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		mListView = (ListView) findViewById(R.id.template_listview);
		loadTemplateList();
	}
	
	private void displayGoogleAd() {
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adView);
		// Ads run only when the purchase flag is still the default "NO" and the stored ad count
		// has reached the banner threshold. The remove-ads button and billing handler are created
		// only on this path, so both stay null otherwise.
		if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO") 
				&& mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0) 
				>= ConstantsBunch.CONST_BANNER_AD_COUNT){
			mRemoveAdsButton = (TextView) TemplateListActivity.this.findViewById(R.id.removeAdsButton);
			mRemoveAdsButton.setOnClickListener(this);
			mBillingHandler = new SPInAppBillingHandler(this, this);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The banner and remove-ads button become visible only once an ad actually
					// loads, and both are hidden if loading fails.
					mAdView.setVisibility(View.VISIBLE);
					mRemoveAdsButton.setVisibility(View.VISIBLE);
					
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					mAdView.setVisibility(View.GONE);
					mRemoveAdsButton.setVisibility(View.GONE);
				}
			});
			mAdView.loadAd(adRequest);
			// show interstitial ads once the count reaches the interstitial threshold
			if(mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0) >= ConstantsBunch.CONST_INTER_AD_COUNT){
				// The interstitial reuses the banner's request and is only loaded here; it is
				// shown later in onDestroy.
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.adUnitId_string));
				mInterstitialAd.loadAd(adRequest);
			}
		} else{
			mAdView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		IabHelper billingHelper = null;
		if(mBillingHandler != null){
			billingHelper = mBillingHandler.getInAppHelper();
		}
		// Only request code 1101 with a live billing helper goes to the helper; everything else,
		// including results arriving when ads were never set up, gets the default handling.
		if (billingHelper == null || !(requestCode == 1101)) {
			// not handled by the billing helper, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}	
	}
	
	/**
	 * Static so the delete dialog can refresh the list; a NullPointerException from a missing
	 * instance, adapter or view is caught and the reload is skipped.
	 */
	public static void loadTemplateList() {
		try{
			// The database is open only around the fetch, so the adapter is built from the
			// returned list after the connection is closed.
			sInstance.mAppointmentDatabaseAdapter.open();
			sInstance.mTemplateList = sInstance.mAppointmentDatabaseAdapter.fetchTemplatesByType(0);
			sInstance.mAppointmentDatabaseAdapter.close();
			// A new adapter is set on every reload; an empty list hides the list view and shows
			// the not-found text instead.
			sInstance.mListView.setAdapter(new TemplateListViewAdapter(sInstance, sInstance.mTemplateList));
			if(sInstance.mTemplateList.size() != 0){
				sInstance.mListView.setVisibility(View.VISIBLE);
				sInstance.mNotFound.setVisibility(View.GONE);
			} else {
				sInstance.mListView.setVisibility(View.GONE);
				sInstance.mNotFound.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException ne) {
			
		}
	}

	@Override
	public void onClick(View v) {
		// The action bar's add button and the remove-ads button share this listener and are told
		// apart by view id.
		switch (v.getId()) {
		case R.id.save_appointment_textview:
			AddTemplateDialogView templateDialog = new AddTemplateDialogView();
	    	templateDialog.show(getSupportFragmentManager(), "fragment_add_template");
			break;
		case R.id.removeAdsButton:
			ProPramotionalDialog dialog = new ProPramotionalDialog();
			dialog.show(getSupportFragmentManager(), "purchase_dialog");
			break;
		default:
			break;
		}
	}

	public void onCancelButtonTap(View v) {
		finish();
	}
	
	public void onSaveButtonTap(View v){
		AddTemplateDialogView templateDialog = new AddTemplateDialogView();
		templateDialog.show(getSupportFragmentManager(), "fragment_add_template");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
		mBillingHandler = null;
		// A loaded interstitial is shown as this screen is destroyed, so it appears after the user
		// leaves the templates list.
		if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
		    mInterstitialAd.show();
		}
	}
	
	@Override
	public void onClickPurchase() {
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));
		} catch (Exception e){
		    Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onGetPurchaseResults(int resultType) {
	 if(resultType == 1){
			Toast.makeText(TemplateListActivity.this, R.string.toast_new_purchased, Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		} else if(resultType == 2){
			Toast.makeText(TemplateListActivity.this, R.string.toast_already_purchased, Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		} else if(resultType == -1){
			Toast.makeText(TemplateListActivity.this, R.string.toast_problem_in_billing, Toast.LENGTH_LONG).show();
		} else if(resultType == 0){
			Toast.makeText(TemplateListActivity.this, R.string.toast_internet_connection_problem, Toast.LENGTH_SHORT).show();
		} else if(resultType == 3){
			Toast.makeText(TemplateListActivity.this, R.string.toast_cancelled, Toast.LENGTH_SHORT).show();		
		} else{
			Toast.makeText(TemplateListActivity.this, R.string.toast_retry, Toast.LENGTH_SHORT).show();		
		}
	}
	
	private void resetDataForPurchased() {
		// remember the purchase and hide the ads
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString("IsRemoveAddItemPurchased", "YES");
		editor.commit();
		mAdView.setVisibility(View.GONE);
		mRemoveAdsButton.setVisibility(View.GONE);
		mAdView = null;
		mInterstitialAd = null;
		mBillingHandler = null;
	}
	
	/**
	 * Expects an arguments bundle holding the template's int "id"; getInt yields 0 if the key is
	 * absent. Deletion goes through sInstance's database adapter and then reloads the list, so it
	 * depends on the activity still being alive.
	 */
	public  static class DeleteConfirmationDialog extends DialogFragment {
	    @Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// use the builder class for conveniently constructing dialog box
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	builder.setTitle(R.string.s_delete_temp);
	    	builder.setMessage(R.string.s_del_msg);
	    	final int templateId = getArguments().getInt("id");
	    	builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.s_delete)), 
	    			new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// delete the template
							sInstance.mAppointmentDatabaseAdapter.open();
							sInstance.mAppointmentDatabaseAdapter.deleteTemplate(templateId);
							sInstance.mAppointmentDatabaseAdapter.close();
							loadTemplateList();							
						}
	    			}).setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// canceled the deletion	
						}
	    			});
	    	return builder.create();
	    }
	}
}
