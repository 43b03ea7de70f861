// Stand-in for the TWINT payment SDK (served by no registry). This device has no TWINT app, so a
// well-formed request answers TW_B_APP_NOT_INSTALLED: nothing is ever paid.
package o0;

import android.app.Activity;

import java.util.function.Consumer;

public final class a_2 {
    /** Makes the client; both environments answer alike here. */
    public static a_2 a(b_2 environment) {
        return new a_2();
    }

    /** Starts a payment with the code shown to the user. */
    public void h(String code, Consumer<c_2> callback, Activity activity) {
        callback.accept(answer(code, activity));
    }

    /** Starts the pairing of a user on file (UoF). */
    public void i(String code, Consumer<c_2> callback, Activity activity) {
        callback.accept(answer(code, activity));
    }

    private static c_2 answer(String code, Activity activity) {
        if (activity == null) {
            return c_2.TW_ANDROID_RESULT_HANDLER_IS_NULL;
        }
        if (code == null || !code.matches("[0-9]+")) {
            return c_2.TW_T_CODE_FORMAT_INVALID;
        }
        return c_2.TW_B_APP_NOT_INSTALLED;
    }
}
