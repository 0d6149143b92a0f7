/*
 * Follows the same flow as the remove-ads handler, but for two team-member subscription packages,
 * and reports every status together with a Purchase through PurchaseStatusEventE. Setup starts in
 * the constructor. Success queries the inventory and reports ALREADY_PURCHASED with the owned
 * package's purchase; setup failure reports SETUP_PROBLEM with null. Each package has its own
 * AsyncTask, which checks connectivity off the main thread and then launches the subscription flow
 * for its SKU; the result arrives in onIabPurchaseFinished. After disposeBillingHelper releases
 * the helper, launches are skipped.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brabetor.util.IabHelper;
import com.brabetor.util.IabResult;
import com.brabetor.util.Inventory;
import com.brabetor.util.Purchase;

import zalnono.android.appointmentmanager.adapters.Utility;

public class SPInAppBillingHandlerForSubscription implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener{
	private Activity mContext;
	private IabHelper mBillingHelper = null;
	public static final int PURCHASE_SUCCESS = 1;
	public static final int ALREADY_PURCHASED = 2;
	public static final int CANCELLED_BY_USER = 3;
	public static final int INTERNET_PROBLEM = 0;
	public static final int SETUP_PROBLEM = -1;
	/**
	 * Receives every status; the Purchase argument is null for SETUP_PROBLEM and INTERNET_PROBLEM.
	 */
	private PurchaseStatusEventE purchaseStatusEventE;
	
	public SPInAppBillingHandlerForSubscription(Activity context, PurchaseStatusEventE event){
		mContext = context;
		purchaseStatusEventE = event;
		String base64EncodedPublicKey = context.getResources().getString(R.string.base64EncodedPublicKey);
		// Create the helper, passing it our context and the public key to verify signatures with
        mBillingHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mBillingHelper.startSetup(this);
	}
	
	public interface PurchaseStatusEventE{
        void onGetPurchaseResultsE(int status, Purchase purchaseToBeConsumed);
	}
	
	public IabHelper getInAppHelper(){
        return mBillingHelper;
	}
	
	/**
	 * After this the field is null, so getInAppHelper returns null and both launch tasks skip the
	 * launch without reporting anything.
	 */
	public void disposeBillingHelper(){
		mBillingHelper.dispose();
		mBillingHelper = null;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    @Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
        	// Do we have a team member package?
        	boolean isTeamShareSkuPurchasedPackage1 = inv.hasPurchase("am_team_member_package_1");
        	boolean isTeamShareSkuPurchasedPackage5 = inv.hasPurchase("am_team_member_package_5");
        	// If both packages are owned, package 5's purchase is the one reported; if neither is
        	// owned, nothing is reported.
        	if(isTeamShareSkuPurchasedPackage1 || isTeamShareSkuPurchasedPackage5){
        		Purchase purchaseToBeConsumed = null;
        		if(isTeamShareSkuPurchasedPackage5){
        			purchaseToBeConsumed = inv.getPurchase("am_team_member_package_5");
        		} else{
        			purchaseToBeConsumed = inv.getPurchase("am_team_member_package_1");
        		}
        		purchaseStatusEventE.onGetPurchaseResultsE(ALREADY_PURCHASED, purchaseToBeConsumed);
        	}
        }
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Failures pass along whatever Purchase the helper supplied. Response 7 maps to
        // ALREADY_PURCHASED and every other failure to CANCELLED_BY_USER.
        if (result.isFailure()) {
        	// If item aleady purchased case detected
        	if(result.getResponse() == 7){
        		purchaseStatusEventE.onGetPurchaseResultsE(ALREADY_PURCHASED, info);
        	} else{
        		purchaseStatusEventE.onGetPurchaseResultsE(CANCELLED_BY_USER, info);
        	}
            return;
        }

        // Both package SKUs report PURCHASE_SUCCESS with their purchase; a success for any other
        // SKU reports nothing.
        if ("am_team_member_package_1".equals(info.getSku())){
            // bought a team member package
        	purchaseStatusEventE.onGetPurchaseResultsE(PURCHASE_SUCCESS, info);
        } else if("am_team_member_package_5".equals(info.getSku())){
        	purchaseStatusEventE.onGetPurchaseResultsE(PURCHASE_SUCCESS, info);
        }
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
            // query inventory for payment status
			mBillingHelper.queryInventoryAsync(this);
        } else {
        	purchaseStatusEventE.onGetPurchaseResultsE(SETUP_PROBLEM, null);
        }
	}

	public void checkInternetAndLaunchPurchaseFlowForTeamMemberPackage1(){
		new CheckInternetAndLaunchPackage1().execute();
	}
	
	public void checkInternetAndLaunchPurchaseFlowForTeamMemberPackage5(){
		new CheckInternetAndLaunchPackage5().execute();
	}
	
	/**
	 * Differs from CheckInternetAndLaunchPackage5 only in the SKU it launches.
	 */
	public class CheckInternetAndLaunchPackage1 extends AsyncTask<Void, Void, Void>{
		private boolean mIsInternetConnection = false;
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mContext, "Please wait", "Checking internet ...", false);
			progressDialog.setCancelable(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Utility.isOnline runs in doInBackground, off the main thread, and its result is kept
			// in the task for onPostExecute.
			mIsInternetConnection = Utility.isOnline();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		    if(progressDialog != null){
		    	progressDialog.dismiss();
		    }
		    if(mIsInternetConnection){
		    	if(mBillingHelper != null){
					try{
						// flagEndAsync runs before launching and again when the launch throws
						// IllegalStateException. That exception is swallowed, so no status is
						// reported for it. Both tasks use request code 1101.
						mBillingHelper.flagEndAsync();
						mBillingHelper.launchSubscriptionPurchaseFlow(mContext, "am_team_member_package_1", 1101, SPInAppBillingHandlerForSubscription.this);
					} catch(IllegalStateException e){
						mBillingHelper.flagEndAsync();
					}
				}
		    } else{
		    	// With no connection, INTERNET_PROBLEM is reported with a null purchase and no
		    	// flow starts.
		    	purchaseStatusEventE.onGetPurchaseResultsE(INTERNET_PROBLEM, null);
		    }
		}
	}
	
	public class CheckInternetAndLaunchPackage5 extends AsyncTask<Void, Void, Void>{
		private boolean mIsInternetConnection = false;
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mContext, "Please wait", "Checking internet ...", false);
			progressDialog.setCancelable(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			mIsInternetConnection = Utility.isOnline();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		    if(progressDialog != null){
		    	progressDialog.dismiss();
		    }
		    
		    if(mIsInternetConnection){
		    	if(mBillingHelper != null){
					try{
						mBillingHelper.flagEndAsync();
						// Same sequence as package 1, launching "am_team_member_package_5" under
						// the same request code.
						mBillingHelper.launchSubscriptionPurchaseFlow(mContext, "am_team_member_package_5", 1101, SPInAppBillingHandlerForSubscription.this);
					} catch(IllegalStateException e){
						mBillingHelper.flagEndAsync();
					}
				}
		    } else{
		    	purchaseStatusEventE.onGetPurchaseResultsE(INTERNET_PROBLEM, null);
		    }
		}
	}
}
