/*
 * Exposes methods that a WebView page can call from JavaScript to hand data to MainActivity and
 * trigger native actions. appTokenV2 stores or removes the app token in the activity's private
 * preferences, then passes uuid and app version on, while appEnv, scanQRCode and requestFCMToken
 * forward straight to the activity. twint and twintUoF build a client for the activity's
 * environment with createTwint and pass it a callback from twintResult. That callback serializes a
 * TwintCb with Gson and sends it back to the page under the name TwintCallback.
 */
package ch.telritix.customer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import b5.m_2;

import f5.l_2;

import g5.i_2;

import o0.a_2;
import o0.b_2;
import o0.c_2;

import com.google.gson.GsonBuilder;

public final class JSBridge {
    private final MainActivity activity;
    /**
     * The application context, not the activity, is used for string resources, the package name
     * and starting the settings screen.
     */
    private final Context context;
    private static final String TAG = "JSBridge";
    public static final Companion Companion = new Companion(null);

    public JSBridge(MainActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @android.webkit.JavascriptInterface
    public final void appTokenV2(String appToken, String uuid, String appVersion) {
        g5.h_2.e(uuid, "uuid");
        g5.h_2.e(appVersion, "appVersion");
        Log.d(TAG, "Setting appToken");
        Log.d(TAG, "Got uuid " + uuid);
        // getPreferences gives this activity's private preference file; if it is null, the method
        // returns before anything is stored and before uuid and appVersion reach the activity.
        SharedPreferences preferences = this.activity.getPreferences(Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // A null token removes the entry under the app_token resource key instead of storing a
        // value.
        if (appToken == null) {
            Log.d(TAG, "Removing app token");
            editor.remove(this.context.getString(R.string.app_token));
        } else {
            editor.putString(this.context.getString(R.string.app_token), appToken);
        }
        // commit writes synchronously and returns whether it succeeded; the result is only logged,
        // so the activity setters still run after a failed write.
        boolean res = editor.commit();
        Log.d(TAG, "Commited preferences " + res);
        this.activity.setUuid(uuid);
        this.activity.setAppVersion(appVersion);
    }

    @android.webkit.JavascriptInterface
    public final void appEnv(String env) {
        g5.h_2.e(env, "env");
        Log.d("Environment", "Setting new env " + env + " from bridge");
        this.activity.setEnv(env);
    }

    @android.webkit.JavascriptInterface
    public final void scanQRCode() {
        this.activity.scanQRCode();
    }

    @android.webkit.JavascriptInterface
    public final void requestFCMToken() {
        this.activity.readAndSendTokenAndStatus();
    }

    @android.webkit.JavascriptInterface
    public final void notificationSettings() {
        Intent appSettingsIntent;
        // From Android O there is a notification settings screen selected by a package extra;
        // earlier versions open the app details screen addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appSettingsIntent =
                    (new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS))
                            .putExtra(Settings.EXTRA_APP_PACKAGE, this.context.getPackageName());
        } else {
            appSettingsIntent =
                    (new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
                            .setData(Uri.parse("package:" + this.context.getPackageName()));
        }
        g5.h_2.d(appSettingsIntent, "if (Build.VERSION.SDK_IN…t.packageName))\n        }");

        // The start goes through the application context rather than an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startActivity(this.context, appSettingsIntent, null);
    }

    private final a_2 createTwint() {
        // Only PPEnvironment.Prod selects b_2.PROD; Test, Ebi and every Dev value select b_2.PAT.
        return a_2.a(this.activity.getEnv$app_release() == PPEnvironment.Prod
                ? b_2.PROD
                : b_2.PAT);
    }


    /**
     * Creates a one-argument handler that captures code and mode, so the reply to the page carries
     * the same values the request brought in.
     */
    private final l_2<c_2, m_2> twintResult(String code, TwintMode mode) {
        final class TwintResultHandler extends i_2 implements l_2 {
            final String code;
            final TwintMode mode;

            TwintResultHandler(String code, TwintMode mode) {
                super(1);
                this.code = code;
                this.mode = mode;
            }

            /**
             * Generic entry reached through l_2; the cast to c_2 throws ClassCastException for any
             * other argument type.
             */
            @Override
            public Object invoke(Object result) {
                this.invoke((c_2) result);
                return m_2.a;
            }

            public final void invoke(c_2 result) {
                g5.h_2.e(result, "result");
                Log.d(TAG, "TWINT Result " + result);
                String status = "ERROR";
                // SUCCESS and APP_NOT_INSTALLED get their own status strings and the three listed
                // failures give ERROR; any other c_2 constant throws b5.g_2, and nothing is sent
                // to the page.
                switch (result) {
                    case TW_B_SUCCESS:
                        status = "SUCCESS";
                        break;
                    case TW_B_APP_NOT_INSTALLED:
                        status = "NO_TWINT";
                        break;
                    case TW_T_CODE_FORMAT_INVALID:
                    case TW_ANDROID_RESULT_HANDLER_IS_NULL:
                    case TW_B_ERROR:
                        status = "ERROR";
                        break;
                    default:
                        throw new b5.g_2();
                }
                // serializeNulls writes null TwintCb fields as JSON null instead of dropping them,
                // so the reply keeps the same fields.
                String json = (new GsonBuilder()).serializeNulls().create().toJson(new TwintCb(this.code, status, this.mode));
                g5.h_2.d(json, "GsonBuilder().serializeN…  )\n                    )");
                JSBridge.this.activity.sendMessageToWebView("TwintCallback", json);
            }
        }

        return new TwintResultHandler(code, mode);
    }


    @android.webkit.JavascriptInterface
    public final void twint(int code) {
        Log.d(TAG, "Got TWINT Code " + code);
        a_2 client = this.createTwint();
        // The int code is sent as its decimal string, so 1234 becomes "1234" both for client.h and
        // in the callback JSON.
        String codeStr = String.valueOf(code);
        l_2 resultHandler = this.twintResult(codeStr, TwintMode.PAYMENT);

        client.h(codeStr, (c_2 result) -> resultHandler.invoke(result), this.activity);
    }

    @android.webkit.JavascriptInterface
    public final void twintUoF(String code) {
        g5.h_2.e(code, "code");
        Log.d(TAG, "Got TWINT UoF " + code);
        a_2 client = this.createTwint();
        l_2 resultHandler = this.twintResult(code, TwintMode.UOF);

        // Unlike twint, the code arrives as a string, is used unchanged, goes to client.i and is
        // reported with mode UOF.
        client.i(code, (c_2 result) -> resultHandler.invoke(result), this.activity);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The public constructor ignores its g5.f_2 argument and delegates to the private one; the
         * class carries no state.
         */
        public Companion(g5.f_2 marker) {
            this();
        }
    }
}
