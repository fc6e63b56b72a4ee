package com.example

import android.webkit.CookieManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsAppAndVersionAndResetsLoginSessions() {
        val viewModel = ViewModelProvider(rule.activity)[PortalViewModel::class.java]
        rule.onNodeWithTag("nav_tab_about").performClick()
        rule.onAllNodesWithText("Contoso TMS").assertCountEquals(2)
        rule.onNodeWithText("1.1.01", substring = true).assertExists()
        rule.onNodeWithContentDescription("Logo").assertExists()
        CookieManager.getInstance().setCookie(PortalMode.ADMIN.onlineUrl, "session=abc")
        val reloads = viewModel.uiState.value.reloadTrigger
        rule.onNodeWithText("Reset login sessions").performClick()
        assertNull(CookieManager.getInstance().getCookie(PortalMode.ADMIN.onlineUrl))
        assertEquals(reloads + 1, viewModel.uiState.value.reloadTrigger)
        assertEquals("Login sessions reset", ShadowToast.getTextOfLatestToast())
    }
}
