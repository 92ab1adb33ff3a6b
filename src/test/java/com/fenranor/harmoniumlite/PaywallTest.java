/*
 * Opens the paywall the way the game does and checks, for each canned result of the paywall
 * launcher, whether the activity finishes and how the pro-user and cancelled-paywall preferences
 * change. showNativePaywall only records the next activity intent, so each opening builds
 * PaywallActivity from that intent and idles the looper to let the answer arrive. The hard-paywall
 * flag decides whether a cancel is remembered.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import cslibgdxutils.CS;

/** The paywall that the game opens, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Before
    public void setUp() {
        CS.IS_HARD_PAYWALL = false;
    }

    @After
    public void tearDown() {
        // Resetting the canned answer to Cancelled keeps a Purchased or Error answer from one test
        // out of the next.
        PaywallActivityLauncher.answerForTests(new PaywallResult.Cancelled());
    }

    private PaywallActivity openFromTheGame() {
        CSServiceImpl game = NativeRig.startGame();
        game.showNativePaywall();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), intent.getComponent().getClassName());
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return paywall;
    }

    private boolean pref(String key) {
        return NativeRig.prefs().getBoolValue(key, false);
    }

    @Test
    public void unpaidTheCancelledPaywallClosesAndMarksTheCancelOnlyWhenHard() {
        NativeRig.prefs().setBooleanValue(AppData.pref_key_pro_user, true);
        PaywallActivity paywall = openFromTheGame();
        // A cancel from a user marked pro beforehand still clears the pro flag, and with a soft
        // paywall it leaves no cancel mark.
        assertTrue(paywall.isFinishing());
        assertFalse(pref(AppData.pref_key_did_user_cancel_paywall));
        assertFalse(pref(AppData.pref_key_pro_user));

        CS.IS_HARD_PAYWALL = true;
        assertTrue(openFromTheGame().isFinishing());
        assertTrue(pref(AppData.pref_key_did_user_cancel_paywall));
    }

    @Test
    public void aPurchaseOrARestoreMakesTheUserProAndClearsTheCancel() {
        NativeRig.prefs().setBooleanValue(AppData.pref_key_did_user_cancel_paywall, true);
        // Both a purchase and a restore carry a customer holding the pro id; each must set the pro
        // flag, and the purchase also clears the earlier cancel.
        PaywallActivityLauncher.answerForTests(new PaywallResult.Purchased(new CustomerInfo(Collections.singleton("pro"))));
        assertTrue(openFromTheGame().isFinishing());
        assertTrue(pref(AppData.pref_key_pro_user));
        assertFalse(pref(AppData.pref_key_did_user_cancel_paywall));

        NativeRig.prefs().setBooleanValue(AppData.pref_key_pro_user, false);
        PaywallActivityLauncher.answerForTests(new PaywallResult.Restored(new CustomerInfo(Collections.singleton("pro"))));
        openFromTheGame();
        assertTrue(pref(AppData.pref_key_pro_user));
    }

    @Test
    public void anErrorClosesThePaywallWithoutMarkingACancel() {
        CS.IS_HARD_PAYWALL = true;
        PaywallActivityLauncher.answerForTests(new PaywallResult.Error("no store"));
        assertTrue(openFromTheGame().isFinishing());
        assertFalse(pref(AppData.pref_key_did_user_cancel_paywall));
    }

    @Test
    public void anActiveSubscriptionMakesTheUserProAndCloses() {
        // The activity is only created, never launched from the game: onReceived is called
        // directly, and a customer holding just pro-monthly is enough to mark the user pro and
        // finish.
        PaywallActivity paywall = Robolectric.buildActivity(PaywallActivity.class).create().get();
        paywall.onReceived(new CustomerInfo(Collections.singleton("pro-monthly")));
        assertTrue(pref(AppData.pref_key_pro_user));
        assertTrue(paywall.isFinishing());
    }
}
