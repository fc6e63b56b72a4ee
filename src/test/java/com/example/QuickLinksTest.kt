/*
 * Drives the Quick Links tab of MainActivity under Robolectric through Compose test tags, then
 * checks both the visible text and the PortalViewModel state. Every test first clicks the links
 * tab, where the portal cards and the custom address field live. openCustom types an address and
 * presses the open button, and the assertions then read uiState after the clicks have run.
 */
package com.example

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickLinksTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value: each read asks ViewModelProvider for the activity's
     * PortalViewModel and returns its current state, so every assertion sees the state left by the
     * clicks just performed.
     */
    private val uiState get() = ViewModelProvider(rule.activity)[PortalViewModel::class.java].uiState.value

    /**
     * Both the field and the button are scrolled into view inside the tab's content before text
     * input or the click is sent to them.
     */
    private fun openCustom(address: String) {
        rule.onNodeWithTag("nav_tab_links").performClick()
        rule.onNodeWithTag("custom_url_field").performScrollTo().performTextInput(address)
        rule.onNodeWithTag("custom_url_open_button").performScrollTo().performClick()
    }

    @Test
    fun cardOpensItsPortalOnItsServer() {
        rule.onNodeWithTag("nav_tab_links").performClick()
        rule.onNodeWithTag("quick_link_local_admin").performScrollTo().performClick()
        rule.onNodeWithText("Admin Portal (Local)").assertExists()
        // The local admin card must set the URL to exactly ADMIN's localUrl, and the visible title
        // shows that the Portal screen opened.
        assertEquals(PortalMode.ADMIN.localUrl, uiState.currentUrl)
    }

    @Test
    fun customAddressWithoutSchemeOpensAsHttps() {
        openCustom("portal-local.example/schedule")
        rule.onNodeWithText("Admin Portal (Local)").assertExists()
        assertEquals("https://portal-local.example/schedule", uiState.currentUrl)
    }

    @Test
    fun rejectedAddressShowsInlineErrorAndStaysOnTab() {
        // A loopback address is refused: the inline error appears, the tab heading stays, and
        // selectedTab stays 1, the Quick Links tab's index.
        openCustom("127.0.0.1")
        rule.onNodeWithTag("custom_url_error").assertExists()
        rule.onNodeWithText("Quick Links & Destinations").assertExists()
        assertEquals(1, uiState.selectedTab)
    }
}
