/*
 * Lists the shared activity feed from GroupViewModel as cards, in the order the activities flow
 * delivers them, each showing its text and a formatted time. The screen is one tab of the bottom
 * navigation. The bar's activity slot gets an empty lambda because this tab is already shown, and
 * the profile action sits in the top bar. An empty feed shows a message instead of the list.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.navigation.Routes
import com.example.ui.components.AppBottomNavigation
import com.example.viewmodels.GroupViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ActivityScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToFriends: () -> Unit,
    onNavigateToGroups: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    val viewModel: GroupViewModel = viewModel()
    val activities by viewModel.activities.collectAsState()
    // The formatter is remembered, so it is built once rather than on every recomposition. It uses
    // the device locale, so month abbreviations follow the phone's language, and the hour is on a
    // 24-hour clock.
    val sdf = remember { SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault()) }

    Scaffold(
        topBar = { SimpleTopBar("Activity", onProfile = onNavigateToProfile) },
        bottomBar = {
            AppBottomNavigation(Routes.ACTIVITY, onNavigateToHome, {}, onNavigateToFriends, onNavigateToGroups, onNavigateToSettings)
        }
    ) { padding ->
        if (activities.isEmpty()) {
            EmptyMessage("No activity yet", Modifier.padding(padding))
        } else {
            LazyColumn(
                Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(activities) { act ->
                    SurfaceCard {
                        Text(act.text)
                        // dateMs is passed to Date(Long), so it is read as epoch milliseconds.
                        Text(
                            sdf.format(Date(act.dateMs)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}
