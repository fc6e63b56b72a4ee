/*
 * Checks UrlSecurityPolicy's two functions and PortalViewModel.loadUrl directly, without any UI.
 * evaluateUrl sorts a URL into one NavigationAction. sanitizeCustomUrl turns a typed address into
 * an https URL or returns null. loadUrl maps a portal URL back to its server and portal.
 */
package com.example

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.UrlSecurityPolicy.NavigationAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlRulesTest {
    @Test
    fun evaluateUrlKeepsPortalHostsInsideAndSendsTheRestOut() {
        // Every portal-and-server pair built by urlFor must stay AllowInternal. The URL doubles as
        // the failure message, so a failure names the URL that broke.
        PortalMode.entries.flatMap { p -> ServerEnvironment.entries.map { p.urlFor(it) } }
            .forEach { assertEquals(it, NavigationAction.AllowInternal, UrlSecurityPolicy.evaluateUrl(it)) }
        // Any other https host is sent out as OpenExternal, even one under company.example.
        assertTrue(UrlSecurityPolicy.evaluateUrl("https://company.example/news") is NavigationAction.OpenExternal)
        assertTrue(UrlSecurityPolicy.evaluateUrl("https://other.example/") is NavigationAction.OpenExternal)
        // tel and mailto links become HandleIntent.
        assertTrue(UrlSecurityPolicy.evaluateUrl("tel:+15550100") is NavigationAction.HandleIntent)
        assertTrue(UrlSecurityPolicy.evaluateUrl("mailto:desk@company.example") is NavigationAction.HandleIntent)
        // file URLs are blocked. A portal host without a scheme is blocked as well, because
        // evaluateUrl adds no https the way sanitizeCustomUrl does.
        assertEquals(NavigationAction.Block, UrlSecurityPolicy.evaluateUrl("file:///etc/hosts"))
        assertEquals(NavigationAction.Block, UrlSecurityPolicy.evaluateUrl("portal-online.example/x"))
    }

    @Test
    fun sanitizeCustomUrlForcesHttpsAndRejectsLoopbackAndPrivateHosts() {
        assertEquals("https://portal-local.example/x", UrlSecurityPolicy.sanitizeCustomUrl("portal-local.example/x"))
        // An explicit http scheme is upgraded to https.
        assertEquals("https://portal-local.example/x", UrlSecurityPolicy.sanitizeCustomUrl("http://portal-local.example/x"))
        // localhost, loopback, and 10.x and 192.168.x hosts return null, with or without a port or
        // path.
        listOf("localhost", "127.0.0.1:8080", "10.1.2.3", "192.168.0.10/admin")
            .forEach { assertNull(it, UrlSecurityPolicy.sanitizeCustomUrl(it)) }
    }

    @Test
    fun loadUrlFindsServerAndPortalOfAPortalUrl() {
        // Built directly from the application context, with no activity involved.
        val viewModel = PortalViewModel(ApplicationProvider.getApplicationContext<Application>())
        viewModel.loadUrl(PortalMode.ADMIN.localUrl)
        assertEquals(ServerEnvironment.LOCAL, viewModel.uiState.value.selectedEnvironment)
        assertEquals(PortalMode.ADMIN, viewModel.uiState.value.activePortal)
        // On the same host, ?role=call switches the portal to CALL_TEAM while the server stays
        // LOCAL.
        viewModel.loadUrl("https://portal-local.example/login?role=call")
        assertEquals(ServerEnvironment.LOCAL, viewModel.uiState.value.selectedEnvironment)
        assertEquals(PortalMode.CALL_TEAM, viewModel.uiState.value.activePortal)
    }
}
