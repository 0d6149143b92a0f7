/*
 * Runs an email-credential check off the UI thread while a progress dialog is shown.
 * doInBackground sets isInternet and isValidEmailId, and onPostExecute reads them on the UI thread
 * to choose an outcome. Valid credentials are saved to default SharedPreferences and close the
 * login dialog. The app then either asks HomeScreenActivity to open a template dialog or shows a
 * success toast.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

public class CheckValidEmailAsyncTask extends AsyncTask<Void, Void, Void> {

	private Activity context;
	private AlertDialog alertDialog;
	private ProgressDialog emailProgressDialog;
	private String email, password;
	private boolean isInternet = false;
	private boolean isValidEmailId = false;
	private boolean isFromSettings = false;
	
	public CheckValidEmailAsyncTask(Activity context, AlertDialog alertDialog, String email, String password, boolean isFromSettings){
		this.isFromSettings = isFromSettings;
		this.context=context;
		this.alertDialog=alertDialog;
		this.email=email;
		this.password=password;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Passes null title and message, then swaps in the loader layout. Cancelling the progress
		// dialog does not stop the task.
		emailProgressDialog=ProgressDialog.show(context, null, null);
		emailProgressDialog.setCancelable(true);
		emailProgressDialog.setContentView(R.layout.loader);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// When offline, validation is skipped and both flags stay false, so the connectivity toast
		// is shown instead of the wrong-credentials one.
		if(Utility.isOnline()){
			isInternet=true;
			isValidEmailId=Utility.validateEmail(email,password);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		emailProgressDialog.dismiss();
		if(isInternet){
			if(isValidEmailId){
				alertDialog.dismiss();
				SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = mSharedPrefs.edit();
				// Saves the checked email and password under auth_email and auth_password.
				ed.putString("auth_email", email);
				ed.putString("auth_password", password);
				ed.commit();
				// Outside settings, the context is cast to HomeScreenActivity, so the task must be
				// started from that activity.
				if(!isFromSettings){
					((HomeScreenActivity) context).startTemplateDialog(ConstantsBunch.NumericConstants.VALUE_ONE.getNumericType());
				}
				else{
					Toast.makeText(context, "Login Successful", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(context, context.getResources().getString(R.string.toast_incorect_email_password), Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(context, context.getResources().getString(R.string.toast_internet_connectivity_problem), Toast.LENGTH_SHORT).show();
			}
	}
	
}
