package com.example

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

const val DESKTOP_USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

@Composable
fun TMSWebView(viewModel: PortalViewModel, uiState: PortalUiState) {
    val context = LocalContext.current
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    url?.let { viewModel.onPageStarted(it) }
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    viewModel.onPageFinished(view.title, view.canGoBack(), view.canGoForward())
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (request.isForMainFrame) {
                        viewModel.onReceivedError(error.errorCode, error.description.toString())
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    when (val action = UrlSecurityPolicy.evaluateUrl(request.url.toString())) {
                        UrlSecurityPolicy.NavigationAction.AllowInternal -> false
                        is UrlSecurityPolicy.NavigationAction.OpenExternal -> openExternally(context, action.uri)
                        is UrlSecurityPolicy.NavigationAction.HandleIntent -> openExternally(context, action.uri)
                        UrlSecurityPolicy.NavigationAction.Block -> true
                    }
            }
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    viewModel.updateProgress(newProgress)
                }
            }
        }
    }
    val defaultUserAgent = remember { webView.settings.userAgentString }

    // Every raise of reloadTrigger loads the current URL, the same one again included.
    LaunchedEffect(uiState.reloadTrigger) {
        webView.settings.userAgentString = if (uiState.isDesktopMode) DESKTOP_USER_AGENT else defaultUserAgent
        webView.loadUrl(uiState.currentUrl)
    }

    // Back goes through the page history first; MainApp returns to the gateway when there is none.
    BackHandler(enabled = uiState.canGoBack) {
        webView.goBack()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        if (uiState.isLoading) {
            LinearProgressIndicator(progress = { uiState.progress }, modifier = Modifier.fillMaxWidth())
        }
        Box(modifier = Modifier.fillMaxSize()) {
            AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
            if (uiState.hasError) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(24.dp)
                        .testTag("portal_error_panel"),
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("The portal could not be loaded", style = MaterialTheme.typography.titleMedium)
                    Text(uiState.errorDescription)
                    Text("Error code: ${uiState.errorCode}", style = MaterialTheme.typography.bodySmall)
                    Button(onClick = { viewModel.triggerReload() }) { Text("Retry") }
                }
            }
        }
    }
}

/** Starts ACTION_VIEW for the uri (links leaving the portal, and the menu's "Open in browser"); true as the view loads nothing. */
fun openExternally(context: Context, uri: Uri): Boolean {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: Exception) {
        Toast.makeText(context, "No browser found", Toast.LENGTH_SHORT).show()
    }
    return true
}
