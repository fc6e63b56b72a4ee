package com.example

/**
 * Captures and stores the diagnostic status metrics.
 */
data class DiagnosticResult(
    val transportType: String = "Unknown",
    val isNetworkAvailable: Boolean = false,
    val dnsResolvedIp: String? = null,
    val isDnsSuccess: Boolean = false,
    val dnsErrorMessage: String? = null,
    val httpsResponseCode: Int? = null,
    val isHttpsSuccess: Boolean = false,
    val httpsLatencyMs: Long? = null,
    val httpsErrorMessage: String? = null,
    val testedHost: String = ServerEnvironment.ONLINE.host,
    val timestampFormatted: String = ""
)
