/*
 * Tests the messaging service started under Robolectric next to a running MainActivity. A
 * messaging event intent is delivered through the service's start path, and the test then checks
 * what was posted to NotificationManager and what was evaluated in the page. Messages without a
 * notification title and body post nothing and leave the page untouched. A new token is forwarded
 * to the page as an FCMToken message with status true.
 */
package ch.telritix.customer;

import static ch.telritix.customer.MainActivityTest.messages;
import static ch.telritix.customer.MainActivityTest.sent;
import static ch.telritix.customer.MainActivityTest.start;
import static ch.telritix.customer.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    static void deliver(Intent message) {
        // create followed by startCommand with flags 0 and start id 1 sends the intent through the
        // service's normal start path, as a delivered push would go.
        Robolectric.buildService(ParkingpayMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushWithABodyPostsANotificationAndTellsThePage() {
        MainActivity activity = start(null).get();
        // Draining the startup scripts means the checks below see only what delivery caused.
        messages(activity);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        String before = web(activity).getLastEvaluatedJavascript();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("ticket", "AB12"));
        assertEquals(0, shadowOf(notifications).size());
        // assertSame compares the references, so any newly evaluated script would fail this even
        // if its text were equal.
        assertSame(before, web(activity).getLastEvaluatedJavascript());

        // The title and body extras make this a notification message; the earlier data-only one
        // had neither.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("gcm.notification.title", "Parking").putExtra("gcm.notification.body", "Ends in 10 minutes"));
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Parking", shadowOf(posted).getContentTitle());
        assertEquals("Ends in 10 minutes", shadowOf(posted).getContentText());
        // The posted notification uses the app's logo as small icon and the primary color as its
        // accent.
        assertEquals(R.drawable.logo, posted.getSmallIcon().getResId());
        assertEquals(activity.getColor(R.color.colorPrimary), posted.color);
        // the service's start runs the main looper: the page has the callback by now
        assertTrue(sent(List.of(web(activity).getLastEvaluatedJavascript()), "PushNotificationCallback", ""));
    }

    @Test
    public void newTokenReachesThePage() {
        MainActivity activity = start(null).get();
        messages(activity);
        // onNewToken is called directly on a created service, with no intent, and the token
        // reaches the page the same way the bridge's token request does.
        Robolectric.buildService(ParkingpayMessagingService.class).create().get().onNewToken("tok-9");
        assertTrue(sent(messages(activity), "FCMToken", "{\"token\":\"tok-9\",\"status\":true}"));
    }
}
