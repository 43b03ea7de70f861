/*
 * Tests TicketActivity, the QR scanner that the page's scanQRCode opens from MainActivity. A test
 * builds a QR bitmap, hands it to j2.a_2.hold, and waits while the main looper is idled until the
 * scanner finishes or shows a toast. A ticket code on the app host sends MainActivity back with
 * the ticket, which the page then gets as a TicketCallback. Other codes give one "Unknown ticket"
 * toast and keep the scanner open. A denied camera permission finishes the scanner with a toast.
 */
package ch.telritix.customer;

import static ch.telritix.customer.JSBridgeTest.bridge;
import static ch.telritix.customer.MainActivityTest.messages;
import static ch.telritix.customer.MainActivityTest.sent;
import static ch.telritix.customer.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {

    @After
    public void takePictureAway() {
        // Runs after every test, including failed ones, and hands null to j2.a_2.hold in place of
        // any bitmap a test gave it.
        j2.a_2.hold(null);
    }

    static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix, which is then copied into pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Index i walks the pixels row by row: i % 200 is the column and i / 200 the row, so i
            // = 401 reads column 1 of row 2.
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** The scanner that the page's scanQRCode opens; with the permission, its surface is created as on a device. */
    static TicketActivity scanner(MainActivity main, boolean cameraAllowed) {
        if (cameraAllowed) {
            // The grant has to come before the scanner is built, because the scanner checks the
            // permission when it starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Clearing earlier starts means the next started activity is the one scanQRCode launches.
        shadowOf(main).clearNextStartedActivities();
        bridge(main).scanQRCode();
        TicketActivity scanner = Robolectric.buildActivity(TicketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        if (cameraAllowed) {
            SurfaceView surface = scanner.findViewById(R.id.surfaceView);
            // Every callback registered on the fake holder gets surfaceCreated, since Robolectric
            // never creates the surface on its own.
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        return scanner;
    }

    /**
     * Polls every 20 ms, idling the main looper each round, and returns quietly at the deadline
     * without failing, so callers assert afterwards.
     */
    static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void ticketQrCodeReturnsTheTicketToMainActivity() throws Exception {
        ActivityController<MainActivity> main = start(null);
        TicketActivity scanner = scanner(main.get(), true);
        j2.a_2.hold(qr("https://service.example/t/AB12"));
        // Waits up to ten seconds for the scanner to read the bitmap and finish itself.
        waitUntil(scanner::isFinishing, 10_000);

        Intent back = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        messages(main.get());
        // Delivering the scanner's intent as a new intent is what makes MainActivity send the
        // ticket to the page.
        main.newIntent(back);
        assertTrue(sent(messages(main.get()), "TicketCallback", "AB12"));
    }

    @Test
    public void otherCodeShowsUnknownTicketOnceAndCloseFinishes() throws Exception {
        TicketActivity scanner = scanner(start(null).get(), true);
        ShadowToast.reset();
        j2.a_2.hold(qr("https://other.example/t/AB12"));
        // First waits for the first toast, then for a fixed 500 ms, which gives a repeated scan
        // time to show a second toast before the count is checked.
        waitUntil(() -> ShadowToast.shownToastCount() > 0, 10_000);
        waitUntil(() -> false, 500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Unknown ticket", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        scanner.findViewById(R.id.buttonClose).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void deniedCameraPermissionFinishesWithAToast() throws Exception {
        TicketActivity scanner = scanner(start(null).get(), false);
        // Without the grant the scanner asks for the camera; the test then answers with a denial
        // for the request code it passes.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        scanner.onRequestPermissionsResult(1001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
    }
}
