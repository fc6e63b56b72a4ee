/*
 * Holds the fixed color values that Theme.kt feeds into its light and dark Material 3 color
 * schemes, each given as a packed ARGB value with a fully opaque alpha byte.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryBlue = Color(0xFF0284C7)
val OnPrimaryBlue = Color(0xFFFFFFFF)
val PrimaryContainerBlue = Color(0xFFE0F2FE)
val OnPrimaryContainerBlue = Color(0xFF0369A1)

val SecondaryTeal = Color(0xFF0D9488)
val OnSecondaryTeal = Color(0xFFFFFFFF)
val SecondaryContainerTeal = Color(0xFFCCFBF1)
val OnSecondaryContainerTeal = Color(0xFF115E59)

/**
 * Neither color scheme in Theme.kt uses these three values, so they do not reach
 * MaterialTheme.colorScheme.
 */
val DarkNavy = Color(0xFF0D2040)
val DarkNavySurface = Color(0xFF132A4F)
val DarkNavyCard = Color(0xFF1A3660)

val SurfaceLight = Color(0xFFF8FAFC) // Very slightly cool white
val OnSurfaceLight = Color(0xFF0F172A)
val SurfaceVariantLight = Color(0xFFF1F5F9)
val OnSurfaceVariantLight = Color(0xFF475569)

val PrimaryCyanDark = Color(0xFF38BDF8)
val OnPrimaryCyanDark = Color(0xFF082F49)
val PrimaryContainerCyanDark = Color(0xFF075985)
val OnPrimaryContainerCyanDark = Color(0xFFE0F2FE)

/**
 * The dark palette has no secondary container pair, so DarkColorScheme keeps the library defaults
 * for those roles.
 */
val SecondaryTealDark = Color(0xFF2DD4BF)
val OnSecondaryTealDark = Color(0xFF042F2E)

val BackgroundDark = Color(0xFF0A1220) // Deep navy
val SurfaceDark = Color(0xFF0F1C30) // Slightly lighter navy for component surfaces
val SurfaceVariantDark = Color(0xFF1A2C46)
val OnSurfaceDark = Color(0xFFF1F5F9)
val OnSurfaceVariantDark = Color(0xFF94A3B8)
