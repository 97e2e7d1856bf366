/*
 * The start command's host program: MainActivity run under Robolectric (a stand-in for a device)
 * against the API stand-in on this machine, printing what the first screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
package com.example.ezmenu.stubs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.ezmenu.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val api = ApiServerStandIn().also { System.setProperty("ezmenu.api.url", it.baseUrl) }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        composeRule.waitForIdle()
        val texts = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("API stand-in: ${api.baseUrl}")
        println("First screen: ${texts.joinToString(" | ")}")
        api.stop()
    }
}
