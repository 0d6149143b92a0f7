/*
 * Shows a list of SMS history records read from the app database, filtered by a status position (0
 * Sent, 1 Scheduled, 2 Failed, 3 All). getData queries the rows, builds SentModel objects and
 * binds them to a new adapter. Tapping a row opens a details dialog, and a long press starts a
 * multi-select mode whose delete action opens a confirmation dialog. The popup filter stores the
 * chosen position in shared preferences and reloads the list. The static fields model,
 * sentAdapter, sInstance and mAppointmentDatabaseAdapter let the static confirmation dialog reach
 * the current list, its selection and the activity, so getData must have run before that dialog is
 * built.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomSentHistoryAdapter;
import zalnono.android.appointmentmanager.adapters.SentModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class SentHistoryActivity extends FragmentActivity implements OnClickListener {
	ListView sentHistoryListView;
	/**
	 * Rebuilt by every getData call, together with model, so checked positions in the adapter
	 * always index into the matching model list.
	 */
	static CustomSentHistoryAdapter sentAdapter;
	AppointmentDatabaseAdapter databaseAdapter;
	/**
	 * Row data in display order; a list position from the ListView or adapter is used directly as
	 * an index into this list.
	 */
	static ArrayList<SentModel> model;
	/**
	 * Set in onCreate so the static delete dialog can reload this activity's list after deleting.
	 */
	static SentHistoryActivity sInstance;
	TextView noHistoryFound;
	private Button historyButton;
	/**
	 * Filter used by onCreate and onResume; defaults to 3 (All), and the intent extra can replace
	 * it.
	 */
	static int sortPosition = 3;

	private ListPopupWindow mSMSHistorySortPopupWindow;
	/**
	 * Position highlighted in the filter popup and mirrored on the bottom button label; reloaded
	 * from preferences, with 3 (All) when nothing is stored.
	 */
	public int selectedSMSHistoryFilterPosition = 3;

	SharedPreferences mSharedPrefs;
	/**
	 * Static so the static confirmation dialog's delete handler can use the same database adapter.
	 */
	static AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sent_history_layout);
		setTitle(getResources().getString(R.string.sms_history_title));
		sInstance = this;
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		historyButton = (Button) findViewById(R.id.bottom_history_button);
		historyButton.setOnClickListener(this);

		sentHistoryListView = (ListView) findViewById(R.id.sent_list);
		noHistoryFound = (TextView) findViewById(R.id.hitory_not_found);

		// The popup is anchored to the bottom button, so the button must be found before this
		// call.
		initiatemSMSHistorySortPopupWindow(historyButton);
		Bundle bundle = getIntent().getExtras();
		// When extras exist but have no "HistoryPosition" key, Bundle.getInt returns 0, so the
		// list opens on the Sent filter instead of All.
		if (bundle != null)
			sortPosition = bundle.getInt("HistoryPosition");
		getData(sortPosition);

		sentHistoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SentModel sentModel = new SentModel();
				sentModel = model.get(position);
				final SentHistoryDetailsDialog getSentHistoryDetails = new SentHistoryDetailsDialog();
				Bundle bundel = new Bundle();
				bundel.putInt("listItemId", sentModel.id);
				bundel.putString("customerName", sentModel.customerName);
				bundel.putString("customerNumber", sentModel.customerNumber);
				bundel.putString("dateString", sentModel.dateString);
				bundel.putString("appointmentDate", sentModel.appointmentDate);
				bundel.putString("status", sentModel.Status);

				// Only Scheduled rows get a body built here; every other status shows the stored
				// messageBody unchanged.
				if (sentModel.Status.contains("Scheduled")) {
					// Scheduled messages are rebuilt from the current auto SMS template
					ArrayList<String> templateTags = new ArrayList<String>();
					// Index 0 is a placeholder entry; only indexes 1 to 4 are used as tags below.
					templateTags.add("Insert Tag");
					templateTags.add("#customerName#");
					templateTags.add("#Appt-DateTime#");
					templateTags.add("#Appt-Type#");
					templateTags.add("#Appt-Location#");

					// Used only when no auto SMS template is saved. For example, with
					// appointmentType "Checkup" the sentence reads "Checkup has been confirmed
					// for" followed by the row's appointmentDate.
					String defTemplate = "Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
					String finalTemplateBody = mSharedPrefs.getString(
							ConstantsBunch.KEY_AUTO_SMS, defTemplate);
					String finalBody = finalTemplateBody;
					mAppointmentDatabaseAdapter.open();

					// Each tag is replaced with the matching SentModel field, so the preview
					// matches what would be sent for this appointment.
					if (finalBody.contains(templateTags.get(1))) {
						finalBody = finalBody.replace(templateTags.get(1),
								sentModel.customerName);
					} else {
						finalBody = finalBody.replace(templateTags.get(1), "");
					}

					if (finalBody.contains(templateTags.get(2))) {
						finalBody = finalBody.replace(templateTags.get(2),
								sentModel.appointmentDate);

					} else {
						finalBody = finalBody.replace(templateTags.get(2), "");
					}

					if (finalBody.contains(templateTags.get(3))) {
						finalBody = finalBody.replace(templateTags.get(3),
								sentModel.appointmentType);
					} else {
						finalBody = finalBody.replace(templateTags.get(3), "");
					}

					if (finalBody.contains(templateTags.get(4))) {
						finalBody = finalBody.replace(templateTags.get(4),
								sentModel.location);
					} else {
						finalBody = finalBody.replace(templateTags.get(4), "");

					}

					// With the default "NO", the promo string resource is appended. Otherwise the
					// signature URL goes on a new line, but only when both the online calendar and
					// signature preferences are true.
					if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO")
							.equals("NO"))
						finalBody += sInstance.getResources().getString(
								R.string.zalnono_add_string);

					else if (mSharedPrefs.getBoolean("is_online_calendar_enabled",
							false)
							&& mSharedPrefs.getBoolean("attach_sms_signature_url",
									false))
						finalBody += "\n"
								+ mSharedPrefs.getString("mmd_url_for_signature",
										"");

					bundel.putString("body", finalBody);
				} else {

					bundel.putString("body", sentModel.messageBody);
				}

				getSentHistoryDetails.setArguments(bundel);

				// The dialog reads all row data from the arguments bundle, so setArguments has to
				// come before show.
				getSentHistoryDetails.show(getSupportFragmentManager(),
						"get_sentHistory");

			}

		});

		// Sets the bottom button label from the last stored filter. This is separate from
		// sortPosition, which decides the rows shown.
		selectedSMSHistoryFilterPosition = sInstance.mSharedPrefs.getInt(
				ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, 3);
		if (selectedSMSHistoryFilterPosition == 0) {
			// Sent
			historyButton.setText(getResources().getString(R.string.sent_sort));
		} else if (selectedSMSHistoryFilterPosition == 1) {
			// Scheduled
			historyButton.setText(getResources().getString(
					R.string.scheduled_sort));
		} else if (selectedSMSHistoryFilterPosition == 2) {
			// Failed
			historyButton.setText(getResources().getString(R.string.failed_sort));
		} else if (selectedSMSHistoryFilterPosition == 3) {
			historyButton.setText(getResources().getString(R.string.All_sort));
			// All
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen so changes made elsewhere appear; this uses
		// sortPosition, which the popup also updates.
		getData(sortPosition);

	}

	@SuppressLint("NewApi")
	public void showActionMenu() {
		// Modal multiple choice shows an action bar with a count while rows are checked; the
		// listener is set again on every getData call.
		sentHistoryListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		sentHistoryListView
				.setMultiChoiceModeListener(new MultiChoiceModeListener() {
					// Count of checked rows, used only for the action mode title; reset whenever a
					// new action mode starts.
					private int nr = 0;

					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {

						return true;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
						// Clears the adapter's own selection record so highlights do not remain
						// after the action mode ends.
						sentAdapter.clearSelection();

					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						nr = 0;
						getMenuInflater().inflate(
								R.menu.contextual_sent_history_menu, menu);
						return true;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {

						switch (item.getItemId()) {
						case R.id.menuitem_delete:

							// The dialog collects the checked positions itself from sentAdapter
							// when it is built, so the selection must still exist when it opens.
							DeleteConfirmationDialogForSentHistory dialog = new DeleteConfirmationDialogForSentHistory();
							Bundle isFromSentHistoryFragment = new Bundle();
							isFromSentHistoryFragment.putBoolean(
									"isFromSentHistoryFragment", true);
							dialog.setArguments(isFromSentHistoryFragment);

							dialog.show(getSupportFragmentManager(),
									"confirm_dialog");
							break;

						default:
							break;
						}
						return false;
					}

					@Override
					public void onItemCheckedStateChanged(
							ActionMode mode, int position, long id,
							boolean checked) {

						// Keeps the adapter's selection set in step with the ListView's checked
						// state; the delete dialog reads that set.
						if (checked) {
							nr++;
							sentAdapter.setNewSelection(position, checked);
						} else {
							nr--;
							sentAdapter.removeSelection(position);
						}

						// For example, three checked rows give "3" followed by the selected label.
						mode.setTitle(String.valueOf(nr)
								+ getResources()
										.getString(
												R.string.context_menu_selected_label));

					}

				});
		sentHistoryListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Toggles the row against the adapter's record, so a long press on a
						// checked row unchecks it.
						sentHistoryListView.setItemChecked(position,
								!sentAdapter.isPositionChecked(position));
						return false;
					}

				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();

			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * The parameter hides the static sortPosition; callers pass the filter to load, from 0 to 3.
	 */
	public void getData(int sortPosition) {
		// Sets the choice mode and listeners again so they apply to the adapter created below.
		showActionMenu();
		databaseAdapter = new AppointmentDatabaseAdapter(this);

		databaseAdapter.open();
		// A new list is created instead of clearing the old one, so the old adapter keeps its own
		// list until it is replaced.
		model = new ArrayList<SentModel>();
		Cursor cursor = null;
		cursor = databaseAdapter.fetchSentHistory(sortPosition);

		// A null cursor or an empty result leaves model empty, and the empty-state text is shown
		// below.
		if (cursor != null && cursor.moveToFirst())
			do {
				SentModel sentModel = new SentModel();
				String customer_name = cursor.getString(cursor
						.getColumnIndex("customerName"));
				String customerNumber = cursor.getString(cursor
						.getColumnIndex("phoneNumber"));
				String status = cursor.getString(cursor
						.getColumnIndex("status"));
				String dateString = cursor.getString(cursor
						.getColumnIndex("dateString"));
				String appointmentDate = cursor.getString(cursor
						.getColumnIndex("appointmentDate"));
				String messageBody = cursor.getString(cursor
						.getColumnIndex("messageBody"));
				int id = cursor.getInt(cursor.getColumnIndex("_id"));

				String appointmentType = cursor.getString(cursor
						.getColumnIndex("appointmentType"));
				String location = cursor.getString(cursor
						.getColumnIndex("location"));
				// Passed on with the id and status to bulkDeletionOfSentHistory when rows are
				// deleted.
				int reminderCode = cursor.getInt(cursor
						.getColumnIndex("reminderCode"));
				sentModel.customerName = customer_name;
				sentModel.customerNumber = customerNumber;
				sentModel.Status = status;
				sentModel.dateString = dateString;
				sentModel.appointmentDate = appointmentDate;
				sentModel.messageBody = messageBody;
				sentModel.id = id;
				sentModel.appointmentType = appointmentType;
				sentModel.location = location;
				sentModel.reminderCode = reminderCode;
				model.add(sentModel);

			} while (cursor.moveToNext());

		if (cursor != null)
			cursor.close();
		databaseAdapter.close();

		sentAdapter = new CustomSentHistoryAdapter(this,
				android.R.layout.simple_list_item_1, model);
		sentHistoryListView.setAdapter(sentAdapter);
		// The count comes from the newly set adapter, so the list and the empty text swap
		// visibility on every reload.
		if (sentHistoryListView.getCount() == 0) {
			sentHistoryListView.setVisibility(View.GONE);
			noHistoryFound.setVisibility(View.VISIBLE);
		} else {
			sentHistoryListView.setVisibility(View.VISIBLE);
			noHistoryFound.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared before the home screen refreshes, so the refresh runs only once per
		// set flag; the toggle preference defaults to true.
		if (Utility.sIsReloadingAppointment) {
			Utility.sIsReloadingAppointment = false;
			HomeScreenActivity.sGetInstance()
					.customerToggleMode(
							mSharedPrefs.getBoolean("customerTogglePref", true));

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bottom_history_button:
			// The popup was built and anchored in onCreate, so it is always present here.
			mSMSHistorySortPopupWindow.show();
			break;

		default:
			break;

		}
	}

	private void initiatemSMSHistorySortPopupWindow(Button button) {
		mSMSHistorySortPopupWindow = new ListPopupWindow(this);
		mSMSHistorySortPopupWindow.setAdapter(new SMSHistoryFilterAdapter());
		mSMSHistorySortPopupWindow.setAnchorView(button);
		// The popup is half the screen width; for example, 1080 pixels wide gives 540.
		int contentWidth = getResources().getDisplayMetrics().widthPixels;
		contentWidth = contentWidth / 2;
		mSMSHistorySortPopupWindow.setContentWidth(contentWidth);
		mSMSHistorySortPopupWindow.setModal(true);
	}

	private final class SMSHistoryFilterAdapter extends BaseAdapter {

		/**
		 * Entry order must match the filter positions: 0 Sent, 1 Scheduled, 2 Failed, 3 All.
		 */
		String[] HistoryFilterArray = {
				getResources().getString(R.string.sent_sort),
				getResources().getString(R.string.scheduled_sort),
				getResources().getString(R.string.failed_sort),
				getResources().getString(R.string.All_sort) };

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

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {

				// Preferences are read again only when a new row view is inflated; recycled views
				// use the value already in the field.
				selectedSMSHistoryFilterPosition = mSharedPrefs.getInt(
						ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, 3);

				convertView = getLayoutInflater().inflate(
						R.layout.sort_item_layout, parent, false);
			}
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.layout_filter);

			// The "All" entry is never highlighted
			if (position != 3 && position == selectedSMSHistoryFilterPosition)
				layout.setBackgroundColor(Color.parseColor("#ff33b5e5"));
			else
				layout.setBackgroundResource(R.drawable.image_button_state);

			TextView filterTitle = (TextView) convertView
					.findViewById(R.id.sort_item_textview);

			// The All entry uses a refresh icon, and the three status filters use the calendar
			// filter icon.
			if (position == 3)
				filterTitle
						.setCompoundDrawablesWithIntrinsicBounds(getResources()
								.getDrawable(R.drawable.ic_refresh), null, null,
								null);
			else
				filterTitle
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.ic_filter_by_calendar),
								null, null, null);
			filterTitle.setText(HistoryFilterArray[position]);
			// Each row bind also resets the bottom button label from
			// selectedSMSHistoryFilterPosition.
			if (selectedSMSHistoryFilterPosition == 0) {
				// Sent
				historyButton.setText(getResources().getString(
						R.string.sent_sort));
			} else if (selectedSMSHistoryFilterPosition == 1) {
				// Scheduled
				historyButton.setText(getResources().getString(
						R.string.scheduled_sort));
			} else if (selectedSMSHistoryFilterPosition == 2) {
				// Failed
				historyButton.setText(getResources().getString(
						R.string.failed_sort));
			} else if (selectedSMSHistoryFilterPosition == 3) {
				// All
				historyButton.setText(getResources()
						.getString(R.string.All_sort));

			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses the popup first; every branch then saves the position under the
					// filter key, updates the button label and reloads with that same position.
					mSMSHistorySortPopupWindow.dismiss();
					sortPosition = position;

					if (position == 0) {
						// Sorting for Sent
						Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG,
								position);
						edit.commit();

						historyButton.setText(getResources().getString(
								R.string.sent_sort));

						getData(ConstantsBunch.FILTER_SENT);

					} else if (position == 1) {
						// Sorting for Scheduled

						Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG,
								position);
						edit.commit();

						historyButton.setText(getResources().getString(
								R.string.scheduled_sort));

						getData(ConstantsBunch.FILTER_SCHEDULED);

					} else if (position == 2) {
						// Sorting for failed
						Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG,
								position);
						edit.commit();
						historyButton.setText(getResources().getString(
								R.string.failed_sort));
						getData(ConstantsBunch.FILTER_FAILED);
					} else {

						selectedSMSHistoryFilterPosition = position;

						Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG,
								position);
						edit.commit();
						historyButton.setText(getResources().getString(
								R.string.All_sort));
						getData(ConstantsBunch.FILTER_ALL);
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Static so the fragment manager can recreate it. It reaches the activity's list, adapter and
	 * database through the static fields.
	 */
	public static class DeleteConfirmationDialogForSentHistory extends
			DialogFragment {

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Positions come from the adapter's selection set, and each one indexes into the
			// static model list.
			Set<Integer> set = sentAdapter.getCurrentCheckedPosition();
			Object[] arr = set.toArray();

			// Emptied first so rows from an earlier deletion are not deleted again.
			GetTemplateDialogView.sSelectedListForSemtList.clear();

			for (int i = 0; i < arr.length; i++) {

				SentModel sentModel = model.get(((Integer) arr[i])
						.intValue());
				GetTemplateDialogView.sSelectedListForSemtList.add(sentModel);

			}

			builder.setTitle(getResources()
					.getString(R.string.delete_history_title));

			String dialogContent = getResources().getString(
					R.string.delete_history_confirmtion);
			// One row keeps the single-item message. For example, 4 rows produce the "delete
			// these" text, then "4", then the "permanently" text.
			if (GetTemplateDialogView.sSelectedListForSemtList.size() > 1) {
				dialogContent = getResources().getString(
						R.string.sent_history_delete_these)
						+ GetTemplateDialogView.sSelectedListForSemtList
								.size()
						+ getResources()
								.getString(R.string.history_permenently);

			}
			builder.setMessage(dialogContent);

			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources()
					.getString(R.string.delete_history_button)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							// Deletes each collected row by id, reminder code and status, then
							// closes the adapter before the reload.
							mAppointmentDatabaseAdapter.open();
							for (int i = 0; i < GetTemplateDialogView.sSelectedListForSemtList
									.size(); i++) {
								SentModel model = GetTemplateDialogView.sSelectedListForSemtList
										.get(i);
								mAppointmentDatabaseAdapter
										.bulkDeletionOfSentHistory(sInstance,
												model.id, model.reminderCode,
												model.Status);

							}
							mAppointmentDatabaseAdapter.close();
							// Reloads with the static sortPosition, so the list and model are
							// rebuilt without the deleted rows.
							sInstance.getData(sortPosition);

						}
					});

			builder.setNegativeButton(
					getResources().getString(R.string.cancel_history_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

}
