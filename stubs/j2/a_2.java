// Stand-in for the vision library's camera source (a camera is a device): while started, it hands
// the picture held before the lens (hold) to the detector as a frame, ten times a second, on its
// own thread as a camera does.
package j2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class a_2 {
    private static final long FRAME_INTERVAL_MS = 100;
    private static volatile Bitmap lens;

    private final b_2<?> detector;
    private Thread frames;

    private a_2(b_2<?> detector) {
        this.detector = detector;
    }

    /** Holds a picture before the lens of every camera, or takes it away with null. */
    public static void hold(Bitmap picture) {
        lens = picture;
    }

    /** Starts the camera; a second start while it runs changes nothing. */
    public synchronized void a(SurfaceHolder holder) throws IOException {
        if (frames != null) {
            return;
        }
        frames = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Bitmap picture = lens;
                    if (picture != null) {
                        detector.receiveFrame(picture);
                    }
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
            } catch (InterruptedException stopped) {
                // stopped by b()
            }
        }, "camera-source");
        frames.setDaemon(true);
        frames.start();
    }

    /** Stops the camera. */
    public synchronized void b() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    public static final class a_3 {
        private final b_2<?> detector;

        public a_3(Context context, b_2<?> detector) {
            this.detector = detector;
        }

        /** The preview size that is asked for; the held picture is used as it is. */
        public a_3 c(int width, int height) {
            return this;
        }

        public a_3 b(boolean autoFocus) {
            return this;
        }

        public a_2 a() {
            return new a_2(detector);
        }
    }
}
