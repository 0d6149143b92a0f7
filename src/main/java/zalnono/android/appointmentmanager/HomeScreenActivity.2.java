package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.espian.showcaseview.OnShowcaseEventListener;
import com.espian.showcaseview.ShowcaseView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentSearchAdapter;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.TemplateModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

public class HomeScreenActivity extends FragmentActivity implements
        ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener,
        View.OnClickListener,
        PurchaseConfirmationDialog.OnClickPurchaseListener,
        ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent,
        StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener,
        ReinstallApplicationDialog.ReinstallListener,
        SPInAppBillingHandlerForSubscription.PurchaseStatusEventE,
        SyncAdminAppointmentsProvider.SyncResultListener,
        TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {

    static HomeScreenActivity mHomeScreenActivity;
    private static MenuItem mAddMenuItem;
    private static TextView mActionBarAppTitleTextView;
    SharedPreferences mSharedPrefs;
    private static ImageView mPullHelpImageView;
    private static EditText mSearchCustomerEditText;
    private static TextView mTotalAmountTextView;
    private static EditText mSearchEditText;
    private static InputMethodManager mInputMethodManager;
    private static MenuItem mSearchMenuItem;
    private static MenuItem mCancelMenuItem;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private RelativeLayout mHelpLayout;
    ViewPager mViewPager;
    private ActionBarDrawerToggle mDrawerToggle;
    static LinearLayout mStatusHelpLayout;
    private boolean isThisCustomerFragement = false;
    ArrayList<AppointmentModel> mAppointmentList;
    static ListView mAppointmentListView;
    AppointmentSearchAdapter mSearchAdapter;
    AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
    public static ActionMode sActionMode;
    int mActiveTabPosition = 0;
    public Calendar client;
    GoogleAccountCredential credential;
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    // Deletes an event from the online Google calendar in the background
    private class SyncToOnlineGoogleCalendar extends AsyncTask<Void, Void, Void> {
        boolean isInternet = false;
        String onlineCalendarEventId;
        Calendar service;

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
            // Connectivity is checked before the request, so an offline delete is skipped rather
            // than left to fail inside the client.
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
            // The toast runs here on the UI thread. It uses the static activity reference, so it
            // shows in whichever HomeScreenActivity instance is current.
            if (!isInternet) {
                Toast.makeText(mHomeScreenActivity, "Please check your internet",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);

        // The app title is hidden in landscape to leave action bar room. In portrait it comes back
        // only when neither search field is open, so an active search keeps its space.
        if (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActionBarAppTitleTextView.setVisibility(View.GONE);
        } else if (myConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mSearchEditText.getVisibility() == View.GONE
                    && mSearchCustomerEditText.getVisibility() == View.GONE)
                mActionBarAppTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The add item is hidden on the first tab and shown on all others. The null check covers
        // the case where this runs before onCreateOptionsMenu has stored the item.
        if (mAddMenuItem != null) {
            if (mActiveTabPosition == 0)
                mAddMenuItem.setVisible(false);
            else
                mAddMenuItem.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // These items are kept in static fields so search, cancel and tab handlers can toggle
        // their visibility later without the Menu object.
        mCancelMenuItem = menu.findItem(R.id.menuitem_cancel);
        mSearchMenuItem = menu.findItem(R.id.menuitem_search);
        mAddMenuItem = menu.findItem(R.id.menuitem_add);
        return true;
    }

    static ShowcaseView sv;

    @SuppressLint("NewApi")
    private static void showShowcase(boolean isFromSettings) {

        // Starting the tour dismisses the long-press help overlay if it is showing. It also
        // records that help as seen so it is not shown on its own again.
        if (sGetInstance().mHelpLayout.getVisibility() == View.VISIBLE) {
            sGetInstance().mHelpLayout.setVisibility(View.GONE);
            mAppointmentListView.setAlpha(1);
            SharedPreferences.Editor edit = sGetInstance().mSharedPrefs.edit();
            edit.putBoolean(
                    ConstantsBunch.KEY_LONG_PRESS_HELP, true);
            edit.commit();
        }
        // The drawer and list are dimmed while the tour runs. Step 4 restores them to full
        // opacity.
        sGetInstance().mDrawerList.setAlpha(0.1f);
        mAppointmentListView.setAlpha(0.1f);

        // Portrait is locked for the whole tour, so a rotation cannot rebuild the views the
        // showcases point at. Step 4 hands orientation back to the user.
        sGetInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ShowcaseView.ConfigOptions co = new ShowcaseView.ConfigOptions();
        co.hideOnClickOutside = false;
        // showcaseId is the tour step counter. Each hide event reads it to choose the next target
        // and then advances it, so the steps run 1 to 4 in order.
        co.showcaseId = 1;
        sv = ShowcaseView
                .insertShowcaseViewWithType(
                        0,
                        R.id.menuitem_search,
                        mHomeScreenActivity,
                        sGetInstance().getResources().getString(
                                R.string.settings_title),
                        sGetInstance().getResources().getString(
                                R.string.settings_text), co);
        sv.setScaleMultiplier(0.5f);

        OnShowcaseEventListener OSEvListner = new OnShowcaseEventListener() {

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @SuppressLint("NewApi")
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                // The same listener is reattached to each new ShowcaseView, so one object drives
                // the whole chain until step 4 ends it.
                switch (co.showcaseId) {

                    case 1:

                        sv = ShowcaseView.insertShowcaseView(
                                R.id.menuitem_search, mHomeScreenActivity,
                                sGetInstance().getResources().getString(
                                        R.string.searchappointment_title),
                                sGetInstance().getResources().getString(
                                        R.string.searchappointment_text), co);

                        sv.setOnShowcaseEventListener(this);
                        sv.setScaleMultiplier(0.3f);
                        co.showcaseId = 2;
                        break;
                    case 2:
                        // The sort and history buttons are on page 1. The drawer is closed and the
                        // pager moved there first so the target view exists and is on screen.
                        sGetInstance().mDrawerLayout.closeDrawers();
                        sGetInstance().mViewPager.setCurrentItem(1);
                        sv = ShowcaseView.insertShowcaseView(R.id.sort_button,
                                mHomeScreenActivity,
                                sGetInstance().getResources().getString(
                                        R.string.filterappointment_title),
                                sGetInstance().getResources().getString(
                                        R.string.filterappointment_text), co);

                        sv.setOnShowcaseEventListener(this);
                        sv.setScaleMultiplier(0.5f);
                        co.showcaseId = 3;
                        break;
                    case 3:
                        sGetInstance().mDrawerLayout.closeDrawers();
                        sGetInstance().mViewPager.setCurrentItem(1);
                        sv = ShowcaseView
                                .insertShowcaseView(
                                        R.id.history_button,
                                        mHomeScreenActivity,
                                        sGetInstance().getResources().getString(
                                                R.string.smshistory_title),
                                        sGetInstance().getResources()
                                                .getString(
                                                        R.string.smshistory_text),
                                        co);

                        sv.setOnShowcaseEventListener(this);
                        sv.setScaleMultiplier(0.5f);
                        co.showcaseId = 4;
                        break;
                    case 4:
                        if (mStatusHelpLayout != null)
                            mStatusHelpLayout.setVisibility(View.GONE);

                        sGetInstance()
                                .setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_USER);
                        sGetInstance().mDrawerList.setAlpha(1f);
                        mAppointmentListView.setAlpha(1);
                        SharedPreferences.Editor edit = sGetInstance().mSharedPrefs.edit();
                        // This flag marks the tour as completed.
                        edit.putBoolean("isNewHelpShown", true);
                        edit.commit();

                        boolean condition;
                        // After the tour, the long-press help is offered only when appointments
                        // exist and that help has not been seen yet.
                        if ((sGetInstance().mAppointmentList.size() > 0)
                                && !sGetInstance().mSharedPrefs.getBoolean(
                                ConstantsBunch.KEY_LONG_PRESS_HELP,
                                false))
                            condition = true;
                        else
                            condition = false;
                        // When the tour is replayed from settings, the seen flag is ignored. Here
                        // any non-empty list brings the long-press help back.
                        if (isFromSettings) {
                            if ((sGetInstance().mAppointmentList
                                    .size() > 0))
                                condition = true;
                            else
                                condition = false;
                        }

                        if (condition) {
                            // Portrait is locked again while the long-press overlay is visible.
                            // The list is dimmed to 0.15 behind it.
                            sGetInstance()
                                    .setRequestedOrientation(
                                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mAppointmentListView.setAlpha(0.15f);
                            sGetInstance().mHelpLayout
                                    .setVisibility(View.VISIBLE);
                        }
                        // The working-days help screen always follows the last step, whether or
                        // not the overlay was shown.
                        sGetInstance()
                                .startActivity(
                                        new Intent(
                                                sGetInstance(),
                                                WorkingDaysConfigHelpActivity.class));
                        break;
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            }
        };
        sv.setOnShowcaseEventListener(OSEvListner);

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the first chance at every item, so the home/up button opens the
        // drawer instead of reaching the switch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.menuitem_search:
                    // Search runs over the appointment list on page 1. From the first tab the
                    // pager jumps there first.
                    if (mActiveTabPosition == 0)
                        mViewPager.setCurrentItem(1);
                    mActionBarAppTitleTextView.setVisibility(View.GONE);

                    mAddMenuItem.setVisible(false);
                    mSearchMenuItem.setVisible(false);
                    mCancelMenuItem.setVisible(true);
                    Animation animation = AnimationUtils.loadAnimation(this,
                            R.anim.rail);
                    // Only one search field is visible at a time. Which one depends on whether the
                    // customer page is active, and the other is hidden.
                    if (isThisCustomerFragement) {
                        mSearchCustomerEditText.setAnimation(animation);
                        mSearchCustomerEditText.setVisibility(View.VISIBLE);
                        mSearchEditText.setVisibility(View.GONE);
                        mSearchCustomerEditText.setFocusableInTouchMode(true);
                        mSearchCustomerEditText.requestFocus();
                        mInputMethodManager.showSoftInput(mSearchCustomerEditText,
                                InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        mSearchCustomerEditText.setVisibility(View.GONE);
                        mSearchEditText.setAnimation(animation);
                        mSearchEditText.setVisibility(View.VISIBLE);
                        mSearchEditText.setFocusableInTouchMode(true);
                        mSearchEditText.requestFocus();
                        mInputMethodManager.showSoftInput(mSearchEditText,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                    return true;

                case R.id.menuitem_cancel:
                    onPressedCancelMenuItem();
                    return true;
                case R.id.menuitem_add:
                    // On page 2 the add item opens the new-customer screen with request code 500.
                    // On any other page it moves to page 0 instead.
                    if (mViewPager.getCurrentItem() == 2) {
                        startActivityForResult(new Intent(mHomeScreenActivity,
                                        AddNewCustomer.class),
                                500);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }

                    return true;
                // This id is not among the inflated menu resources, so the item that carries it
                // must be added elsewhere with that fixed id.
                case 1001:
                    PurchaseConfirmationDialog purchaseDialog = new PurchaseConfirmationDialog();
                    purchaseDialog.show(getSupportFragmentManager(),
                            "purchase_dialog");
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
    }

    private void onPressedCancelMenuItem() {
        // Leaving search restores the title only in portrait, which matches the rule in
        // onConfigurationChanged.
        if (HomeScreenActivity.sGetInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mActionBarAppTitleTextView.setVisibility(View.GONE);
        } else {
            mActionBarAppTitleTextView.setVisibility(View.VISIBLE);
        }
        mSearchMenuItem.setVisible(true);
        mCancelMenuItem.setVisible(false);
        if (isThisCustomerFragement) {
            // Clearing the text before hiding the field fires the TextWatcher with an empty query,
            // so the list is no longer filtered.
            mSearchCustomerEditText.setText("");
            mInputMethodManager.hideSoftInputFromWindow(
                    mSearchCustomerEditText.getWindowToken(), 0);
            mSearchCustomerEditText.setVisibility(View.GONE);
            if (mAddMenuItem != null)
                mAddMenuItem.setVisible(true);
        } else {
            mSearchEditText.setText("");
            mInputMethodManager.hideSoftInputFromWindow(
                    mSearchEditText.getWindowToken(), 0);
            mSearchEditText.setVisibility(View.GONE);
            if (mAddMenuItem != null)
                mAddMenuItem.setVisible(true);
        }
    }

    public void startTemplateDialog(int templateType) {
        // The database is opened only for the fetch and closed before the dialog is shown.
        mAppointmentDatabaseAdapter.open();
        ArrayList<TemplateModel> templateList = mAppointmentDatabaseAdapter
                .fetchTemplatesByType(templateType);
        mAppointmentDatabaseAdapter.close();
        GetTemplateDialogView getTempFrag = new GetTemplateDialogView();
        Bundle bundle = new Bundle();
        // The dialog receives the type, the customer/appointment context and the fetched templates
        // as arguments.
        bundle.putInt("templateType", templateType);
        bundle.putBoolean("isCustomer", isThisCustomerFragement);
        bundle.putParcelableArrayList("templateList", templateList);
        getTempFrag.setArguments(bundle);
        getTempFrag.show(getSupportFragmentManager(), "get_template");
    }

    final void mSendEmailToFromFragements() {

        // If either stored credential is empty, the login dialog is shown instead of the template
        // picker. Both must be present to reach the templates.
        if (mSharedPrefs.getString("auth_email", "").length() == 0
                || mSharedPrefs.getString("auth_password", "").length() == 0) {
            LoginDialogView dialog = new LoginDialogView();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromSettings", false);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "fragment_login");
        } else {
            startTemplateDialog(ConstantsBunch.NumericConstants.VALUE_ONE
                    .getNumericType());
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

   final void mDeleteAppointment(int appointmentId, boolean isCancelMessage,
                                  int googleCalendarEventeId , String onlineCalendarEventId)
    {

        // The local record is deleted first. The home screen widget is then refreshed so it stops
        // listing the appointment.
        mAppointmentDatabaseAdapter.deleteAppointment(appointmentId,isCancelMessage);
        AppointmentWidgetProvider.updateWidgetContent(this,
                AppWidgetManager.getInstance(this));

        // Delete Online calendar event
        if (!onlineCalendarEventId.equals("0")) {
            credential = GoogleAccountCredential
                    .usingOAuth2(
                            mHomeScreenActivity,
                            Collections
                                    .singleton(CalendarScopes.CALENDAR));
            client = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(
                            "Google-CalendarAndroidSample/1.0").build();
            // The signed-in account is read from preferences. An empty name leaves the credential
            // without an account.
            credential.setSelectedAccountName(mSharedPrefs.getString(
                    "onlinecal_accountName", ""));
            com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential).setApplicationName(
                    "applicationName").build();
            new HomeScreenActivity.SyncToOnlineGoogleCalendar(onlineCalendarEventId, service).execute();

        }

        // Delete calendar event
        if (googleCalendarEventeId>0)
        {
            try {
                Uri eventsUri = Uri.parse(Utility.getCalendarUriBase(this) + "events");
                // Removes the device calendar row whose _id matches. Any failure is logged and
                // does not undo the database delete above.
                getContentResolver().delete(eventsUri, "_id = " + googleCalendarEventeId, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void mPopulateAppointments(int orderBy, long fromDate, long toDate,
                                      String sortingLable, int statusFilter, boolean reverseButonPressed) {

        try {
            // Each missing dependency is created lazily, so this method also works when it is
            // called before the normal setup has run.
            if (sGetInstance().mAppointmentDatabaseAdapter == null) {
                mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(
                        sGetInstance());
            }

            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(sGetInstance());
            }

            if (mAppointmentList == null) {
                mAppointmentList = new ArrayList<>();
            }

            if (mAppointmentListView == null) {
                mAppointmentListView = (ListView) findViewById(R.id.appointment_listview);
            }

            // The database stays open from here to the close call below. The fetch and the amount
            // total both need it.
            sGetInstance().mAppointmentDatabaseAdapter.open();

            mSharedPrefs.getBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);
            boolean isCustomerListForAppointments = false;
            sGetInstance().mAppointmentList = sGetInstance().mAppointmentDatabaseAdapter
                    .fetchAppointmentsByDateSort(fromDate, toDate, orderBy,
                            statusFilter, isCustomerListForAppointments);

            // The reverse button flips the stored order only when there are appointments. An empty
            // list leaves the preference unchanged.
            if (reverseButonPressed && mAppointmentList.size() != 0) {
                if (mSharedPrefs.getBoolean("isDecrementOreder", true)) {
                    SharedPreferences.Editor edit = mSharedPrefs.edit();
                    edit.putBoolean("isDecrementOreder", false);
                    edit.commit();
                } else {
                    SharedPreferences.Editor edit = mSharedPrefs.edit();
                    edit.putBoolean("isDecrementOreder", true);
                    edit.commit();
                }
            }

            // The preference defaults to true, which keeps the database order. Only an explicit
            // false reverses the list, and the reversed order survives later refreshes until the
            // button is pressed again.
            if (!mSharedPrefs.getBoolean("isDecrementOreder", true)) {
                Collections.reverse(mAppointmentList);
            }

            long total = sGetInstance().mAppointmentDatabaseAdapter
                    .getAppointmentAmountTotal();
            // The total is a long, so String.valueOf never contains a dot. With currency "$" and
            // total 1250 the text becomes "$1250.00".
            if (total > 0) {
                String currency = mSharedPrefs.getString("currencyPref", "$");
                mTotalAmountTextView.setVisibility(View.VISIBLE);
                String totalFormatedAmount = currency + String.valueOf(total);
                if (!totalFormatedAmount.contains(".")) {
                    totalFormatedAmount = totalFormatedAmount + ".00";
                }
                mTotalAmountTextView.setText(totalFormatedAmount);
                // The total text is always set, but it stays visible only when the currency
                // display preference is on.
                if (!mSharedPrefs.getBoolean("currencyCheckPref", false)) {
                    mTotalAmountTextView.setVisibility(View.GONE);
                }
            } else {
                mTotalAmountTextView.setVisibility(View.GONE);
            }
            sGetInstance().mAppointmentDatabaseAdapter.close();

            sGetInstance().mSearchAdapter = new AppointmentSearchAdapter(
                    sGetInstance(), sGetInstance().mAppointmentList);
            mAppointmentListView.setAdapter(sGetInstance().mSearchAdapter);
            // A contextual action mode left open would act on rows of the old adapter, so it is
            // finished after the list is replaced.
            if (sActionMode != null) {
                sActionMode.finish();
            }

            // The filter count is taken from the new adapter, so it reflects the current date and
            // status filters.
            sGetInstance().mSetFilterCountStatus(mAppointmentListView.getCount(),
                    false);

            setSortLabelByCondition(orderBy, sortingLable);

            mAppointmentListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {

                            AppointmentModel appointmentModel = sGetInstance().mAppointmentList
                                    .get(position);
                            Intent intent = new Intent(sGetInstance(),
                                    AddAppointment.class);
                            intent.putExtra("appointmentId",
                                    appointmentModel.getId());
                            try {
                                // Editing is allowed when no business id is stored ("0") or when
                                // the appointment status is 0. Otherwise the appointment is
                                // treated as completed or cancelled and only a toast is shown.
                                // Request code 200 identifies the edit result.
                                if (mSharedPrefs.getString("BusinessId", "0").equals("0")
                                        || appointmentModel.getStatus() == 0)
                                    startActivityForResult(intent, 200);
                                else
                                    Toast.makeText(
                                            mHomeScreenActivity,
                                            "Can not edit completed or cancelled appointments",
                                            Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });

        } catch (Exception e) {

        }
        // The pull hint appears on one refresh only, and only once a business id is set. The flag
        // is saved before showing it, so later refreshes hide it.
        if (!mSharedPrefs.getBoolean("pull_help", false)
                && !mSharedPrefs.getString("BusinessId", "0").equals("0")) {
            SharedPreferences.Editor edit = mSharedPrefs.edit();
            edit.putBoolean("pull_help", true);
            edit.commit();
            mPullHelpImageView.setVisibility(View.VISIBLE);
        } else {
            mPullHelpImageView.setVisibility(View.GONE);
        }
    }
}
