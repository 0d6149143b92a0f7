/*
 * Runs a premium subscription screen on Google Play Billing: a carousel of feature slides that
 * advances by itself, a list of subscription packs with prices from Play, and a details panel once
 * an owned subscription is found. Setup runs as a chain: onCreate wires the views and starts
 * CheckInternetTask, which shows the progress dialog and checks connectivity off the UI thread. A
 * successful check builds the billing client, a successful connection calls showProducts, and that
 * in turn calls queryPurchase once the pack rows are filled. Tapping a pack row starts the billing
 * flow with the ProductDetails stored in that row's tag, and results come back through
 * purchasesUpdatedListener. Both that listener and queryPurchase render through
 * showPurchasedDetails, which also writes the subscription state to shared preferences for the
 * rest of the app.
 */
package zalnono.android.appointmentmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.teamshare.ui.TeamShareScreen;

/**
 * Each pack row is a clickable layout whose tag holds its ProductDetails once showProducts has
 * run, so onClick can buy without another query.
 */
public class PremiumDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Title and price views for each pack row and for the active-subscription panel, filled by
     * showProducts and showPurchasedDetails.
     */
    private TextView mTitleMonthlyPack, mTitleYearlyPack, mTitleYearlyOfferPack, mPriceMonthlyPack, mPriceYearlyPack, mPriceYearlyOfferPack, mTitleSub, mPriceSub, mDateSub, mDateSubExpiry;
    private TextView mTitleYearlyPackTeamShare1, mPriceYearlyPackTeamShare1, mTitleYearlyPackTeamShare2, mPriceYearlyPackTeamShare2;
    private LinearLayout mMonthlyPackLayout, mYearlyPackLayout, mYearlyOfferPackLayout, mLayoutSubDetails;
    private RelativeLayout mLayoutPremiumFeatures;
    private TextView mRestorePurchase;
    /**
     * One dialog shared by the whole setup chain: created in CheckInternetTask.onPreExecute and
     * dismissed by whichever billing callback ends the chain.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Selects which Play subscription page the restore link opens; while it is null the link opens
     * the general subscriptions list.
     */
    private String mLatestPurchasedPacket;
    /**
     * Shared preferences used to cache pack prices from showProducts and to store the purchased
     * pack, its dates and its flags.
     */
    private SharedPreferences mPrefsManager;
    private LinearLayout mYearlyPackTeamShareLayout1, mYearlyPackTeamShareLayout2;

    /**
     * Drives the slide carousel; it must be cancelled in onDestroy so its task stops posting to
     * this activity.
     */
    private Timer mTimer;

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Slide layouts for the carousel; their count sets the number of dots, the adapter page count
     * and the point where the timer wraps to the first slide.
     */
    private int[] layouts;

    private TextView subDetailsView1, subDetailsView2, subDetailsView3;

    /**
     * Created only after the connectivity check passes, so it stays null until then; queryPurchase
     * and onDestroy both check for that.
     */
    private BillingClient billingClient;

    private CheckInternetTask mCheckInternetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_details);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        //init app prefs
        mPrefsManager = AppController.getInstance().getPrefsManager();

        // Null until a purchase is known, so the restore link starts on the general subscriptions
        // page.
        mLatestPurchasedPacket = null;

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        mLayoutPremiumFeatures = (RelativeLayout) findViewById(R.id.layout_features);
        mLayoutSubDetails = (LinearLayout) findViewById(R.id.layout_sub_details);

        subDetailsView1 = (TextView) findViewById(R.id.sub_details_view1);
        subDetailsView2 = (TextView) findViewById(R.id.sub_details_view2);
        subDetailsView3 = (TextView) findViewById(R.id.sub_details_view3);

        mMonthlyPackLayout = (LinearLayout) findViewById(R.id.layout_package_1);
        mYearlyPackLayout = (LinearLayout) findViewById(R.id.layout_package_2);
        mYearlyPackTeamShareLayout1 = (LinearLayout) findViewById(R.id.layout_package_2_1);
        mYearlyPackTeamShareLayout2 = (LinearLayout) findViewById(R.id.layout_package_2_2);

        mRestorePurchase = (TextView) findViewById(R.id.package_restore);

        mMonthlyPackLayout.setOnClickListener(this);
        mYearlyPackLayout.setOnClickListener(this);
        mYearlyPackTeamShareLayout1.setOnClickListener(this);
        mYearlyPackTeamShareLayout2.setOnClickListener(this);
        mRestorePurchase.setOnClickListener(this);

        mTitleMonthlyPack = (TextView) findViewById(R.id.title_package_1);
        mTitleYearlyPack = (TextView) findViewById(R.id.title_package_2);
        mPriceMonthlyPack = (TextView) findViewById(R.id.price_package_1);
        mPriceYearlyPack = (TextView) findViewById(R.id.price_package_2);
        mTitleYearlyPackTeamShare1 = (TextView) findViewById(R.id.title_package_2_1);
        mPriceYearlyPackTeamShare1 = (TextView) findViewById(R.id.price_package_2_1);
        mTitleYearlyPackTeamShare2 = (TextView) findViewById(R.id.title_package_2_2);
        mPriceYearlyPackTeamShare2 = (TextView) findViewById(R.id.price_package_2_2);

        mYearlyOfferPackLayout = (LinearLayout) findViewById(R.id.layout_package_offer);
        mTitleYearlyOfferPack = (TextView) findViewById(R.id.title_package_offer);
        mPriceYearlyOfferPack = (TextView) findViewById(R.id.price_package_offer);

        mYearlyOfferPackLayout.setOnClickListener(this);

        mTitleSub = (TextView) findViewById(R.id.title_active_sub);
        mPriceSub = (TextView) findViewById(R.id.price_active_sub);

        mDateSub = (TextView) findViewById(R.id.date_sub);
        mDateSubExpiry = (TextView) findViewById(R.id.date_expiry);

        layouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3, R.layout.welcome_slide4, R.layout.welcome_slide5};

        // Draws the dots for page 0 up front, because the page-change listener only fires when the
        // page changes, not for the first page shown.
        addBottomDots(0);

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener redraws the dots on every page change, whether from a swipe or from the
        // timer.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // auto-advance the slides every 5 seconds, wrapping back to the first one
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, and the ViewPager may only be changed
                // on the UI thread, so the page switch is posted there.
                PremiumDetailsActivity.this.runOnUiThread(() -> {
                    // With five slides, from slide index 4 the next index is 5, which is not below
                    // 5, so the pager goes back to 0.
                    int item = getItem(1);
                    if (item < layouts.length)
                        viewPager.setCurrentItem(item);
                    else
                        viewPager.setCurrentItem(0);
                });
            }

        }, 5000, 5000);

        // Started last because onPreExecute shows the progress dialog over the laid-out screen,
        // and billing setup waits for its result.
        mCheckInternetTask = new CheckInternetTask();
        mCheckInternetTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds all dots on each call: every dot first takes the inactive color at index
     * currentPage, then the dot at currentPage takes the active color at the same index. Both
     * color arrays therefore need at least as many entries as there are slides, and currentPage
     * must be a valid slide index.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // A bullet character from an HTML entity serves as the dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(getResources().getInteger(R.integer.dot_size));
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the indexing when there are no slides, since the dot array is then empty.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns the current page shifted by i without range checks; the timer does its own wrap.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Only page selection matters here; scroll progress and scroll state are ignored.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * The restore link opens Play's subscription management; each pack row buys the ProductDetails
     * in its tag. A null tag means showProducts has not filled that row, for example when Play did
     * not return that product, so only an alert is shown.
     */
    @Override
    public void onClick(View view) {
        ProductDetails sd;
        switch (view.getId()) {
            case R.id.package_restore:
                // Only the monthly and yearly ids get a product-specific page; any other non-null
                // value opens nothing.
                if (mLatestPurchasedPacket != null) {
                    if (mLatestPurchasedPacket.equals("premium_monthly_07011983")) {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium_monthly_07011983&package=zalnono.android.appointmentmanager"));
                        startActivityForResult(browse, 203);
                    } else if (mLatestPurchasedPacket.equals("premium_yearly_07011983")) {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium_yearly_07011983&package=zalnono.android.appointmentmanager"));
                        startActivityForResult(browse, 203);
                    }
                } else {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivityForResult(browse, 203);
                }
                break;
            case R.id.layout_package_1:
                // Tags are set in showProducts, so a tap before the product query finishes finds
                // null here.
                sd = (ProductDetails) mMonthlyPackLayout.getTag();
                if (sd != null)
                    launchPurchaseFlow(sd);
                else
                    alert("Empty M1S tag", false);
                break;
            case R.id.layout_package_2:
                sd = (ProductDetails) mYearlyPackLayout.getTag();
                if (sd != null)
                    launchPurchaseFlow(sd);
                else
                    alert("Empty Y1S tag", false);
                break;
            case R.id.layout_package_2_1:
                sd = (ProductDetails) mYearlyPackTeamShareLayout1.getTag();
                if (sd != null)
                    launchPurchaseFlow(sd);
                else
                    alert("Empty Y1ST1 tag", false);
                break;
            case R.id.layout_package_2_2:
                sd = (ProductDetails) mYearlyPackTeamShareLayout2.getTag();
                if (sd != null)
                    launchPurchaseFlow(sd);
                else
                    alert("Empty Y1ST1 tag", false);
                break;
            case R.id.layout_package_offer:
                sd = (ProductDetails) mYearlyOfferPackLayout.getTag();
                if (sd != null)
                    launchPurchaseFlow(sd);
                else
                    alert("Empty Y1SO tag", false);
                break;
        }
    }

    /**
     * Shows a one-button dialog; with isFinish true, pressing OK closes the activity, which is how
     * setup failures end the screen.
     */
    private void alert(String message, final boolean isFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Blank lines around the message pad it inside the dialog.
        builder.setMessage("\n" + message + "\n");
        builder.setPositiveButton(R.string.label_action_ok, (dialog, which) -> {
            if (isFinish)
                finish();
        });
        builder.create().show();
    }

    /**
     * Builds the client with purchasesUpdatedListener, so every purchase flow started from
     * launchPurchaseFlow reports back there, then connects asynchronously.
     */
    private void buildBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        //start the connection after initializing the billing client
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a successful setup moves on to the product query; any other code dismisses
                // the dialog and closes the screen once the user presses OK.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    showProducts();
                else {
                    mProgressDialog.dismiss();
                    alert(billingResult.getResponseCode() + ": Billing setup failed!", true);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is handled as fatal: the screen closes after the alert and no
                // reconnect is tried.
                mProgressDialog.dismiss();
                alert("Problem in establishing the connection, try again later!", true);
            }
        });
    }

    /**
     * Looks up the subscriptions the user owns; it is reached only from showProducts, so the pack
     * rows are already filled when the owned state is drawn over them.
     */
    @SuppressWarnings("deprecation")
    private void queryPurchase() {
        // Without a client there is nothing to query, so the dialog is dismissed and the screen
        // closes after the alert.
        if (billingClient == null) {
            mProgressDialog.dismiss();
            alert("Empty Billing Client!", true);
            return;
        }

        // The callback may run off the main thread, so every UI change in it is posted through a
        // main-looper Handler.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, purchases) -> {
                    // A failed query or an empty list only dismisses the dialog and leaves the
                    // pack list as showProducts drew it.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchases != null && purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                // Only purchases in the PURCHASED state are drawn and
                                // acknowledged; pending ones are passed over. If several are
                                // purchased, each posts its own rendering, so the last one posted
                                // decides the final screen state.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    new android.os.Handler(Looper.getMainLooper()).post(() -> {
                                        mProgressDialog.dismiss();
                                        showPurchasedDetails(purchase);
                                    });

                                    // Acknowledging confirms the purchase to Play; purchases that
                                    // are already acknowledged are only drawn.
                                    if (!purchase.isAcknowledged()) {
                                        verifySubscriptionPurchase(purchase);
                                    }
                                }
                            }
                        } else
                            mProgressDialog.dismiss();
                    } else
                        mProgressDialog.dismiss();
                }
        );
    }

    /**
     * Acknowledges the purchase by its token and tells the user the result; the callback may come
     * off the main thread, so the dialog and alert are posted to it.
     */
    private void verifySubscriptionPurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                mProgressDialog.dismiss();

                // A non-OK code leaves the purchase unacknowledged; it will be found again by
                // queryPurchase on the next visit.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    alert("You are a Premium User now.", false);
                else
                    alert("Acknowledgement Pending!", false);
            });
        });
    }

    /**
     * Requests the five subscription products in one query, then fills each matching row, caches
     * its price and ends by calling queryPurchase.
     */
    private void showProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_yearly_offer_07011983")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_monthly_07011983")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_yearly_07011983")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_yearly_07011983_m_1")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_yearly_07011983_m_2")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        // The callback may run off the main thread, so the whole row update is posted to the main
        // looper.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                mProgressDialog.dismiss();

                // The feature panel is shown before rows are filled; showPurchasedDetails hides it
                // again if a subscription is found.
                mLayoutPremiumFeatures.setVisibility(View.VISIBLE);
                String title, price;
                // Each returned product is matched by id to its row; a product Play does not
                // return leaves its row with a null tag and its layout's default text.
                for (ProductDetails productDetails : productDetailsList) {
                    title = productDetails.getName();
                    // The price shown is the formatted price of the first pricing phase of the
                    // first offer, the same offer whose token launchPurchaseFlow uses.
                    price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    // When the offer product is returned, its row appears and the plain yearly row
                    // is disabled, grayed and struck through, so the offer stands in for it.
                    if (productDetails.getProductId().equals("premium_yearly_offer_07011983")) {
                        mYearlyOfferPackLayout.setTag(productDetails);
                        mTitleYearlyOfferPack.setText(title);
                        mPriceYearlyOfferPack.setText(price);
                        mYearlyOfferPackLayout.setVisibility(View.VISIBLE);
                        mYearlyPackLayout.setEnabled(false);
                        mTitleYearlyPack.setTextColor(Color.LTGRAY);
                        mPriceYearlyPack.setTextColor(Color.LTGRAY);
                        mTitleYearlyPack.setPaintFlags(mTitleYearlyPack.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        mPriceYearlyPack.setPaintFlags(mPriceYearlyPack.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // Prices are cached so showPurchasedDetails can print the price of an
                        // owned pack, with a fixed fallback when nothing is cached.
                        SharedPreferences.Editor editor = mPrefsManager.edit();
                        editor.putString(AppConstants.PRICE_PACK_OFFER, price);
                        editor.apply();
                    }

                    if (productDetails.getProductId().equals("premium_monthly_07011983")) {
                        mMonthlyPackLayout.setTag(productDetails);
                        mTitleMonthlyPack.setText(title);
                        mPriceMonthlyPack.setText(price);
                        SharedPreferences.Editor editor = mPrefsManager.edit();
                        editor.putString(AppConstants.PRICE_PACK_1, price);
                        editor.apply();
                    }

                    if (productDetails.getProductId().equals("premium_yearly_07011983")) {
                        mYearlyPackLayout.setTag(productDetails);
                        mTitleYearlyPack.setText(title);
                        mPriceYearlyPack.setText(price);
                        SharedPreferences.Editor editor = mPrefsManager.edit();
                        editor.putString(AppConstants.PRICE_PACK_2, price);
                        editor.apply();
                    }

                    if (productDetails.getProductId().equals("premium_yearly_07011983_m_1")) {
                        mYearlyPackTeamShareLayout1.setTag(productDetails);

                        // A title such as "Pack - Two members" becomes "Pack" and "Two members" on
                        // two lines. A title whose hyphen has no spaces around it, or one that
                        // splits into three or more parts, is shown unchanged.
                        if (title.contains("-")) {
                            String[] split = title.split(" - ");
                            if (split != null && split.length == 2) {
                                mTitleYearlyPackTeamShare1.setText(split[0] + "\n" + split[1]);
                            } else {
                                mTitleYearlyPackTeamShare1.setText(title);
                            }
                        } else mTitleYearlyPackTeamShare1.setText(title);

                        mPriceYearlyPackTeamShare1.setText(price);

                        SharedPreferences.Editor editor = mPrefsManager.edit();
                        editor.putString(AppConstants.PRICE_PACK_3, price);
                        editor.apply();
                    }

                    if (productDetails.getProductId().equals("premium_yearly_07011983_m_2")) {
                        mYearlyPackTeamShareLayout2.setTag(productDetails);

                        // Same two-line split as the first team-share row.
                        if (title.contains("-")) {
                            String[] split = title.split(" - ");
                            if (split != null && split.length == 2) {
                                mTitleYearlyPackTeamShare2.setText(split[0] + "\n" + split[1]);
                            } else {
                                mTitleYearlyPackTeamShare2.setText(title);
                            }
                        } else mTitleYearlyPackTeamShare2.setText(title);

                        mPriceYearlyPackTeamShare2.setText(price);
                        SharedPreferences.Editor editor = mPrefsManager.edit();
                        editor.putString(AppConstants.PRICE_PACK_4, price);
                        editor.apply();
                    }
                }

                // Called only after all rows are filled, so an owned subscription's styling is
                // applied last and overrides the default pack list.
                queryPurchase();
            });
        });
    }

    /**
     * Buys the subscription using the token of its first offer; the result arrives in
     * purchasesUpdatedListener, not here.
     */
    private void launchPurchaseFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow(PremiumDetailsActivity.this, billingFlowParams);
    }

    /**
     * Handles results of the billing flow: on success each returned purchase is drawn and then
     * acknowledged; other codes only raise an alert that keeps the screen open.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                showPurchasedDetails(purchase);
                verifySubscriptionPurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            alert("You are already owned this subscription!", false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            alert("Feature not supported!", false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            alert("Cancelled!", false);
        } else {
            alert(billingResult.getResponseCode() + ": Not connected, try again later!", false);
        }
    };

    /**
     * Reads the product id from the purchase's JSON and maps it to a mark: 1 monthly, 2 yearly, 3
     * and 4 the two team-share packs, 5 the offer, 0 any other id. The expiry is worked out
     * locally by adding one month or one year to the purchase time. For example, a monthly pack
     * bought on day 31 of a month that is followed by a 30-day month gets an expiry on day 30,
     * because Calendar clamps the day.
     */
    private void showPurchasedDetails(Purchase purchase) {
        subDetailsView1.setVisibility(View.GONE);

        SimpleDateFormat dateFormatter = AppController.getInstance().getUserDateFormatter();
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            String productId = jsonObject.getString("productId");

            String subTitle = "";
            String subPrice = "";
            String bill = "";

            long purchaseTime = purchase.getPurchaseTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(purchaseTime);

            // Stays 0 when the id matches no known pack, which leads to the mismatch alert below.
            int mark = 0;
            if (productId.equals("premium_yearly_07011983_m_1")) {
                bill = "yearly";
                calendar.add(Calendar.YEAR, 1);
                mark = 3;
                subTitle = "1 YEAR PACK - 1 MEMBER";
                // The fallback string is used only when showProducts has not cached a price for
                // this pack.
                subPrice = mPrefsManager.getString(AppConstants.PRICE_PACK_3, "$299.99");
            } else if (productId.equals("premium_yearly_07011983_m_2")) {
                calendar.add(Calendar.YEAR, 1);
                bill = "yearly";
                mark = 4;
                subTitle = "1 YEAR PACK - 3 MEMBERS";
                subPrice = mPrefsManager.getString(AppConstants.PRICE_PACK_4, "$399.99");
            } else if (productId.equals("premium_monthly_07011983")) {
                calendar.add(Calendar.MONTH, 1);
                subTitle = "1 MONTH PACK";
                bill = "monthly";
                mark = 1;
                subPrice = mPrefsManager.getString(AppConstants.PRICE_PACK_1, "$19.99");
            } else if (productId.equals("premium_yearly_07011983")) {
                calendar.add(Calendar.YEAR, 1);
                subTitle = "1 YEAR PACK";
                bill = "yearly";
                mark = 2;
                subPrice = mPrefsManager.getString(AppConstants.PRICE_PACK_2, "$149.99");
            } else if (productId.equals("premium_yearly_offer_07011983")) {
                calendar.add(Calendar.YEAR, 1);
                subTitle = "1 YEAR OFFER PACK";
                bill = "yearly";
                mark = 5;
                subPrice = mPrefsManager.getString(AppConstants.PRICE_PACK_OFFER, "$99.99");
            }

            // Clears the gray color and strike-through that showProducts puts on the yearly row
            // when the offer exists, so each mark branch starts from the normal look; mark 5 adds
            // them back. Setting paint flags to 0 clears every flag on those views, not just
            // strike-through.
            mTitleYearlyPack.setTextColor(Color.WHITE);
            mPriceYearlyPack.setTextColor(Color.WHITE);
            mTitleYearlyPack.setPaintFlags(0);
            mPriceYearlyPack.setPaintFlags(0);

            if (mark > 0) {
                mTitleSub.setText(getString(R.string.label_package) + " : " + subTitle);
                mPriceSub.setText(getString(R.string.label_price) + " : " + subPrice);
                // The purchase date uses the user's chosen date format and is followed by the Play
                // order id.
                mDateSub.setText(getString(R.string.label_package_date) + " : " + dateFormatter.format(purchaseTime) + "\n\nORDER ID: " + purchase.getOrderId());

                // Each branch puts the check icon on the owned pack, disables the rows that may no
                // longer be bought and grays the others. Team-share marks 3 and 4 also disable
                // both team-share rows.
                if (mark == 1) {
                    mTitleMonthlyPack.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cheked, 0, 0);
                    mMonthlyPackLayout.setEnabled(false);
                    mYearlyPackLayout.setEnabled(false);
                    mTitleYearlyPack.setTextColor(Color.LTGRAY);
                    mPriceYearlyPack.setTextColor(Color.LTGRAY);
                    mTitleYearlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (mark == 2) {
                    mTitleYearlyPack.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cheked, 0, 0);
                    mMonthlyPackLayout.setEnabled(false);
                    mYearlyPackLayout.setEnabled(false);
                    mTitleMonthlyPack.setTextColor(Color.LTGRAY);
                    mPriceMonthlyPack.setTextColor(Color.LTGRAY);
                    mTitleMonthlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (mark == 3) {
                    mTitleYearlyPackTeamShare1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cheked, 0, 0);

                    mMonthlyPackLayout.setEnabled(false);
                    mYearlyPackLayout.setEnabled(false);
                    mYearlyPackTeamShareLayout1.setEnabled(false);
                    mYearlyPackTeamShareLayout2.setEnabled(false);

                    mTitleMonthlyPack.setTextColor(Color.LTGRAY);
                    mPriceMonthlyPack.setTextColor(Color.LTGRAY);

                    mTitleYearlyPack.setTextColor(Color.LTGRAY);
                    mPriceYearlyPack.setTextColor(Color.LTGRAY);

                    mTitleYearlyPackTeamShare2.setTextColor(Color.LTGRAY);
                    mPriceYearlyPackTeamShare2.setTextColor(Color.LTGRAY);

                    mTitleMonthlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTitleYearlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTitleYearlyPackTeamShare2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (mark == 4) {
                    mTitleYearlyPackTeamShare2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cheked, 0, 0);

                    mMonthlyPackLayout.setEnabled(false);
                    mYearlyPackLayout.setEnabled(false);
                    mYearlyPackTeamShareLayout1.setEnabled(false);
                    mYearlyPackTeamShareLayout2.setEnabled(false);

                    mTitleMonthlyPack.setTextColor(Color.LTGRAY);
                    mPriceMonthlyPack.setTextColor(Color.LTGRAY);

                    mTitleYearlyPack.setTextColor(Color.LTGRAY);
                    mPriceYearlyPack.setTextColor(Color.LTGRAY);

                    mTitleYearlyPackTeamShare1.setTextColor(Color.LTGRAY);
                    mPriceYearlyPackTeamShare1.setTextColor(Color.LTGRAY);

                    mTitleMonthlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTitleYearlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTitleYearlyPackTeamShare1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else if (mark == 5) {
                    mTitleYearlyOfferPack.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_cheked, 0, 0);
                    mMonthlyPackLayout.setEnabled(false);
                    mYearlyPackLayout.setEnabled(false);
                    mYearlyOfferPackLayout.setEnabled(false);
                    mTitleMonthlyPack.setTextColor(Color.LTGRAY);
                    mPriceMonthlyPack.setTextColor(Color.LTGRAY);
                    mTitleMonthlyPack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mYearlyPackLayout.setEnabled(false);
                    mTitleYearlyPack.setTextColor(Color.LTGRAY);
                    mPriceYearlyPack.setTextColor(Color.LTGRAY);
                    mTitleYearlyPack.setPaintFlags(mTitleYearlyPack.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mPriceYearlyPack.setPaintFlags(mPriceYearlyPack.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // The offer row stays visible only when the offer itself is the owned pack.
                if (mark != 5)
                    mYearlyOfferPackLayout.setVisibility(View.GONE);

                // Auto-renewing subscriptions show the computed date as the next renewal with the
                // billing cycle; others show it as the expiry.
                if (purchase.isAutoRenewing()) {
                    mDateSubExpiry.setText(getString(R.string.label_renew_caution, subTitle) + ",\n" + dateFormatter.format(calendar.getTime()));
                    subDetailsView2.setText(subPrice + " billed " + bill + "\n\nCancel anytime using 'MANAGE SUBSCRIPTION' below");
                } else {
                    mDateSubExpiry.setText(getString(R.string.label_pack_expires) + " : " + dateFormatter.format(calendar.getTime()));
                    subDetailsView2.setText("This subscription won't renew after expired.\n\nYou can get more details using 'MANAGE SUBSCRIPTION' below");
                }

                // Replaces the feature carousel panel with the subscription details panel.
                mLayoutPremiumFeatures.setVisibility(View.GONE);
                mLayoutSubDetails.setVisibility(View.VISIBLE);

                subDetailsView3.setText("This subscription gives you unlimited access to our premium features." +
                        " You won't be charged after the trial ends." +
                        " If subscribed to Premium features, you will be automatically charged " + subPrice + " " + bill + " until you cancel.");

                //save purchased details within the app
                SharedPreferences.Editor editor = mPrefsManager.edit();
                // Stores the purchase time and computed expiry in milliseconds, plus the mark
                // under its key, so the purchased pack state persists beyond this screen.
                editor.putLong("in_app_sub_date", purchaseTime);
                editor.putLong("in_app_expiry_date", calendar.getTimeInMillis());
                editor.putBoolean("show_expiry_alert_1", true);
                editor.putBoolean("mmsas72lpwrvujgm", false);
                editor.putInt("3mmsa87273la73m", mark);

                // Team-share packs, marks 3 and 4, also store their own expiry and set
                // TeamShareScreen's static reload flag.
                if (mark == 3 || mark == 4) {
                    //team share pack purchased
                    editor.putLong("team_share_expiry_date", calendar.getTimeInMillis());
                    editor.putBoolean("2lpwrvujms7gmmsa", false);
                    TeamShareScreen.reloadContents = true;
                }

                // apply writes in the background; every value above is committed together.
                editor.apply();
            } else {
                // An unknown product id stores nothing and closes the screen after the alert.
                alert("Saved packages mismatched with subscribed packages", true);
            }

            // Set even when the product id was unknown, so MainActivity reloads after any rendered
            // purchase.
            MainActivity.mIsReloadForPurchased = true;
        } catch (JSONException e) {
            // A purchase whose JSON cannot be read, or that lacks productId, closes the screen
            // after showing the parse error.
            alert("Original JSON : " + e, true);
        }
    }

    /**
     * Ends the billing connection and stops the carousel timer, whose task would otherwise keep
     * posting to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null)
            billingClient.endConnection();
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Inflates one slide per position from the layouts array and removes it when the pager
     * discards it.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is looked up again on every call instead of being kept from the first
            // one.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated view as its key, so identity comparison is
            // enough.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Checks connectivity off the UI thread, then either starts billing setup or closes the
     * screen. The result is passed through mException, where an empty string means the device is
     * online.
     */
    private class CheckInternetTask extends AsyncTask<Void, Void, Void> {
        private String mException = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it while setup is still running; the
            // billing callbacks dismiss it.
            mProgressDialog = ProgressDialog.show(PremiumDetailsActivity.this, "", getString(R.string.alert_init));
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs in the background, and onPostExecute reads the field afterwards on the UI
            // thread.
            if (!Utilities.isDeviceOnline(PremiumDetailsActivity.this))
                mException = getString(R.string.alert_internet);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Billing setup starts only when no error text was recorded.
            if (mException.length() == 0)
                buildBillingClient();
            else {
                // With no connection the dialog is dismissed here, and the alert closes the screen
                // because billing was never started.
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                alert(mException, true);
            }
        }
    }
}
