/*
 * Uploads locally stored pending appointments to the server in the background and shows each one's
 * outcome in a non-cancelable progress dialog. onPreExecute builds the dialog, binds the list
 * adapter to the same pending list, and opens the database. doInBackground posts each appointment,
 * marks it Done, Invalid or Failed, saves the server id for successes, and publishes the list
 * after each item. onPostExecute then reports calendar expiry, a connection problem, or
 * completion. Dismissing the dialog closes the database, cancels the task and finishes the host,
 * so the context must be an Activity.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class SyncOfflineAppointmentsProvider extends AsyncTask<Void, ArrayList<AppointmentModel>, ArrayList<AppointmentModel>> implements DialogInterface.OnDismissListener {
    private Context mContext;
    private AppointmentDatabaseAdapter mDbAdapter;
    private SharedPreferences mPrefs;
    private ArrayList<AppointmentModel> mPendingAppList;
    private ProgressBar mProressBar;
    private TextView mTitleTextView;
    private ProgressDialog mProressDialog;
    private PendingAdapter mPendingAdapter;
    private ListView mPendingListView;
    private Button mOkButton;
    /**
     * Set in doInBackground; onPostExecute uses it to choose between the completion screen and the
     * connection-problem message.
     */
    private boolean mIsInternetAvailable = false;
    /**
     * Set when any upload answers with the expiry text; onPostExecute checks it before anything
     * else, so expiry wins even if other items succeeded.
     */
    private boolean isOnlineCalendarExpired = false;

    public SyncOfflineAppointmentsProvider(Context context, ArrayList<AppointmentModel> pendingAppList, AppointmentDatabaseAdapter dbAdapter) {
        this.mContext = context;
        this.mPendingAppList = pendingAppList;
        this.mDbAdapter = dbAdapter;
        this.mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected ArrayList<AppointmentModel> doInBackground(Void... params) {

        // When offline, no item is sent and every status stays as it was.
        if (Utility.isOnline()) {
            mIsInternetAvailable = true;
            // The copy keeps the published list separate from the adapter's list, which
            // refreshPendingList clears before refilling; publishing the adapter's own list would
            // empty it first.
            ArrayList<AppointmentModel> newList = new ArrayList<AppointmentModel>();
            newList.addAll(mPendingAppList);
            WebCommunication webComm = new WebCommunication();

            // "0" is sent as the business id when none has been stored.
            String businessId = mPrefs.getString("BusinessId", "0");
            String addedBy = "-";
            for (int i = 0; i < newList.size(); i++) {
                AppointmentModel model = newList.get(i);
                // Each appointment is sent as a new booking, and the reply text alone decides its
                // status.
                String response = webComm.saveOnlineBookingToServer("0", businessId, addedBy, model.getClientName(),
                        model.getContactNumber(), model.getEmail(), model.getTypeName(), model.getAppointmentDateString(),
                        model.getEndTime(), "ADD", "", "0", model.getNote());

                 // On expiry the item gets no new status and nothing is published, but the loop
                 // still sends the remaining items.
                 if(response.equalsIgnoreCase("Online_Calendar_Expired")){
                     this.isOnlineCalendarExpired = true;
                 }else{
                     // Any response that is neither the expiry text nor an integer is treated
                     // as a failure.
                     int serverId;
                     try {
                         serverId = Integer.parseInt(response);
                     } catch (NumberFormatException e) {
                         serverId = 0;
                     }
                     // For example, a reply of "57" gives Done and stores "57" against the local
                     // id. A reply of "-1" gives Invalid. A reply of "0" or any non-numeric text
                     // gives 0, which becomes Failed.
                     if (serverId > 0) {
                         model.setStatusString("Done");
                         mDbAdapter.updateServerId(model.getId(), response);
                     } else if (serverId == -1) {
                         model.setStatusString("Invalid");
                     } else {
                         model.setStatusString("Failed");
                     }
                     newList.set(i, model);
                     // Publishing after every item lets the dialog update row by row while later
                     // uploads are still running.
                     publishProgress(newList);
                 }


            }
        } else {
            mIsInternetAvailable = false;
        }

        // onPostExecute does not read the returned list; the two flags set above drive it.
        return mPendingAppList;
    }

    @Override
    protected void onProgressUpdate(ArrayList<AppointmentModel>... values) {
        super.onProgressUpdate(values);
        // Replaces the adapter's contents with the snapshot and redraws the list.
        mPendingAdapter.refreshPendingList(values[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<AppointmentModel> appList) {
        super.onPostExecute(appList);

        if(isOnlineCalendarExpired ){
            // Dismissing triggers onDismiss, which closes the database and finishes the Activity.
            mProressDialog.dismiss();
            Toast.makeText(mContext, "your online calendar has expired", Toast.LENGTH_LONG).show();
        }else{
            if (this.mProressBar != null) {
                this.mProressBar.setVisibility(View.GONE);
            }

            if (this.mOkButton != null) {
                this.mOkButton.setVisibility(View.VISIBLE);
            }

            // The flag is stored whenever the network was reachable, even if some items came back
            // Invalid or Failed. The dialog then stays open until OK is pressed.
            if (mIsInternetAvailable) {
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putBoolean("is_pending_sent", true);
                edit.commit();
                this.mTitleTextView.setText("Sync Complete!");
            } else {
                // Offline, the dialog is closed at once, so onDismiss finishes the Activity right
                // after the toast.
                mProressDialog.dismiss();
                Toast.makeText(mContext, "Problem in Internet Connection. Try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Because the dialog cannot be cancelled, only the OK button or code here can close it.
        // Views are looked up after setContentView, because they exist only in the custom layout.
        mProressDialog = ProgressDialog.show(mContext, null,
                null);
        mProressDialog.setCancelable(false);
        mProressDialog.setContentView(R.layout.custom_progress_layout);
        mProressDialog.setOnDismissListener(this);
        mProressBar = (ProgressBar) mProressDialog.findViewById(R.id.custom_progress);
        mTitleTextView = (TextView) mProressDialog.findViewById(R.id.title_view);

        mPendingListView = (ListView) mProressDialog.findViewById(R.id.pending_listview);
        // The adapter wraps mPendingAppList itself, so each progress refresh rewrites that list in
        // place.
        mPendingAdapter = new PendingAdapter(mPendingAppList);
        mPendingListView.setAdapter(mPendingAdapter);
        mOkButton = (Button) mProressDialog.findViewById(R.id.button_ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProressDialog.dismiss();
            }
        });

        // The database stays open for updateServerId in doInBackground and is closed only in
        // onDismiss.
        mDbAdapter.open();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {

        // The guard avoids closing a database that was never opened or is already closed.
        if (mDbAdapter.isDBOpen())
            mDbAdapter.close();

        // If the upload is still running, this asks it to stop. After completion the call has no
        // effect.
        this.cancel(true);
        // The cast fails unless the context given to the constructor is an Activity.
        if (mContext != null) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Shows each pending appointment's date, end time, type, customer and current status in the
     * dialog's list.
     */
    public class PendingAdapter extends BaseAdapter {

        private ArrayList<AppointmentModel> mPendingList;

        public PendingAdapter(ArrayList<AppointmentModel> pendingList) {
            this.mPendingList = pendingList;
        }

        @Override
        public int getCount() {
            return mPendingList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPendingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        /**
         * The list passed in must not be mPendingList itself, because clear would empty it before
         * addAll copies it.
         */
        public void refreshPendingList(List<AppointmentModel> list) {
            mPendingList.clear();
            mPendingList.addAll(list);
            notifyDataSetChanged();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final PendingAdapter.ViewHolder holder;
            // Rows are inflated only when no recycled view is given. Otherwise the cached
            // ViewHolder from the tag is reused.
            if (convertView == null) {
                holder = new PendingAdapter.ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.pending_list_item, parent, false);
                holder.textDate = (TextView) convertView.findViewById(R.id.date);
                holder.textStatus = (TextView) convertView.findViewById(R.id.status);
                holder.textCustomer = (TextView) convertView.findViewById(R.id.customer);
                convertView.setTag(holder);
            } else {
                holder = (PendingAdapter.ViewHolder) convertView.getTag();
            }

            AppointmentModel model = (AppointmentModel) getItem(position);
            // The type name is added in brackets only when it is non-empty, and the contact number
            // is handled the same way below.
            if (model.getTypeName().length() > 0) {
                holder.textDate.setText(model.getAppointmentDateString() + " " + model.getEndTime() + " (" + model.getTypeName() + ")");
            } else {
                holder.textDate.setText(model.getAppointmentDateString() + " " + model.getEndTime());
            }
            if (model.getContactNumber().length() > 0) {
                holder.textCustomer.setText(model.getClientName() + " (" + model.getContactNumber() + ")");
            } else {
                holder.textCustomer.setText(model.getClientName());
            }
            // Only "Done" is shown in green. Every other status, including one not yet set by an
            // upload, is shown in red.
            if (model.getStatusString().equals("Done")) {
                holder.textStatus.setTextColor(Color.parseColor("#128A40"));
            } else {
                holder.textStatus.setTextColor(Color.RED);
            }
            holder.textStatus.setText(model.getStatusString());

            return convertView;
        }

        private class ViewHolder {
            protected TextView textDate;
            protected TextView textCustomer;
            protected TextView textStatus;
        }
    }
}
