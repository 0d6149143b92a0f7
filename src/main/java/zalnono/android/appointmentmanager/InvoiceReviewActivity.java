package zalnono.android.appointmentmanager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.InvoicePDFProvider;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Invoice;
import zalnono.android.appointmentmanager.models.InvoiceItem;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Screen for building and editing one invoice. With an appointment id in the extras it starts a
 * new invoice from that appointment; otherwise it loads the stored invoice with the given invoice
 * id. All amounts are kept as two-decimal strings on mInvoiceToSend and shown in the views.
 */
public class InvoiceReviewActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, InvoicePDFProvider.GenerateInvoiceListener, SubscribeNowDialog.SubscribeListener {

    private ImageView mBusinessLogoView;
    private EditText mBusinessNameView;
    private TextView mInvoiceNumberView;
    private EditText mCustomerNameView;
    private RadioGroup mDiscountTypeView;
    private EditText mDiscountPercentView;
    private TextView mDiscountedAmountView;
    private TextView mInvoiceSubTotalView;
    private TextView mInvoiceFinalTotalView;
    private TextView mInvoiceFinalTotalInWordsView;
    private TextView mEmptyView;
    private EditText mTaxTypeView;
    private EditText mTaxPercentView;
    private TextView mTaxAmountView;
    /**
     * These fields are static so the static nested dialog fragments, which hold no reference to
     * this activity, can read and change them. onCreate reassigns them each time the screen opens.
     */
    private static Button mInvoiceDateView;
    private static ViewGroup mInvoiceItemsContainer;
    private static View mViewToRemove;
    private ProgressDialog mProgressDialog;
    private String mCurrency;
    private String mCurrencyName;
    private boolean mLoadedFirstTime;
    private static SimpleDateFormat mDateFormatter;
    private SharedPreferences mSharedPrefs;
    private AppointmentManagerDatabase mDbAdapter;
    private static InvoiceReviewActivity mSelfInstance;
    /**
     * Invoice date shared with DatePickerFragment. It starts from Utilities.getNormalizedDate()
     * and is overwritten with the stored date when an existing invoice is loaded.
     */
    private static Calendar mInvoiceDateCalendar;
    private Invoice mInvoiceToSend;
    private InvoicePDFProvider mInvoicePDFProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_review);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Apply the insets to show content below the system windows
        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        mInvoiceToSend = new Invoice();
        // Lets the static fragments call saveInvoice() and calculateFinalInvoiceAmount() on the
        // live screen.
        mSelfInstance = this;
        // The discount watcher skips its first text change during population. In the update path that change is the
        // setText of the stored discount, so stored figures are shown without being capped or
        // recalculated.
        mLoadedFirstTime = true;
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mDateFormatter = AppController.getInstance().getUserDateFormatter();
        mInvoiceDateCalendar = Utilities.getNormalizedDate();

        mBusinessLogoView = findViewById(R.id.view_business_logo);
        mBusinessNameView = findViewById(R.id.view_business_name);
        mInvoiceNumberView = findViewById(R.id.invoice_number);
        mCustomerNameView = findViewById(R.id.customer_name);
        mTaxTypeView = findViewById(R.id.view_tax_type);
        mTaxPercentView = findViewById(R.id.view_tax_percentage);
        mDiscountPercentView = findViewById(R.id.view_discount_percent);
        mDiscountedAmountView = findViewById(R.id.discount_amount);
        mInvoiceDateView = findViewById(R.id.invoice_date);
        mInvoiceSubTotalView = findViewById(R.id.sub_total);
        mInvoiceFinalTotalView = findViewById(R.id.invoice_total);
        mTaxAmountView = findViewById(R.id.tax_amount);
        mEmptyView = findViewById(R.id.empty_view);
        mDiscountTypeView = findViewById(R.id.view_discount_group);
        mInvoiceDateView.setOnClickListener(this);
        RadioButton amountRadio = findViewById(R.id.amount);
        mCurrency = mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
        mCurrencyName = AppController.getInstance().getPrefsManager().getString(AppConstants.CURRENCY_NAME, "Dollar");
        amountRadio.setText(mCurrency);
        mInvoiceItemsContainer = findViewById(R.id.invoice_items_container);
        mInvoiceFinalTotalInWordsView = findViewById(R.id.invoice_total_in_words);

        Button addMoreButton = findViewById(R.id.add_more_button);
        Button sendDataButton = findViewById(R.id.send_data_button);
        sendDataButton.setText(getString(R.string.label_save_email));
        Button saveButton = findViewById(R.id.save_button);

        addMoreButton.setOnClickListener(this);
        sendDataButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        //Underline the add more button
        addMoreButton.setPaintFlags((addMoreButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG));

        //Check if user has entered the business name or not
        if (mSharedPrefs.getString("35m4n7h2hdgworbp", "").length() > 0) {
            mBusinessNameView.setText(mSharedPrefs.getString("35m4n7h2hdgworbp", ""));
            mInvoiceToSend.setBusinessName(mSharedPrefs.getString("35m4n7h2hdgworbp", ""));
        }

        // Zero means no appointment was passed. In that case the invoice id from the extras
        // selects the invoice to load.
        int appointmentId = 0;
        //Check if there is an extra. If there is, then load the views for invoice (generate) for the appointment.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            appointmentId = bundle.getInt(AppConstants.APPOINTMENT_ID, 0);
            mInvoiceToSend.setInvoiceId(bundle.getInt(AppConstants.INVOICE_ID, 0));
        }

        //Check if the user has saved tax percentage values or not
        if (appointmentId > 0) {
            if (mSharedPrefs.getString("tax_type", "").length() > 0) {
                mTaxTypeView.setText(mSharedPrefs.getString("tax_type", ""));
            }
            if (mSharedPrefs.getString("tax_percent_value", "").length() > 0) {
                mTaxPercentView.setText(mSharedPrefs.getString("tax_percent_value", ""));
            }
            if (mSharedPrefs.getString("discount_value", "").length() > 0) {
                mDiscountPercentView.setText(mSharedPrefs.getString("discount_value", ""));
            }
        }
        //Set the terms and conditions to the invoice to send obj
        mInvoiceToSend.setTermsAndConditions((mSharedPrefs.getString("terms_and_condition", "")));
        //Check if user has set any logo or not, if yes, then display it.
        if (mSharedPrefs.getString("user_business_logo", "").length() > 0) {
            // The logo is stored in prefs as Base64 without line breaks, so it is decoded with the
            // same NO_WRAP flag.
            byte[] b = Base64.decode(mSharedPrefs.getString("user_business_logo", ""), Base64.NO_WRAP);
            Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
            mBusinessLogoView.setImageBitmap(bmp);
            //Set the bitmap to the invoice too so that it can be passed when generating the invoice pdf
            mInvoiceToSend.setBusinessLogo(bmp);
        } else {
            //Set default logo image
            Bitmap bmp = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.ic_business_logo);
            Bitmap b = Bitmap.createScaledBitmap(bmp, 200, 200, false);
            mBusinessLogoView.setImageBitmap(b);
            // The default image is only for display. The invoice keeps a null logo, so the PDF
            // gets no logo.
            mInvoiceToSend.setBusinessLogo(null);
        }

        //Add a listener to monitor the taxPercent key entered by the user
        mTaxPercentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Cap the tax percent at 100
                float value = 0.0f;
                // Text that does not parse, such as an empty field or a lone ".", counts as 0.
                try {
                    value = Float.parseFloat(s.toString());
                } catch (NumberFormatException nfe) {
                }
                if (value > 100) {
                    // Setting "100" fires this watcher again with a value within the cap. That
                    // second pass only recalculates.
                    mTaxPercentView.setText("100");
                }
                //Now reflect the changes in the total amount
                calculateFinalInvoiceAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Add a listener to monitor the discount entered by the user
        mDiscountPercentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //The discount is capped at 100 only when the discount type is percent.
                //Ignore this check only if this is the first time we are populating data for previously existing invoice
                if (!mLoadedFirstTime) {
                    if (mDiscountTypeView.getCheckedRadioButtonId() == R.id.percent) {
                        float value = 0.0f;
                        try {
                            value = Float.parseFloat(s.toString());
                        } catch (NumberFormatException nfe) {
                        }
                        if (value > 100) {
                            mDiscountPercentView.setText("100");
                        }
                    }
                    //Now reflect the changes in the total amount
                    calculateFinalInvoiceAmount();
                }
                mLoadedFirstTime = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Population runs before the radio group listener is attached. This keeps the check()
        // calls in the update path from reaching onCheckedChanged, which would clear the discount
        // field.
        if (appointmentId > 0)
            populateViewsForInvoice(appointmentId);
        else
            populateViewsForUpdateInvoice(mInvoiceToSend.getInvoiceId());
        mLoadedFirstTime = false;
        // From here on, changing the discount type recalculates the totals.
        mDiscountTypeView.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.close_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // An existing invoice closes at once. A new one asks whether to save, discard or stay.
        if (id == R.id.action_close) {
            // If this is a new invoice, then show save dialog otherwise finish activity.
            if (mInvoiceToSend.getInvoiceId() > 0)
                finish();
            else {
                new SaveConfirmationFragment().show(getSupportFragmentManager(), "save_dialog");
            }
            return true;
        } else if (id == android.R.id.home) {
            // If this is a new invoice, then show save dialog otherwise finish activity.
            if (mInvoiceToSend.getInvoiceId() > 0)
                finish();
            else {
                new SaveConfirmationFragment().show(getSupportFragmentManager(), "save_dialog");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method populates all the necessary data into the views based on latest changes made by the user fetching it
     * from the respective database tables.
     *
     * @param appointmentId Id of the appointment entry for which the data is to be fetched.
     */
    private void populateViewsForInvoice(int appointmentId) {
        mDbAdapter.open();
        Cursor appointmentCursor = mDbAdapter.getAppointmentById(appointmentId);
        if (appointmentCursor != null) {
            if (appointmentCursor.moveToFirst()) {
                //For a new invoice, set the invoice number as last invoice used plus one.
                int lastInvoiceNumber = mSharedPrefs.getInt("invoice_series", 0);
                int invoiceNumber = lastInvoiceNumber + 1;
                mInvoiceNumberView.setText(getString(R.string.title_invoice) + "# " + invoiceNumber);
                mInvoiceToSend.setInvoiceNumber(invoiceNumber);

                String customerName = "";
                String serviceName = appointmentCursor.getString(appointmentCursor.getColumnIndex("otherServiceLabel"));
                // A custom service label takes precedence. The catalogue service name is used only
                // when the label is empty.
                if(serviceName.length() == 0)
                {
                    serviceName = appointmentCursor.getString(appointmentCursor.getColumnIndex("serviceName"));
                }
                String customerEmail = "";
                Cursor clientCursor = mDbAdapter.getClientsByAppointment(appointmentId);
                if (clientCursor != null) {
                    if (clientCursor.moveToFirst()) {
                        customerName = "";
                        customerEmail = "";
                        // Every client on the appointment is joined into one string, e.g. "Ann
                        // Lee, Bo, ". A client with an empty last name appears by first name
                        // alone.
                        do {
                            String firstName = clientCursor.getString(clientCursor.getColumnIndex("firstName"));
                            String lastName = clientCursor.getString(clientCursor.getColumnIndex("lastName"));
                            String fullName;
                            if (lastName != null && lastName.length() > 0)
                                fullName = firstName + " " + lastName;
                            else
                                fullName = firstName;
                            customerName += fullName + ", ";

                            String clientEmail = clientCursor.getString(clientCursor.getColumnIndex("email"));
                            if (clientEmail != null && clientEmail.length() > 0)
                                customerEmail += clientEmail + ", ";
                        }
                        while (clientCursor.moveToNext());
                    }
                    if (!clientCursor.isClosed())
                        clientCursor.close();
                }
                //Check and strip off the last comma.
                if (customerName.endsWith(", "))
                    customerName = customerName.substring(0, customerName.length() - 2);
                String amount = appointmentCursor.getString(appointmentCursor.getColumnIndex("billAmount"));
                // This is an exact string comparison. Only a bill amount of exactly "0" falls back
                // to the appointment cost.
                if (amount.equals("0")) {
                    amount = appointmentCursor.getString(appointmentCursor.getColumnIndex("cost"));
                }
                float amountInNumber = 0.0f;
                try {
                    amountInNumber = Float.parseFloat(amount);
                } catch (NumberFormatException nfe) {
                }
                //Set the date
                mInvoiceDateView.setText(mDateFormatter.format(mInvoiceDateCalendar.getTime()));
                //Set the customer name
                mCustomerNameView.setText(customerName);
                //Set the customer email
                mInvoiceToSend.setEmailId(customerEmail);
                //Create an invoice item and add to the container
                addItemToInvoiceContainer(1, serviceName, amount);
                //adjust the remaining values accordingly and set to the invoice view
                String subTotalStr = String.format("%.2f", amountInNumber);
                mInvoiceToSend.setSubTotal(subTotalStr);
                float subTotal = 0.0f;
                try {
                    subTotal = Float.parseFloat(subTotalStr);
                } catch (NumberFormatException nfe) {
                }
                mInvoiceSubTotalView.setText(getString(R.string.label_subtotal) + " : " + mCurrency + " " + subTotalStr);
                //Now check if the user has selected percent or amount as discount type.
                float discountAmount = 0.0f;
                float discountValue;
                try {
                    discountValue = Float.parseFloat(mDiscountPercentView.getText().toString());
                } catch (NumberFormatException nfe) {
                    discountValue = 0.0f;
                }
                // For a percent discount, discountAmount ends up holding the amount after the
                // discount. Example: subtotal 200 with 10% gives a shown discount of 20.00 and a
                // net of 180. A 5% tax on 180 gives 9.00, for a total of 189.00.
                if (mDiscountTypeView.getCheckedRadioButtonId() == R.id.percent) {
                    discountAmount = (discountValue * subTotal) / 100;
                    discountAmount = subTotal - discountAmount;
                    String discountStr = String.format("%.2f", discountValue * subTotal / 100);
                    mDiscountedAmountView.setVisibility(View.VISIBLE);
                    mDiscountedAmountView.setText(mCurrency + " " + discountStr);
                    mInvoiceToSend.setActualDiscountToShow(discountStr);
                } else {
                    // For a fixed discount, the net is the subtotal minus the value. Example: 200
                    // - 250 = -50. A negative net also makes the tax negative, and the total below
                    // is clamped to 0.
                    discountAmount = subTotal - discountValue;
                    mDiscountedAmountView.setVisibility(View.GONE);
                    mInvoiceToSend.setActualDiscountToShow("0.00");
                }
                float taxValue = 0.0f;
                float taxAmount = 0.0f;
                try {
                    taxValue = Float.parseFloat(mTaxPercentView.getText().toString());
                } catch (NumberFormatException nfe) {
                }
                // Tax is charged on the net after discount, not on the subtotal.
                taxAmount = (taxValue * discountAmount) / 100;
                String taxAmountStr = String.format("%.2f", taxAmount);
                //Set the tax amount in the invoice
                mInvoiceToSend.setTaxAmount(taxAmountStr);
                try {
                    taxAmount = Float.parseFloat(taxAmountStr);
                } catch (NumberFormatException nfe) {
                }
                mTaxAmountView.setText(mCurrency + " " + taxAmountStr);
                float total = discountAmount + taxAmount;
                // A discount larger than the subtotal would give a negative total. It is shown as
                // 0.00 instead.
                if(total < 0.0f)
                    total = 0.0f;
                String totalAmountStr = String.format("%.2f", total);
                try {
                    total = Float.parseFloat(totalAmountStr);
                } catch (NumberFormatException nfe) {
                }
                //Set the total amount in the invoice
                mInvoiceToSend.setInvoiceTotal(totalAmountStr);
                mInvoiceFinalTotalView.setText(getString(R.string.label_invoice_total) + " : " + mCurrency + " " + totalAmountStr);
                // Words are shown only for totals of at least 1. The long cast drops the fraction,
                // so 189.75 is spelled as 189.
                if(total >= 1) {
                    mInvoiceFinalTotalInWordsView.setText(mCurrencyName + " " + Utilities.convertNumberToWords((long) total) + " Only");
                    mInvoiceFinalTotalInWordsView.setVisibility(View.VISIBLE);
                }
                else {
                    mInvoiceFinalTotalInWordsView.setText("");
                    mInvoiceFinalTotalInWordsView.setVisibility(View.GONE);
                }

            }
            if (!appointmentCursor.isClosed())
                appointmentCursor.close();
        }
        mDbAdapter.close();
    }

    /**
     * This method populates all the necessary data into the views based on existing data and other user modifications made
     * for the previously existing invoice.
     *
     * @param invoiceId The id of the invoice for which we are fetching the data.
     */
    private void populateViewsForUpdateInvoice(int invoiceId) {
        mDbAdapter.open();
        Cursor invoiceCursor = mDbAdapter.getInvoice(invoiceId);
        if (invoiceCursor != null) {
            if (invoiceCursor.moveToFirst()) {
                //Set the activity title depending on the invoice status
                int status = invoiceCursor.getInt(invoiceCursor.getColumnIndex("invoiceStatus"));
                mInvoiceToSend.setInvoiceStatus(status);
                // Status 1 is pending. Any other value is shown as sent; emailing sets 2.
                if (status == 1)
                    setTitle(R.string.title_pending_invoice);
                else
                    setTitle(R.string.title_sent_invoice);
                //Set the customer name
                String name = invoiceCursor.getString(invoiceCursor.getColumnIndex("customerName"));
                mCustomerNameView.setText(name);
                mInvoiceToSend.setCustomerName(name);
                //Set the customer email
                String email = invoiceCursor.getString(invoiceCursor.getColumnIndex("email"));
                mInvoiceToSend.setEmailId(email);
                int invoiceNumber = invoiceCursor.getInt(invoiceCursor.getColumnIndex("invoiceNumber"));
                mInvoiceNumberView.setText(getString(R.string.title_invoice) + "# " + invoiceNumber);
                mInvoiceToSend.setInvoiceNumber(invoiceNumber);
                //Set the date
                long date = invoiceCursor.getLong(invoiceCursor.getColumnIndex("invoiceDate"));
                // The stored date is in epoch millis. It updates the shared calendar so the date
                // picker opens on it.
                mInvoiceDateView.setText(mDateFormatter.format(date));
                mInvoiceDateCalendar.setTimeInMillis(date);
                mInvoiceToSend.setInvoiceDate(date);
                mInvoiceToSend.setInvoiceDateFormatted(mDateFormatter.format(date));

                //Now fetch the invoice items for the invoice
                Cursor invoiceItemsCursor = mDbAdapter.getInvoiceItems(invoiceId);
                if (invoiceItemsCursor != null) {
                    if (invoiceItemsCursor.moveToFirst()) {
                        // Stored items are added in cursor order. Each one's serialNumber becomes
                        // its insert index, so the numbers must run 1, 2, 3… in that order.
                        do {
                            int serialNumber = invoiceItemsCursor.getInt(invoiceItemsCursor.getColumnIndex("serialNumber"));
                            String itemName = invoiceItemsCursor.getString(invoiceItemsCursor.getColumnIndex("itemName"));
                            String amount = invoiceItemsCursor.getString(invoiceItemsCursor.getColumnIndex("amount"));
                            //Create a view with populated data
                            addItemToInvoiceContainer(serialNumber, itemName, amount);
                        }
                        while (invoiceItemsCursor.moveToNext());
                    }
                    if (!invoiceItemsCursor.isClosed())
                        invoiceItemsCursor.close();
                }
                //Set the tax type
                mInvoiceToSend.setTaxType(invoiceCursor.getString(invoiceCursor.getColumnIndex("taxType")));
                mTaxTypeView.setText(mInvoiceToSend.getTaxType());
                //Set the tax percent
                mInvoiceToSend.setTaxPercent(invoiceCursor.getString(invoiceCursor.getColumnIndex("taxPercent")));
                mTaxPercentView.setText(mInvoiceToSend.getTaxPercent());
                //Update the subtotal
                mInvoiceToSend.setSubTotal(invoiceCursor.getString(invoiceCursor.getColumnIndex("subTotal")));
                mInvoiceSubTotalView.setText(getString(R.string.label_subtotal) + " : " + mCurrency + " " + mInvoiceToSend.getSubTotal());

                float subTotal = 0.0f;
                try {
                    subTotal = Float.parseFloat(mInvoiceToSend.getSubTotal());
                } catch (NumberFormatException nfe) {
                }
                float taxPercent = 0.0f;
                try {
                    taxPercent = Float.parseFloat(mInvoiceToSend.getTaxPercent());
                } catch (NumberFormatException nfe) {
                }
                // On load, the tax shown is taken from the stored subtotal, discount and percent.
                float storedDiscount = 0.0f;
                try {
                    storedDiscount = Float.parseFloat(invoiceCursor.getString(invoiceCursor.getColumnIndex("discount")));
                } catch (NumberFormatException nfe) {
                }
                if (invoiceCursor.getInt(invoiceCursor.getColumnIndex("discountType")) == 1)
                    storedDiscount = (storedDiscount * subTotal) / 100;
                float taxAmount = (taxPercent * (subTotal - storedDiscount)) / 100;
                String taxAmountStr = String.format("%.2f", taxAmount);
                //Set the tax amount in the invoice
                mInvoiceToSend.setTaxAmount(taxAmountStr);
                mTaxAmountView.setText(mCurrency + " " + taxAmountStr);

                // 1 means percent and 2 means a fixed amount, matching the values written when
                // saving.
                int discountType = invoiceCursor.getInt(invoiceCursor.getColumnIndex("discountType"));
                mInvoiceToSend.setDiscountType(discountType);
                //Set the discount percent
                mInvoiceToSend.setDiscountAmount(invoiceCursor.getString(invoiceCursor.getColumnIndex("discount")));
                mDiscountPercentView.setText(mInvoiceToSend.getDiscountAmount());
                //Now check if the user has selected percent or amount as discount type.
                if (mInvoiceToSend.getDiscountType() == 1) {
                    // The radio listener is not attached yet, so check() does not clear the
                    // discount field here.
                    mDiscountTypeView.check(R.id.percent);
                    float discountValue = 0.0f;
                    try {
                        discountValue = Float.parseFloat(mInvoiceToSend.getDiscountAmount());
                    } catch (NumberFormatException nfe) {
                    }
                    String discountStr = String.format("%.2f", (subTotal * discountValue) / 100);
                    mDiscountedAmountView.setVisibility(View.VISIBLE);
                    mDiscountedAmountView.setText(mCurrency + " " + discountStr);
                    mInvoiceToSend.setActualDiscountToShow(discountStr);
                } else {
                    mDiscountTypeView.check(R.id.amount);
                    mDiscountedAmountView.setVisibility(View.GONE);
                    mInvoiceToSend.setActualDiscountToShow("0.00");
                }

                //Set the invoice total
                mInvoiceToSend.setInvoiceTotal(invoiceCursor.getString(invoiceCursor.getColumnIndex("total")));
                mInvoiceFinalTotalView.setText(getString(R.string.label_invoice_total) + " : " + mCurrency + " " + mInvoiceToSend.getInvoiceTotal());

                float invoiceTotalAmount = 0.0f;
                try {
                    invoiceTotalAmount = Float.parseFloat(mInvoiceToSend.getInvoiceTotal());
                } catch (NumberFormatException nfe) {
                }
                if(invoiceTotalAmount >= 1) {
                    mInvoiceFinalTotalInWordsView.setText(mCurrencyName + " " + Utilities.convertNumberToWords((long) invoiceTotalAmount) + " Only");
                    mInvoiceFinalTotalInWordsView.setVisibility(View.VISIBLE);
                }
                else {
                    mInvoiceFinalTotalInWordsView.setText("");
                    mInvoiceFinalTotalInWordsView.setVisibility(View.GONE);
                }

            }
            if (!invoiceCursor.isClosed())
                invoiceCursor.close();
        }

        mDbAdapter.close();
    }

    /**
     * This method populates a view for invoice item with the data passed into it.
     *
     * @param serialNumber The serial number of the item.
     * @param itemName     The name of the invoice item.
     * @param amount       The amount for the invoice item.
     */
    private void addItemToInvoiceContainer(int serialNumber, String itemName, String amount) {
        // The row is inflated without attaching, then inserted at serialNumber - 1. serialNumber
        // must therefore be between 1 and the current child count + 1, or addView throws.
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.invoice_item, mInvoiceItemsContainer, false);
        final TextView serialView = viewGroup.findViewById(R.id.serial);
        final EditText itemView = viewGroup.findViewById(R.id.item);
        final EditText amountView = viewGroup.findViewById(R.id.amount);
        ImageButton deleteButton = viewGroup.findViewById(R.id.delete_button);
        //Store the position as view tag
        viewGroup.setTag(serialNumber);
        //Add a listener to monitor the total amount entered by the user
        amountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to an item amount recomputes every total.
                calculateFinalInvoiceAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Populate the views with data
        serialView.setText(String.valueOf(serialNumber));
        itemView.setText(itemName);
        // Setting the amount fires the watcher above, so each added row already triggers a
        // recalculation.
        amountView.setText(amount);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is handed to the static fragment through a static field. The fragment's
                // onDismiss clears it again.
                mViewToRemove = viewGroup;
                new DeleteDialogFragment().show(getSupportFragmentManager(), "delete_dialog");
            }
        });
        //Now add the view to the container
        mInvoiceItemsContainer.addView(viewGroup, serialNumber - 1);
    }

    /**
     * This method iterates through all the view in the invoice items container finds out the sub total amount
     * and actual total amount of the invoice, and displays in its respective views.
     */
    private void calculateFinalInvoiceAmount() {
        //Read all the amounts from all the views in the container. Sum it up to show in views
        float subTotal = 0.0f;

        // Sums every row, including blank ones. Amounts that do not parse add 0.
        for (int i = 0; i < mInvoiceItemsContainer.getChildCount(); i++) {
            View viewGroup = mInvoiceItemsContainer.getChildAt(i);
            EditText amountView = viewGroup.findViewById(R.id.amount);
            float amount = 0.0f;
            try {
                amount = Float.parseFloat(amountView.getText().toString());
            } catch (NumberFormatException nfe) {
            }
            subTotal = subTotal + amount;
        }
        // The same rounding and maths as in populateViewsForInvoice. Keep both in step, or a
        // loaded invoice and an edited one will total differently.
        String subTotalStr = String.format("%.2f", subTotal);
        //Store the subtotal into invoice obj
        mInvoiceToSend.setSubTotal(subTotalStr);
        try {
            subTotal = Float.parseFloat(subTotalStr);
        } catch (NumberFormatException nfe) {
        }
        mInvoiceSubTotalView.setText(getString(R.string.label_subtotal) + " : " + mCurrency + " " + subTotalStr);
        //Now reflect the sub total and tax percent values
        // Now check if the user has selected percent or amount as discount type.
        float discountAmount;
        float discountValue;
        try {
            discountValue = Float.parseFloat(mDiscountPercentView.getText().toString());
        } catch (NumberFormatException nfe) {
            discountValue = 0.0f;
        }
        if (mDiscountTypeView.getCheckedRadioButtonId() == R.id.percent) {
            discountAmount = (discountValue * subTotal) / 100;
            discountAmount = subTotal - discountAmount;
            String discountStr = String.format("%.2f", discountValue * subTotal / 100);
            mDiscountedAmountView.setVisibility(View.VISIBLE);
            mDiscountedAmountView.setText(mCurrency + " " + discountStr);
            mInvoiceToSend.setActualDiscountToShow(discountStr);
        } else {
            discountAmount = subTotal - discountValue;
            mDiscountedAmountView.setVisibility(View.GONE);
            mInvoiceToSend.setActualDiscountToShow("0.00");
        }
        float taxValue = 0.0f;
        float taxAmount = 0.0f;
        try {
            taxValue = Float.parseFloat(mTaxPercentView.getText().toString());
        } catch (NumberFormatException nfe) {
        }
        taxAmount = (taxValue * discountAmount) / 100;
        String taxAmountStr = String.format("%.2f", taxAmount);
        //Set the taxAmountStr in invoice to send
        mInvoiceToSend.setTaxAmount(taxAmountStr);
        try {
            taxAmount = Float.parseFloat(taxAmountStr);
        } catch (NumberFormatException nfe) {
        }
        mTaxAmountView.setText(mCurrency + " " + taxAmountStr);
        float total = discountAmount + taxAmount;
        if(total < 0.0f)
            total = 0.0f;
        String totalAmountStr = String.format("%.2f", total);
        //Store the total amount in invoice to send
        mInvoiceToSend.setInvoiceTotal(totalAmountStr);
        try {
            total = Float.parseFloat(totalAmountStr);
        } catch (NumberFormatException nfe) {
        }
        mInvoiceFinalTotalView.setText(getString(R.string.label_invoice_total) + " : " + mCurrency + " " + totalAmountStr);

        if(total >= 1) {
            mInvoiceFinalTotalInWordsView.setText(mCurrencyName + " " + Utilities.convertNumberToWords((long) total) + " Only");
            mInvoiceFinalTotalInWordsView.setVisibility(View.VISIBLE);
        }
        else {
            mInvoiceFinalTotalInWordsView.setText("");
            mInvoiceFinalTotalInWordsView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_more_button: {
                mEmptyView.setVisibility(View.GONE);
                //Add new invoice item view
                addItemToInvoiceContainer((mInvoiceItemsContainer.getChildCount() + 1), "", "");
                break;
            }
            case R.id.save_button: {
                //Save the invoice
                saveInvoice();
                break;
            }
            case R.id.invoice_date: {
                new DatePickerFragment().show(getSupportFragmentManager(), "date_picker");
                break;
            }
            case R.id.send_data_button: {
                if (mBusinessNameView.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, R.string.label_business_name, Toast.LENGTH_SHORT).show();
                    return;
                } else if (mCustomerNameView.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, R.string.alert_enter_customer_name, Toast.LENGTH_SHORT).show();
                    return;
                } else if (mInvoiceItemsContainer.getChildCount() == 0) {
                    Toast.makeText(this, R.string.alert_enter_invoice_items, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Emailing requires a recorded in-app expiry date greater than 0. Without one
                    // the subscribe dialog is shown instead.
                    long expiryDate = mSharedPrefs.getLong("in_app_expiry_date", 0);
                    if (expiryDate > 0) {
                        //Save the business name in invoice obj and in prefs too (for later use)
                        mInvoiceToSend.setBusinessName(mBusinessNameView.getText().toString());
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putString("user_company_name", mInvoiceToSend.getBusinessName());
                        editor.apply();
                        //Save the customer name into the invoice obj
                        mInvoiceToSend.setCustomerName(mCustomerNameView.getText().toString());
                        //Save the date in to invoice obj
                        mInvoiceToSend.setInvoiceDate(mInvoiceDateCalendar.getTimeInMillis());
                        //Save the formatted date to invoice obj
                        mInvoiceToSend.setInvoiceDateFormatted(mInvoiceDateView.getText().toString());
                        mInvoiceToSend.setInvoiceStatus(1);
                        int serialNumber = 0;
                        //Save the invoice items into the invoice obj
                        ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();
                        InvoiceItem currentItem;
                        // Rows with both name and amount blank are left out, and the serials are
                        // renumbered without gaps. Example: rows A, blank, C become 1 A and 2 C. A
                        // row with only an amount is named with the "unspecified" label.
                        for (int i = 0; i < mInvoiceItemsContainer.getChildCount(); i++) {
                            View viewGroup = mInvoiceItemsContainer.getChildAt(i);
                            EditText itemView = viewGroup.findViewById(R.id.item);
                            EditText amountView = viewGroup.findViewById(R.id.amount);
                            String itemName = itemView.getText().toString().trim();
                            String amount = amountView.getText().toString();
                            //Skip adding this item if both item name and amount are empty
                            if (itemName.length() > 0 || amount.length() > 0) {
                                if (itemName.length() == 0) {
                                    itemName = getString(R.string.label_unspecified);
                                }
                                serialNumber = serialNumber + 1;
                                currentItem = new InvoiceItem();
                                currentItem.setSerialIndex(serialNumber);
                                currentItem.setItemName(itemName);
                                currentItem.setAmount(amount);
                                invoiceItems.add(currentItem);
                            }
                        }
                        //Store all the invoice items into the invoice obj
                        mInvoiceToSend.setInvoiceItemsList(invoiceItems);
                        //Save the tax type in invoice
                        mInvoiceToSend.setTaxType(mTaxTypeView.getText().toString());
                        //Save the tax percentage in invoice
                        mInvoiceToSend.setTaxPercent(mTaxPercentView.getText().toString());
                        // 1 means percent and 2 means amount. populateViewsForUpdateInvoice treats
                        // only 1 as percent.
                        int discountType = 1;
                        if (mDiscountTypeView.getCheckedRadioButtonId() == R.id.amount) {
                            discountType = 2;
                        }
                        //Save the discount type in invoice
                        mInvoiceToSend.setDiscountType(discountType);
                        //Save discount amount in invoice
                        mInvoiceToSend.setDiscountAmount(mDiscountPercentView.getText().toString());
                        mInvoiceToSend.setCreatedUpdatedTime(AppController.getInstance().getCurrentDateTime());
                        // The total in words is copied from the view. It is empty when the total
                        // is below 1.
                        mInvoiceToSend.setInvoiceTotalInWords(mInvoiceFinalTotalInWordsView.getText().toString());
                        //Generate the invoice pdf now
                        checkValidUserPermissions();
                    } else {
                        new SubscribeNowDialog().show(getSupportFragmentManager(), "sub_dialog");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then starts PDF generation. The result
     * arrives in onInvoiceResponse.
     */
    private void checkValidUserPermissions() {
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.alert_init), true);
        mProgressDialog.setCancelable(false);
        mInvoicePDFProvider = new InvoicePDFProvider(this, mInvoiceToSend);
        mInvoicePDFProvider.execute();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //Set the discount amount textbox empty if percent radio button is checked
        if (checkedId == R.id.percent) {
            // Switching to percent clears the field, so an earlier fixed amount is not read as a
            // percentage.
            mDiscountPercentView.setText("");
        }
        calculateFinalInvoiceAmount();
    }

    @Override
    public void onInvoiceResponse(String error, File pdfFile) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (mInvoiceToSend == null)
            return;
        // An empty error string means success, so the provider must pass a non-null string.
        if (error.length() == 0) {
            if (pdfFile != null)
                emailInvoicePdfFile(pdfFile);
            else
                Toast.makeText(this, R.string.alert_empty_pdf, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    private void emailInvoicePdfFile(File pdfFile) {
        mDbAdapter.open();
        //Save the invoice details to the database
        //Set the invoice status as sent
        mInvoiceToSend.setInvoiceStatus(2);
        if (mInvoiceToSend.getInvoiceId() > 0) {
            int invoiceId = mDbAdapter.updateInvoice(mInvoiceToSend);
            if (invoiceId > 0) {
                //Now delete all the previously saved invoice items for the same invoice id
                mDbAdapter.deleteInvoiceItems(invoiceId);
                //Add the invoice items into database
                for (InvoiceItem item : mInvoiceToSend.getInvoiceItemsList()) {
                    mDbAdapter.addInvoiceItem(item.getSerialIndex(), item.getItemName(), item.getAmount(), invoiceId);
                }
            } else {
                Toast.makeText(this, R.string.alert_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            int invoiceId = mDbAdapter.addInvoice(mInvoiceToSend);
            if (invoiceId > 0) {
                //Save the latest invoice number in the settings
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                // The number series advances only after the insert succeeds.
                editor.putInt("invoice_series", mInvoiceToSend.getInvoiceNumber());
                editor.apply();
                //Add the invoice items into database
                for (InvoiceItem item : mInvoiceToSend.getInvoiceItemsList()) {
                    mDbAdapter.addInvoiceItem(item.getSerialIndex(), item.getItemName(), item.getAmount(), invoiceId);
                }
            } else {
                Toast.makeText(this, R.string.alert_failed, Toast.LENGTH_SHORT).show();
            }
        }
        mDbAdapter.close();
        //Close this activity as everything has been done now
        setResult(RESULT_OK);
        finish();
        //Now create a fileuri and share the file with other apps
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "zalnono.android.appointmentmanager.provider", pdfFile);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mInvoiceToSend.getEmailId()});
        // setFlags replaces all flags. The read grant lets the receiving app open the PDF through
        // the content URI.
        email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_invoice) + "# " + mInvoiceToSend.getInvoiceNumber() + " - " + mInvoiceToSend.getBusinessName());
        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_dear) + " " + mInvoiceToSend.getCustomerName() + ",\n" + getString(R.string.label_find_attachment) + "\n\n\n" + getString(R.string.label_regards) + ",\n" + mInvoiceToSend.getBusinessName());
        email.putExtra(Intent.EXTRA_STREAM, uri);
        // This type limits the choice to apps that handle email.
        email.setType("message/rfc822");
        startActivity(email);
    }

    @Override
    public void onBackPressed() {
        // Show confirmation dialog for new invoice to save or discard or dismiss
        // otherwise just finish the activity without showing anything.
        if (mInvoiceToSend.getInvoiceId() > 0)
            super.onBackPressed();
        else {
            new SaveConfirmationFragment().show(getSupportFragmentManager(), "save_dialog");
        }
    }

    /**
     * This method saves the invoice data into the database.
     */
    private void saveInvoice() {
        if (mBusinessNameView.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.label_business_name, Toast.LENGTH_SHORT).show();
        } else if (mCustomerNameView.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.alert_enter_customer_name, Toast.LENGTH_SHORT).show();
        } else if (mInvoiceItemsContainer.getChildCount() == 0) {
            Toast.makeText(this, R.string.alert_enter_invoice_items, Toast.LENGTH_SHORT).show();
        } else {
            //Store the business name in object and also in shared prefs.
            mInvoiceToSend.setBusinessName(mBusinessNameView.getText().toString());
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString("user_company_name", mInvoiceToSend.getBusinessName());
            editor.apply();
            //Save the customer name into the invoice obj
            mInvoiceToSend.setCustomerName(mCustomerNameView.getText().toString());
            //Save the date in to invoice obj
            mInvoiceToSend.setInvoiceDate(mInvoiceDateCalendar.getTimeInMillis());
            //Check if this is a new invoice or previously existing one, if new then set the status to pending
            if (mInvoiceToSend.getInvoiceId() == 0) {
                mInvoiceToSend.setInvoiceStatus(1);
            }
            //Save the tax type in invoice
            mInvoiceToSend.setTaxType(mTaxTypeView.getText().toString());
            //Save the tax percentage in invoice
            mInvoiceToSend.setTaxPercent(mTaxPercentView.getText().toString());
            int discountType = 1;
            if (mDiscountTypeView.getCheckedRadioButtonId() == R.id.amount) {
                discountType = 2;
            }
            //Save the discount type in invoice
            mInvoiceToSend.setDiscountType(discountType);
            //Save discount amount in invoice
            mInvoiceToSend.setDiscountAmount(mDiscountPercentView.getText().toString());
            mInvoiceToSend.setCreatedUpdatedTime(AppController.getInstance().getCurrentDateTime());
            //Now save the invoice details to the database
            mDbAdapter.open();
            int invoiceId;
            if (mInvoiceToSend.getInvoiceId() > 0) {
                invoiceId = mDbAdapter.updateInvoice(mInvoiceToSend);
            } else {
                invoiceId = mDbAdapter.addInvoice(mInvoiceToSend);
                //Save the latest invoice number in the settings
                if (invoiceId > 0) {
                    // Reuses the editor from above. The second apply() commits the new
                    // invoice_series.
                    editor.putInt("invoice_series", mInvoiceToSend.getInvoiceNumber());
                    editor.apply();
                }
            }
            if (invoiceId > 0) {
                //Now delete all the previously saved invoice items for the same invoice id
                if (mInvoiceToSend.getInvoiceId() > 0)
                    mDbAdapter.deleteInvoiceItems(mInvoiceToSend.getInvoiceId());
                //Add the invoice items into database
                int serialNumber = 0;
                for (int i = 0; i < mInvoiceItemsContainer.getChildCount(); i++) {
                    View viewGroup = mInvoiceItemsContainer.getChildAt(i);
                    EditText itemView = viewGroup.findViewById(R.id.item);
                    EditText amountView = viewGroup.findViewById(R.id.amount);
                    String itemName = itemView.getText().toString().trim();
                    String amount = amountView.getText().toString();
                    //Skip saving this item if both item name and amount are empty
                    if (itemName.length() > 0 || amount.length() > 0) {
                        if (itemName.length() == 0) {
                            itemName = getString(R.string.label_unspecified);
                        }
                        serialNumber = serialNumber + 1;
                        mDbAdapter.addInvoiceItem(serialNumber, itemName, amount, invoiceId);
                    }
                }
            } else {
                // The database is closed before the early return so the adapter is not left open.
                mDbAdapter.close();
                Toast.makeText(this, R.string.alert_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            mDbAdapter.close();
            //Close this activity as everything has been done now
            setResult(RESULT_OK);
            finish();
            Toast.makeText(this, R.string.alert_saved, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTapSubscribeNow() {
        Intent intent = new Intent(this, PremiumDetailsActivity.class);
        startActivity(intent);
    }

    //Inner classes

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //set the current invoice date in dialog
            int year = mInvoiceDateCalendar.get(Calendar.YEAR);
            int month = mInvoiceDateCalendar.get(Calendar.MONTH);
            int day = mInvoiceDateCalendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month comes from DatePicker and is 0-based, the same as Calendar.MONTH. Only the
            // date fields change; the time of day stays as it was.
            mInvoiceDateCalendar.set(Calendar.DAY_OF_MONTH, day);
            mInvoiceDateCalendar.set(Calendar.MONTH, month);
            mInvoiceDateCalendar.set(Calendar.YEAR, year);
            mInvoiceDateView.setText(mDateFormatter.format(mInvoiceDateCalendar.getTime()));
        }
    }

    public static class DeleteDialogFragment extends DialogFragment {

        public DeleteDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\n" + getActivity().getString(R.string.alert_remove_invoice_item) + "\n");
            builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mViewToRemove != null) {
                        //Reset the index of all the view.
                        int indexToRemove = (int) mViewToRemove.getTag();
                        for (int i = indexToRemove; i < mInvoiceItemsContainer.getChildCount(); i++) {
                            final View viewToChange = mInvoiceItemsContainer.getChildAt(i);
                            final TextView serialView = viewToChange.findViewById(R.id.serial);
                            serialView.setText(String.valueOf(i));
                            viewToChange.setTag(i);
                            mInvoiceItemsContainer.updateViewLayout(viewToChange, viewToChange.getLayoutParams());
                        }
                        mInvoiceItemsContainer.removeView(mViewToRemove);
                        //Now reflect the changes in the total amount
                        mSelfInstance.calculateFinalInvoiceAmount();
                        //Check if no view is left
                        if (mInvoiceItemsContainer.getChildCount() == 0)
                            mSelfInstance.mEmptyView.setVisibility(View.VISIBLE);
                    } else
                        Toast.makeText(getActivity(), R.string.alert_failed, Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Clears the pending row whether the user chose yes or no.
            mViewToRemove = null;
        }
    }

    public static class SaveConfirmationFragment extends DialogFragment {

        public SaveConfirmationFragment() {
        }

        private AlertDialog mMainDialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\n" + getString(R.string.alert_save_invoice) + "\n");
            //Set the positive button callback to null, so that instant dismiss on clicking on the button is negated.
            builder.setPositiveButton(R.string.label_yes, null);
            builder.setNegativeButton(R.string.label_discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Discard closes the screen without saving anything.
                    getActivity().finish();
                }
            });
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            mMainDialog = (AlertDialog) getDialog();
            if (mMainDialog != null) {
                Button positiveButton = mMainDialog.getButton(Dialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMainDialog.dismiss();
                        // If validation fails, saveInvoice only shows a toast. The dialog is
                        // already gone and the screen stays open.
                        mSelfInstance.saveInvoice();
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not outlive the window it was shown in.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Release resources
        mInvoiceToSend = null;
        mInvoicePDFProvider = null;
    }
}
