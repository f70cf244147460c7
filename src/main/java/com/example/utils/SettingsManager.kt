/*
 * Keeps a dark-theme flag in a process-wide StateFlow that is mirrored to SharedPreferences. init
 * loads the stored value, and setDarkTheme writes both the preference and the flow, so collectors
 * see the change at once.
 */
package com.example.utils

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object SettingsManager {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_DARK_THEME = "dark_theme_enabled"

    /**
     * Starts as true, so collectors see dark before init runs, which matches the stored default.
     */
    private val _isDarkTheme = MutableStateFlow(true)
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _isDarkTheme.value = prefs.getBoolean(KEY_DARK_THEME, true) // Default to dark theme
    }

    fun setDarkTheme(context: Context, enabled: Boolean) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes to disk in the background, and the flow is updated without waiting for
        // that write.
        prefs.edit().putBoolean(KEY_DARK_THEME, enabled).apply()
        _isDarkTheme.value = enabled
    }
}
