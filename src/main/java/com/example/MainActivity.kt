/*
 * Builds the app's single Compose screen: MainActivity applies MyApplicationTheme and shows
 * MainApp, which collects one state flow from PortalViewModel and draws the top bar, the bottom
 * navigation and the content for the selected tab. Every user action goes back through a viewModel
 * call, and the view model's next state drives the redraw. The only local state is whether the
 * overflow menu is open. Tab 0 is the portal workspace, which shows the gateway until a portal is
 * chosen and the web view after that. Two back handlers first send back presses to tab 0, then out
 * of the workspace to portal selection.
 */
package com.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DesktopMac
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContent replaces any view content with this composition. MainApp is called without
        // arguments, so it gets its default activity-scoped view model.
        setContent {
            MyApplicationTheme {
                MainApp()
            }
        }
    }
}

@Composable
fun MainApp(viewModel: PortalViewModel = viewModel()) {
    // collectAsState recomposes this function on every new state. Each branch below reads from
    // this one snapshot, so the title, actions, tabs and content stay consistent with each other.
    val uiState by viewModel.uiState.collectAsState()
    
    val context = LocalContext.current
    // This is held with remember rather than in the view model, so it survives recomposition but
    // starts closed again after the activity is recreated.
    var showMenu by remember { mutableStateOf(false) }

    // 1. Navigation interceptor for back gestures or hardware buttons
    BackHandler(enabled = uiState.selectedTab != 0) {
        // When any tab other than 0 is showing, back returns to the portal tab instead of leaving
        // the activity. Its enabled condition excludes tab 0, so it never competes with the
        // handler below.
        viewModel.setSelectedTab(0)
    }

    // 2. Smart navigation: Intercept Android back button inside the portal workspace
    BackHandler(enabled = (uiState.selectedTab == 0) && uiState.hasChosenPortal && !uiState.canGoBack) {
        // This runs only on tab 0 with a portal chosen and canGoBack false. When canGoBack is
        // true, or no portal is chosen yet, neither handler here is enabled, and the press goes to
        // any other registered handler or to the activity's default.
        viewModel.returnToPortalSelection()
    }

    // The top bar, bottom bar and content below all branch on selectedTab and hasChosenPortal, so
    // the same two fields decide the whole layout.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    val base = uiState.activePortal?.title ?: "Contoso TMS"
                    val titleText = if (uiState.selectedTab == 0 && uiState.hasChosenPortal) {
                        "$base (${uiState.selectedEnvironment.shortName})"
                    } else {
                        "Contoso TMS"
                    }
                    val subtitle = if (uiState.selectedTab == 0) {
                        // The title adds the environment's shortName only in the workspace, for
                        // example "Admin (DEV)". base falls back to "Contoso TMS" when
                        // activePortal is null. On tab 0 the subtitle is the live URL once a
                        // portal is chosen, or the gateway prompt before that.
                        if (uiState.hasChosenPortal) {
                            uiState.currentUrl.removePrefix("https://").removePrefix("http://")
                        } else {
                            "Select Server & Portal Role"
                        }
                    } else {
                        // Each non-portal tab gets a fixed caption. The else branch covers tab 3
                        // and any other value.
                        when (uiState.selectedTab) {
                            1 -> "Quick Links & Destinations"
                            2 -> "Network & Diagnostics"
                            else -> "About Contoso Studio"
                        }
                    }

                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // A single line with an ellipsis keeps long portal titles from
                            // wrapping and pushing the status dot out of the bar.
                            Text(
                                text = titleText,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            
                            // The dot after the title is green while isOnline is true and red
                            // otherwise, so connectivity shows on every tab.
                            Spacer(Modifier.width(6.dp))
                            // Online/offline status dot
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(if (uiState.isOnline) Color(0xFF22C55E) else Color(0xFFEF4444))
                            )
                        }
                        // The subtitle is also clipped to one line, because a long URL would
                        // otherwise grow the bar's height.
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                ),
                actions = {
                    if (uiState.selectedTab == 0 && uiState.hasChosenPortal) {
                        // Switch Portal button
                        IconButton(
                            onClick = { viewModel.returnToPortalSelection() },
                            modifier = Modifier.testTag("appbar_switch_portal_button")
                        ) {
                            // The workspace actions appear only on tab 0 after a portal is chosen.
                            // This first button leaves the current portal for the selection
                            // screen.
                            SwitchPortalIcon()
                        }
                        
                        // Home page button
                        IconButton(
                            onClick = { 
                                val currentPortal = uiState.activePortal ?: PortalMode.ADMIN
                                val homeUrl = currentPortal.urlFor(uiState.selectedEnvironment)
                                viewModel.loadUrl(homeUrl, currentPortal, uiState.selectedEnvironment)
                            },
                            modifier = Modifier.testTag("appbar_home_button")
                        ) {
                            // The click above rebuilds the home address from the active portal, or
                            // PortalMode.ADMIN when activePortal is null, and from the selected
                            // environment. It then passes all three to loadUrl, so home always
                            // follows the current environment.
                            HomeIcon()
                        }

                        // Refresh button
                        IconButton(
                            onClick = { viewModel.triggerReload() },
                            modifier = Modifier.testTag("appbar_refresh_button")
                        ) {
                            // Reloading goes through the view model and does not touch the web
                            // view directly.
                            RefreshIcon()
                        }

                        // View mode toggle
                        IconButton(onClick = { viewModel.toggleDesktopMode() }, modifier = Modifier.testTag("appbar_view_mode_button")) {
                            // The icon shows the current mode: DesktopMac while isDesktopMode is
                            // true, Smartphone otherwise. Tapping flips the flag in the view
                            // model.
                            Icon(
                                imageVector = if (uiState.isDesktopMode) Icons.Default.DesktopMac else Icons.Default.Smartphone,
                                contentDescription = "Toggle view mode"
                            )
                        }
                        
                        // Overflow menu
                        IconButton(onClick = { showMenu = true }, modifier = Modifier.testTag("appbar_overflow_button")) {
                            // Opening only sets showMenu. Each menu item clears it before acting,
                            // so the menu closes even when the action switches tabs or screens.
                            OverflowIcon()
                        }
                        
                        // onDismissRequest covers taps outside the menu and the back press.
                        // Without it showMenu would stay true and the menu could not be closed.
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false }
                        ) {
                            DropdownMenuItem(
                                text = { ChangePortalLabel() },
                                onClick = { 
                                    showMenu = false
                                    viewModel.returnToPortalSelection()
                                },
                                leadingIcon = { ChangePortalIcon() }
                            )
                            DropdownMenuItem(
                                text = { OpenInBrowserLabel() },
                                onClick = { 
                                    showMenu = false
                                    // Uri.parse does not validate the string. startActivity
                                    // throws when no activity handles ACTION_VIEW for it.
                                    // Because openExternally catches every Exception, any failure
                                    // shows the same "No browser found" toast.
                                    openExternally(context, Uri.parse(uiState.currentUrl))
                                },
                                leadingIcon = { OpenInBrowserIcon() }
                            )
                            // This copies the current URL as plain text labelled "URL", replacing
                            // the primary clip. The toast is shown right after the call.
                            DropdownMenuItem(
                                text = { CopyUrlLabel() },
                                onClick = { 
                                    showMenu = false
                                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val clip = ClipData.newPlainText("URL", uiState.currentUrl)
                                    clipboard.setPrimaryClip(clip)
                                    Toast.makeText(context, "URL copied to clipboard", Toast.LENGTH_SHORT).show()
                                },
                                leadingIcon = { CopyUrlIcon() }
                            )
                            // The view model gets the context and a callback. The toast appears
                            // only when the view model calls that callback, not when the item is
                            // tapped.
                            DropdownMenuItem(
                                text = { ClearWebCacheLabel() },
                                onClick = { 
                                    showMenu = false
                                    viewModel.clearWebCacheOnly(context) {
                                        Toast.makeText(context, "Web cache cleared (session preserved)", Toast.LENGTH_SHORT).show()
                                    }
                                },
                                leadingIcon = { ClearWebCacheIcon() }
                            )
                            // This jumps straight to the diagnostics tab. A back press there
                            // returns to tab 0 through the first back handler.
                            DropdownMenuItem(
                                text = { DiagnosticsMenuLabel() },
                                onClick = { 
                                    showMenu = false
                                    viewModel.setSelectedTab(2)
                                },
                                leadingIcon = { DiagnosticsMenuIcon() }
                            )
                        }
                    } else if (uiState.selectedTab == 0 && !uiState.hasChosenPortal) {
                        // Before a portal is chosen, the workspace bar offers only this shortcut
                        // to diagnostics.
                        IconButton(
                            onClick = { viewModel.setSelectedTab(2) },
                            modifier = Modifier.testTag("appbar_diag_gateway_button")
                        ) {
                            DiagGatewayIcon()
                        }
                    }
                }
            )
        },
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                modifier = Modifier.testTag("bottom_nav_bar")
            ) {
                // The portal tab shows the active portal's shortName only after a portal is
                // chosen. Otherwise, or when activePortal is null, it reads "Portal".
                val activeLabel = uiState.activePortal?.shortName ?: "Portal"
                // Tab indices 0 to 3 here must match the values used by the back handlers, the top
                // bar and the content switch below. A tab is selected by comparing against
                // selectedTab.
                NavigationBarItem(
                    modifier = Modifier.testTag("nav_tab_portal"),
                    selected = uiState.selectedTab == 0,
                    onClick = { viewModel.setSelectedTab(0) },
                    icon = { PortalIcon() },
                    label = { Text(if (uiState.hasChosenPortal) activeLabel else "Portal") }
                )
                NavigationBarItem(
                    modifier = Modifier.testTag("nav_tab_links"),
                    selected = uiState.selectedTab == 1,
                    onClick = { viewModel.setSelectedTab(1) },
                    icon = { LinksIcon() },
                    label = { LinksLabel() }
                )
                NavigationBarItem(
                    modifier = Modifier.testTag("nav_tab_diagnostics"),
                    selected = uiState.selectedTab == 2,
                    onClick = { viewModel.setSelectedTab(2) },
                    icon = { DiagnosticsIcon() },
                    label = { DiagnosticsLabel() }
                )
                NavigationBarItem(
                    modifier = Modifier.testTag("nav_tab_about"),
                    selected = uiState.selectedTab == 3,
                    onClick = { viewModel.setSelectedTab(3) },
                    icon = { AboutIcon() },
                    label = { AboutLabel() }
                )
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.TopStart) {
            // Each index shows one screen. A selectedTab outside 0 to 3 leaves the padded Box
            // empty.
            when (uiState.selectedTab) {
                0 -> {
                    if (uiState.hasChosenPortal) {
                        // The web view gets both the view model and this state snapshot, so it can
                        // report navigation back and read the current URL, mode and reload
                        // requests.
                        TMSWebView(viewModel, uiState)
                    } else {
                        // Until a portal and environment are chosen, tab 0 shows the gateway, and
                        // the workspace actions and the second back handler stay off.
                        PortalGatewayScreen(viewModel, uiState)
                    }
                }
                1 -> QuickLinksScreen(viewModel)
                2 -> DiagnosticsScreen(viewModel, uiState)
                3 -> AboutScreen(viewModel)
            }
        }
    }
}
