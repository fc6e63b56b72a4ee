package com.example

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val connectivity get() = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun internetOver(transport: Int) = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(transport)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun runCheck(server: String) {
        rule.onNodeWithTag("nav_tab_diagnostics").performClick()
        rule.onNodeWithText(server).performClick()
        rule.onNodeWithTag("diag_run_button").performClick()
        val viewModel = ViewModelProvider(rule.activity)[PortalViewModel::class.java]
        // The result comes back through the main looper, which the compose rule's clock does not run.
        rule.waitUntil(15_000) { ShadowLooper.idleMainLooper(); viewModel.uiState.value.diagnosticResult != null }
        rule.onNodeWithTag("diag_result").performScrollTo()
    }

    @Test
    fun onlineServerCheckReachesStandInOverDnsAndHttps() {
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internetOver(NetworkCapabilities.TRANSPORT_WIFI))
        val server = PortalServerStub.start(443)
        try {
            runCheck("Online Server")
        } finally {
            server.stop(0)
        }
        rule.onNodeWithText("Tested host: portal-online.example").assertExists()
        rule.onNodeWithText("DNS: OK (127.0.0.1)").assertExists()
        rule.onNodeWithText("HTTPS: OK (HTTP 200, ", substring = true).assertExists()
        rule.onNodeWithText("Transport: Wi-Fi").assertExists()
    }

    @Test
    fun offlineDeviceSkipsDnsAndHttps() {
        shadowOf(connectivity).setActiveNetworkInfo(null)
        runCheck("Local Server")
        rule.onNodeWithText("Network available: No").assertExists()
        rule.onNodeWithText("DNS: Failed (No active Internet connection on device)").assertExists()
        rule.onNodeWithText("HTTPS: Failed (Network interface offline)").assertExists()
        rule.onNodeWithText("Tested host: portal-local.example").assertExists()
    }

    @Test
    fun statusFollowsLostAndRegainedNetwork() {
        val network = connectivity.activeNetwork!!
        rule.onNodeWithTag("nav_tab_diagnostics").performClick()
        rule.runOnUiThread { shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) } }
        rule.onNodeWithText("Status: Offline").assertExists()
        rule.onNodeWithText("Transport: Disconnected").assertExists()
        shadowOf(connectivity).setNetworkCapabilities(network, internetOver(NetworkCapabilities.TRANSPORT_WIFI))
        rule.runOnUiThread { shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) } }
        rule.onNodeWithText("Status: Online").assertExists()
        rule.onNodeWithText("Transport: Wi-Fi").assertExists()
    }

    @Test
    fun staysOnlineWhileAnotherNetworkIsUp() {
        val wifi = ShadowNetwork.newInstance(11)
        val mobile = ShadowNetwork.newInstance(12)
        shadowOf(connectivity).setNetworkCapabilities(wifi, internetOver(NetworkCapabilities.TRANSPORT_WIFI))
        shadowOf(connectivity).setNetworkCapabilities(mobile, internetOver(NetworkCapabilities.TRANSPORT_CELLULAR))
        rule.onNodeWithTag("nav_tab_diagnostics").performClick()
        rule.runOnUiThread {
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(wifi); it.onAvailable(mobile); it.onLost(wifi) }
        }
        rule.onNodeWithText("Status: Online").assertExists()
        rule.onNodeWithText("Transport: Cellular Mobile Data").assertExists()
    }

    @Test
    fun networkCallbackIsReleasedWhenActivityFinishes() {
        val connectivity = connectivity
        assertEquals(1, shadowOf(connectivity).networkCallbacks.size)
        rule.activityRule.scenario.close()
        assertEquals(0, shadowOf(connectivity).networkCallbacks.size)
    }
}
