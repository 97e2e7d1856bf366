/*
 * Posts a high-priority local notification for a new order; tapping it reopens MainActivity with
 * the order code as an extra. On Android O and later each call first registers the "ezmenu_orders"
 * channel, and the builder targets that channel by the same id.
 */
package com.example.ezmenu.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.ezmenu.MainActivity

/**
 * Hiển thị thông báo cục bộ cho đơn hàng mới.
 */
class FCMNotificationService(private val context: Context) {
    
    fun showOrderNotification(orderCode: String, customerName: String, totalPrice: Double) {
        val channelId = "ezmenu_orders"
        val channelName = "Đơn hàng mới EZmenu"
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not reset the importance the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance).apply {
                description = "Kênh thông báo cho đơn hàng mới từ khách đặt"
                enableLights(true)
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // Intent để mở MainActivity khi nhấn vào thông báo
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top, which then gets this
            // intent through onNewIntent instead of a new instance being started.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("order_code", orderCode)
        }
        // One request code per order, so each notification keeps a PendingIntent with its own
        // order_code; FLAG_UPDATE_CURRENT refreshes only the same order's.
        val pendingIntent = PendingIntent.getActivity(
            context, orderCode.hashCode(), intent, 
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // setSound only takes effect below API 26. On newer versions the channel's own sound plays
        // instead.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("🔔 Có Đơn Hàng Mới!")
            .setContentText("Mã đơn: $orderCode | Khách: $customerName | Tiền: ${totalPrice.toInt()}đ")
            .setAutoCancel(true)
            .setSound(soundUri)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        // The id comes from the current milliseconds cut to Int, so each call adds a new
        // notification instead of replacing the previous one.
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
