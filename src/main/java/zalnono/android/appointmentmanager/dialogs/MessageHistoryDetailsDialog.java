/*
 * Shows one message-history record, passed under the "history" argument, with a heading chosen by
 * status code (1 sent, 2 scheduled, anything else not sent) and a type line chosen by type code 1
 * to 6. A scheduled message, or an unsent one with an empty body, gets its body rebuilt from the
 * database template for its type. Tag strings from the tag_items resource array are swapped for
 * customer, appointment and shared-preference profile values, and the result is stored back into
 * the record. The send button is shown only for unsent messages; tapping it dismisses the dialog
 * and passes the record, with any rebuilt body, to the host activity. Back only dismisses.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;

public class MessageHistoryDetailsDialog extends DialogFragment {

	/**
	 * Null until read from the arguments. Everything below dereferences it, so the "history"
	 * argument must be supplied.
	 */
	private MessageHistory mMessageHistory = null;
	private ResendFailedMessageListener resendFailedMessageListener;

	public interface ResendFailedMessageListener {
	    public void onTapedResendButton(MessageHistory messageHistory);
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	// Fails as soon as the dialog is attached to an activity that does not implement the
	    	// resend interface.
	    	resendFailedMessageListener = (ResendFailedMessageListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity + " must implement ResendFailedMessageListener");
	    }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.message_history_details_layout, null);
		
		Bundle args = getArguments();
		if (args != null) {
			mMessageHistory = (MessageHistory) args.getSerializable("history");
		}

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView customer_name = (TextView) dialogView.findViewById(R.id.customer_name);
		TextView mobile_number = (TextView) dialogView.findViewById(R.id.mobile_number);
		TextView message_type = (TextView) dialogView.findViewById(R.id.message_type);
		TextView event_date_time = (TextView) dialogView.findViewById(R.id.event_date_time);
		TextView status_date = (TextView) dialogView.findViewById(R.id.status_date);
		TextView failed_cause = (TextView) dialogView.findViewById(R.id.failed_cause);
		TextView message_body = (TextView) dialogView.findViewById(R.id.message_body);
		Button send_button = (Button) dialogView.findViewById(R.id.send_button);
		Button back_button = (Button) dialogView.findViewById(R.id.back_button);

		customer_name.setText(getString(R.string.label_recipient) + " : " + mMessageHistory.getCustomerFirstName() + " " + mMessageHistory.getCustomerLastName());
		// The mobile row is shown only for a non-empty number; otherwise it keeps its layout
		// visibility.
		if (mMessageHistory.getMobileNumber().length() > 0) {
			mobile_number.setText(getString(R.string.label_mob) + mMessageHistory.getMobileNumber());
			mobile_number.setVisibility(View.VISIBLE);
		}
		// Set in every branch and later passed to getTemplateBody to pick the template: 1 to 6 for
		// the event types and 0 for regular messages.
		final int message_type_number;
		if (mMessageHistory.getMessageType() == 1) {
			message_type.setText(getString(R.string.label_type_appointment_confirmation));
			event_date_time.setText(getString(R.string.label_booked) + " : " + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 1;
		} else if (mMessageHistory.getMessageType() == 2) {
			message_type.setText(getString(R.string.label_type_appointment_reminder));
			event_date_time.setText(getString(R.string.label_booked) + " : " + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 2;
		} else if (mMessageHistory.getMessageType() == 3) {
			message_type.setText(getString(R.string.label_type_appointment_completed));
			event_date_time.setText(getString(R.string.label_booked) + " : " + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 3;
		} else if (mMessageHistory.getMessageType() == 4) {
			message_type.setText(getString(R.string.label_type_appointment_cancelled));
			event_date_time.setText(getString(R.string.label_booked) + " : " + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 4;
		} else if (mMessageHistory.getMessageType() == 5) {
			message_type.setText(getString(R.string.label_type_birthday_wishes));
			// Birthday and anniversary lines join label and date with no " : " separator, unlike
			// the four appointment types.
			event_date_time.setText(getString(R.string.label_birthday) + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 5;
		} else if (mMessageHistory.getMessageType() == 6) {
			message_type.setText(getString(R.string.label_type_anniversary_wishes));
			event_date_time.setText(getString(R.string.label_anniversary) + mMessageHistory.getAppointmentOrEventFormattedTime());
			message_type_number = 6;
		} else { // Regular messages
			// Regular messages have no event, so both the type and event rows are hidden.
			message_type.setVisibility(View.GONE);
			event_date_time.setVisibility(View.GONE);
			message_type_number = 0;
		}

		if (mMessageHistory.getMessageStatus() == 1) {
			// Sent
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sent, 0, 0, 0);
			title.setText("[ "+getString(R.string.label_message_sent)+" ]");
			title.setTextColor(Color.parseColor("#ff669900"));
			status_date.setText(getString(R.string.label_sent) + " : " + mMessageHistory.getAlarmTimeFormatted());
			if (mMessageHistory.getSmsBody().length() > 0) {
				message_body.setText(mMessageHistory.getSmsBody());
			}
		} else if (mMessageHistory.getMessageStatus() == 2) {
			// Scheduled
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scheduled, 0, 0, 0);
			title.setText("[ "+getString(R.string.label_message_scheduled)+" ]");
			title.setTextColor(Color.parseColor("#ff0099cc"));
			status_date.setText(getString(R.string.label_scheduled) + " : " + mMessageHistory.getAlarmTimeFormatted());
			// The adapter stays open for the template and service-name lookups and is closed at
			// the end of this branch.
			AppointmentManagerDatabase adapter = AppController.getInstance().getDbAdapter();
			adapter.open();
			String sms_template = adapter.getTemplateBody(message_type_number);
			// An empty template leaves the message body at its layout default and the record's
			// body unchanged.
			if (sms_template.length() > 0) {
				// There is a template. Create body by replacing keywords
				List<String> tag_items = Arrays.asList(getResources().getStringArray(R.array.tag_items));
				SharedPreferences shared_pref = AppController.getInstance().getPrefsManager();
				final String shared_user_company_name = shared_pref.getString("user_company_name", "");
				final String shared_user_first_name = shared_pref.getString("user_first_name", "");
				final String shared_user_last_name = shared_pref.getString("user_last_name", "");
				// First and last names joined by a space; with neither stored it becomes a single
				// space.
				final String shared_user_sender_name = shared_user_first_name+" "+shared_user_last_name;
				final String default_currency = shared_pref.getString(AppConstants.CURRENCY_SYMBOL, "$");
				// The amount comes from the fragment arguments and is prefixed with the stored
				// currency symbol, "$" by default. "45" becomes "$ 45", and a missing amount gives
				// "$ ".
				final String total_amount = default_currency+" "+args.getString(AppConstants.APPOINTMENT_TOTAL_AMOUNT, "");
				final String appointment_wise_service_name = adapter.getAppointmentWiseServiceName(mMessageHistory.getAppointmentId());
				final String dear_salutation = mMessageHistory.getCustomerFirstName();
				// String.replace swaps every occurrence of the tag, so a template that repeats the
				// salutation tag gets the first name at each one.
				if (sms_template.contains(tag_items.get(1))) {
					sms_template = sms_template.replace(tag_items.get(1), dear_salutation);
				} else {
					sms_template = sms_template.replace(tag_items.get(1), "");
				}
				// Last name tag is left empty for scheduled messages
				if (sms_template.contains(tag_items.get(2))) {
					sms_template = sms_template.replace(tag_items.get(2), "");
				} else {
					sms_template = sms_template.replace(tag_items.get(2), "");
				}
				if (sms_template.contains(tag_items.get(3))) {
					sms_template = sms_template.replace(tag_items.get(3), mMessageHistory.getAppointmentOrEventFormattedTime());
				} else {
					sms_template = sms_template.replace(tag_items.get(3), "");
				}
				if (sms_template.contains(tag_items.get(4))) {
					sms_template = sms_template.replace(tag_items.get(4), appointment_wise_service_name);
				} else {
					sms_template = sms_template.replace(tag_items.get(4), "");
				}
				if (sms_template.contains(tag_items.get(5))) {
					sms_template = sms_template.replace(tag_items.get(5), shared_user_company_name);
				} else {
					sms_template = sms_template.replace(tag_items.get(5), "");
				}
				if (sms_template.contains(tag_items.get(6))) {
					sms_template = sms_template.replace(tag_items.get(6), shared_user_sender_name);
				} else {
					sms_template = sms_template.replace(tag_items.get(6), "");
				}
				if (sms_template.contains(tag_items.get(7))) {
					sms_template = sms_template.replace(tag_items.get(7), total_amount);
				} else {
					sms_template = sms_template.replace(tag_items.get(7), "");
				}
				// When the first name contains "+", everything up to and including its first
				// occurrence is removed and "Hello, " is added in front. For example, first name
				// "A+B" and body "Dear A+B, see you" become ", see you"; the comma is dropped and
				// the result is "Hello, see you".
				if (dear_salutation != null && dear_salutation.contains("+")) {
					int _index = sms_template.indexOf(dear_salutation)+dear_salutation.length();
					StringBuilder body_builder = new StringBuilder(sms_template);
					body_builder = body_builder.delete(0, _index);
					if (body_builder.toString().trim().startsWith(",")) {
						body_builder = body_builder.deleteCharAt(0);
					}
					sms_template = "Hello, "+body_builder.toString().trim();
				}
				message_body.setText(sms_template);
				// Stored on the record so the rebuilt text travels with it to any later caller.
				mMessageHistory.setSmsBody(sms_template);
			}
			adapter.close();
		} else {
			// Not Sent
			title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_sent, 0, 0, 0);
			title.setText("[ "+getString(R.string.label_message_not_sent)+" ]");
			title.setTextColor(Color.parseColor("#ffcc0000"));
			// The failure cause is shown only in the not-sent branch, where the row is also made
			// visible.
			failed_cause.setText(getString(R.string.label_cause) + " " + mMessageHistory.getStatusCause());
			failed_cause.setVisibility(View.VISIBLE);
			status_date.setText(getString(R.string.label_not_sent) + " : " + mMessageHistory.getAlarmTimeFormatted());
			// A stored body is shown as it is; the template is used only when the record has no
			// body yet.
			if (mMessageHistory.getSmsBody().length() > 0) {
				message_body.setText(mMessageHistory.getSmsBody());
			} else {
				AppointmentManagerDatabase adapter = AppController.getInstance().getDbAdapter();
				adapter.open();
				String sms_template = adapter.getTemplateBody(message_type_number);
				if (sms_template.length() > 0) {
					// There is a template. Create body by replacing keywords
					List<String> tag_items = Arrays.asList(getResources().getStringArray(R.array.tag_items));
					SharedPreferences shared_pref = AppController.getInstance().getPrefsManager();
					final String shared_user_company_name = shared_pref.getString("user_company_name", "");
					final String shared_user_first_name = shared_pref.getString("user_first_name", "");
					final String shared_user_last_name = shared_pref.getString("user_last_name", "");
					final String shared_user_sender_name = shared_user_first_name+" "+shared_user_last_name;
					final String appointment_wise_service_name = adapter.getAppointmentWiseServiceName(mMessageHistory.getAppointmentId());
					// Unlike the scheduled branch, this one fills the last-name tag with the
					// customer's last name and substitutes only tags 1 to 6, so a total-amount tag
					// stays in the text.
					if (sms_template.contains(tag_items.get(1))) {
						sms_template = sms_template.replace(tag_items.get(1), mMessageHistory.getCustomerFirstName());
					} else {
						sms_template = sms_template.replace(tag_items.get(1), "");
					}
					if (sms_template.contains(tag_items.get(2))) {
						sms_template = sms_template.replace(tag_items.get(2), mMessageHistory.getCustomerLastName());
					} else {
						sms_template = sms_template.replace(tag_items.get(2), "");
					}
					if (sms_template.contains(tag_items.get(3))) {
						sms_template = sms_template.replace(tag_items.get(3), mMessageHistory.getAppointmentOrEventFormattedTime());
					} else {
						sms_template = sms_template.replace(tag_items.get(3), "");
					}
					if (sms_template.contains(tag_items.get(4))) {
						sms_template = sms_template.replace(tag_items.get(4), appointment_wise_service_name);
					} else {
						sms_template = sms_template.replace(tag_items.get(4), "");
					}
					if (sms_template.contains(tag_items.get(5))) {
						sms_template = sms_template.replace(tag_items.get(5), shared_user_company_name);
					} else {
						sms_template = sms_template.replace(tag_items.get(5), "");
					}
					if (sms_template.contains(tag_items.get(6))) {
						sms_template = sms_template.replace(tag_items.get(6), shared_user_sender_name);
					} else {
						sms_template = sms_template.replace(tag_items.get(6), "");
					}
					message_body.setText(sms_template);
					// Saving the rebuilt body on the record means the resend listener receives the
					// text the user sees.
					mMessageHistory.setSmsBody(sms_template);
				}
				adapter.close();
			}
			
			// Only an unsent message can be resent, so only this branch shows the send button.
			send_button.setVisibility(View.VISIBLE);
		}

		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		send_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, then the listener gets the record, including any
				// body rebuilt above.
				dismiss();
				resendFailedMessageListener.onTapedResendButton(mMessageHistory);
			}
		});
		
		builder.setView(dialogView);
		return builder.create();
	}
}
