package com.example

import android.net.Uri

object UrlSecurityPolicy {

    // Constants
    const val STUDIO_HOST = "company.example"
    /**
     * Same value as ONLINE_HOST, so either name matches the same host.
     */
    const val PRODUCTION_HOST = "portal-online.example"
    const val LOCAL_HOST = "portal-local.example"
    const val ONLINE_HOST = "portal-online.example"

    val ALLOWED_PRODUCTION_HOSTS = setOf(
        ONLINE_HOST,
        LOCAL_HOST
    )

    val EXTERNAL_APPROVED_HOSTS = setOf(
        STUDIO_HOST,
        "www.$STUDIO_HOST"
    )

    sealed class NavigationAction {
        data class OpenExternal(val uri: Uri) : NavigationAction()
        object AllowInternal : NavigationAction()
        object Block : NavigationAction()
        data class HandleIntent(val uri: Uri) : NavigationAction()
    }

    /**
     * Check order matters: intent schemes come first because tel or mailto URIs usually have no
     * host and would otherwise be blocked.
     */
    fun evaluateUrl(urlString: String?): NavigationAction {
        if (urlString.isNullOrBlank()) return NavigationAction.Block

        val uri = try {
            Uri.parse(urlString.trim())
        } catch (e: Exception) {
            return NavigationAction.Block
        }

        // A string without a scheme, such as a bare "portal-online.example/x", is blocked.
        val scheme = uri.scheme?.lowercase() ?: return NavigationAction.Block

        // 1. Handle OS Intent-based schemes safely
        val intentSchemes = setOf("tel", "mailto", "whatsapp", "sms", "geo")
        if (intentSchemes.contains(scheme)) {
            return NavigationAction.HandleIntent(uri)
        }

        // 2. Block suspicious or unauthorized schemes
        val blockedSchemes = setOf("file", "javascript", "data", "content", "about")
        if (blockedSchemes.contains(scheme)) {
            return NavigationAction.Block
        }

        // Hosts are matched exactly, so subdomains are not covered by the sets below
        val host = uri.host?.lowercase() ?: return NavigationAction.Block

        // Hosts are tested before the scheme, so any scheme not caught above with a listed host is
        // allowed or opened.
        return when {
            // Allow production hosts internally
            ALLOWED_PRODUCTION_HOSTS.contains(host) -> NavigationAction.AllowInternal

            // Approved external sites (like studio)
            EXTERNAL_APPROVED_HOSTS.contains(host) -> NavigationAction.OpenExternal(uri)

            // Any other http/https host opens in the default browser
            setOf("http", "https").contains(scheme) -> {
                // Return open external for standard web links that aren't explicitly allowed inside
                NavigationAction.OpenExternal(uri)
            }

            else -> NavigationAction.Block
        }
    }

    /**
     * Helper to sanitize and validate production hostnames
     */
    fun sanitizeCustomUrl(input: String?): String? {
        if (input.isNullOrBlank()) return null
        var trimmed = input.trim()
        
        // Ensure HTTPS for production requirement
        if (!trimmed.startsWith("https://", ignoreCase = true)) {
            if (trimmed.startsWith("http://", ignoreCase = true)) {
                trimmed = "https://" + trimmed.substring(7)
            } else {
                trimmed = "https://$trimmed"
            }
        }

        return try {
            val uri = Uri.parse(trimmed)
            // Lowercasing makes the "localhost" test case-insensitive.
            val host = uri.host?.lowercase() ?: return null
            
            // Common IP filters (rejecting raw internal/loopback IPs in production settings)
            if (host == "localhost" || host.startsWith("127.") || host.startsWith("10.") || host.startsWith("192.168.") || host.contains("..") || host.contains(" ")) {
                null
            } else {
                uri.toString() // Return the parsed URI
            }
        } catch (e: Exception) {
            null
        }
    }
}
