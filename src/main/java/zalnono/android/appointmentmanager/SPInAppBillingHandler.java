/*
 * Wraps an IabHelper for the single remove-ads product and reports outcomes to the caller as
 * PurchaseStatusEvent codes. The constructor starts setup asynchronously. A successful setup
 * queries the inventory, which reports ALREADY_PURCHASED if the product is owned and otherwise
 * reports nothing. A purchase starts through checkInternetAndLaunchPurchaseFlow, which checks
 * connectivity on a background thread before launching the flow; the flow's result arrives in
 * onIabPurchaseFinished.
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

public class SPInAppBillingHandler implements IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener{
	private Activity mContext;
	private IabHelper mBillingHelper = null;
	/**
	 * Status codes passed to onGetPurchaseResults. INTERNET_PROBLEM and SETUP_PROBLEM are reported
	 * before any purchase flow starts.
	 */
	public static final int PURCHASE_SUCCESS = 1;
	public static final int ALREADY_PURCHASED = 2;
	public static final int CANCELLED_BY_USER = 3;
	public static final int INTERNET_PROBLEM = 0;
	public static final int SETUP_PROBLEM = -1;
	private PurchaseStatusEvent purchaseStatusEvent;
	
	public SPInAppBillingHandler(Activity context, PurchaseStatusEvent event){
		mContext = context;
		purchaseStatusEvent = event;
		String base64EncodedPublicKey = context.getResources().getString(R.string.base64EncodedPublicKey);
		// Create the helper, passing it our context and the public key to verify signatures with
        mBillingHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mBillingHelper.startSetup(this);
	}
	
	public interface PurchaseStatusEvent{
        void onGetPurchaseResults(int status);
	}
	
	/**
	 * Returns the helper built in the constructor; this class never replaces it.
	 */
	public IabHelper getInAppHelper(){
        return mBillingHelper;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    @Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
        	// Has the remove-ads item been bought?
        	boolean isSkuPurchased = inv.hasPurchase("appointmentmanager.remove.adds");
        	if(isSkuPurchased){
        		purchaseStatusEvent.onGetPurchaseResults(ALREADY_PURCHASED);
        	}
        }
	}
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Every failure is reported: response 7 as ALREADY_PURCHASED and any other response as
        // CANCELLED_BY_USER, whether or not the user actually cancelled.
        if (result.isFailure()) {
        	// If item aleady purchased case detected
        	if(result.getResponse() == 7){
        		purchaseStatusEvent.onGetPurchaseResults(ALREADY_PURCHASED);
        	} else{
        		purchaseStatusEvent.onGetPurchaseResults(CANCELLED_BY_USER);
        	}
            return;
        }

        // A success for any other SKU produces no callback.
        if ("appointmentmanager.remove.adds".equals(info.getSku())) {
            // bought the remove-ads item
            purchaseStatusEvent.onGetPurchaseResults(PURCHASE_SUCCESS);
        }
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
            // query inventory for payment status
			mBillingHelper.queryInventoryAsync(this);
        } else {
        	purchaseStatusEvent.onGetPurchaseResults(SETUP_PROBLEM);
        }
	}

	public void checkInternetAndLaunchPurchaseFlow(){
		new CheckInternet().execute();
	}
	
	public class CheckInternet extends AsyncTask<Void, Void, Void>{
		private boolean mIsInternetConnection = false;
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable, but closing it does not stop the check or the launch that
			// follows.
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
		    	// If the helper is null, nothing is launched and no status is reported.
		    	if(mBillingHelper != null){
					try{
						// flagEndAsync runs before the launch and again if the launch throws
						// IllegalStateException. That exception is caught, so no status is
						// reported in that case.
						mBillingHelper.flagEndAsync();
						mBillingHelper.launchPurchaseFlow(mContext, "appointmentmanager.remove.adds", 1101, SPInAppBillingHandler.this);
					} catch(IllegalStateException e){
						mBillingHelper.flagEndAsync();
					}
				}
		    } else{
		    	purchaseStatusEvent.onGetPurchaseResults(INTERNET_PROBLEM);
		    }
		}
	}
}
