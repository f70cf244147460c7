/*
 * Draws a five-item bottom navigation bar and highlights the tab that matches the current route
 * string. The caller supplies that route and one callback per tab. The bar only reports taps and
 * never changes the route itself, so the caller must pass the new route back before the highlight
 * moves. All items share one colour scheme: the selected icon and label are PrimaryGreen over a
 * PrimaryGreen indicator at 20% alpha, and unselected ones are white at 60% alpha.
 */
package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.navigation.Routes
import com.example.ui.theme.CardDark
import com.example.ui.theme.PrimaryGreen

/**
 * Selection compares the route by exact string equality with Routes constants. Only the five
 * top-level routes can light a tab. A filled route such as "group/42", an unlisted route or an
 * empty string leaves every item unselected.
 */
@Composable
fun AppBottomNavigation(
    currentRoute: String,
    onNavigateToHome: () -> Unit,
    onNavigateToActivity: () -> Unit,
    onNavigateToFriends: () -> Unit,
    onNavigateToGroups: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    // Items appear left to right in the order they are declared.
    NavigationBar(
        containerColor = CardDark,
        contentColor = Color.White,
        tonalElevation = 8.dp
    ) {
        // The label repeats the selected check to switch between bold and normal weight. Changing
        // which route selects this item means editing both comparisons, or the icon highlight and
        // the bold text will disagree.
        NavigationBarItem(
            selected = currentRoute == Routes.HOME,
            onClick = onNavigateToHome,
            icon = {
                Icon(
                    Icons.Filled.Home,
                    contentDescription = "Home"
                )
            },
            label = {
                Text(
                    "Home",
                    fontWeight = if (currentRoute == Routes.HOME) FontWeight.Bold else FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = PrimaryGreen,
                selectedTextColor = PrimaryGreen,
                indicatorColor = PrimaryGreen.copy(alpha = 0.2f),
                unselectedIconColor = Color.White.copy(alpha = 0.6f),
                unselectedTextColor = Color.White.copy(alpha = 0.6f)
            )
        )
        // This item shows the Notifications icon but is selected only for Routes.ACTIVITY, not
        // Routes.NOTIFICATIONS. Tapping it calls onNavigateToActivity.
        NavigationBarItem(
            selected = currentRoute == Routes.ACTIVITY,
            onClick = onNavigateToActivity,
            icon = {
                Icon(
                    Icons.Filled.Notifications,
                    contentDescription = "Activity"
                )
            },
            label = {
                Text(
                    "Activity",
                    fontWeight = if (currentRoute == Routes.ACTIVITY) FontWeight.Bold else FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = PrimaryGreen,
                selectedTextColor = PrimaryGreen,
                indicatorColor = PrimaryGreen.copy(alpha = 0.2f),
                unselectedIconColor = Color.White.copy(alpha = 0.6f),
                unselectedTextColor = Color.White.copy(alpha = 0.6f)
            )
        )
        // This item is selected only on Routes.FRIENDS. The colour arguments are repeated in every
        // item rather than shared, so a colour change has to be made in all five blocks.
        NavigationBarItem(
            selected = currentRoute == Routes.FRIENDS,
            onClick = onNavigateToFriends,
            icon = {
                Icon(
                    Icons.Filled.Person,
                    contentDescription = "Friends"
                )
            },
            label = {
                Text(
                    "Friends",
                    fontWeight = if (currentRoute == Routes.FRIENDS) FontWeight.Bold else FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = PrimaryGreen,
                selectedTextColor = PrimaryGreen,
                indicatorColor = PrimaryGreen.copy(alpha = 0.2f),
                unselectedIconColor = Color.White.copy(alpha = 0.6f),
                unselectedTextColor = Color.White.copy(alpha = 0.6f)
            )
        )
        // This item is selected only on exactly Routes.GROUPS. Routes.CREATE_GROUP, the
        // GROUP_DETAIL pattern or a filled group route all leave this tab unhighlighted.
        NavigationBarItem(
            selected = currentRoute == Routes.GROUPS,
            onClick = onNavigateToGroups,
            icon = {
                Icon(
                    Icons.Filled.Groups,
                    contentDescription = "Groups"
                )
            },
            label = {
                Text(
                    "Groups",
                    fontWeight = if (currentRoute == Routes.GROUPS) FontWeight.Bold else FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = PrimaryGreen,
                selectedTextColor = PrimaryGreen,
                indicatorColor = PrimaryGreen.copy(alpha = 0.2f),
                unselectedIconColor = Color.White.copy(alpha = 0.6f),
                unselectedTextColor = Color.White.copy(alpha = 0.6f)
            )
        )
        // This is the rightmost item, and it is selected only on Routes.SETTINGS. Routes.ABOUT and
        // every other route leave it unselected.
        NavigationBarItem(
            selected = currentRoute == Routes.SETTINGS,
            onClick = onNavigateToSettings,
            icon = {
                Icon(
                    Icons.Filled.Settings,
                    contentDescription = "Settings"
                )
            },
            label = {
                Text(
                    "Settings",
                    fontWeight = if (currentRoute == Routes.SETTINGS) FontWeight.Bold else FontWeight.Normal
                )
            },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = PrimaryGreen,
                selectedTextColor = PrimaryGreen,
                indicatorColor = PrimaryGreen.copy(alpha = 0.2f),
                unselectedIconColor = Color.White.copy(alpha = 0.6f),
                unselectedTextColor = Color.White.copy(alpha = 0.6f)
            )
        )
    }
}
