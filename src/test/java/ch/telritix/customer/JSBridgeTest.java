/*
 * Drives each JSBridge method the way the page would and checks the visible effect. That effect is
 * a token or environment that shows up in the URL loaded by the next start, a script evaluated in
 * the page, or a settings activity being started. The helpers come from MainActivityTest, so every
 * check goes through a real activity started under Robolectric.
 */
package ch.telritix.customer;

import static ch.telritix.customer.MainActivityTest.messages;
import static ch.telritix.customer.MainActivityTest.sent;
import static ch.telritix.customer.MainActivityTest.start;
import static ch.telritix.customer.MainActivityTest.url;
import static ch.telritix.customer.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls the bridge as the page does: the object registered under the jsbridge name. scanQRCode is
 * called by TicketActivityTest, whose scanner needs the host it hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {

    /**
     * Looks up the interface under the name held in the jsbridge string resource, the same name
     * the activity registers it with.
     */
    static JSBridge bridge(MainActivity activity) {
        return (JSBridge) web(activity).getJavascriptInterface(activity.getString(R.string.jsbridge));
    }

    @Test
    public void appTokenV2StoresAndRemovesTheToken() {
        // The token survives into the next start, where it is form-encoded, so the space becomes
        // "+".
        bridge(start(null).get()).appTokenV2("tok en", "uuid-1", "3.0");
        assertEquals(url("service.example") + "&token=tok+en", web(start(null).get()).getLastLoadedUrl());
        // A null token removes the stored one, and the next URL has no token parameter.
        bridge(start(null).get()).appTokenV2(null, "uuid-1", "3.0");
        assertEquals(url("service.example"), web(start(null).get()).getLastLoadedUrl());
    }

    @Test
    public void appEnvStoresTheEnvAndCloses() {
        MainActivity activity = start(null).get();
        // appEnv both finishes the current activity and makes the next start load the test host.
        bridge(activity).appEnv("test");
        assertTrue(activity.isFinishing());
        assertEquals(url("customer.test.service.example"), web(start(null).get()).getLastLoadedUrl());
    }

    @Test
    public void requestFCMTokenSendsTheTokenAndStatus() {
        MainActivity activity = start(null).get();
        // Draining the scripts evaluated during startup first means the later messages call sees
        // only what the bridge call caused.
        messages(activity);
        bridge(activity).requestFCMToken();
        // The expected token is read from the same messaging instance the bridge asks, so the test
        // holds no fixed token value.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(sent(messages(activity), "FCMToken", "{\"token\":\"" + token + "\",\"status\":true}"));
    }

    @Test
    public void notificationSettingsOpensTheAppsSettings() {
        MainActivity activity = start(null).get();
        bridge(activity).notificationSettings();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent targets the app's own notification settings, identified by package name in
        // the extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("ch.telritix.customer", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void twintPaymentAndPairingReportTheirResult() {
        MainActivity activity = start(null).get();
        messages(activity);
        // The int 7 comes back as the string "7" in the payment result; the pairing call reports
        // state ERROR in mode UOF for its token.
        bridge(activity).twint(7);
        assertTrue(sent(messages(activity), "TwintCallback", "{\"pairingToken\":\"7\",\"state\":\"NO_TWINT\",\"mode\":\"PAYMENT\"}"));
        bridge(activity).twintUoF("AB-1");
        assertTrue(sent(messages(activity), "TwintCallback", "{\"pairingToken\":\"AB-1\",\"state\":\"ERROR\",\"mode\":\"UOF\"}"));
    }
}
