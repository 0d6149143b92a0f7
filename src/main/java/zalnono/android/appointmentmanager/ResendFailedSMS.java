/*
 * Shows a failed SMS's number and body, prefilled from the intent extras, in editable fields, and
 * resends whatever text the user leaves in them.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import zalnono.android.appointmentmanager.adapters.Utility;

public class ResendFailedSMS extends Activity {
	EditText resendPhoneNumber;
	EditText resendBody;
	int resendItemId = 0;
	String number;
	String body;
	Button resendFailedSMS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_layout);
		setTitle("Resend Failed SMS");
		resendPhoneNumber = (EditText)findViewById(R.id.phone_number);
		resendBody = (EditText)findViewById(R.id.sms_body);
		resendFailedSMS = (Button)findViewById(R.id.resend_sms);
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		// Without extras the fields stay empty and resendItemId stays 0, but the button still
		// resends.
		if(extras != null){
			resendItemId = extras.getInt("resendItemId");
			number = extras.getString("resendNumber");
			body =  extras.getString("resendBody");
			resendPhoneNumber.setText(number);
			resendBody.setText(body);
		}
		
		resendFailedSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// finish() only schedules closing, so the activity is still usable as the context
				// passed to Utility.resendFailedSMS on the next line.
				ResendFailedSMS.this.finish();
				Utility.resendFailedSMS(ResendFailedSMS.this, resendItemId, resendPhoneNumber.getText().toString(), resendBody.getText().toString());				
			}
		});
	}
}
