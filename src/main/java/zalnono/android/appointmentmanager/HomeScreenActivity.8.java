package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.google.api.services.calendar.Calendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.Utility;

public class HomeScreenActivity extends FragmentActivity implements
		ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener,
		View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
		ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent,
		StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener,
        ReinstallApplicationDialog.ReinstallListener,SPInAppBillingHandlerForSubscription.PurchaseStatusEventE,
		SyncAdminAppointmentsProvider.SyncResultListener, TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {

	/**
	 * This static reference serves as the Context for intents and toasts built in inner classes.
	 */
	static HomeScreenActivity mHomeScreenActivity;
	SharedPreferences mSharedPrefs;
	/**
	 * This is the default highlighted sort entry before any saved flag is read. The saved flag
	 * falls back to 3 when absent.
	 */
	public int selectedFilteredPosition = 4;
	public int selectedSMSHistoryFilterPosition = 3;
	private int mTotalTabCount = 3;
	private ListPopupWindow mSMSHistorySortPopupWindow;


	/**
	 * Supplies the three home tabs. Fragment order here must match the titles in getPageTitle and
	 * the page-0 tag used by WarningDialog.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is bounded by mTotalTabCount, so only positions 0 to 2 are requested. Any
			// other position would yield null.
			Fragment fragment = null;

			switch (position) {
				case 0:
					fragment = new AppointmentsCalendarFragment();
					break;

				case 1:
					fragment = new AppointmentListFragment();
					break;

				case 2:
					fragment = new CustomerFragment();
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return mTotalTabCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
				case 0:
					return getString(R.string.title_tab_section_calendar).toUpperCase(l);

				case 1:
					return getString(R.string.title_tab_section_appointments).toUpperCase(l);

				case 2:
					return getString(R.string.title_tab_section_customer).toUpperCase(l);
			}
			return null;
		}
	}

	private final class SMSHistoryFilterAdapter extends BaseAdapter {
		String[] HistoryFilterArray = {getResources().getString(R.string.sent_sort),  getResources().getString(R.string.scheduled_sort), getResources().getString(R.string.failed_sort), getResources().getString(R.string.All_sort)};
		@Override
		public int getCount() {
			return HistoryFilterArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				// As in the sort adapter, the saved history filter is reloaded only when a row is
				// inflated, not on recycled rows.
				selectedSMSHistoryFilterPosition = mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, 3);
				convertView = getLayoutInflater().inflate(R.layout.sort_item_layout, parent, false);
			}
			TextView filterTitle = (TextView) convertView.findViewById(R.id.sort_item_textview);
			// Position 3 is the "All" entry and gets the refresh icon. The others get the filter
			// icon.
			if (position == 3) {
				filterTitle.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.ic_refresh), null, null, null);
			} else {
				filterTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_filter_by_calendar), null, null, null);
			}
			filterTitle.setText(HistoryFilterArray[position]);
			if (selectedSMSHistoryFilterPosition != 0 && selectedSMSHistoryFilterPosition != 1
					&& selectedSMSHistoryFilterPosition != 2) {

			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSMSHistorySortPopupWindow.dismiss();

					// Every branch stores the chosen position and opens the history screen with it
					// as "HistoryPosition". The commit is synchronous, so the new activity reads
					// the updated value.
					if (position == 0) {
						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, position);
						edit.commit();

						Intent sentHistoryIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, SentHistoryActivity.class);
						sentHistoryIntent.putExtra("HistoryPosition", position);
						startActivity(sentHistoryIntent);
					} else if (position == 1) {
						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, position);
						edit.commit();

						Intent sentHistoryIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, SentHistoryActivity.class);
						sentHistoryIntent.putExtra("HistoryPosition", position);
						startActivity(sentHistoryIntent);
					} else if (position == 2) {
						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, position);
						edit.commit();

						Intent sentHistoryIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, SentHistoryActivity.class);
						sentHistoryIntent.putExtra("HistoryPosition", position);
						startActivity(sentHistoryIntent);
					} else {
						selectedSMSHistoryFilterPosition=position;

						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, position);
						edit.commit();

						Intent sentHistoryIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, SentHistoryActivity.class);
						sentHistoryIntent.putExtra("HistoryPosition", position);
						startActivity(sentHistoryIntent);
					}
				}
			});
			return convertView;
		}
	}

	private final class SortAdapter extends BaseAdapter {
		String[] sortArray = {getResources().getString(R.string.online_sort), getResources().getString(R.string.today_sort), getResources().getString(R.string.This_Week_sort), getResources().getString(R.string.This_Month_sort),  getResources().getString(R.string.By_Date_Range_sort), getResources().getString(R.string.By_Status_sort), getResources().getString(R.string.All_sort)};
		@Override
		public int getCount() {
			return sortArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				// The saved flag is read only when a new row is inflated. Recycled rows reuse the
				// value already held in the field.
				selectedFilteredPosition = mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_FLAG, 3);
				convertView = getLayoutInflater().inflate(R.layout.sort_item_layout, parent, false);
			}
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_filter);
			// Position 6 is never highlighted because it acts as a reset rather than a lasting
			// choice. Only the currently saved flag gets the highlight colour.
			if (position != 6 && position == selectedFilteredPosition) {
				layout.setBackgroundColor(Color.parseColor("#ff33b5e5"));
			} else {
				layout.setBackgroundResource(R.drawable.image_button_state);
			}
			TextView filterTitle = (TextView) convertView.findViewById(R.id.sort_item_textview);
			if (position == 6) {
				filterTitle.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_refresh), null, null, null);
			} else {
				filterTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_filter_by_calendar), null, null, null);
			}
			filterTitle.setText(sortArray[position]);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions 4 and 5 only open a dialog here and store no filter flag. The
					// chosen range or status is left for those dialogs to apply.
					if (position == 4) {
						long fromDate = mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_FROM_DATE, 0);
						long toDate = mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_TO_DATE, 0);
						DateRangeDialogView Datedialog = new DateRangeDialogView();
						Bundle bundle = new Bundle();
						bundle.putBoolean(ConstantsBunch.DATE_RANGE_KEY, true);
						bundle.putLong(ConstantsBunch.KEY_FILTER_FROM_DATE, fromDate);
						bundle.putLong(ConstantsBunch.KEY_FILTER_TO_DATE, toDate);
						Datedialog.setArguments(bundle);
						Datedialog.show(getSupportFragmentManager(), "fragment_date_range");
					} else if (position == 5) {
						FilterByStatusDialogView Datedialog = new FilterByStatusDialogView();
						Datedialog.show(getSupportFragmentManager(), "fragment_status_filter");
					} else {
						// Every other position, including 6 ("All"), maps straight to a from/to
						// pair. For example, flag 1 gives today's range. The pair is stored with
						// the flag so the filter survives a restart before the list is
						// repopulated.
						selectedFilteredPosition = position;
						ArrayList<Long> filterDates = Utility.getFilterDatesByFlag(position);
						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_FILTER_FLAG, position);
						edit.putLong(ConstantsBunch.KEY_FILTER_FROM_DATE, filterDates.get(0));
						edit.putLong(ConstantsBunch.KEY_FILTER_TO_DATE, filterDates.get(1));
						edit.commit();
						mPopulateAppointments(position, filterDates.get(0), filterDates.get(1), "N/A", -1, false);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Deletes one event from the account's "primary" Google calendar off the UI thread, and only
	 * when Utility.isOnline reports a connection.
	 */
	private class SyncToOnlineGoogleCalendar extends AsyncTask<Void, Void, Void> {
		String onlineCalendarEventId;
		Calendar service;
		boolean isInternet = false;


		SyncToOnlineGoogleCalendar(String onlineCalendarEventId, Calendar service) {
			this.onlineCalendarEventId = onlineCalendarEventId;
			this.service = service;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternet = Utility.isOnline();
			if (isInternet) {
				try {
					service.events().delete("primary", onlineCalendarEventId).execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The toast appears only for the offline case, since isInternet stays false when no
			// delete was attempted.
			if (!isInternet) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "Please check your internet", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Informs the user that team sharing has ended. It offers a single OK button.
	 */
	private class TeamShareExpiredDialog extends DialogFragment {
		private AlertDialog mAlertDialog;

		public TeamShareExpiredDialog() {
		}

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle("Team Share Expired");
			dialogBuilder.setMessage("Your Team Share has expired as you may have cancelled the subscription");
			dialogBuilder.setPositiveButton("OK", null);

			return dialogBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();

			mAlertDialog = (AlertDialog) getDialog();

			// Not cancelable, so back or an outside tap cannot close it. Only OK dismisses it.
			mAlertDialog.setCancelable(false);

			if (mAlertDialog != null) {
				Button positive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

				// The OK listener is attached in onStart because dialog buttons exist only once
				// the dialog is shown.
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mAlertDialog.dismiss();

					}
				});
			}

		}
	}

	/**
	 * Offers the help walkthrough. The positive button is labelled "NOT NOW" and the negative is
	 * labelled "OK", so the roles follow the labels, not the button slots.
	 */
	public class WantHelpAlertDialog extends DialogFragment {
		Button positive, negative;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Do you want to view Help now?" + "\nYou can also review Help later from Settings.");
			builder.setPositiveButton("NOT NOW", null);
			builder.setNegativeButton("OK", null);
			return builder.create();
		}
		@Override
		public void onStart() {
			super.onStart();

			final AlertDialog alertDialog = (AlertDialog) getDialog();
			if (alertDialog != null) {
				positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				// "NOT NOW" only records that the prompt was seen.
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();

						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putBoolean("isNewHelpShown", true);
						edit.commit();
					}
				});
				// "OK" starts the showcase, then records the prompt as seen. Both buttons set
				// isNewHelpShown so the prompt is not offered again.
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						showShowcase(false);

						SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putBoolean("isNewHelpShown", true);
						edit.commit();
					}
				});
			}
		}
	}

	/**
	 * Warns that the picked date is a non-working day. Confirming continues to the appointment
	 * screen anyway.
	 */
	public static class WarningDialog extends DialogFragment {
		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Pass null as the parent view because its going in the dialog layout
			View rootView = getActivity().getLayoutInflater().inflate(R.layout.warning_layout, null);
			builder.setTitle("Non-Working Day!");
			builder.setView(rootView);
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.calendar_help_dialog_ok_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This tag is the one FragmentPagerAdapter assigns to page 0 of the
							// pager with id R.id.pager. The lookup finds the calendar fragment
							// only while this adapter and pager id stay as they are.
							AppointmentsCalendarFragment callingFragmentInstance = ((AppointmentsCalendarFragment)getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"));
							// The weekday flags and the intent both come from the calendar
							// fragment's state when the dialog was raised. The dialog only adds
							// the flags and launches the intent.
							callingFragmentInstance.mAppointmentActivityIntent.putExtra(KeysBunch.KEY_IS_SATURDAY, callingFragmentInstance.isSelectedDateSaturday);
							callingFragmentInstance.mAppointmentActivityIntent.putExtra(KeysBunch.KEY_IS_SUNDAY,callingFragmentInstance.isSelectedDateSunday);
							getActivity().startActivity(callingFragmentInstance.mAppointmentActivityIntent);

						}
					});
			builder.setNegativeButton(Utility.getHintForDialogButtons("CANCEL"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			return builder.create();
		}

	}

}
