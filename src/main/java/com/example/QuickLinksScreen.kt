package com.example

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.PrimaryBlue
import com.example.ui.theme.SecondaryTeal

/** One card for each portal on each server. */
private val quickLinks = ServerEnvironment.entries.flatMap { env ->
    PortalMode.entries.map { portal ->
        QuickPortalLink(
            title = portal.title,
            subtitle = env.title,
            url = portal.urlFor(env),
            icon = if (portal == PortalMode.ADMIN) Icons.Default.AdminPanelSettings else Icons.Default.Campaign,
            iconTint = if (env == ServerEnvironment.ONLINE) PrimaryBlue else SecondaryTeal,
            tag = "quick_link_${env.name.lowercase()}_${portal.name.lowercase()}",
            portalMode = portal,
            environment = env
        )
    }
}

@Composable
fun QuickLinksScreen(viewModel: PortalViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    var customUrl by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        quickLinks.forEach { link ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.loadUrl(link.url, link.portalMode, link.environment) }
                    .testTag(link.tag)
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(link.icon, contentDescription = null, tint = link.iconTint ?: LocalContentColor.current)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(link.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Text(link.subtitle, style = MaterialTheme.typography.bodySmall)
                        Text(link.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        OutlinedTextField(
            value = customUrl,
            onValueChange = { customUrl = it },
            label = { Text("Custom portal address") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("custom_url_field")
        )
        Button(onClick = { viewModel.loadUrl(customUrl) }, modifier = Modifier.testTag("custom_url_open_button")) {
            Text("Open")
        }
        // loadUrl marks its own refusal with errorCode -1.
        if (uiState.hasError && uiState.errorCode == -1) {
            Text(uiState.errorDescription, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("custom_url_error"))
        }
    }
}
