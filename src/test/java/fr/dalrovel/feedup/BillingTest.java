/*
 * Drives the pro screen under Robolectric. The tests check that the home pro icon, the settings
 * purchase entry and the pro-needed dialog each start BillingActivity, and that its back button
 * closes it. They also check that cancelled, pending and badly signed purchases store no pro flag.
 * The last test signs data with a freshly generated RSA key and checks PurchaseVerifier against
 * good, altered, empty and malformed input.
 */
package fr.dalrovel.feedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Base64;

import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.secureprefs.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import app.util.AppHelper;
import app.util.PurchaseVerifier;

/** J60: the pro screen, its purchase results and the signature check; the app stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static void assertOpensBilling(Activity from) {
        // Pending work runs first so that the launch is recorded; getNextStartedActivity then
        // takes the next started intent off the queue, so each call checks one launch.
        TestSupport.idle();
        assertEquals(BillingActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static BillingActivity billing() {
        // setup() takes the activity through create, start and resume, and idling lets its startup
        // work finish before the test calls into it.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void proScreenOpensFromHomeSettingsAndProDialog() {
        TestSupport.installed();
        MainActivity main = TestSupport.main();
        // Precondition for the rest of the test: the app starts unpaid.
        assertFalse(MainActivity.PURCHASED);
        main.findViewById(R.id.top_icon_pro).performClick();
        assertOpensBilling(main);

        TestSupport.navigate(main, R.id.nav_settings);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.settings);
        settings.findPreference("purchase").performClick();
        assertOpensBilling(main);

        AppHelper.showProDialogNeeded(main, TestSupport.prefs(), main.getString(R.string.pro_needed_for_colour));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpensBilling(main);
    }

    @Test
    public void backClosesProScreen() {
        BillingActivity activity = billing();
        activity.findViewById(R.id.imv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPendingAndForgedPurchasesLeaveAppUnpaid() throws Exception {
        BillingActivity activity = billing();
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(activity.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast());

        // Handed straight to handlePurchases, this purchase's data leads to the pending toast.
        activity.handlePurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"pro_version\",\"purchaseState\":4,\"purchaseToken\":\"t\"}", "")));
        assertEquals(activity.getString(R.string.purchase_pending), ShadowToast.getTextOfLatestToast());

        // This purchase goes through the normal OK path with a signature the verifier must reject,
        // which produces the invalid purchase toast once work has idled.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(
                        "{\"productId\":\"pro_version\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "Zm9yZ2Vk")));
        TestSupport.idle();
        assertEquals(activity.getString(R.string.invalid_pruchase), ShadowToast.getTextOfLatestToast());
        // The pro flag would be kept in SecurePreferences under a key ending in the device's
        // ANDROID_ID, and in the plain pro_version preferences; neither may have been written.
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertFalse(new SecurePreferences(activity).contains("pro_version_purchased_" + id));
        assertFalse(activity.getSharedPreferences("pro_version", 0).getBoolean("pro_version", false));
        // A fresh home screen re-reads the stored state, which must still say unpaid.
        TestSupport.installed();
        TestSupport.main();
        assertFalse(MainActivity.PURCHASED);
    }

    @Test
    public void verifierChecksPlayStyleSignatures() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // NO_WRAP keeps each Base64 value on one line, so it is a single string for the verifier
        // to decode.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"pro_version\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(PurchaseVerifier.verifyPurchase(key, data, signature));
        // Changing the signed text from 0 to 1 must break the signature. The empty signature and
        // the empty key below stop at the early empty check, while "not a key" and "%%%" fail in
        // decoding or key parsing and are caught as false.
        assertFalse(PurchaseVerifier.verifyPurchase(key, data.replace("0}", "1}"), signature));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, ""));
        assertFalse(PurchaseVerifier.verifyPurchase("", data, signature));
        assertFalse(PurchaseVerifier.verifyPurchase("not a key", data, signature));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, "%%%"));
    }
}
