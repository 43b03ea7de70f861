/*
 * Receives Firebase Cloud Messaging callbacks and forwards them inside the app through
 * LocalBroadcastManager. A message with a notification body first triggers a local broadcast
 * announcing the push, then appears as a system notification; data-only messages are just logged.
 * A new registration token is rebroadcast locally under an action and an extra key taken from
 * string resources, so receivers must use those same resources to match.
 */
package ch.telritix.customer

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class ParkingpayMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        // The data payload is logged whether or not it is empty.
        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        val body = remoteMessage.notification?.body
        // A message with no notification body, such as a data-only one, posts nothing.
        if (body != null) {
            Log.d(TAG, "Message Notification Body: " + body)
            sendNotification(body, remoteMessage.notification?.title)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token: $token")

        // The action and extra key are resource strings, so a receiver must read the same
        // resources to match this broadcast.
        val tokenRefresh = Intent(getString(R.string.token_refresh_intent))
        tokenRefresh.putExtra(getString(R.string.token_refresh_value), token)

        LocalBroadcastManager.getInstance(this).sendBroadcast(tokenRefresh)
    }


    private fun sendNotification(body: String, title: String? = null) {
        // Tell the app about the push notification
        val sendMessage = Intent(getString(R.string.sendmessage))
        sendMessage.putExtra(getString(R.string.sendmessage_name), "PushNotificationCallback")

        LocalBroadcastManager.getInstance(this).sendBroadcast(sendMessage)

        // use FLAG_ONE_SHOT, together with FLAG_IMMUTABLE on api levels 23 and above
        val requestCode = 0
        val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
        // Wraps the same broadcast intent, so tapping the notification starts an activity that
        // handles that action, and FLAG_ONE_SHOT lets it be used only once.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, sendMessage, flag)

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // A null title leaves the notification without one, and auto-cancel removes the
        // notification once it is tapped.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))
                .setContentText(body)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // With a constant ID, each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {

        private const val TAG = "ParkingpayMsgService"
    }
}
