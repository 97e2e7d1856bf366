package com.example.ezmenu.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import com.example.ezmenu.MainActivity
import com.example.ezmenu.data.DefaultDataRepository
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Dịch vụ chạy nền (Foreground Service) mỗi 4 giây tự động kiểm tra đơn mới ngoài khách hàng.
 * Tự động phát tiếng chuông báo thức 🔔 và hiển thị thẻ thông báo cục bộ trên màn hình cho quán.
 */
class OrderPollingService : Service(), TextToSpeech.OnInitListener {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Cancelling serviceJob in
     * onDestroy stops the polling loop.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)
    private val repository = DefaultDataRepository()
    private var pollJob: Job? = null
    
    // Lưu các mã đơn hàng đã báo để không hiển thị thông báo lặp lại
    private val announcedOrders = mutableSetOf<String>()
    
    private var ringtone: Ringtone? = null
    private var tts: TextToSpeech? = null
    /**
     * Set asynchronously in onInit. Until then, or forever if Vietnamese voice data is missing,
     * playAlarmSound uses the ringtone.
     */
    private var isTtsReady = false
    /**
     * Starting at 0 lets the first announcement always pass the 4-second throttle.
     */
    private var lastSpeakTime = 0L

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        tts = TextToSpeech(applicationContext, this)
    }
    
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val result = tts?.setLanguage(Locale("vi", "VN"))
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                isTtsReady = true
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start so the service is promoted to foreground promptly each time it is
        // started.
        startForegroundService()
        // Repeated starts, including sticky restarts, must not launch a second polling loop.
        if (pollJob == null) {
            pollJob = serviceScope.launch {
                while (isActive) {
                    try {
                        // Đọc danh sách đơn từ API và lọc các đơn CONFIRMING
                        val response = repository.getOrders()
                        if (response.success && response.orders != null) {
                            val confirmingList = response.orders.filter { 
                                it.status.uppercase() == "CONFIRMING" 
                            }
                            
                            if (confirmingList.isNotEmpty()) {
                                // Phát chuông báo liên tục mỗi lần kiểm tra cho đến khi không còn đơn chờ duyệt
                                // An order not yet announced goes first, so a second pending order
                                // is announced while the first still waits.
                                val firstOrder = confirmingList.firstOrNull { !announcedOrders.contains(it.order_code) } ?: confirmingList.first()
                                val isServiceRequest = firstOrder.customer_name.uppercase() == "YÊU CẦU PHỤC VỤ"
                                val custAddress = firstOrder.customer_address

                                // Đơn mới chưa được báo: phát chuông và hiển thị thông báo
                                if (!announcedOrders.contains(firstOrder.order_code)) {
                                    // Codes are never removed and live only as long as this
                                    // service instance, so after a restart still-pending orders
                                    // are announced again.
                                    announcedOrders.add(firstOrder.order_code)
                                    
                                    // 1. Phát chuông báo thức và tiếng bot TTS cho tất cả các đơn hàng mới/gọi phục vụ trên toàn quán
                                    playAlarmSound(isServiceRequest, custAddress)

                                    // 2. Hiển thị thông báo đơn mới cho người bán
                                    showNewOrderNotification(
                                        firstOrder.order_code,
                                        firstOrder.customer_name,
                                        firstOrder.total_price
                                    )
                                } else {
                                    // Already announced, so only the sound repeats. It keeps
                                    // sounding every poll until no CONFIRMING order remains.
                                    playAlarmSound(isServiceRequest, custAddress)
                                }
                            } else {
                                // Không còn đơn nào đang chờ nhận -> Tự động ngừng chuông báo thức
                                stopAlarmSound()
                            }
                        }
                    } catch (e: Exception) {
                        // Network or parsing failures are logged and the loop retries after the
                        // delay.
                        e.printStackTrace()
                    }
                    
                    // Độ trễ 4 giây giữa các lần đọc API
                    delay(4000)
                }
            }
        }
        // After the process is killed the system recreates the service with a null intent. The
        // intent is unused, so that is fine.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        pollJob?.cancel()
        serviceJob.cancel()
        stopAlarmSound()
        // stopAlarmSound calls tts.stop(), so it must run before shutdown.
        tts?.shutdown()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startForegroundService() {
        val channelId = "ezmenu_service_channel"
        
        // Same target and request code 0 as the order notification, so the system treats both as
        // one PendingIntent.
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("TVO POS")
            .setContentText("Hệ thống đang chạy ngầm kiểm tra đơn mới...")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // Id 1 stays reserved for the ongoing notification; order notifications use time-derived
        // ids.
        startForeground(1, notification)
    }

    /**
     * Runs in onCreate, before startForeground needs the service channel on API 26+.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "ezmenu_service_channel",
                "Kênh dịch vụ chạy ngầm TVO POS",
                NotificationManager.IMPORTANCE_LOW
            )
            // This id differs from the one FCMNotificationService uses, so each channel has its
            // own user settings.
            val orderChannel = NotificationChannel(
                "ezmenu_orders_channel",
                "Đơn hàng mới TVO POS",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                enableVibration(true)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
            manager.createNotificationChannel(orderChannel)
        }
    }

    private fun playAlarmSound(isServiceRequest: Boolean, custAddress: String?) {
        try {
            val defaultMsg = "Đơn mới đê"
            val currentTime = System.currentTimeMillis()

            // Utilize internal Bot Text-to-Speech if available
            if (isTtsReady && tts != null) {
                // Stop the ringtone if TTS is used
                if (ringtone != null && ringtone!!.isPlaying) {
                    ringtone!!.stop()
                }

                val sharedPref = getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
                
                val spokenText: String = if (isServiceRequest) {
                    // Any value other than 2 uses the fixed stored text.
                    val ttsMode = sharedPref.getInt("tts_service_mode", 1) // 1: Basic, 2: Dynamic Tables
                    if (ttsMode == 2) {
                        val parsed = parseTableFromAddress(custAddress)
                        // Addresses that don't parse fall back to the stored text.
                        if (parsed != null) {
                            "Khu vực ${parsed.first}, bàn ${parsed.second} gọi phục vụ"
                        } else {
                            sharedPref.getString("tts_service_request_text", "Có khách gọi phục vụ") ?: "Có khách gọi phục vụ"
                        }
                    } else {
                        sharedPref.getString("tts_service_request_text", "Có khách gọi phục vụ") ?: "Có khách gọi phục vụ"
                    }
                } else {
                    sharedPref.getString("tts_notification_text", defaultMsg) ?: defaultMsg
                }
                
                // Speak at most once every 4 seconds
                if (currentTime - lastSpeakTime > 4000L) {
                    lastSpeakTime = currentTime
                    tts?.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null, "new_order_tts")
                }
            } else {
                // Fallback to the default system ringtone
                if (ringtone == null) {
                    val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    ringtone = RingtoneManager.getRingtone(applicationContext, notification)
                }
                // Only started when idle, so polls don't restart it mid-ring. Once it ends, the
                // next poll plays it again.
                if (ringtone != null && !ringtone!!.isPlaying) {
                    ringtone!!.play()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Tách khu vực và số bàn từ địa chỉ dạng "Khu vực: <khu> - Bàn: <số>"
    private fun parseTableFromAddress(address: String?): Pair<String, String>? {
        if (address == null) {
            return null
        }
        try {
            // Removes both "Khu vực:" and "Khu vực " forms, case-insensitively.
            val cleaned = address
                .replace(Regex("Khu vực:\\s*", RegexOption.IGNORE_CASE), "")
                .replace(Regex("Khu vực\\s+", RegexOption.IGNORE_CASE), "")
            // Example: "Khu vực: Sân vườn - Bàn: 5 (VIP)" gives ("Sân vườn", "5"). The area cannot
            // contain a hyphen, and the table stops at whitespace or a parenthesis.
            val regex = Regex("([^-]+)-\\s*Bàn\\s*[:]?\\s*([^\\s()]+)", RegexOption.IGNORE_CASE)
            val match = regex.find(cleaned)
            if (match != null) {
                val area = match.groupValues[1].trim()
                val table = match.groupValues[2].trim()
                return Pair(area, table)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun stopAlarmSound() {
        try {
            if (ringtone != null && ringtone!!.isPlaying) {
                ringtone!!.stop()
            }
            tts?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNewOrderNotification(orderCode: String, customerName: String, totalPrice: Double) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(this, "ezmenu_orders_channel")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("🔔 Có đơn hàng mới chờ duyệt!")
            .setContentText("Mã đơn: $orderCode | Khách: $customerName | Tiền: ${totalPrice.toInt()}đ")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
