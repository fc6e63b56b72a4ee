package com.example

// State model for the portal UI and diagnostics
data class PortalUiState(
    val hasChosenPortal: Boolean = false,
    val selectedEnvironment: ServerEnvironment = ServerEnvironment.ONLINE,
    val activePortal: PortalMode? = null,
    val currentUrl: String = PortalMode.ADMIN.onlineUrl,
    val title: String = "Acme TMS",
    val isLoading: Boolean = false,
    val progress: Float = 0f,
    val canGoBack: Boolean = false,
    val canGoForward: Boolean = false,
    val hasError: Boolean = false,
    val errorCode: Int = 0,
    val errorDescription: String = "",
    val isDesktopMode: Boolean = false,
    val isOnline: Boolean = true,
    val transportName: String = "Unknown",
    val selectedTab: Int = 0,
    val isRunningDiagnostics: Boolean = false,
    val diagnosticResult: DiagnosticResult? = null,
    val reloadTrigger: Int = 0
)
