/*
 * Describes one quick link: display text, target URL, an icon with optional tint, a tag, and an
 * optional portal mode and environment.
 */
package com.example

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class QuickPortalLink(
    val title: String,
    val subtitle: String,
    val url: String,
    val icon: ImageVector,
    val iconTint: Color?,
    val tag: String,
    val portalMode: PortalMode? = null,
    val environment: ServerEnvironment? = null
)
