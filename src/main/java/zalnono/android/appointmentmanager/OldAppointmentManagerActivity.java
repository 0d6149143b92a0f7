/*
 * Shows past appointments and past customers from the app database in two swipeable tabs under an
 * action bar with an up button. onCreate stores the currency symbol and database adapter in static
 * fields, then attaches a two-page adapter whose fragments build their lists when their views are
 * created. Each fragment opens the database, walks a cursor, turns each row into a model object
 * with null text replaced by empty strings, and inflates one row view per record into a container.
 * When all rows are added, the fragment shows the container, or shows a not-found message if
 * nothing was added.
 */
package zalnono.android.appointmentmanager;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Client;

public class OldAppointmentManagerActivity extends AppCompatActivity
{
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static nested fragments can read it. It is read only when a completed
     * appointment's status line is built.
     */
    private static String mCurrencySymbol;
    /**
     * Shared with both fragments, which open and close it around each list load. It must be
     * assigned before a fragment builds its view, or the open call fails.
     */
    private static AppointmentManagerDatabase mDbAdapter;

    private ViewPager mViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs);
        // Turns on the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Falls back to "$" when no currency symbol preference has been saved.
        mCurrencySymbol = AppController.getInstance().getPrefsManager().getString(AppConstants.CURRENCY_SYMBOL, "$");
        mDbAdapter = AppController.getInstance().getDbAdapter();
        // The statics above are set before the adapter is attached, so the fragments it creates
        // can use them.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds one tab per adapter page, using getPageTitle for each tab's label.
        tabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow closes this screen instead of going to a parent activity. Other items go to
        // the default handling.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps page positions to fragments and tab titles. Position 0 holds appointments and position
     * 1 holds customers.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Any position other than 0 gets the customers list. With getCount at 2, that is only
            // position 1.
            if (position == 0)
            {
                return new AppointmentsFragment();
            }

            return new CustomersFragment();

        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles follow the same order as getItem. Positions outside 0 and 1 get a null title.
            switch (position)
            {
                case 0:
                    return "APPOINTMENTS";
                case 1:
                    return "CUSTOMERS";
            }
            return null;
        }
    }

    /**
     * Read-only list of old customers. It uses the outer class's static database adapter, so it
     * needs that activity's onCreate to have run first.
     */
    public static class CustomersFragment extends Fragment
    {
        private ViewGroup mCustomersContainer;
        private TextView mNotFoundTextView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_old_customers_list, container, false);
            mCustomersContainer=(ViewGroup)rootView.findViewById(R.id.customers_container);
            mNotFoundTextView = (TextView) rootView.findViewById(R.id.not_found);
            // Runs each time the view is created. The container is freshly inflated each time, so
            // the list starts empty and is not duplicated.
            populateAllCustomers();
            return rootView;
        }

        private void populateAllCustomers()
        {
            // The database stays open until every row has been read, and is closed after the
            // cursor is closed.
            mDbAdapter.open();

            Cursor cursor = mDbAdapter.getAllOldCustomers();
            if(cursor != null )
            {
                // An empty result skips the loop, leaves the container with no children, and shows
                // the not-found message below.
                if(cursor.moveToFirst())
                {
                    // Each row is added at the container's current end, so the list keeps the
                    // cursor's order.
                    int index = 0;

                    do
                    {
                        Client client = new Client();
                        client.setFirstName(cursor.getString(cursor.getColumnIndex("customerName")));



                        String countryCode=cursor.getString(cursor.getColumnIndex("countryCode"));
                        String phoneNumber=cursor.getString(cursor.getColumnIndex("phoneNumber"));
                        String email=cursor.getString(cursor.getColumnIndex("email"));
                        String address=cursor.getString(cursor.getColumnIndex("address"));
                        String note=cursor.getString(cursor.getColumnIndex("customerNote"));

                        // Empty strings stand in for null columns so the length checks in
                        // addItemToCustomerContainer never dereference null.
                        if(countryCode==null) countryCode="";
                        if(phoneNumber==null) phoneNumber="";
                        if(email==null) email="";
                        if(address==null) address="";
                        if(note==null) note="";


                        // The code and number are joined with no separator, so "1" and "5551234"
                        // give "15551234". A code with no number still gives a non-empty value, so
                        // the mobile line is shown.
                        client.setMobileNumber(countryCode+phoneNumber);
                        client.setEmail(email);
                        client.setAddress(address);
                        client.setNote(note);


                        addItemToCustomerContainer(client,index);

                        index++;
                    } while (cursor.moveToNext());
                }

                if(!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            mDbAdapter.close();

            // The container's child count decides which view is shown: the list if at least one
            // row was added, the not-found text if none.
            if( mCustomersContainer.getChildCount()>0 )
            {
                mCustomersContainer.setVisibility(View.VISIBLE);
                mNotFoundTextView.setVisibility(View.GONE);
            }
            else
            {
                mCustomersContainer.setVisibility(View.GONE);
                mNotFoundTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates one customer row and fills it. Each optional line is hidden when its value is
         * empty, so the row shows only the fields that have data.
         */
        private void addItemToCustomerContainer(Client client, int index)
        {
            // Passing the container with attachToRoot false gives the row the container's layout
            // params without attaching it. addView below does the attaching.
            ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.old_customer_item, mCustomersContainer, false);

            LinearLayout parentLayout=(LinearLayout)itemLayout.findViewById(R.id.parent_layout);

            TextView customerTextView = (TextView) itemLayout.findViewById(R.id.customer);

            TextView mobileTextView = (TextView) itemLayout.findViewById(R.id.mobile);
            TextView emailTextView = (TextView) itemLayout.findViewById(R.id.email);
            TextView addressTextView = (TextView) itemLayout.findViewById(R.id.address);
            TextView noteTextView = (TextView) itemLayout.findViewById(R.id.note);


            customerTextView.setText(client.getFirstName());
            if(client.getMobileNumber().length()>0)
            {
                mobileTextView.setVisibility(View.VISIBLE);
                mobileTextView.setText("Mob : "+client.getMobileNumber());
            }
            else
            {
                mobileTextView.setVisibility(View.GONE);
            }


            if(client.getEmail().length()>0)
            {
                emailTextView.setVisibility(View.VISIBLE);
                emailTextView.setText("Email : "+client.getEmail());
            }
            else
            {
                emailTextView.setVisibility(View.GONE);
            }


            if(client.getAddress().length()>0)
            {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText("Address : "+client.getAddress());
            }
            else
            {
                addressTextView.setVisibility(View.GONE);
            }


            if(client.getNote().length()>0)
            {
                noteTextView.setVisibility(View.VISIBLE);
                noteTextView.setText("Note : "+client.getNote());
            }
            else
            {
                noteTextView.setVisibility(View.GONE);
            }

            // Keeps the Client on the row view, so code that holds the view can get its model
            // back.
            parentLayout.setTag(client);
            mCustomersContainer.addView(itemLayout, index);
        }
    }

    /**
     * Read-only list of old appointments. Like the customers tab, it depends on the outer static
     * fields being set.
     */
    public static class AppointmentsFragment extends Fragment
    {
        private ViewGroup mAppointmentsContainer;
        private TextView mNotFoundTextView;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_old_appointments_list, container, false);
            mAppointmentsContainer=(ViewGroup)rootView.findViewById(R.id.appointments_container);
            mNotFoundTextView = (TextView) rootView.findViewById(R.id.not_found);
            populateAllAppointments();
            return rootView;
        }

        private void populateAllAppointments()
        {
            mDbAdapter.open();

            // Each row also triggers a separate customer lookup below, so the database must stay
            // open for the whole loop.
            Cursor cursor = mDbAdapter.getOldAllOldAppointments();
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    int index = 0;
                    do
                    {
                        Appointment appointment = new Appointment();

                        appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                        appointment.setDay(cursor.getString(cursor.getColumnIndex("appointmentDate")));


                        String service=cursor.getString(cursor.getColumnIndex("typeName"));
                        // Empty strings replace null service and note values, because the row
                        // builder calls length() on them.
                        if(service==null) service="";

                        appointment.setServiceName(service);

                        String note=cursor.getString(cursor.getColumnIndex("note"));
                        if(note == null) note="";
                        appointment.setNote(note);

                        long amount=cursor.getLong(cursor.getColumnIndex("amount"));
                        // The amount is stored as text so it can be joined into the status line.
                        // For example, 250 becomes "250".
                        appointment.setBillAmount(String.valueOf(amount) );


                        int appointmentStatus=cursor.getInt(cursor.getColumnIndex("status"));
                        appointment.setAppointmentStatus(appointmentStatus);

                        // Looks up the customer name by appointment id while the cursor and
                        // database are still open. A null result becomes empty, which hides the
                        // customer line.
                        String customerName=mDbAdapter.getCustomerOfAppointment(appointment.getAppointmentId());
                        if(customerName==null) customerName="";
                        appointment.setCustomerFirstName(customerName);
                        
                        addItemToAppointmentContainer( appointment , index);

                        index++;

                    }while(cursor.moveToNext());
                }

                if(!cursor.isClosed())
                {
                    cursor.close();
                }
            }

            mDbAdapter.close();

            // Shows the list or the not-found text, following the same rule as the customers tab.
            if( mAppointmentsContainer.getChildCount()>0 )
            {
                mAppointmentsContainer.setVisibility(View.VISIBLE);
                mNotFoundTextView.setVisibility(View.GONE);
            }
            else
            {
                mAppointmentsContainer.setVisibility(View.GONE);
                mNotFoundTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates one appointment row. It shows the date, plus service, customer and note only
         * when they are non-empty, and a status line that depends on the status code.
         */
        private void addItemToAppointmentContainer(Appointment appointment, int index)
        {
            ViewGroup itemLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.old_appointment_item, mAppointmentsContainer, false);

            LinearLayout parentLayout=(LinearLayout)itemLayout.findViewById(R.id.parent_layout);

            TextView dateTimeTextView = (TextView) itemLayout.findViewById(R.id.appointment_date_time);
            TextView typeTextView = (TextView) itemLayout.findViewById(R.id.type);
            TextView customerTextView = (TextView) itemLayout.findViewById(R.id.customer);
            TextView noteTextView = (TextView) itemLayout.findViewById(R.id.note);
            TextView statusTextView = (TextView) itemLayout.findViewById(R.id.status);


            // The date text is shown exactly as stored, with no parsing or formatting.
            dateTimeTextView.setText(appointment.getDay());

            if(appointment.getServiceName().length()>0)
            {

                typeTextView.setVisibility(View.VISIBLE);
                typeTextView.setText("Service : "+appointment.getServiceName());
            }
            else
            {
                typeTextView.setVisibility(View.GONE);
            }


            if(appointment.getCustomerFirstName().length()>0)
            {
                customerTextView.setVisibility(View.VISIBLE);
                customerTextView.setText("Customer : "+appointment.getCustomerFirstName());
            }
            else
            {
                customerTextView.setVisibility(View.GONE);
            }


            if(appointment.getNote().length()>0)
            {
                noteTextView.setVisibility(View.VISIBLE);
                noteTextView.setText("Note : "+appointment.getNote());
            }
            else
            {
                noteTextView.setVisibility(View.GONE);
            }



            // Status 1 is complete, 2 is cancelled; both strike through the date
            if (appointment.getAppointmentStatus() == 1)
            {
                // Only completed appointments show the bill. With symbol "$" and amount "250", the
                // text is "Status : Complete [ $ 250 ]".
                statusTextView.setTextColor(Color.parseColor("#ff669900"));
                statusTextView.setText("Status : " +"Complete"+" [ "+mCurrencySymbol +" "+appointment.getBillAmount() +" ]");
                // Or-ing the flag adds strike-through while keeping the view's existing paint
                // flags.
                dateTimeTextView.setPaintFlags(dateTimeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else if(appointment.getAppointmentStatus() == 2)
            {
                statusTextView.setTextColor(Color.parseColor("#ffcc0000"));
                statusTextView.setText("Status : " +"Cancelled");
                dateTimeTextView.setPaintFlags(dateTimeTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                // Any code other than 1 or 2, such as 0, counts as pending. The date is left
                // unstruck and the text color keeps the layout's default.
                statusTextView.setText("Status : " +"Pending");
            }

            parentLayout.setTag(appointment);
            // The index equals the current child count, so this appends the row and keeps the
            // cursor order.
            mAppointmentsContainer.addView(itemLayout, index);
        }
    }

}
