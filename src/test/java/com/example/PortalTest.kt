package com.example

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PortalTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(rule.activity)[PortalViewModel::class.java]

    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun pressBack() {
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun openOnlineAdmin(): WebView {
        rule.onNodeWithTag("gateway_portal_admin").performClick()
        rule.waitForIdle()
        return webView()!!
    }

    @Test
    fun gatewayOpensChosenPortalOnChosenServer() {
        rule.onNodeWithText("Local Server").performClick()
        rule.onNodeWithText("Call Team Portal").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(PortalMode.CALL_TEAM.localUrl, shadowOf(webView()).lastLoadedUrl)
        rule.onNodeWithText("Call Team Portal (Local)").assertExists()
        rule.onNodeWithText(PortalMode.CALL_TEAM.localUrl.removePrefix("https://")).assertExists()
    }

    @Test
    fun backReturnsToFirstTabThenToGateway() {
        rule.onNodeWithTag("nav_tab_about").performClick()
        pressBack()
        rule.onNodeWithText("Select Server & Portal Role").assertExists()
        openOnlineAdmin()
        rule.onNodeWithText("Admin Portal (Online)").assertExists()
        pressBack()
        rule.onNodeWithText("Select Server & Portal Role").assertExists()
    }

    @Test
    fun finishedPageReachesViewModelAndBackKeyGoesBackInPage() {
        val view = openOnlineAdmin()
        shadowOf(view).setCanGoBack(true)
        rule.runOnUiThread { shadowOf(view).webViewClient.onPageFinished(view, PortalMode.ADMIN.onlineUrl) }
        rule.waitForIdle()
        assertEquals(view.title!!, viewModel.uiState.value.title)
        assertTrue(viewModel.uiState.value.canGoBack)
        pressBack()
        assertEquals(1, shadowOf(view).goBackInvocations)
        rule.onNodeWithText("Admin Portal (Online)").assertExists()
    }

    @Test
    fun loadErrorShowsPanelAndRetryLoadsAgain() {
        val view = openOnlineAdmin()
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        rule.runOnUiThread { shadowOf(view).webViewClient.onReceivedError(view, request(PortalMode.ADMIN.onlineUrl), error) }
        rule.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        rule.onNodeWithText("Error code: -2").assertExists()
        rule.runOnUiThread { view.loadUrl("about:blank") }
        rule.onNodeWithText("Retry").performClick()
        rule.waitForIdle()
        rule.onNodeWithTag("portal_error_panel").assertDoesNotExist()
        assertEquals(PortalMode.ADMIN.onlineUrl, shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun foreignLinksOpenOutsidePortalLinksStayInside() {
        val view = openOnlineAdmin()
        val client = shadowOf(view).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://portal-online.example/events")))
        assertNull(shadowOf(rule.activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://other.example/page")))
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://other.example/page", started.dataString)
        assertTrue(client.shouldOverrideUrlLoading(view, request("javascript:alert(1)")))
        assertNull(shadowOf(rule.activity).nextStartedActivity)
    }

    @Test
    fun viewModeButtonSwitchesUserAgentAndReloads() {
        val view = openOnlineAdmin()
        val mobileAgent = view.settings.userAgentString
        rule.runOnUiThread { view.loadUrl("about:blank") }
        rule.onNodeWithTag("appbar_view_mode_button").performClick()
        rule.waitForIdle()
        assertEquals(DESKTOP_USER_AGENT, view.settings.userAgentString)
        assertEquals(PortalMode.ADMIN.onlineUrl, shadowOf(view).lastLoadedUrl)
        rule.onNodeWithTag("appbar_view_mode_button").performClick()
        rule.waitForIdle()
        assertEquals(mobileAgent, view.settings.userAgentString)
    }

    @Test
    fun overflowMenuCopiesUrlOpensBrowserAndClearsCache() {
        val view = openOnlineAdmin()
        rule.onNodeWithTag("appbar_overflow_button").performClick()
        rule.onNodeWithText("Copy URL").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(PortalMode.ADMIN.onlineUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("URL copied to clipboard", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithTag("appbar_overflow_button").performClick()
        rule.onNodeWithText("Open in browser").performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(PortalMode.ADMIN.onlineUrl, started.dataString)
        rule.runOnUiThread { view.loadUrl("about:blank") }
        rule.onNodeWithTag("appbar_overflow_button").performClick()
        rule.onNodeWithText("Clear web cache").performClick()
        rule.waitForIdle()
        assertEquals("Web cache cleared (session preserved)", ShadowToast.getTextOfLatestToast())
        assertEquals(PortalMode.ADMIN.onlineUrl, shadowOf(view).lastLoadedUrl)
    }
}
