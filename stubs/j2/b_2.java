// Stand-in for the vision library's detector (the real one runs inside Google Play services): hands
// the items that detect finds in each camera frame to the processor.
package j2;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class b_2<T> {
    private volatile b_3<T> processor;

    /** Sets the processor that receives the detections of each frame. */
    public void d(b_3<T> processor) {
        this.processor = processor;
    }

    protected abstract SparseArray<T> detect(Bitmap frame);

    /** Called by the camera source for each frame. */
    void receiveFrame(Bitmap frame) {
        b_3<T> current = processor;
        if (current != null) {
            current.receiveDetections(new a_2<>(detect(frame)));
        }
    }

    public interface b_3<T> {
        void release();

        void receiveDetections(a_2<T> detections);
    }

    /** The detections of one frame. */
    public static final class a_2<T> {
        private final SparseArray<T> items;

        a_2(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }
}
