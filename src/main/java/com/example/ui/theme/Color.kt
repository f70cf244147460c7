/*
 * Palette constants for the theme's color schemes: the dark and light groups supply background,
 * card and text colors, while the green, purple and red accents are shared by both.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val PrimaryGreen = Color(0xFF22C55E)
val SecondaryPurple = Color(0xFFA855F7)

val BackgroundDark = Color(0xFF0F172A)
val CardDark = Color(0xFF1E293B)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFF94A3B8)

val ActionRed = Color(0xFFEF4444)

val BackgroundLight = Color(0xFFF8FAFC)
val CardLight = Color(0xFFFFFFFF)
val TextPrimaryLight = Color(0xFF0F172A)
val TextSecondaryLight = Color(0xFF64748B)
