// Stand-in for the vision library's barcode detector (the real one runs inside Google Play
// services): decodes the QR codes of each frame with ZXing.
package k2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

public final class b_2 extends j2.b_2<k2.a_2> {
    private final int formats;

    private b_2(int formats) {
        this.formats = formats;
    }

    @Override
    protected SparseArray<k2.a_2> detect(Bitmap frame) {
        SparseArray<k2.a_2> barcodes = new SparseArray<>();
        if ((formats & k2.a_2.QR_CODE) == 0) {
            return barcodes;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(bitmap);
            for (int i = 0; i < results.length; i++) {
                barcodes.put(i, new k2.a_2(results[i].getText()));
            }
        } catch (NotFoundException none) {
            // no QR code in this frame
        }
        return barcodes;
    }

    /** Builder; b sets the formats to look for. */
    public static final class a_2 {
        private int formats;

        public a_2(Context context) {
        }

        public a_2 b(int formats) {
            this.formats = formats;
            return this;
        }

        public b_2 a() {
            return new b_2(formats);
        }
    }
}
