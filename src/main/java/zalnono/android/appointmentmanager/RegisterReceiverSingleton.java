/*
 * Keeps one object that registers a receiver for the SENT action and, on each callback, records
 * the SMS outcome in sent history and posts a status notification. getInstance builds the object
 * on its first call; the constructor reads the date pattern from preferences, then creates and
 * registers the receiver on the given context. Later calls return the same object and register
 * nothing. The receiver reads the client name, number, body, appointment date and flags from the
 * broadcast extras. When a non-confirmation SMS flagged as an event fails, it also schedules a new
 * reminder through the customer-edit fragment's static methods.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

public class RegisterReceiverSingleton {
	static Calendar cal;
	static SimpleDateFormat dateFormate;
	/**
	 * Default pattern only. The constructor replaces it with the saved date format plus " hh:mm
	 * a", and that value stamps the send time written to history.
	 */
	static String pattern = "dd-MMM-yyyy hh:mm a";
	/**
	 * Holds the last phone number (success path) or appointment date string (failure path) seen,
	 * and drives the show/skip alternation below.
	 */
	private String mobileNumberToCheck;
	boolean showNotification;
	private SharedPreferences mSharedPrefs;
	public static RegisterReceiverSingleton rrS = null;
	public static final String SENT = "SMS_SENT_BY_SINGLETON";
    public static final String DELIVERED = "SMS_DELIVERED";
    public static BroadcastReceiver SingleTonSendBroadcastReceiver = null;
    public static BroadcastReceiver SingleTonDeliveryBroadcastReceiver = null;
    
    /**
     * Preferences are read only here, so a date format changed later is used only by an instance
     * built after the change, and getInstance builds one only while rrS is null.
     */
    public RegisterReceiverSingleton(final Context ctx){
    	mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	pattern = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy") + " hh:mm a";
    	mobileNumberToCheck = "";
		showNotification = true;
	      SingleTonSendBroadcastReceiver = new BroadcastReceiver()
	      {
	         @Override
	         public void onReceive(Context cntx, Intent intent)
	         {
	        	// Removes Utility's own send receiver from ctx. unregisterReceiver throws if that
	        	// receiver is not registered, and the exception is swallowed.
	        	try{ ctx.unregisterReceiver(Utility.sendBroadcastReceiver);}catch(Exception e){}
	        	String smsStatus = "";
	            // Only RESULT_OK counts as sent; every other result code set for the SENT
	            // broadcast goes to the failure branch.
	            switch (getResultCode())
	            {
	               case Activity.RESULT_OK:
	            	   cal = Calendar.getInstance();
		        	   dateFormate = new SimpleDateFormat(pattern, Locale.getDefault());
		        	   String dateString = dateFormate.format(cal.getTimeInMillis());
		        	   String clientName = intent.getExtras().getString("clientName");
		        	   String phoneNumber = intent.getExtras().getString("phoneNumber");
		        	   String messageBody = intent.getExtras().getString("messageBody");
		        	   boolean isFromConfirmation = intent.getExtras().getBoolean("fromConfirmation");
		        	   String appointmentDateString = intent.getExtras().getString("dateString");
		        	   // A callback whose number differs from the stored one stores it and shows;
		        	   // the next callback with the same number shows nothing and clears the
		        	   // store. For example, three callbacks in a row for number A give show,
		        	   // skip, show.
		        	   if(!mobileNumberToCheck.equals(phoneNumber)){
		        		   mobileNumberToCheck = phoneNumber;
		        		   showNotification = true;
		        	   } else{
		        		   showNotification = false;
		        		   mobileNumberToCheck = "";
		        	   }
	            	   String appointmentType = "";
	    			   String location = "";
	    			   // The text becomes "Reminder..." only after the history row is saved, so a
	    			   // failed save still notifies with the confirmation wording.
	    			   smsStatus = "Confirmation SMS sent to";
	       			   if(showNotification){
	       				// Only non-confirmation messages are written to sent history, with empty
	       				// type and location and a last argument of 0.
	       				if(!isFromConfirmation){
			   				   try{
				    				   AppointmentDatabaseAdapter databaseAdapter = new AppointmentDatabaseAdapter(cntx);
				    				   databaseAdapter.open();
				    				   databaseAdapter.saveStatusToSentHistory(clientName, 
				    						   								   phoneNumber, 
				    						   								   cntx.getResources().getString(R.string.sent_status), 
				    						   								   dateString, 
				    						   								   messageBody, 
				    						   								   appointmentDateString, 
				    						   								   appointmentType, 
				    						   								   location,
				    						   								   0);
				    				   databaseAdapter.close();
				    				   smsStatus = "Reminder SMS sent to";
			    				} catch(Exception e){}
		    		   	}
	    		        if(mSharedPrefs != null && mSharedPrefs.getBoolean("smsNotificationPref", true)){
	    		        	Utility.showSMSStatusNotification(cntx, smsStatus, clientName);
	    		        }
	       			}
	                  break;
	               default:
	            	   String clientNameFailed = intent.getExtras().getString("clientName");
		        	   String phoneNumberFailed = intent.getExtras().getString("phoneNumber");
		        	   cal = Calendar.getInstance();
		        	   dateFormate = new SimpleDateFormat(pattern, Locale.getDefault());
		        	   String dateStringFailed = dateFormate.format(cal.getTimeInMillis());
		        	   String messageBodyFailed = intent.getExtras().getString("messageBody");
		        	   boolean isFromConfirmationFailed = intent.getExtras().getBoolean("fromConfirmation");
		        	   String appointmentDateStringFailed = intent.getExtras().getString("dateString");
		        	   boolean isAppEventSMS = intent.getExtras().getBoolean("isFromEvent");
		        	   boolean isBirthdayReminder = intent.getExtras().getBoolean("isBirthDay");
		        	   int mCustomerId = intent.getExtras().getInt("customerId");
		        	   // On failure the alternation is keyed on the appointment date string rather
		        	   // than the phone number, with the same show/skip pattern.
		        	   if(!mobileNumberToCheck.equals(appointmentDateStringFailed)){
		        		   mobileNumberToCheck = appointmentDateStringFailed;
		        		   showNotification = true;
		        	   } else{
		        		   showNotification = false;
		        		   mobileNumberToCheck = "";
		        	   }
		        	   String appointmentTypeFailed = "";
					   String locationFailed = "";
					   smsStatus = "Confirmation SMS failed";
					   if(showNotification){
					   		if(!isFromConfirmationFailed){
					   			try{
					   				AppointmentDatabaseAdapter databaseAdapter = new AppointmentDatabaseAdapter(cntx);
					   				databaseAdapter.open();
					   				databaseAdapter.saveStatusToSentHistory(clientNameFailed, 
					   														phoneNumberFailed, 
					   														cntx.getResources().getString(R.string.not_sent_status), 
					   														dateStringFailed, 
					   														messageBodyFailed, 
					   														appointmentDateStringFailed, 
					   														appointmentTypeFailed, 
					   														locationFailed,
					   														0);
					   				databaseAdapter.close();
					   				smsStatus = "Reminder SMS failed";
					   				// scheduling a new SMS In Case of Failure
					   				if(isAppEventSMS){
					   					long mSMSEventDate = databaseAdapter.convertToLong(appointmentDateStringFailed);
					   					// The new send time takes the hour of day two hours from
					   					// now and adds that many hours to the event date, then
					   					// zeroes the minutes and smaller fields. For example, at
					   					// 10:15 the hour is 12, so an event date stored at 00:00
					   					// becomes 12:00 that day; at 22:30 the hour wraps to 0.
					   					Calendar currentCalendar = Calendar.getInstance();
					   					currentCalendar.setTimeInMillis(System.currentTimeMillis());
					   					currentCalendar.add(Calendar.HOUR_OF_DAY, 2);
					   					int hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
					   					Calendar calendar = Calendar.getInstance();
					   					calendar.setTimeInMillis(mSMSEventDate);
					   					calendar.add(Calendar.HOUR_OF_DAY, hour);
							    		calendar.set(Calendar.MINUTE, 0);
							    		calendar.set(Calendar.SECOND, 0);
							    		calendar.set(Calendar.MILLISECOND, 0);
							    		mSMSEventDate = calendar.getTimeInMillis();
							    		// A reminder is assigned only if
							    		// validateBirthDayReminderToCustomer accepts the time;
							    		// otherwise nothing is rescheduled.
							    		boolean isValid = UpdateCustomerActivity.EditCustomerDetailsFragment.validateBirthDayReminderToCustomer(mSMSEventDate);
							    		if(isValid){
							    			// Both branches make the same call: the same millis
							    			// for both dates, empty strings for the appointment
							    			// date and time, and isBirthdayReminder passed
							    			// through.
							    			if(isBirthdayReminder){
							    				UpdateCustomerActivity.EditCustomerDetailsFragment.assignRemindersToCustomer(cntx, 
										    			mCustomerId,
										    			mSMSEventDate, 
										    			mSMSEventDate,
										    			clientNameFailed,
										    			phoneNumberFailed, 
										    			1, 
										    			"",
										    			"",
										    			isBirthdayReminder); // no appointment date and time for the reminder
							    			} else{
							    				UpdateCustomerActivity.EditCustomerDetailsFragment.assignRemindersToCustomer(cntx, 
							    						mCustomerId,
										    			mSMSEventDate, 
										    			mSMSEventDate,
										    			clientNameFailed, 
										    			phoneNumberFailed,
										    			1, 
										    			"",
										    			"",
										    			isBirthdayReminder); // no appointment date and time for the reminder
							    			}
							    		}
							    	}
					   			} catch(Exception e){
					   				// Any exception from saving or rescheduling is shown to the
					   				// user as a long toast with its text.
					   				String ex = e + "";
					   				Toast.makeText(cntx, e+"", Toast.LENGTH_LONG).show();
					   			}
					   		}
					   		if(mSharedPrefs != null && mSharedPrefs.getBoolean("smsNotificationPref", true)){
					   			Utility.showSMSStatusNotification(cntx, smsStatus, clientNameFailed);
					   		}
					   	}
	                  break;
	            }
	         }
	      };
	      // The registerReceiver overload that takes RECEIVER_NOT_EXPORTED exists from API 33, so
	      // earlier versions use the two-argument form.
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
	    	  ctx.registerReceiver(SingleTonSendBroadcastReceiver, new IntentFilter(SENT), Context.RECEIVER_NOT_EXPORTED);
	      } else{
	    	  ctx.registerReceiver(SingleTonSendBroadcastReceiver, new IntentFilter(SENT));
	      }
    }
    
    /**
     * Creates the instance lazily. Because construction registers the receiver, SENT broadcasts
     * are handled only after getInstance has been called once.
     */
    public static RegisterReceiverSingleton getInstance(Context ctx){
    	if(rrS == null){
    		rrS = new RegisterReceiverSingleton(ctx);
    	}
    	
    	return rrS;
    }
}
