/*
 * Builds a dialog that collects an email address and password. Device accounts whose names match
 * the email address pattern and contain "gmail" become suggestions. With no stored "auth_email",
 * the email field autocompletes from these suggestions. Otherwise the stored credentials are
 * filled in and a change-email button opens a spinner of the same accounts. The positive button's
 * listener is attached in onStart, so blank input can be rejected without closing the dialog;
 * valid input goes to CheckValidEmailAsyncTask together with the dialog and the isFromSettings
 * flag.
 */
package zalnono.android.appointmentmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * <h1>LoginDialogView</h1></br> 
 * This view is a DialogFragment that represents a dialog with an EditText for
 * entering username and password of an email.
 */
public class LoginDialogView extends DialogFragment 
                             implements OnFocusChangeListener, 
                                        android.view.View.OnClickListener, 
                                        OnItemSelectedListener {
    /** Reference to EditText for UserName */
    private AutoCompleteTextView mUserName;

    /** Reference to EditText for Password */
    private EditText mPassword;
	
    /** Text that account names must contain to be offered */
    private static final String GMAIL_PATTERN = "gmail";
	
    /** Input Type Manager for showing soft keyboard */
    private InputMethodManager mInputMethodManager;

    /** possible email list */
    private ArrayList<String> mPossibleEmailList;
    
    /** Spinner for choosing another account */
    private Spinner emailSpinner;
    /**
     * Set to true in onCreateDialog so that onItemSelected ignores the spinner's first selection
     * callback, which arrives without any user choice.
     */
    private boolean firstTime;
    private boolean isFromSettings = false;

    

    /**
     * Overriding onCreateDialog method and providing a AlertDialog view of DialogFragment
     * @param savedInstanceState
     * @return Dialog
     */
    @SuppressLint("InflateParams")
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_gmail);
        firstTime=true;
        // Requires arguments to be set; a missing "isFromSettings" key means false.
        isFromSettings = this.getArguments().getBoolean("isFromSettings", false);
        View rootView =     getActivity().getLayoutInflater().inflate(R.layout.get_gmail_credentials_layout,null);
        mUserName   =   (AutoCompleteTextView)  rootView.findViewById(R.id.email_edittext);
        mPassword   =   (EditText)              rootView.findViewById(R.id.password);
        mUserName.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.email_id_text)));
        mPassword.setHint(Utility.getHintForCompulsoryFields(getResources().getString(R.string.password_text)));
        mUserName.setHintTextColor(Color.BLACK);
        mPassword.setHintTextColor(Color.BLACK);
        final SharedPreferences prefs               =   PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPossibleEmailList = new ArrayList<String>();
        Pattern p=Patterns.EMAIL_ADDRESS;
        Account accounts[]      =   AccountManager.get(getActivity()).getAccounts();
		String  possibleEmail   =   null;
		for(Account account: accounts)
        {
			// Names that are not email addresses, or that lack the text "gmail", are dropped.
			if(p.matcher(account.name).matches() && account.name.contains(GMAIL_PATTERN))
			{
				possibleEmail=account.name;
				// Duplicates are skipped because several accounts can share the same name.
				if (!mPossibleEmailList.contains(possibleEmail))
					mPossibleEmailList.add(possibleEmail);
			}

        }
		// An empty or missing stored email selects the first-time layout; anything else selects
		// the update layout.
		if(prefs.getString("auth_email", "").equals(""))
		{
		    
			builder.setTitle(getResources().getString(R.string.gmail_text));
			ArrayAdapter <String> adapter= new  ArrayAdapter<String>(getActivity(),
		            android.R.layout.simple_dropdown_item_1line,mPossibleEmailList);

		    mUserName.setAdapter(adapter);
		    mUserName.setOnItemClickListener(new OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		            LoginDialogView.this.mPassword.setText("");
		            LoginDialogView.this.mPassword.requestFocus();
		            // mInputMethodManager is set at the end of onCreateDialog, before the dialog
		            // can be shown and this listener can run.
		            LoginDialogView.this. mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                    InputMethodManager.HIDE_IMPLICIT_ONLY);

		        }
		    });
		    
			// One suggestion is filled in directly and focus moves to the password; with several,
			// the dropdown opens when the field gains focus; with none, the field is left blank.
			if(mPossibleEmailList.size()==1)
			{
				mUserName.setText(mPossibleEmailList.get(0));
                mPassword.requestFocus();
               
			}
			else if(mPossibleEmailList.size()>1)
			{
			    mUserName.setOnFocusChangeListener(this);
				
			}
		}
		else
		{
	        builder.setTitle(getResources().getString(R.string.gmail_update_text));
	        Button changeEmail  =   (Button) rootView.findViewById(R.id.change_email);
	        changeEmail.setOnClickListener(this);
	        changeEmail.setVisibility(View.VISIBLE);
	        // Pre-fills both fields with the stored credentials so the user can edit them or pick
	        // another account.
	        mUserName.setText(prefs.getString("auth_email", ""));
	        mPassword.setText(prefs.getString("auth_password", ""));
	        emailSpinner = (Spinner)rootView.findViewById(R.id.change_email_spinner);
	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
	                android.R.layout.simple_spinner_item,mPossibleEmailList);
	            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            // attaching data adapter to spinner
	            emailSpinner.setAdapter(dataAdapter);
	            emailSpinner.setOnItemSelectedListener(this);
		}
		
         builder.setView(rootView);
        // Add action buttons
        builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.login_button)), null );
          builder.setNegativeButton(getResources().getString(R.string.login_dialog_view_cancel_button), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard for both fields before the cancel button closes the dialog.
                mInputMethodManager.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
                mInputMethodManager.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);

            }
        });

                
        // Assigned last, yet before any listener that uses it can fire.
        mInputMethodManager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return builder.create();
    }
    
    /**
     * Once the Dialog is created it will be displayed on screen and this method will give
     * set OnClickListener for its positive button
     */
    @Override
    public void onStart()
    {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog
        final AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog != null)
        {
            // The button exists only once the dialog has been shown, which is why this is done
            // after super.onStart.
            Button positiveButton = (Button)dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            // The email is trimmed only for the blank check and the password is
                            // not trimmed, so an email of only spaces is rejected while a password
                            // of spaces is accepted; both are passed on untrimmed.
                            if(mUserName.getText().toString().trim().length()==0 || mPassword.getText().toString().length()==0)
                            {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_email_pass_cant_blank), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                              mInputMethodManager.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
                              mInputMethodManager.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);

                                new CheckValidEmailAsyncTask(getActivity(),dialog,
                                                            mUserName.getText().toString(),
                                                            mPassword.getText().toString(),
                                                            isFromSettings
                                                            ).execute();
                            }
                        }
            });
        }
    }

    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus)
        {
            mUserName.showDropDown();
        }
        
    }

    /**
     * method for handling OnClick events on clickable items on the view 
     */
    @Override
    public void onClick(View v) {
        
        // The spinner is only set up in the stored-email branch, where the change-email button is
        // the only view using this listener, so a tap there opens the account spinner.
        if(emailSpinner!=null)
        {
         emailSpinner.performClick();

        }
        
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id) {
        // After the initial callback, picking an account replaces the email, clears the password
        // and opens the keyboard on the password field.
        if(firstTime==false)
        {
            mUserName.setText(mPossibleEmailList.get(position));
            mPassword.setText("");
            mPassword.requestFocus();
            mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            		InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        firstTime=false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
}
