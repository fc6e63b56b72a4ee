/*
 * Builds the app's Material 3 theme, where MyApplicationTheme picks one color scheme and wraps its
 * content in MaterialTheme with that scheme and Typography. Wallpaper-based dynamic colors are
 * used only when dynamicColor is requested on Android 12 (API S) or newer. Otherwise the dark flag
 * picks one of the two fixed schemes built from Color.kt.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Roles left out here, such as secondaryContainer and the error colors, keep darkColorScheme's
 * default values.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryCyanDark,
    onPrimary = OnPrimaryCyanDark,
    primaryContainer = PrimaryContainerCyanDark,
    onPrimaryContainer = OnPrimaryContainerCyanDark,
    secondary = SecondaryTealDark,
    onSecondary = OnSecondaryTealDark,
    background = BackgroundDark,
    onBackground = OnSurfaceDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceVariantDark,
    onSurfaceVariant = OnSurfaceVariantDark
)

private val LightColorScheme = lightColorScheme(
    primary = PrimaryBlue,
    onPrimary = OnPrimaryBlue,
    primaryContainer = PrimaryContainerBlue,
    onPrimaryContainer = OnPrimaryContainerBlue,
    secondary = SecondaryTeal,
    onSecondary = OnSecondaryTeal,
    secondaryContainer = SecondaryContainerTeal,
    onSecondaryContainer = OnSecondaryContainerTeal,
    background = SurfaceLight,
    onBackground = OnSurfaceLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceVariantLight,
    onSurfaceVariant = OnSurfaceVariantLight
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is off by default, so the app's own palette is used
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // Branches are checked top to bottom, so dynamicColor set to true on API 30 skips the first
    // branch and falls through to the fixed dark or light scheme.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // LocalContext is read only in this branch because the dynamic scheme functions need a
            // Context to fetch the system palette.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
