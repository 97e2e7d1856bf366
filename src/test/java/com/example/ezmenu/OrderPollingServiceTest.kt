/*
 * Drives OrderPollingService through Robolectric's service controller: create, then a successful
 * text-to-speech init reported by hand, then a start command. Each test has its own repository
 * session, used to change orders without going through the service. The tests assert on the text
 * the shadow engine recorded and on the notifications posted. The Vietnamese voice is registered
 * and the repository logged in before each test.
 */
package com.example.ezmenu

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import com.example.ezmenu.data.DefaultDataRepository
import com.example.ezmenu.services.OrderPollingService
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** Job 15: the background watch, run through the service's own lifecycle. */
class OrderPollingServiceTest : AppTest() {
    private val repository by lazy { DefaultDataRepository() }

    @Before
    fun vietnameseVoiceAndSession() {
        // Registers vi-VN as an available language on the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale("vi", "VN"))
        runBlocking { repository.login("admin", "123456") }
    }

    /** Starts the service as the system does and returns what its voice has said so far. */
    private fun startService(): Pair<OrderPollingService, () -> List<String>> {
        val controller = Robolectric.buildService(OrderPollingService::class.java).create()
        // The last engine created is the one the service made in create, so this must run right
        // after create.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports a successful init to the service's listener before the start command arrives.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        controller.startCommand(0, 1)
        // Returns a function rather than a list, so each call reads the text spoken up to that
        // moment.
        return controller.get() to { tts.spokenTextList }
    }

    private fun waitLong(condition: () -> Boolean) = composeRule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    @Test
    fun announcesWaitingOrderOnceAndStopsWhenNoneWait() {
        prefs.edit().putString("tts_notification_text", "Có đơn mới ạ").commit()
        val code = api.placeCustomerOrder("Khách H", "4 Đinh Lễ", listOf(1 to 1))
        val (service, spoken) = startService()
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)

        // The same waiting order is spoken twice, while only one notification with the waiting
        // title is posted.
        waitLong { spoken().size == 2 }
        assertEquals(listOf("Có đơn mới ạ", "Có đơn mới ạ"), spoken())
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val titles = shadowOf(manager).allNotifications.map { it.extras.getString(NotificationCompat.EXTRA_TITLE) }
        assertEquals(1, titles.count { it == "🔔 Có đơn hàng mới chờ duyệt!" })

        // Once the order is no longer waiting, the next poll finds none and the engine is expected
        // to stop.
        runBlocking { repository.updateOrderStatus(code, "PROCESSING") }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        waitLong { tts.isStopped }
        service.onDestroy()
    }

    @Test
    fun serviceRequestInModeTwoNamesTheTableOrFallsBackToStoredText() {
        prefs.edit().putInt("tts_service_mode", 2).putString("tts_service_request_text", "Mời ra bàn").commit()
        api.placeServiceRequest("Khu vực: Tầng 1 - Bàn 2")
        val (first, firstSpoken) = startService()
        waitLong { firstSpoken().isNotEmpty() }
        // The area and table number are taken from the request's address text.
        assertEquals("Khu vực Tầng 1, bàn 2 gọi phục vụ", firstSpoken().first())
        first.onDestroy()

        // After the reset the repository logs in again before the next request is placed.
        api.reset()
        runBlocking { repository.login("admin", "123456") }
        // An address with no area and table in it makes the service speak the stored request text
        // instead.
        api.placeServiceRequest("Quầy bar")
        val (second, secondSpoken) = startService()
        waitLong { secondSpoken().isNotEmpty() }
        assertEquals("Mời ra bàn", secondSpoken().first())
        second.onDestroy()
    }
}
