package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Icons and labels of MainApp's top bar, overflow menu and bottom bar. An icon beside a label
// leaves its description to the label.

@Composable
fun SwitchPortalIcon() = Icon(Icons.Default.SwapHoriz, contentDescription = "Switch portal")

@Composable
fun HomeIcon() = Icon(Icons.Default.Home, contentDescription = "Home")

@Composable
fun RefreshIcon() = Icon(Icons.Default.Refresh, contentDescription = "Refresh")

@Composable
fun OverflowIcon() = Icon(Icons.Default.MoreVert, contentDescription = "More options")

@Composable
fun ChangePortalIcon() = Icon(Icons.Default.SwapHoriz, contentDescription = null)

@Composable
fun ChangePortalLabel() = Text("Change portal")

@Composable
fun OpenInBrowserIcon() = Icon(Icons.Default.OpenInBrowser, contentDescription = null)

@Composable
fun OpenInBrowserLabel() = Text("Open in browser")

@Composable
fun CopyUrlIcon() = Icon(Icons.Default.ContentCopy, contentDescription = null)

@Composable
fun CopyUrlLabel() = Text("Copy URL")

@Composable
fun ClearWebCacheIcon() = Icon(Icons.Default.DeleteSweep, contentDescription = null)

@Composable
fun ClearWebCacheLabel() = Text("Clear web cache")

@Composable
fun DiagnosticsMenuIcon() = Icon(Icons.Default.NetworkCheck, contentDescription = null)

@Composable
fun DiagnosticsMenuLabel() = Text("Diagnostics")

@Composable
fun DiagGatewayIcon() = Icon(Icons.Default.NetworkCheck, contentDescription = "Diagnostics")

@Composable
fun PortalIcon() = Icon(Icons.Default.Language, contentDescription = null)

@Composable
fun LinksIcon() = Icon(Icons.Default.Link, contentDescription = null)

@Composable
fun LinksLabel() = Text("Quick Links")

@Composable
fun DiagnosticsIcon() = Icon(Icons.Default.NetworkCheck, contentDescription = null)

@Composable
fun DiagnosticsLabel() = Text("Diagnostics")

@Composable
fun AboutIcon() = Icon(Icons.Default.Info, contentDescription = null)

@Composable
fun AboutLabel() = Text("About")
