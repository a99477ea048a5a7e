/*
 * Builds a blue Material 3 color scheme for light mode and another for dark mode, then wraps the
 * app's content in MaterialTheme with one of them. AppTheme picks the scheme from darkTheme, which
 * defaults to the system setting, so callers can force a mode for previews or tests. Any color
 * role not named in either scheme keeps the default that lightColorScheme or darkColorScheme
 * supplies.
 */
package com.ralmelin.files.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Light-mode palette; each of these colors has a counterpart in the dark-mode palette below.
 */
private val CobaltPrimary = Color(0xFF1565C0)
private val CobaltSecondary = Color(0xFF1976D2)
private val CobaltTertiary = Color(0xFF0288D1)
private val CobaltPrimaryContainer = Color(0xFFD6E4FF)
private val CobaltOnPrimaryContainer = Color(0xFF001B3D)
private val CobaltLightBackground = Color(0xFFF6F8FB)
private val CobaltLightSurface = Color(0xFFFFFFFF)
private val CobaltLightSurfaceVariant = Color(0xFFE2E8F0)
private val CobaltLightOutline = Color(0xFFCBD5E1)
/**
 * Dark mode swaps the container roles: CobaltDarkOnPrimaryContainer reuses 0xFFD6E4FF, the
 * light-mode primaryContainer, and the container itself becomes the deep blue 0xFF0D47A1.
 */
private val CobaltDarkPrimary = Color(0xFF90CAF9)
private val CobaltDarkSecondary = Color(0xFF64B5F6)
private val CobaltDarkTertiary = Color(0xFF4FC3F7)
private val CobaltDarkPrimaryContainer = Color(0xFF0D47A1)
private val CobaltDarkOnPrimaryContainer = Color(0xFFD6E4FF)
private val CobaltDarkBackground = Color(0xFF0A1322)
private val CobaltDarkSurface = Color(0xFF111E33)
private val CobaltDarkSurfaceVariant = Color(0xFF1E314D)
private val CobaltDarkOutline = Color(0xFF3B506D)

/**
 * Roles not set here, such as error and the surface container shades, come from lightColorScheme's
 * defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = CobaltPrimary,
    onPrimary = Color.White,
    primaryContainer = CobaltPrimaryContainer,
    onPrimaryContainer = CobaltOnPrimaryContainer,
    secondary = CobaltSecondary,
    onSecondary = Color.White,
    tertiary = CobaltTertiary,
    onTertiary = Color.White,
    background = CobaltLightBackground,
    onBackground = Color(0xFF0F172A),
    surface = CobaltLightSurface,
    onSurface = Color(0xFF0F172A),
    surfaceVariant = CobaltLightSurfaceVariant,
    onSurfaceVariant = Color(0xFF334155),
    outline = CobaltLightOutline,
)

/**
 * onPrimary and onSecondary share the dark navy 0xFF003258, so text drawn on the pale dark-mode
 * blues stays dark and readable.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CobaltDarkPrimary,
    onPrimary = Color(0xFF003258),
    primaryContainer = CobaltDarkPrimaryContainer,
    onPrimaryContainer = CobaltDarkOnPrimaryContainer,
    secondary = CobaltDarkSecondary,
    onSecondary = Color(0xFF003258),
    tertiary = CobaltDarkTertiary,
    onTertiary = Color(0xFF003544),
    background = CobaltDarkBackground,
    onBackground = Color(0xFFE2E8F0),
    surface = CobaltDarkSurface,
    onSurface = Color(0xFFE2E8F0),
    surfaceVariant = CobaltDarkSurfaceVariant,
    onSurfaceVariant = Color(0xFF94A3B8),
    outline = CobaltDarkOutline,
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only colorScheme is overridden, so typography and shapes stay at MaterialTheme's defaults.
    // With the default argument, switching the system to dark mode recomposes this call and swaps
    // the scheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        content = content,
    )
}
