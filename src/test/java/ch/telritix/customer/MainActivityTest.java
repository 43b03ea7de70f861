/*
 * Robolectric tests of MainActivity, plus static helpers shared by the other activity tests. start
 * builds the activity from a launcher or link intent. web exposes the WebView's shadow. messages
 * runs the main looper and collects the scripts evaluated in the page, and sent looks for a
 * messageFromNativeDevice call among them. The tests cover the start URL and setup, ticket links,
 * load errors and retry, back presses, downloads, geolocation, broadcast messages and environment
 * hosts.
 */
package ch.telritix.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher does, or as a click on the link does. */
    static ActivityController<MainActivity> start(String link) {
        // A null link means a launcher start with ACTION_MAIN and CATEGORY_LAUNCHER; any other
        // string becomes an ACTION_VIEW intent for that URI.
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup runs the activity through create, start, resume and visible, so the WebView has
        // already loaded its first URL on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The shadow records the URLs loaded, the last script evaluated and the registered JavaScript
     * interfaces, which the tests read back.
     */
    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.activity_main_webview));
    }

    /** Runs the main looper task by task and gives every script evaluated in the page meanwhile. */
    static List<String> messages(MainActivity activity) {
        List<String> scripts = new ArrayList<>();
        // The list starts from the current last script, so scripts evaluated before this call are
        // not counted again.
        String last = web(activity).getLastEvaluatedJavascript();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String script = web(activity).getLastEvaluatedJavascript();
            // References are compared, not contents, so a new evaluation with the same text still
            // counts as long as it is a new String. Only the last script of each task is seen.
            if (script != last) {
                scripts.add(script);
                last = script;
            }
        }
        return scripts;
    }

    static boolean sent(List<String> scripts, String name, String payload) {
        // JSONObject.quote turns both arguments into quoted, escaped string literals, so name
        // Hello with payload 42 must appear as window.messageFromNativeDevice("Hello", "42"), and
        // a JSON payload appears as a quoted string.
        String call = "window.messageFromNativeDevice(" + JSONObject.quote(name) + ", " + JSONObject.quote(payload) + ")";
        return scripts.stream().anyMatch(script -> script.contains(call));
    }

    /**
     * The query parameters come from the default locale and Build.VERSION, so the expected URL
     * follows whatever Robolectric reports for them.
     */
    static String url(String host) {
        return "https://" + host + "?lang=" + Locale.getDefault().getLanguage() + "&android_release="
                + Build.VERSION.RELEASE + "&android_codename=" + Build.VERSION.CODENAME + "&android_app_version=2.1.8";
    }

    @Test
    public void launcherStartLoadsTheProdUrlAndSetsUp() {
        MainActivity activity = start(null).get();
        assertEquals(url("service.example"), web(activity).getLastLoadedUrl());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("default"));
        // Fine location and notification permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(web(activity).getJavascriptInterface("JSBridge") instanceof JSBridge);
    }

    @Test
    public void ticketLinksAndNewIntents() {
        ActivityController<MainActivity> controller = start("https://service.example/t/AB12");
        MainActivity activity = controller.get();
        // A ticket link still loads the base URL of the app host; the ticket travels separately.
        assertEquals(url("service.example"), web(activity).getLastLoadedUrl());
        // The ticket is held back until the page has finished loading, so no TicketCallback is
        // sent before onPageFinished.
        assertFalse(sent(messages(activity), "TicketCallback", "AB12"));
        web(activity).getWebViewClient().onPageFinished(activity.findViewById(R.id.activity_main_webview), "https://service.example");
        assertTrue(sent(messages(activity), "TicketCallback", "AB12"));

        // Once the page has finished, a ticket extra in a new intent is sent at once.
        controller.newIntent(new Intent().putExtra("ticket", "CD34"));
        assertTrue(sent(messages(activity), "TicketCallback", "CD34"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/t/EF56")));
        assertTrue(sent(messages(activity), "TicketCallback", "EF56"));
        // A link to another path on the app host is loaded directly in the WebView.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/parking")));
        assertEquals("https://service.example/parking", web(activity).getLastLoadedUrl());
        // A link to another host is ignored, so the last loaded URL is unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/parking")));
        assertEquals("https://service.example/parking", web(activity).getLastLoadedUrl());
    }

    /**
     * Stub request in which only the URL and the main-frame flag vary; the other members return
     * fixed values.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    @Test
    public void loadErrorOnTheAppHostShowsTheErrorLayoutUntilRetrySucceeds() {
        MainActivity activity = start(null).get();
        WebView view = activity.findViewById(R.id.activity_main_webview);
        WebViewClient client = web(activity).getWebViewClient();
        View errorLayout = activity.findViewById(R.id.lLayoutRequestError);

        // An error for a subresource that is not in the main frame leaves the error layout hidden.
        client.onReceivedError(view, request("https://cdn.example/app.js", false), error(-2));
        assertEquals(View.GONE, errorLayout.getVisibility());
        // A main-frame error on the app host with code -1 also leaves it hidden; only code -2
        // shows it.
        client.onReceivedError(view, request("https://service.example/", true), error(-1));
        assertEquals(View.GONE, errorLayout.getVisibility());
        client.onReceivedError(view, request("https://service.example/", true), error(-2));
        assertEquals(View.VISIBLE, errorLayout.getVisibility());

        // Retry reloads exactly once, and the error layout stays up until onPageFinished hides it.
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(1, web(activity).getReloadInvocations());
        client.onPageFinished(view, "https://service.example");
        assertEquals(View.GONE, errorLayout.getVisibility());
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() {
        MainActivity activity = start(null).get();
        // The first back press only shows the toast; the second, made straight away, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Robolectric's download cursor has no media type column: the type comes from the request. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloads extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Returns the media type of the stored request with that id, so the viewer intent gets
            // the type given at download start.
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    @Test
    @Config(shadows = ShadowDownloads.class)
    public void downloadIsQueuedWithTheCookiesAndOpenedWhenComplete() {
        MainActivity activity = start(null).get();
        // The cookie is set for the app host before the download starts, so the queued request
        // must carry it as a "cookie" header.
        CookieManager.getInstance().setCookie("https://service.example", "session=s1");
        web(activity).getDownloadListener().onDownloadStart("https://service.example/receipt.pdf", "agent",
                "attachment; filename=receipt.pdf", "application/pdf", 100);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The title is the file name taken from the content disposition.
        assertEquals("receipt.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().stream()
                .anyMatch(h -> h.first.equals("cookie") && h.second.contains("session=s1")));

        // Clearing the started activities first means only activities started by the broadcasts
        // below are seen.
        shadowOf(activity).clearNextStartedActivities();
        // Id 5 matches no queued download, so nothing opens; id 0 is the queued request's id, so a
        // viewer opens with its media type.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        // With activity checks on, starting an intent that no activity resolves throws; the test
        // expects no viewer started and no exception reaching it.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void geolocationPromptIsGranted() {
        MainActivity activity = start(null).get();
        // A one-element array lets the lambda write the result the assertion reads.
        boolean[] granted = new boolean[1];
        web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://service.example",
                (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void sendMessageBroadcastReachesThePageUntilDestroyed() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // Draining the startup scripts means the following checks see only what each broadcast
        // caused.
        messages(activity);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        Intent message = new Intent("ch.telritix.customer.SEND_MESSAGE").putExtra("name", "Hello").putExtra("payload", "42");

        broadcasts.sendBroadcast(message);
        assertTrue(sent(messages(activity), "Hello", "42"));
        // A message without a name is not sent to the page at all.
        broadcasts.sendBroadcast(new Intent("ch.telritix.customer.SEND_MESSAGE").putExtra("payload", "42"));
        assertEquals(List.of(), messages(activity));

        // After destroy the broadcast no longer reaches the page, so the receiver must be gone.
        controller.pause().stop().destroy();
        broadcasts.sendBroadcast(message);
        assertEquals(List.of(), messages(activity));
    }

    @Test
    public void environmentsMapToTheirHosts() {
        // Null and the upper-case "DEV1" both fall back to Prod, so only the exact lower-case
        // names map to other environments.
        assertEquals(PPEnvironment.Prod, MainActivityKt.envStrToEnum(null));
        assertEquals(PPEnvironment.Prod, MainActivityKt.envStrToEnum("DEV1"));
        String[][] hosts = {
                {"prod", "Prod", "service.example"}, {"test", "Test", "customer.test.service.example"},
                {"dev1", "Dev1", "customer.dev1.service.example"}, {"dev2", "Dev2", "customer.dev2.service.example"},
                {"dev3", "Dev3", "customer.dev3.service.example"}, {"dev4", "Dev4", "customer.dev4.service.example"},
                {"ebi", "Ebi", "customer.ebi.service.example"}};
        for (String[] env : hosts) {
            assertEquals(PPEnvironment.valueOf(env[1]), MainActivityKt.envStrToEnum(env[0]));
            MainActivity previous = start(null).get();
            // getPreferences keys the file by activity class, so the value written through one
            // MainActivity is read by the next one started.
            previous.getPreferences(Context.MODE_PRIVATE).edit().putString("env", env[0]).commit();
            // Resetting the toasts first means only the new start's toast is checked: the
            // environment's name for every environment but prod, and none for prod.
            ShadowToast.reset();
            MainActivity activity = start(null).get();
            assertEquals(url(env[2]), web(activity).getLastLoadedUrl());
            assertEquals(env[0].equals("prod") ? null : env[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
