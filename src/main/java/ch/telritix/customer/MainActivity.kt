/*
 * Hosts one WebView that loads a web app from a host picked by a stored environment setting, and
 * passes native events into that page. Push tokens, ticket values from intents or deep-link paths,
 * and local broadcasts all go through sendMessageToWebView, which calls
 * window.messageFromNativeDevice on the WebView's thread. Downloads started by the page wait in
 * downloadsToExecute until storage permission allows, then go to DownloadManager, and the last one
 * enqueued is opened in a viewer when it completes. onCreate sets up the WebView, its clients and
 * the receivers before the first load, and onDestroy unregisters them. A load error shows
 * errorLayout until a retry reload finishes without a new error.
 */
package ch.telritix.customer

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import ch.telritix.customer.MainActivityKt.envStrToEnum

import com.google.firebase.messaging.FirebaseMessaging

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.json.JSONObject

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

class MainActivity : Activity() {

    companion object {
        /**
         * Milliseconds in which a second back press closes the activity: a press at 10000 then one
         * at 11500 finishes, because 12000 > 11500; a second press at 12500 only restarts the
         * window.
         */
        private const val DOUBLE_TAP_BACK_INTERVAL = 2000
        /**
         * Matched in onRequestPermissionsResult to release or drop the pending downloads.
         */
        private const val REQUEST_WRITE_STORAGE = 112
        private const val TAG = "MainActivity"
    }

    private lateinit var mWebView: WebView
    private lateinit var errorLayout: LinearLayout
    /**
     * Set by onReceivedError and cleared by the retry button; onPageFinished reads it with
     * reloadPressed to decide whether to hide errorLayout.
     */
    private var errorOccured: Boolean = false
    private var reloadPressed: Boolean = false
    /**
     * Starts at 0, so the first back press never finishes the activity.
     */
    private var lastBackTap = 0L

    /**
     * Requests wait here while storage permission is asked for; emptied by
     * addDownloadToExecuteToQueue or by a denial.
     */
    private val downloadsToExecute = mutableListOf<DownloadManager.Request>()
    /**
     * Only the id of the most recently enqueued download is kept, so if several are enqueued
     * together, only the last is opened on completion.
     */
    private var lastDownloadId: Long? = null

    private var notificationStatus: Boolean? = null

    /**
     * fluxAction sends the current values of uuid and appVersion, which stay empty until setUuid
     * and setAppVersion run.
     */
    private var uuid: String = ""
    private var appVersion: String = ""

    /**
     * Kept so onDestroy can unregister each receiver from LocalBroadcastManager.
     */
    private val messageReceivers: MutableList<BroadcastReceiver> = mutableListOf()

    /**
     * serializeNulls makes null fields appear as null in the JSON sent to the page instead of
     * being left out.
     */
    private val gson: Gson by lazy {
        GsonBuilder().serializeNulls().create()
    }

    /**
     * Receives the system broadcast for every finished download, not only this app's.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Downloads other than the last one enqueued here are ignored.
            if (id != this@MainActivity.lastDownloadId) {
                return
            }

            val downloadManager: DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val uri: Uri? = downloadManager.getUriForDownloadedFile(id)
            val mimeType: String? = downloadManager.getMimeTypeForDownloadedFile(id)
            val intentView = Intent(Intent.ACTION_VIEW)
            intentView.apply {
                // The read grant lets the viewer app open the content uri from DownloadManager.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(uri, mimeType)
            }
            // A failed download has no uri, and a type may have no viewer app.
            try {
                startActivity(intentView)
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "No app opens download $id", e)
            }
        }
    }

    /**
     * Retry button on errorLayout: reloads the page and marks the reload so a clean finish hides
     * the error.
     */
    private inner class ButtonHandler : View.OnClickListener {
        override fun onClick(v: View) {
            errorOccured = false
            //Flag was set to make sure that the ErrorLayout is removed after the reload button was pressed
            reloadPressed = true
            mWebView.reload()
        }
    }

    /**
     * initialTicket comes from the launch path and is delivered once after the first page
     * finishes, since the page can only take messages once loaded.
     */
    private inner class WrapperWebViewClient(var initialTicket: String?) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // The layout is hidden only after a retry reload that hit no new error; a reload that
            // fails again leaves it shown.
            if (!errorOccured && reloadPressed) {
                errorLayout.visibility = View.GONE
                reloadPressed = false
            }
            if (initialTicket != null) {
                sendMessageToWebView("TicketCallback", initialTicket!!)
                // Cleared so later page loads do not send the ticket again.
                initialTicket = null
            }
            // Runs after every finished load so each newly loaded page gets the token.
            readAndSendTokenAndStatus()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            // Errors reported as ERROR_UNKNOWN are passed on to super without showing the error
            // layout.
            if(errorCode != ERROR_UNKNOWN) {
                Log.e(TAG, "Received error from webview: $errorCode for url $failingUrl")
                errorLayout.visibility = View.VISIBLE
                errorOccured = true
            }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
            if (rerr.errorCode != ERROR_UNKNOWN) {
                Log.e(TAG, "Received error from webview: ${rerr.description}")
                // Only failures on the environment's own host show the error layout. getHostForEnv
                // also shows the environment toast outside Prod each time this runs.
                if(req.url.host == getHostForEnv()) {
                    errorLayout.visibility = View.VISIBLE
                    errorOccured = true
                }
            }
            super.onReceivedError(view, req, rerr)
        }
    }

    private inner class WrapperWebChromeClient : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // Grants geolocation to any origin that asks; retain false means WebView does not
            // store the grant.
            callback.invoke(origin, true, false)
        }
    }

    /**
     * Builds a DownloadManager request carrying the page's cookies for the URL, so the download
     * uses the same session as the WebView.
     */
    private inner class WebDownloadListener(val mainActivity: MainActivity) : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimeType: String,
            contentLength: Long
        ) {
            Toast.makeText(applicationContext, "Preparing download", Toast.LENGTH_LONG).show()
            val request = DownloadManager.Request(Uri.parse(url))
            val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)

            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.setTitle(filename)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            request.setMimeType(mimeType)

            downloadsToExecute.add(request)

            // Below Android Q, writing to the public Downloads folder needs
            // WRITE_EXTERNAL_STORAGE; the request stays queued and onRequestPermissionsResult
            // handles it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasStorageWritePermission()) {
                ActivityCompat.requestPermissions(mainActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_STORAGE)
                return
            }

            addDownloadToExecuteToQueue()
        }
    }

    /**
     * Enqueues pending requests in order; lastDownloadId ends as the id of the last one. Clearing
     * the list stops a request from being enqueued twice.
     */
    private fun addDownloadToExecuteToQueue() {
        val downloadManager: DownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadsToExecute.forEach {
            lastDownloadId = downloadManager.enqueue(it)
        }
        downloadsToExecute.clear()
    }

    /**
     * Also records the result in notificationStatus.
     */
    private fun areNotificationsEnabled(): Boolean {
        val result = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        notificationStatus = result
        return result
    }

    private fun fluxAction(action: String, payload: Any?) {
        // Uses getHost directly, so logging shows no environment toast; getToken may give null.
        val logger = FluxLog.getInstance(applicationContext, "https://" + getHost(getEnv()))
        logger.action(getToken(), FluxLog.FluxAction(uuid, appVersion, action, payload))
    }

    /**
     * Exhaustive when: each environment maps to a subdomain host, Prod to the bare domain.
     */
    private fun getHost(e: PPEnvironment): String {
        return when (e) {
            PPEnvironment.Test -> "customer.test.service.example"
            PPEnvironment.Dev1 -> "customer.dev1.service.example"
            PPEnvironment.Dev2 -> "customer.dev2.service.example"
            PPEnvironment.Dev3 -> "customer.dev3.service.example"
            PPEnvironment.Dev4 -> "customer.dev4.service.example"
            PPEnvironment.Ebi -> "customer.ebi.service.example"
            PPEnvironment.Prod -> "service.example"
        }
    }

    /**
     * Same host as getHost(getEnv()), but shows the environment name as a toast outside Prod;
     * called on each URL build, host error check, intent route check and QR scan.
     */
    private fun getHostForEnv(): String {
        val env = getEnv()
        if (env != PPEnvironment.Prod) {
            Toast.makeText(applicationContext, env.toString(), Toast.LENGTH_LONG).show()
        }
        return getHost(env)
    }

    /**
     * Removes every "/t/" in the path: "/t/ABC" gives "ABC", and "/x/t/ABC" gives "/xABC". Paths
     * without "/t/" give null.
     */
    private fun getTicketFromPath(path: String): String? {
        if (path.contains("/t/")) {
            return path.replace("/t/", "")
        }
        return null
    }

    /**
     * Reads the token from the activity's private preferences; null when none is stored. The log
     * only tells whether it is set.
     */
    private fun getToken(): String? {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return null
        val value = sharedPref.getString(applicationContext.getString(R.string.app_token), null)
        Log.d(TAG, "Read token ${if (value == null) "null" else "***"}")
        return value
    }

    private fun getURL(withArgs: String): String {
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
        val url = StringBuilder().append("https://").append(getHostForEnv()).append(withArgs)
            .append("?lang=").append(Locale.getDefault().language)
            .append("&android_release=").append(Build.VERSION.RELEASE)
            .append("&android_codename=").append(Build.VERSION.CODENAME)
            .append("&android_app_version=").append(version)
            .append(getToken()?.let { "&token=${URLEncoder.encode(it, StandardCharsets.UTF_8.name())}" } ?: "")
            .toString()

        // The token is left out of the log
        Log.d(TAG, "Opening webview with url: ${url.substringBefore("&token=")}")
        return url
    }

    private fun hasStorageWritePermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Packs the token and notification flag as JSON for the page's FCMToken message.
     */
    private fun sendToken(token: String, enabled: Boolean) {
        val ts = TokenStatus(token, enabled)
        sendMessageToWebView("FCMToken", gson.toJson(ts))
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebSettings() {
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mWebView.settings.apply {
            // JavaScript must be on for the bridge interface and for the messageFromNativeDevice
            // calls.
            javaScriptEnabled = true
            setGeolocationEnabled(true)
            domStorageEnabled = true
            databaseEnabled = true
            allowContentAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
    }

    /**
     * Relays local broadcasts into the page: a missing payload becomes an empty string, and a
     * missing name drops the message.
     */
    private fun setupBridgeMessaging(): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val name = intent.getStringExtra(getString(R.string.sendmessage_name))
                val payload = intent.getStringExtra(getString(R.string.sendmessage_payload)) ?: ""
                if (name != null) {
                    sendMessageToWebView(name, payload)
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(getString(R.string.sendmessage)))
        return receiver
    }

    /**
     * On a token refresh broadcast, sends the new token with the current notification setting.
     */
    private fun setupFcmMessageReceivers(): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val token = intent.getStringExtra(getString(R.string.token_refresh_value))
                if (token != null) {
                    sendToken(token, areNotificationsEnabled())
                }
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(getString(R.string.token_refresh_intent)))
        return receiver
    }

    private fun setupNotifications() {
        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Turns the stored environment string into PPEnvironment via envStrToEnum.
     */
    internal fun getEnv(): PPEnvironment {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return PPEnvironment.Prod
        return envStrToEnum(sharedPref.getString(applicationContext.getString(R.string.env), null))
    }

    override fun onBackPressed() {
        if (lastBackTap + DOUBLE_TAP_BACK_INTERVAL > System.currentTimeMillis()) {
            // super already finishes the activity; finish is called again after it.
            super.onBackPressed()
            Log.d(TAG, "Finish")
            finish()
        } else {
            lastBackTap = System.currentTimeMillis()
            Toast.makeText(baseContext,
                resources.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Contents debugging is turned on only for debuggable builds, before any WebView is
        // created.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        super.onCreate(savedInstanceState)

        setupNotifications()

        setContentView(R.layout.activity_main)

        errorLayout = findViewById<LinearLayout>(R.id.lLayoutRequestError)
        val button = findViewById<View>(R.id.btnRetry)
        button.setOnClickListener(ButtonHandler())

        mWebView = findViewById<WebView>(R.id.activity_main_webview)
        setWebSettings()
        // Registered before loadUrl so the page's first scripts can find the bridge.
        mWebView.addJavascriptInterface(JSBridge(this), getString(R.string.jsbridge))

        val data = intent.data
        var appScreen = data?.path
        // Ticket links load the root page: for "/t/ABC", appScreen is "" and the ticket "ABC"
        // reaches the page after the load.
        if (appScreen == null || appScreen.contains("/t/")) {
            appScreen = ""
        }

        // Request code 0 is not handled in onRequestPermissionsResult, so the answer is not acted
        // on here. Both permissions go in one request, as a second one is dropped while the first
        // dialog is pending.
        val permissions = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 0)
        }

        val ticket = getTicketFromPath(data?.path ?: "")
        // The clients and download listener are set before loadUrl so the first load is already
        // handled by them.
        mWebView.webViewClient = WrapperWebViewClient(ticket)
        mWebView.webChromeClient = WrapperWebChromeClient()
        mWebView.setDownloadListener(WebDownloadListener(this))
        mWebView.loadUrl(getURL(appScreen))

        messageReceivers.add(setupFcmMessageReceivers())
        messageReceivers.add(setupBridgeMessaging())
        // System-wide receiver, unregistered in onDestroy.
        registerReceiver(onDownloadComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        fluxAction("create-main-activity", mapOf("main" to this.hashCode(), "webview" to mWebView.hashCode()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the bridge stops the page from calling into this destroyed activity.
        mWebView.removeJavascriptInterface(getString(R.string.jsbridge))
        messageReceivers.forEach { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        messageReceivers.clear()
        fluxAction("destroy-main-activity", mapOf("main" to this.hashCode(), "webview" to mWebView.hashCode()))
        unregisterReceiver(onDownloadComplete)
    }

    /**
     * Runs while the activity exists, so tickets go straight to the loaded page. A route on the
     * environment host without a ticket is loaded in the WebView; other hosts are ignored.
     */
    override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)
        if (data == null) return
        
        val ticket = data.getStringExtra(getString(R.string.ticket_value))
        if (ticket != null) {
            sendMessageToWebView("TicketCallback", ticket)
        }

        val route = data.data ?: return
        val ticketFromPath = route.path?.let { getTicketFromPath(it) }
        if (ticketFromPath != null) {
            sendMessageToWebView("TicketCallback", ticketFromPath)
        }
        if (ticketFromPath == null && route.host == getHostForEnv()) {
            mWebView.loadUrl(route.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers affects every WebView in the process; onResume restarts them.
        mWebView.onPause()
        mWebView.pauseTimers()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_WRITE_STORAGE -> {
                // A grant enqueues every waiting download; a denial or empty result drops them
                // all.
                if ((grantResults.isNotEmpty() && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED)) {
                    addDownloadToExecuteToQueue()
                } else {
                    downloadsToExecute.clear()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
        mWebView.resumeTimers()

        // Sends the token again on each resume, so a changed notification setting reaches the
        // page.
        readAndSendTokenAndStatus()
    }

    /**
     * Asynchronous: the listener runs once Firebase answers, and a failed task only logs.
     */
    fun readAndSendTokenAndStatus() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            val token: String? = task.result
            if (token != null) {
                sendToken(token, areNotificationsEnabled())
            }
        }
    }

    fun scanQRCode() {
        val barcodeIntent = Intent(this, TicketActivity::class.java)
        // Passes the current environment host to TicketActivity.
        barcodeIntent.putExtra(getString(R.string.ticket_host), getHostForEnv())
        startActivity(barcodeIntent)
    }

    fun sendMessageToWebView(type: String, payload: String) {
        // Runs on the WebView's thread, since callers include broadcast receivers and the Firebase
        // listener. If the page has no messageFromNativeDevice, the message is dropped without
        // error.
        mWebView.post {
            // Arguments are passed as quoted JS string literals
            mWebView.evaluateJavascript("if (window.messageFromNativeDevice) {window.messageFromNativeDevice(${JSONObject.quote(type)}, ${JSONObject.quote(payload)})}", null)
        }
    }

    fun setAppVersion(appVersion: String) {
        this.appVersion = appVersion
    }

    /**
     * Stores the environment and finishes the activity; the new host applies the next time the
     * activity is created.
     */
    fun setEnv(env: String) {
        Log.d(TAG, "Setting env $env")
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with (sharedPref.edit()) {
            putString(applicationContext.getString(R.string.env), env)
            apply()
        }
        finish()
    }

    fun setUuid(uuid: String) {
        this.uuid = uuid
    }
}
