/*
 * Shows the RevenueCat paywall when the user lacks the pro entitlement and turns the outcome into
 * two shared-preference flags, pro user and cancelled paywall, that the rest of the app reads.
 * onCreate configures Purchases, listens for customer-info updates and launches the paywall.
 * onActivityResult records the result and finishes, while onReceived records subscription status
 * as it changes. A failure in setup is only logged, and a failed launch finishes the activity.
 */
package com.fenranor.harmoniumlite;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import cs.CS;
import cs.sound.CSSoundPlayer;

public class PaywallActivity extends AppCompatActivity implements PaywallResultHandler,
        UpdatedCustomerInfoListener {

    private PaywallActivityLauncher launcher;
    /**
     * Entitlement id that launchIfNeeded checks; users who already hold it are not shown the
     * paywall.
     */
    private static final String requiredEntitlementIdentifier = "pro-entitlement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paywall_launcher);
        try {
            PurchasesConfiguration configuration = new PurchasesConfiguration.Builder(this,
                    "REVENUECAT_API_KEY").build();
            // Purchases must be configured before getSharedInstance is called below.
            Purchases.configure(configuration);
            Purchases.setDebugLogsEnabled(true);

            Purchases.getSharedInstance().setUpdatedCustomerInfoListener(this);
            launcher = new PaywallActivityLauncher(this, this);
            launchPaywallActivity();
        } catch(Exception ex) {
            CS.Native.debug("Exception: " + ex.getMessage());
        }
    }

    private void launchPaywallActivity() {
        try {
            // The last argument controls the dismiss button, which is shown only when the paywall
            // is not hard.
            launcher.launchIfNeeded(requiredEntitlementIdentifier, null,null,!cslibgdxutils.CS.IS_HARD_PAYWALL);
        } catch (Exception e) {
            CS.Native.error(e.toString());
            finish();
        }
    }

    @Override
    public void onActivityResult(PaywallResult result) {
        // Purchased and Restored set pro and clear the cancel flag. Cancelled stores
        // IS_HARD_PAYWALL as the cancel flag, so the flag is true only for a hard paywall. Error
        // clears the cancel flag and leaves pro as it was. Every result ends with finish.
        if (result instanceof PaywallResult.Purchased) {
            CS.Native.debug("Resuming native activity");
            updatePROStatus(true);
            userCancelledPaywall(false);
        }
        if (result instanceof PaywallResult.Cancelled) {
            CS.Native.debug("Resuming native activity");
            userCancelledPaywall(cslibgdxutils.CS.IS_HARD_PAYWALL);
        }
        if (result instanceof PaywallResult.Restored) {
            CS.Native.debug("Resuming native activity");
            updatePROStatus(true);
            userCancelledPaywall(false);
        }
        if (result instanceof PaywallResult.Error) {
            CS.Native.error(result.toString());
            userCancelledPaywall(false);
        }
        finish();
    }

    private void userCancelledPaywall(boolean status) {
        CS.Native.sharedPref(this).setBooleanValue(AppData.pref_key_did_user_cancel_paywall, status);
    }

    private void updatePROStatus(boolean isProStatus) {
        // The old value is read only for the log line, before it is overwritten.
        boolean isPRO = CS.Native.sharedPref(this).getBoolValue(AppData.pref_key_pro_user, false);
        CS.Native.debug("Is Pro User?: "+ isPRO);
        CS.Native.sharedPref(this).setBooleanValue(AppData.pref_key_pro_user, isProStatus);
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        // Any active subscription grants pro and closes the screen; with none, pro is cleared and
        // the paywall stays open.
        if (!customerInfo.getActiveSubscriptions().isEmpty()) {
            CS.Native.debug("Subscription is active");
            updatePROStatus(true);
            userCancelledPaywall(false);
            finish();
        } else {
            CS.Native.debug("Subscription is not active");
            updatePROStatus(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CS.Native.debug("Resuming native activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        CS.Native.debug("Pausing native activity");
        // The shared media player is stopped whenever this screen pauses or stops.
        CSSoundPlayer.getMediaPlayer().stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CS.Native.debug("Stopping native activity");
        CSSoundPlayer.getMediaPlayer().stop();
    }
}
