/*
 * Holds one composable lambda per bottom navigation destination, each drawing a rounded Material
 * icon. Because they live in an object, every reference reuses the same lambda instance.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.PersonOutline
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Singleton icon references for the bottom navigation bar.
 */
internal object AppBottomNavigationSingletons {
    /**
     * The null description marks the icon as decorative, so accessibility services skip it and the
     * enclosing navigation item's label must name the destination.
     */
    val homeIcon: @Composable (() -> Unit) = {
        Icon(Icons.Rounded.Home, null)
    }
    val notificationsIcon: @Composable (() -> Unit) = {
        Icon(Icons.Rounded.Notifications, null)
    }
    val personOutlineIcon: @Composable (() -> Unit) = {
        Icon(Icons.Rounded.PersonOutline, null)
    }
    val groupsIcon: @Composable (() -> Unit) = {
        Icon(Icons.Rounded.Groups, null)
    }
    val settingsIcon: @Composable (() -> Unit) = {
        Icon(Icons.Rounded.Settings, null)
    }
}
