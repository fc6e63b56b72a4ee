package com.example

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun PortalGatewayScreen(viewModel: PortalViewModel, uiState: PortalUiState) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Server", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        ServerEnvironment.entries.forEach { env ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.setServerEnvironment(env) }
                    .testTag("gateway_server_${env.name.lowercase()}"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = uiState.selectedEnvironment == env, onClick = { viewModel.setServerEnvironment(env) })
                Column {
                    Text(env.title, style = MaterialTheme.typography.titleSmall)
                    Text(env.description, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        Text("Portal role", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        PortalMode.entries.forEach { portal ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.selectPortal(portal) }
                    .testTag("gateway_portal_${portal.name.lowercase()}")
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(portal.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    Text(portal.subtitle, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
