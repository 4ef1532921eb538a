/*
 * Shows the paid-plan screen: it sizes three plan buttons to the screen width, loads a banner ad
 * and creates a BillingProcessor whose callbacks drive everything else. Once billing is
 * initialized, listing requests fill the weekly, monthly and six-month price labels and compute
 * savings against the weekly price, and only then will onClick start a subscription or purchase. A
 * completed purchase is reported to the server through EditRequestPurchase, sets "monthly_paid"
 * through HomeActivity.setDefaults, and schedules a Timer that later clears or rechecks that
 * value. The bp field is shared by every callback and is released in onDestroy.
 */
package dating.app.flirt.chat.matcher.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import dating.app.flirt.chat.matcher.R;
import dating.app.flirt.chat.matcher.requests.EditRequestPurchase;
import dating.app.flirt.chat.matcher.utils.Me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class ActivityPurchasePlus extends Activity {

    private static final String LOG_TAG = "iabv3";
    private static final String PRODUCT_ID = "coin_test_1";
    /**
     * Product id of the one-off day pass; onProductPurchased compares against the same literal and
     * the save button consumes it after a delay.
     */
    private static final String PURCHASE_ID_day = "day_purchase_1";
    private static final String SUBSCRIPTION_ID = "monthly_subscribe_1";
    private static final String SUBSCRIPTION_ID_6_months = "6months_subscribe_1";
    private static final String SUBSCRIPTION_ID_weekly = "weekly_subscribe_1";
    private static final String SUBSCRIPTION_ID_yearly = "yearly_subscribe_1";
    private static final String LICENSE_KEY =
            "YOUR_LICENSE_KEY";
    // put your Google merchant id here (as stated in public profile of your Payments Merchant Center)
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String ACTIVITY_NUMBER = "activity_num";
    public static final String MyPREFERENCES = "MyPrefs" ;
    public Button premiumButton;
    public Button premiumButtonWeek;
    public Button premiumButtonDay;
    public Button premiumButtonYear;
    public LinearLayout premiumButton1;
    public LinearLayout premiumButton2;
    public LinearLayout premiumButton3;
    public TextView ButtonText1_1;
    public TextView ButtonText1_2;
    public TextView ButtonText1_3;
    public TextView ButtonText2_1;
    public TextView ButtonText2_2;
    public TextView ButtonText2_3;
    public TextView ButtonText3_1;
    public TextView ButtonText3_2;
    public TextView ButtonText3_3;
    public TextView TextSave1;
    public TextView TextSave2;
    public TextView TextSave3;
    /**
     * Holds four times the weekly price, a four-week figure the monthly and six-month savings
     * labels are measured against; it stays null until the weekly listing arrives.
     */
    public Double price_week;
    public Double price_month ;
    public Double price_6months ;
    SharedPreferences sharedpreferences;
    private BillingProcessor bp;
    private AdView mAdView;

    /**
     * Set only in onBillingInitialized; until then onClick shows a toast and starts no purchase.
     */
    private boolean readyToPurchase = false;


    private Serializable paytimeAndroid;
    private String payableAndroid;
    private String paidAndroid1Day;
    ArrayList<String> arrayListOfProductIds;
    ArrayList<String> arrayListOfProductIds2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_plus);
        TextView myTextView = (TextView) findViewById(R.id.titleTextView);

        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
        mAdView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")

                .build();
        // The banner request is sent before billing setup, so ads load whether or not billing is
        // available.
        mAdView.loadAd(adRequest);


        LinearLayout nestedLayout = (LinearLayout)findViewById(R.id.layoutButton4);

        LinearLayout child1 = (LinearLayout)findViewById(R.id.layoutButton1);
        LinearLayout child2 = (LinearLayout)findViewById(R.id.layoutButton2);
        LinearLayout child3 = (LinearLayout)findViewById(R.id.layoutButton3);


        // These are the three plan layouts whose ids onClick maps to the weekly, monthly and
        // six-month subscriptions.
        child1.setClickable(true);
        child2.setClickable(true);
        child3.setClickable(true);
        // Setting a listener also makes this layout clickable, so taps on it are taken here and do
        // nothing.
        nestedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });



        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mobileHeight = metrics.heightPixels;
        int mobileWidth = metrics.widthPixels;


        // each plan button takes a fixed share of the screen width
        LinearLayout lp = (LinearLayout) findViewById(R.id.layoutButton1);
        ViewGroup.LayoutParams paramsL = lp.getLayoutParams();
        // Each plan button gets width / 3.3, so three of them fill about 91% of the screen; on a
        // 1080 px wide screen, 1080 / 3.3 = 327.27, truncated to 327 px.
        paramsL.width = Integer.valueOf((int) (mobileWidth / 3.3));
        lp.setLayoutParams(paramsL);

        LinearLayout lp2 = (LinearLayout) findViewById(R.id.layoutButton2);
        ViewGroup.LayoutParams paramsL2 = lp2.getLayoutParams();

        paramsL2.width = Integer.valueOf((int) (mobileWidth / 3.3));
        lp2.setLayoutParams(paramsL2);

        LinearLayout lp3 = (LinearLayout) findViewById(R.id.layoutButton3);
        ViewGroup.LayoutParams paramsL3 = lp3.getLayoutParams();

        paramsL3.width = Integer.valueOf((int) (mobileWidth / 3.3));
        lp3.setLayoutParams(paramsL3);


        Button btn = (Button) findViewById(R.id.saveBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Handler is bound to the main thread's looper, so the consume call runs there
                // after the delay.
                Handler handler = new Handler();
                // The delay of 112320000 ms is 112320 seconds, the same length as the day pass
                // granted in onProductPurchased, so the day product is consumed once its time is
                // over and can be bought again.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                            @Override
                            public void onPurchasesSuccess() {


                            }

                            @Override
                            public void onPurchasesError() {

                            }
                        });
                    }
                }, 112320000);

                // finish runs at once; the consume call stays queued on the Handler and does not
                // wait for it.
                finish();
            }
        });
        // The check only warns; the BillingProcessor is still created below, and readyToPurchase
        // stays false until initialization succeeds.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                // Any product other than the day pass, subscriptions and PRODUCT_ID alike, falls
                // to the monthly branch below.
                if (productId.equals("day_purchase_1")) {
                    payableAndroid = "false";

                    paidAndroid1Day = "true";
                    int seconds = 112320;
                    // Expiry is sent to the server in epoch seconds; with a current time of
                    // 1000000 s the day pass gives paytime 1000000 + 112320 = 1112320.
                    int paytime = (int) (System.currentTimeMillis()/1000) + seconds;

                    // The user id for the server request comes from the stored profile that Me
                    // loads.
                    String chatidAndroid = new Me(getApplicationContext()).loadMe().get_id();
                    new EditRequestPurchase(ActivityPurchasePlus.this, chatidAndroid, payableAndroid, paytime,paidAndroid1Day).makeRequest();
                    HomeActivity.setDefaults("monthly_paid","true",getApplicationContext());
                    // After 112320000 ms the flag is set back to "false", and the timer keeps
                    // repeating that every 112320000 ms while the process lives.
                    new java.util.Timer().scheduleAtFixedRate(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    HomeActivity.setDefaults("monthly_paid","false",getApplicationContext());

                                }
                            },
                             112320000 ,  112320000
                    );
                }

                else {
                    payableAndroid = "true";
                    paidAndroid1Day = "false";
                    // 31 days in seconds: 31 * 24 * 60 * 60 = 2678400, added to the current epoch
                    // seconds to form the server-side expiry.
                    int MonthSeconds = 31 * 24 * 60 * 60;
                    int paytime = (int) (System.currentTimeMillis() / 1000) + MonthSeconds;

                    String chatidAndroid = new Me(getApplicationContext()).loadMe().get_id();
                    new EditRequestPurchase(ActivityPurchasePlus.this, chatidAndroid, payableAndroid, paytime, paidAndroid1Day).makeRequest();
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());

                    // Every 2764800000 ms (32 days) the subscription state is re-read from Google
                    // rather than simply cleared, since a subscription may have renewed.
                    new java.util.Timer().scheduleAtFixedRate(
                            new TimerTask() {
                                @Override
                                public void run() {
                                      // Inside this anonymous handler the call resolves to the
                                      // handler's own checkIfUserIsSusbcribed, which behaves the
                                      // same as the activity's method.
                                      checkIfUserIsSusbcribed();
                                }
                            },
                             2764800000l,  2764800000l
                    );

                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                // From here on onClick will start purchases; the four price requests below run
                // asynchronously and each fills its own labels when it returns.
                readyToPurchase = true;
                arrayListOfProductIds = new ArrayList<>();
                arrayListOfProductIds2 = new ArrayList<>();
                arrayListOfProductIds.add(SUBSCRIPTION_ID_weekly);
                arrayListOfProductIds.add(SUBSCRIPTION_ID);
                arrayListOfProductIds.add(SUBSCRIPTION_ID_yearly);
                arrayListOfProductIds.add(SUBSCRIPTION_ID_6_months);
                arrayListOfProductIds2.add((PURCHASE_ID_day));
                // The label views are looked up here, so they stay null until billing is
                // initialized and only the listing callbacks below write to them.
                ButtonText1_1 = (TextView) findViewById(R.id.textButton1_1);
                ButtonText1_2 = (TextView) findViewById(R.id.textButton1_2);

                ButtonText2_1 = (TextView) findViewById(R.id.textButton2_1);
                ButtonText2_2 = (TextView) findViewById(R.id.textButton2_2);
                ButtonText2_3 = (TextView) findViewById(R.id.textButton2_3);

                ButtonText3_1 = (TextView) findViewById(R.id.textButton3_1);
                ButtonText3_2 = (TextView) findViewById(R.id.textButton3_2);
                ButtonText3_3 = (TextView) findViewById(R.id.textButton3_3);

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_weekly, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                            ButtonText1_2.setText(products.get(0).priceValue + " " + products.get(0).currency + getResources().getString(R.string.week));
                            // Storing four weeks' price lets the monthly saving be a direct ratio;
                            // a weekly price of 2.00 stores 8.00.
                            price_week = products.get(0).priceValue*4 ;

                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {

                    }
                });
                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                            ButtonText2_2.setText(products.get(0).priceValue + " " + products.get(0).currency + getResources().getString(R.string.month));
                            price_month = products.get(0).priceValue  ;
                            // The saving needs the weekly figure; if the weekly listing has not
                            // arrived yet, the saving label is hidden instead of computed.
                            if(price_week != null) {
                                // Saving percent is (1 - month / fourWeeks) * 100, rounded with no
                                // decimals; a month at 6.00 against price_week 8.00 gives (1 -
                                // 0.75) * 100 = "25 %".
                                ButtonText2_3.setText(getResources().getString(R.string.save) + " " + String.format("%.0f",(1-(price_month/(price_week))) * 100) + " %");
                            }
                            else {
                                ButtonText2_3.setVisibility(View.INVISIBLE);

                            }        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {

                    }
                });
                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_6_months, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                            // Unlike the weekly and monthly labels, the six-month price is
                            // formatted to two decimals.
                            ButtonText3_2.setText(String.format("%.2f",products.get(0).priceValue) + " " + products.get(0).currency + getResources().getString(R.string.months_6));
                             price_6months = products.get(0).priceValue  ;
                            if(price_week != null) {
                                // The six-month price is compared with six four-week periods;
                                // against price_week 8.00, a price of 24.00 gives (1 - 24 / 48) *
                                // 100 = "50 %".
                                ButtonText3_3.setText(getResources().getString(R.string.save) + " " + String.format("%.0f", (1 - (price_6months / (price_week * 6))) * 100) + " %");
                            }
                            else {
                                ButtonText3_3.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {


                    }
                });
                bp.getPurchaseListingDetailsAsync(PURCHASE_ID_day, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        // The day pass listing is fetched but nothing is shown for it; only an
                        // error surfaces, as a toast.
                        if (products != null && !products.isEmpty()) {

                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        showToast(error);

                    }
                });
            }

            void checkIfUserIsSusbcribed() {
                    bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                        @Override
                        public void onPurchasesSuccess() {
                            PurchaseInfo weekly_info = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                            PurchaseInfo half_month_info = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                            // The flag is cleared only when the monthly, weekly and six-month
                            // subscriptions all have no purchase info after the owned purchases
                            // are reloaded; the yearly subscription is not checked.
                            if (bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID) == null && weekly_info == null && half_month_info== null  ) {
                                HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                            }

                            else {
                                HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                            }

                        }
                        @Override
                        public void onPurchasesError() {
                                // On a failed reload the flag is left as it was and only the
                                // status labels are refreshed.
                                updateTextViews();
                        }
                    });
                }
        });
    }





    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume shows state changed by a purchase flow that ran in another
        // screen.
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        // bp can be null if the activity is destroyed before onCreate reached the BillingProcessor
        // construction.
        if (bp != null) {
            bp.release();
        }

        super.onDestroy();
    }

    private void updateTextViews() {
        TextView descriptionTextView = (TextView) findViewById(R.id.productIdTextView);
        // The format inserts an empty string or " not", giving either "coin_test_1 is purchased"
        // or "coin_test_1 is not purchased".
        descriptionTextView.setText(String.format("%s is%s purchased",
                        PRODUCT_ID, bp.isPurchased(PRODUCT_ID) ? "" : " not")
        );

        // The same TextView variable is reused for the monthly subscription line, answered from
        // bp.isSubscribed.
        descriptionTextView = (TextView) findViewById(R.id.subscriptionIdTextView);
        descriptionTextView.setText(String.format("%s is%s subscribed",
                        SUBSCRIPTION_ID, bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not")

        );

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void checkIfUserIsSusbcribed() {
        // Reloads owned purchases from Google first, so the null checks below read fresh purchase
        // data rather than only what was already held.
        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                PurchaseInfo weekly_info = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                PurchaseInfo half_month_info = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                // "monthly_paid" stays "true" if any one of the three checked subscriptions is
                // owned.
                if (bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID) == null && weekly_info == null && half_month_info== null  ) {
                    HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                }

                else {
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                }

            }
            @Override
            public void onPurchasesError() {
                updateTextViews();
            }
        });
    }

    public void onClick(View v) {
        // Every button, including consume, restore and launch-more, is blocked until billing has
        // initialized.
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        switch (v.getId()) {
            case R.id.layoutButton1:
                bp.subscribe(this, SUBSCRIPTION_ID_weekly);

                break;

            case R.id.layoutButton2:
                bp.subscribe(this, SUBSCRIPTION_ID);

                break;

            case R.id.layoutButton3:
                bp.subscribe(this, SUBSCRIPTION_ID_6_months);

                break;

            case R.id.purchaseButton:
                bp.purchase(this, PRODUCT_ID);
                break;

            case R.id.purchaseDayButton:
                bp.purchase(this, PURCHASE_ID_day);

                break;


            case R.id.consumeButton:

                    // Consuming the day pass lets it be bought again; the result callbacks do
                    // nothing, so success and failure look the same to the user.
                    bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                        @Override
                        public void onPurchasesSuccess() {


                        }

                        @Override
                        public void onPurchasesError() {

                        }
                    });

                // The labels are refreshed right away, before the asynchronous consume has
                // finished, so they may show the state from before consumption.
                updateTextViews();
                break;

            case R.id.restoreSubscriptionsButton:
                 checkIfUserIsSusbcribed();
                break;

            case R.id.launchMoreButton:
                // The depth counter defaults to 1 when absent, so the first screen launches the
                // next one with 2 and each further launch adds one.
                int activityNum = getIntent().getIntExtra(ACTIVITY_NUMBER, 1);

                startActivity(new Intent(this, ActivityPurchasePlus.class)
                        .putExtra(ACTIVITY_NUMBER, activityNum + 1)
                );
                break;
        }



    }









}
