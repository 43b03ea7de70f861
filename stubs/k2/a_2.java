// Stand-in for the vision library's barcode: b is its raw value.
package k2;

public final class a_2 {
    /** The format flag of QR codes. */
    public static final int QR_CODE = 256;

    public final String b;

    a_2(String rawValue) {
        this.b = rawValue;
    }
}
