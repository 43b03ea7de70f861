/*
 * Sends Gson-encoded FluxAction records as bearer-authorized JSON POST requests to a fixed path
 * under a base URL, through a Volley request queue. getInstance hands out one shared instance,
 * built from the context and base URL of its first call. action serializes the record, attaches
 * the token and enqueues the request without reporting the reply back to the caller.
 */
package ch.telritix.customer

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson

// A Singleton class for sending Logs
class FluxLog(context: Context, baseUrl: String) {
    private val context = context
    private val baseUrl = baseUrl

    /**
     * Created on the first queued request and bound to the application context rather than the
     * passed one.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context.applicationContext)
    }

    private fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    data class FluxAction(val uuid: String, val appVersion: String, val action: String, val payload: Any?)

    private val url: String
        get() = this.baseUrl + "/ui-api/customer-account/flux-action-mobile"

    fun action(token: String?, action: FluxAction) {
        // A null token drops the action; only a debug log records it.
        if (token  === null) {
            Log.d(TAG, "Got no token for flux action")
            return
        }
        // Serialized once up front, so getBody returns the same bytes however often Volley asks
        // for them.
        val body = Gson().toJson(action)

        // The success listener ignores the response, and the error listener is null, so neither
        // outcome reaches the caller.
        val postRequest = object : StringRequest(
                Request.Method.POST, url,
                Response.Listener<String> { _ ->
                },
                null
        ) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $token"
                headers["Content-Type"] = "application/json"
                return headers
            }

            override fun getBody(): ByteArray {
                return body.toByteArray()
            }
        }


        addToRequestQueue(postRequest)

    }


    companion object {
        const val TAG = "FluxLog"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: FluxLog? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads from
         * both constructing an instance, and once INSTANCE is set, later arguments are ignored.
         */
        fun getInstance(context: Context, baseUrl: String) =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: FluxLog(context, baseUrl).also { INSTANCE = it }
                }
    }
}
