/*
 * Holds a single immutable UI state for a WebView-based portal screen in a StateFlow and changes
 * it only through copy-on-update calls. Connectivity is read once at construction and then kept
 * current by a ConnectivityManager callback that tracks every internet-capable network it has been
 * told about. The UI reports WebView events and user actions back through the public methods.
 * Whenever the page should load again, reloadTrigger is incremented. Diagnostics run on the IO
 * dispatcher and check DNS resolution and then an HTTPS HEAD request against the selected
 * environment's host.
 */
package com.example

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.net.InetAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PortalViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every change goes through update, which applies the copy to the latest value, so concurrent
     * callers such as the network callback and UI events do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(PortalUiState())
    val uiState: StateFlow<PortalUiState> = _uiState.asStateFlow()

    /**
     * If the cast yields null, every connectivity call below short-circuits, capabilities stay
     * null, and the state reports offline with the "Disconnected" label.
     */
    private val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    // Kept so that onCleared can unregister it. Only the callback touches availableNetworks.
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * A set ignores repeated onAvailable calls for the same network, and mutableSetOf keeps
     * insertion order, so firstOrNull in onLost returns the earliest-added network still up.
     */
    private val availableNetworks = mutableSetOf<Network>()

    /**
     * The snapshot runs first so the state reflects real connectivity before any callback arrives;
     * later callbacks overwrite it.
     */
    init {
        // 1. Check initial state
        checkInitialConnectivity()
        // 2. Register real-time network callback
        registerNetworkCallback()
    }

    private fun checkInitialConnectivity() {
        val network = connectivityManager?.activeNetwork
        val capabilities = connectivityManager?.getNetworkCapabilities(network)
        // Comparing with true treats a null capabilities object, as with no active network, as
        // offline.
        val isAvailable = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val transportType = getTransportName(capabilities)
        
        _uiState.update { it.copy(
            isOnline = isAvailable,
            transportName = transportType
        ) }
    }

    /**
     * Branch order decides the label when several transports are present: a network reporting both
     * Wi-Fi and cellular shows "Wi-Fi", and one with only a VPN transport shows "Other Network".
     */
    private fun getTransportName(capabilities: NetworkCapabilities?): String {
        return when {
            capabilities == null -> "Disconnected"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular Mobile Data"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            else -> "Other Network"
        }
    }

    private fun registerNetworkCallback() {
        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            
            // The request requires INTERNET, so onAvailable fires only for internet-capable
            // networks. That is why it sets isOnline to true without checking.
            connectivityManager?.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    val caps = connectivityManager?.getNetworkCapabilities(network)
                    // The label follows whichever network became available most recently, which is
                    // not necessarily the device's default network.
                    val transport = getTransportName(caps)
                    availableNetworks.add(network)
                    _uiState.update { it.copy(isOnline = true, transportName = transport) }
                }

                // The device stays online while another tracked network is up, and the label
                // shows that network.
                override fun onLost(network: Network) {
                    availableNetworks.remove(network)
                    // Example: with Wi-Fi and cellular tracked and Wi-Fi lost, remaining is the
                    // cellular network, so isOnline stays true and the label becomes "Cellular
                    // Mobile Data". With nothing left, the label is "Disconnected".
                    val remaining = availableNetworks.firstOrNull()
                    val transport = getTransportName(remaining?.let { connectivityManager?.getNetworkCapabilities(it) })
                    _uiState.update { it.copy(isOnline = remaining != null, transportName = transport) }
                }

                // Only the transport label changes here, and only for the active network.
                // Availability is left to onAvailable and onLost.
                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    // Changes reported for a tracked network that is not the default one leave the
                    // state untouched.
                    if (network != connectivityManager?.activeNetwork) return
                    val transport = getTransportName(networkCapabilities)
                    _uiState.update { it.copy(transportName = transport) }
                }
            }.also { networkCallback = it })
        } catch (e: Exception) {
            // Live network updates unavailable; the app proceeds without them
        }
    }

    override fun onCleared() {
        // Unregistering stops callbacks from updating a ViewModel that is being discarded.
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        super.onCleared()
    }

    fun setServerEnvironment(environment: ServerEnvironment) {
        // The old diagnostic result described the previous environment's host, so it is cleared.
        _uiState.update { it.copy(selectedEnvironment = environment, diagnosticResult = null) }
    }

    /**
     * The default environment is read from the state at call time. Incrementing reloadTrigger
     * makes the page load again even when targetUrl equals the current URL.
     */
    fun selectPortal(portal: PortalMode, environment: ServerEnvironment = _uiState.value.selectedEnvironment) {
        val targetUrl = portal.urlFor(environment)
        _uiState.update { it.copy(
            hasChosenPortal = true,
            activePortal = portal,
            selectedEnvironment = environment,
            currentUrl = targetUrl,
            title = portal.title,
            hasError = false,
            selectedTab = 0,
            reloadTrigger = it.reloadTrigger + 1
        ) }
    }

    fun returnToPortalSelection() {
        // Only the selection flags change; currentUrl and activePortal are kept.
        _uiState.update { it.copy(
            hasChosenPortal = false,
            selectedTab = 0
        ) }
    }

    fun setSelectedTab(tab: Int) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    fun loadUrl(url: String, portalMode: PortalMode? = null, environmentOverride: ServerEnvironment? = null) {
        // A null result from the policy means the URL is rejected. In that case nothing else in
        // the state changes and no reload is triggered.
        val safeUrl = UrlSecurityPolicy.sanitizeCustomUrl(url)
        if (safeUrl == null) {
            // Reject the URL and show an inline error
            _uiState.update { it.copy(
                hasError = true,
                errorDescription = "Invalid or unapproved URL format. HTTPS is required.",
                errorCode = -1
            ) }
            return
        }

        val currentState = _uiState.value

        // The host is lowercased before it is compared with the environment hosts. A parse failure
        // gives a null host, which falls through to the current environment.
        val host = try {
            Uri.parse(safeUrl).host?.lowercase()
        } catch (e: Exception) {
            null
        }
        
        // Use the override if given, otherwise deduce the environment from known hosts
        val deduceEnv = environmentOverride ?: when (host) {
            ServerEnvironment.ONLINE.host -> ServerEnvironment.ONLINE
            ServerEnvironment.LOCAL.host -> ServerEnvironment.LOCAL
            else -> currentState.selectedEnvironment
        }

        // Determine portal mode: use passed value, or detect call/admin role, or keep current (fallback to ADMIN)
        val deduceMode = portalMode ?: when {
            // The checks are plain substring matches on the whole URL. Because the call check
            // comes first, a URL containing both "role=call" and "role=admin" resolves to
            // CALL_TEAM.
            safeUrl.contains("role=call", ignoreCase = true) || safeUrl.contains("competition-call", ignoreCase = true) -> PortalMode.CALL_TEAM
            // A host in the production allow-list selects ADMIN even without a role parameter.
            safeUrl.contains("role=admin", ignoreCase = true) || UrlSecurityPolicy.ALLOWED_PRODUCTION_HOSTS.contains(host) -> PortalMode.ADMIN
            else -> currentState.activePortal ?: PortalMode.ADMIN
        }

        _uiState.update { it.copy(
            currentUrl = safeUrl,
            selectedEnvironment = deduceEnv,
            activePortal = deduceMode,
            hasChosenPortal = true,
            hasError = false,
            selectedTab = 0,
            reloadTrigger = it.reloadTrigger + 1
        ) }
    }

    fun triggerReload() {
        // Clearing hasError lets the error view give way to the reloaded page.
        _uiState.update { it.copy(hasError = false, reloadTrigger = it.reloadTrigger + 1) }
    }

    fun toggleDesktopMode() {
        // The reloadTrigger bump makes the page load again under the new mode.
        _uiState.update { it.copy(
            isDesktopMode = !it.isDesktopMode,
            reloadTrigger = it.reloadTrigger + 1
        ) }
    }

    /**
     * WebView progress runs 0 to 100. Example: 45 gives progress 0.45 with isLoading true; 100
     * gives 1.0 with isLoading false; 0 also gives isLoading false.
     */
    fun updateProgress(newProgress: Int) {
        _uiState.update { it.copy(
            progress = newProgress / 100f,
            isLoading = newProgress in 1..99
        ) }
    }

    fun onPageStarted(url: String) {
        // errorDescription is cleared here but errorCode keeps its last value.
        _uiState.update { it.copy(
            currentUrl = url,
            isLoading = true,
            hasError = false,
            errorDescription = ""
        ) }
    }

    fun onPageFinished(title: String?, canBack: Boolean, canForward: Boolean) {
        // A null or blank page title falls back to the active portal's title, or to "Example TMS"
        // when no portal is set.
        val fallbackTitle = _uiState.value.activePortal?.title ?: "Example TMS"
        _uiState.update { it.copy(
            isLoading = false,
            title = title?.takeIf { t -> t.isNotBlank() } ?: fallbackTitle,
            canGoBack = canBack,
            canGoForward = canForward
        ) }
    }

    fun onReceivedError(code: Int, description: String) {
        // isLoading is turned off so the progress indicator stops when a load fails.
        _uiState.update { it.copy(
            hasError = true,
            errorDescription = description,
            errorCode = code,
            isLoading = false
        ) }
    }

    // Clear the WebView cache, then reload
    fun clearWebCacheOnly(context: Context, onComplete: () -> Unit) {
        // viewModelScope runs on the main thread, where a WebView must be created. The throwaway
        // WebView exists only to reach clearCache, whose cache is shared by the app's WebViews.
        viewModelScope.launch {
            try {
                val tempWebView = WebView(context)
                tempWebView.clearCache(true)
                tempWebView.destroy()
            } catch (e: Exception) {
                // ignore
            }
            // The reload and onComplete run even if clearing threw.
            triggerReload()
            onComplete()
        }
    }

    // Hard Reset of all web cookies, cache, session storage
    fun resetLoginSessions(context: Context, onComplete: () -> Unit) {
        // The steps run in order: cache, then web storage, then cookies. The reload starts only
        // after the cookie removal callback has resumed the coroutine.
        viewModelScope.launch {
            try {
                val tempWebView = WebView(context)
                tempWebView.clearCache(true)
                tempWebView.destroy()
                WebStorage.getInstance().deleteAllData()
                // Cookie removal is asynchronous, so the reload waits for its callback. flush()
                // writes the cookie store to persistent storage.
                suspendCoroutine { done -> CookieManager.getInstance().removeAllCookies { done.resume(Unit) } }
                CookieManager.getInstance().flush()
            } catch (e: Exception) {
                // ignore
            }
            triggerReload()
            onComplete()
        }
    }

    fun runRealDiagnostics(targetEnvironment: ServerEnvironment = _uiState.value.selectedEnvironment) {
        // The flag is set before the coroutine starts, so the UI can show progress immediately.
        _uiState.update { it.copy(isRunningDiagnostics = true) }
        viewModelScope.launch {
            // DNS lookups and socket I/O block, so they run on the IO dispatcher and not on the
            // main thread.
            val result = withContext(Dispatchers.IO) {
                performNetworkDiagnostics(targetEnvironment)
            }
            _uiState.update { it.copy(isRunningDiagnostics = false, diagnosticResult = result) }
        }
    }

    /**
     * Each stage gates the next: no internet capability returns at once, and a DNS failure skips
     * the HTTPS test. Every path yields a complete DiagnosticResult.
     */
    private fun performNetworkDiagnostics(targetEnvironment: ServerEnvironment): DiagnosticResult {
        val hostName = targetEnvironment.host
        val baseTestUrl = "https://$hostName"
        
        // 1. Check Network Transport status
        val network = connectivityManager?.activeNetwork
        val capabilities = connectivityManager?.getNetworkCapabilities(network)
        val activeTransport = getTransportName(capabilities)
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        // The timestamp uses the device's default locale and time zone.
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        
        if (!isConnected) {
            return DiagnosticResult(
                transportType = activeTransport,
                isNetworkAvailable = false,
                dnsResolvedIp = null,
                isDnsSuccess = false,
                dnsErrorMessage = "No active Internet connection on device",
                httpsResponseCode = null,
                isHttpsSuccess = false,
                httpsLatencyMs = null,
                httpsErrorMessage = "Network interface offline",
                testedHost = hostName,
                timestampFormatted = currentTime
            )
        }

        // 2. Perform DNS Resolution
        var resolvedIp: String? = null
        var isDnsSuccess = false
        var dnsError: String? = null
        try {
            // getByName returns a single address, and hostAddress gives its textual form.
            val address = InetAddress.getByName(hostName)
            resolvedIp = address.hostAddress
            isDnsSuccess = true
        } catch (e: Exception) {
            dnsError = e.message ?: "DNS resolution failed"
        }

        // 3. Perform HTTPS HEAD test with TLS details
        var httpsStatusCode: Int? = null
        var isHttpsSuccess = false
        var httpsLatencyMs: Long? = null
        var httpsError: String? = null

        if (isDnsSuccess) {
            // Latency is measured from before the URL is built, so it includes connecting, the TLS
            // handshake and reading the status. It is also recorded when the request fails.
            val startTime = System.currentTimeMillis()
            var conn: HttpsURLConnection? = null
            try {
                val url = URL(baseTestUrl)
                conn = url.openConnection() as HttpsURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.instanceFollowRedirects = true
                conn.requestMethod = "HEAD"
                conn.setRequestProperty("User-Agent", "Example-TMS-Android-Diagnostics/1.1")
                
                conn.connect()
                // responseCode reports the status of the last response after any redirects that
                // were followed.
                val status = conn.responseCode
                httpsLatencyMs = System.currentTimeMillis() - startTime
                httpsStatusCode = status
                // Example: 301 counts as success; 404 counts as failure but leaves httpsError
                // null, so only the status code explains it.
                isHttpsSuccess = status in 200..399
            } catch (e: SSLException) {
                httpsLatencyMs = System.currentTimeMillis() - startTime
                httpsStatusCode = null
                isHttpsSuccess = false
                httpsError = "TLS/SSL Certificate Verification Failed: ${e.message}"
            } catch (e: Exception) {
                httpsLatencyMs = System.currentTimeMillis() - startTime
                httpsStatusCode = null
                isHttpsSuccess = false
                httpsError = e.message ?: "Connection timed out or refused"
            } finally {
                // The connection is disconnected in finally, so it is released whether the request
                // succeeded or threw.
                conn?.disconnect()
            }
        } else {
            httpsError = "Skipped (DNS unresolved)"
        }

        return DiagnosticResult(
            transportType = activeTransport,
            isNetworkAvailable = isConnected,
            dnsResolvedIp = resolvedIp,
            isDnsSuccess = isDnsSuccess,
            dnsErrorMessage = dnsError,
            httpsResponseCode = httpsStatusCode,
            isHttpsSuccess = isHttpsSuccess,
            httpsLatencyMs = httpsLatencyMs,
            httpsErrorMessage = httpsError,
            testedHost = hostName,
            timestampFormatted = currentTime
        )
    }
}
