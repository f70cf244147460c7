/*
 * Builds a dark and a light Material 3 color scheme from the palette and wraps content in
 * MaterialTheme with the one picked by the darkTheme flag.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Both surface and surfaceVariant use CardDark, so variant containers look like cards;
 * primaryContainer is the accent at 20% alpha with the full accent drawn on it.
 */
private val DarkPremiumColorScheme = darkColorScheme(
    primary = PrimaryGreen,
    onPrimary = TextPrimary,
    primaryContainer = PrimaryGreen.copy(alpha = 0.2f),
    onPrimaryContainer = PrimaryGreen,
    
    secondary = SecondaryPurple,
    onSecondary = TextPrimary,

    background = BackgroundDark,
    onBackground = TextPrimary,
    
    surface = CardDark,
    onSurface = TextPrimary,
    surfaceVariant = CardDark,
    onSurfaceVariant = TextSecondary,
    
    error = ActionRed,
    outline = TextSecondary.copy(alpha = 0.5f)
)

/**
 * Uses the same role mapping as the dark scheme, but text on primary and secondary is Color.White
 * and the backgrounds, surfaces and text come from the light palette.
 */
private val LightPremiumColorScheme = lightColorScheme(
    primary = PrimaryGreen,
    onPrimary = Color.White,
    primaryContainer = PrimaryGreen.copy(alpha = 0.2f),
    onPrimaryContainer = PrimaryGreen,
    
    secondary = SecondaryPurple,
    onSecondary = Color.White,

    background = BackgroundLight,
    onBackground = TextPrimaryLight,
    
    surface = CardLight,
    onSurface = TextPrimaryLight,
    surfaceVariant = CardLight,
    onSurfaceVariant = TextSecondaryLight,
    
    error = ActionRed,
    outline = TextSecondaryLight.copy(alpha = 0.5f)
)

@Composable
fun ThemeMyApplication(
    darkTheme: Boolean = true, // Forcibly default to dark theme
    dynamicColor: Boolean = false, // Not applied; the custom color schemes are always used
    content: @Composable () -> Unit
) {
    // Any false value selects the light scheme; no other scheme can be chosen here.
    val colorScheme = if (darkTheme) {
        DarkPremiumColorScheme
    } else {
        LightPremiumColorScheme
    }

    // Nested components get these colors through MaterialTheme.colorScheme rather than reading the
    // palette constants directly.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
