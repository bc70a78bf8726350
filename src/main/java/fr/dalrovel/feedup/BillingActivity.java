/*
 * Sells and unlocks a single in-app product through the Play Billing client, recording ownership
 * in shared preferences. onCreate connects the client and checks purchases already owned, while
 * both pro buttons call purchase(), which reconnects if needed before initiatePurchase asks for
 * product details and launchBillingFlow opens the Play purchase sheet. Results come back to
 * onPurchasesUpdated, which hands them to handlePurchases to check state and signature and to
 * acknowledge through ackPurchase. Unlocking always writes two flags, one in the private
 * "pro_version" preference file and one device-keyed flag in the SecurePreferences store, then
 * shows the unlocked dialog.
 */
package fr.dalrovel.feedup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.button.MaterialButton;
import com.secureprefs.SecurePreferences;

import app.util.AppHelper;
import app.util.PurchaseVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Used as the SKU queried and bought, as the substring purchases are matched against, and as
     * the prefix of the device-keyed flag.
     */
    public static final String PRODUCT_ID = "pro_version";
    /**
     * Serves both as the private preference file name and as the boolean key inside it, so
     * getPurchaseValueFromPref and savePurchaseValueToPref read and write the same entry.
     */
    public static final String PURCHASE_KEY = "pro_version";
    public static final String PREF_FILE = "pro_version";
    private Context context;
    /**
     * Holds the ANDROID_ID read in onCreate, giving keys such as "pro_version_purchased_" followed
     * by that id.
     */
    private String uniqueID;
    private SharedPreferences secureSharedPref;
    /**
     * Rebuilt by purchase() whenever it is not ready, so callbacks should always go through this
     * field rather than a saved copy.
     */
    private BillingClient billingClient;

    /**
     * Runs after acknowledgePurchase completes. Response code 0 is OK, and only then are both
     * flags written and the dialog shown; on any other code nothing changes, so the purchase stays
     * unacknowledged and handlePurchases will try again on the next check.
     */
    public final AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
           if(billingResult.getResponseCode() == 0){
               savePurchaseValueToPref(true);
               secureSharedPref.edit().putBoolean(PRODUCT_ID + "_purchased_" + uniqueID, true).apply();
               AppHelper.showPlusUnlockedDialog(context, BillingActivity.this, true);
            }
        }
    };

    /**
     * Both pro buttons start the same purchase flow.
     */
    private void onProButtonClicked(View view) {
        purchase();
    }

    private void onProBisButtonClicked(View view) {
        purchase();
    }

    private void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        AppHelper.onActivityCreateSetTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
        setContentView(R.layout.activity_pro);

        context = this;

        // The store and uniqueID must be ready before startConnection below, because billing
        // callbacks write the device-keyed flag.
        secureSharedPref = new SecurePreferences(context);
        uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        ImageButton backButton = findViewById(R.id.imv_back);
        MaterialButton proButton = findViewById(R.id.pro_button);
        MaterialButton proButtonBis = findViewById(R.id.pro_button_bis);

        // Establish connection to billing client
        //check purchase status from Google Play

        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        // Setup is asynchronous; purchases are only queried once onBillingSetupFinished reports
        // code 0.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    //The BillingClient is ready.
                    List<Purchase> purchaseList = billingClient.queryPurchases("inapp").getPurchasesList();
                    // A non-empty list is passed to handlePurchases, then the from_billing flag is
                    // set and the dialog shown; a null or empty list clears the local flag so it
                    // follows what Play reports.
                    if (purchaseList != null && purchaseList.size() > 0) {
                        handlePurchases(purchaseList);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("from_billing", true).apply();
                        AppHelper.showPlusUnlockedDialog(context, BillingActivity.this, true);
                    } else {
                        savePurchaseValueToPref(false);
                    }

                }
            }
            // Disconnects are not handled here; purchase() rebuilds the client when isReady() is
            // false.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        proButton.setOnClickListener(this::onProButtonClicked);
        proButtonBis.setOnClickListener(this::onProBisButtonClicked);
        backButton.setOnClickListener(this::onBackButtonClicked);

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // The flow returns no purchase for an owned item, so owned purchases are queried again and
        // the first one that matches the SKU, is PURCHASED and has a valid signature unlocks;
        // break stops after that one.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item already owned: unlock when the owned purchase carries a valid signature
            List<Purchase> purchaseList = billingClient.queryPurchases("inapp").getPurchasesList();
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    // Matching is by substring, so a SKU such as "pro_version_2" would also count.
                    if (purchase.getSkus().stream().anyMatch(sku -> sku.contains(PRODUCT_ID.toLowerCase()))
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        savePurchaseValueToPref(true);
                        secureSharedPref.edit().putBoolean(PRODUCT_ID + "_purchased_" + uniqueID, true).apply();
                        AppHelper.showPlusUnlockedDialog(context, this, true);
                        break;
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            //even if purchase successful, check for the situations like, item already purchased, pending etc.
            handlePurchases(purchases);

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //Handle an error caused by a user cancelling the purchase flow.
            Toast.makeText(context, getString(R.string.purchase_cancel),
                    Toast.LENGTH_SHORT).show();

        } else {
            //Handle any other error codes.
            Toast.makeText(context, getString(R.string.error_occurred) + " " + debugMessage,
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Branches on each purchase's state for the pro SKU: PURCHASED is verified and acknowledged or
     * unlocked, PENDING only shows a toast, UNSPECIFIED_STATE clears the local flag; other SKUs
     * are ignored.
     */
    public void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased
            if (purchase.getSkus().stream().anyMatch(sku -> sku.contains(PRODUCT_ID.toLowerCase())) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    Toast.makeText(context, getString(R.string.invalid_pruchase),
                            Toast.LENGTH_SHORT).show();
                    // Returning leaves the whole loop, so purchases after an invalid one in the
                    // list are not examined.
                    return;
                }
                // else purchase is valid
                //if item is purchased and not acknowledged
                if (!purchase.isAcknowledged()) {
                    String token = purchase.getPurchaseToken();

                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(token)
                                    .build();
                    // Acknowledging is asynchronous; the unlock happens later in ackPurchase.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                } else {//if purchase is acknowledged
                    //start feature
                    if(!getPurchaseValueFromPref()){
                        savePurchaseValueToPref(true);
                        secureSharedPref.edit().putBoolean(PRODUCT_ID + "_purchased_" + uniqueID, true).apply();
                        AppHelper.showPlusUnlockedDialog(context, this, true);
                    }

                }
            } else if (purchase.getSkus().stream().anyMatch(sku -> sku.contains(PRODUCT_ID.toLowerCase())) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(context, getString(R.string.purchase_pending),
                        Toast.LENGTH_SHORT).show();

            } else if (purchase.getSkus().stream().anyMatch(sku -> sku.contains(PRODUCT_ID.toLowerCase())) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false);
                Toast.makeText(context, getString(R.string.purchase_status_unknown),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With a ready client the flow starts at once; otherwise a new client replaces the field and
     * the flow starts only after setup reports code 0, with a toast carrying the debug message on
     * failure.
     */
    public void purchase() {
        if (billingClient.isReady()) {
            initiatePurchase();
        } else {
            // Establish connection to billing client
            //check purchase status from Google Play

            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        //The BillingClient is ready.
                        initiatePurchase();

                    } else {
                        Toast.makeText(context, getString(R.string.error_occurred) + " " + billingResult.getDebugMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });

        }
    }

    private void initiatePurchase() {
        // Requests details for the one in-app SKU only.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(PRODUCT_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The answer is passed on to launchBillingFlow, which checks both the response code and
        // the list.
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        launchBillingFlow(billingResult,skuDetailsList);
                    }
                });
    }

    private void launchBillingFlow(@NonNull BillingResult billingResult,@Nullable List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == 0) {
            if (null != skuDetailsList && skuDetailsList.size() > 0) {
                // Only the first entry is used, matching the single SKU requested in
                // initiatePurchase.
                SkuDetails skuDetails = skuDetailsList.get(0); //get first
                BillingFlowParams flowParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                // The outcome of the purchase sheet arrives in onPurchasesUpdated, not here.
                billingClient.launchBillingFlow(this, flowParams);
            } else {
                Toast.makeText(context, getString(R.string.item_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.error_occurred) + " " + billingResult.getDebugMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the same private file as getPreferenceObject, named by PURCHASE_KEY.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = context.getSharedPreferences(
                PURCHASE_KEY, Context.MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return context.getSharedPreferences(
                PURCHASE_KEY, Context.MODE_PRIVATE);
    }

    private boolean getPurchaseValueFromPref() {
        return getPreferenceObject().getBoolean(PURCHASE_KEY, false);
    }

    private void savePurchaseValueToPref(boolean value) {
        // commit writes synchronously, so a following getPurchaseValueFromPref sees the new value
        // at once.
        getPreferenceEditObject().putBoolean(PURCHASE_KEY, value).commit();
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, @NonNull String signature) {
        try {
            // This Base64 text is the public key passed to PurchaseVerifier together with the
            // purchase's original JSON and its signature.
            String base64Key =
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi+eA1hI03o78MSnEfJIqx2uzA3RNZmFKD51N6KEd+wKdYIdpWbQnl9HlUfJgAcQJFaBTArDXGDCZ9G/pds2YGCN5XBb8amPnGegqeL/bC9mgYUESYX5baAedmEZg3IcCZxxZod9LnypNoBOEY41TYTTH5+6hMt/wlPmu6cst8WGJMsrDCLHY+OVsc8AebFMDNLHiaAFsbmY4wEpw83kxO0ddO1NBfPMN0PUmSOTi8h8qjfAoNzUyPf5xRDfSa89amJC9z3MLcrU/tnAIK1jgtkZ4y13pliOs1IWSdqw7w6CX/4kaN8UDy7EwenXBDphCHLZxq7aT6yM8xKLBHbhbiQIDAQAB";

            return PurchaseVerifier.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            // An IOException from the verifier counts as an invalid signature, so callers treat
            // the purchase as not verified.
            return false;
        }
    }
}
