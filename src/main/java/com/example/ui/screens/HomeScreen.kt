package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.navigation.Routes
import com.example.ui.components.AppBottomNavigation
import com.example.utils.CurrencyManager
import com.example.viewmodels.GroupViewModel
import com.example.viewmodels.NotificationCenterViewModel
import com.google.firebase.auth.FirebaseAuth

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigateToGroups: () -> Unit,
    onNavigateToFriends: () -> Unit,
    onNavigateToCreateGroup: () -> Unit,
    onNavigateToActivity: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToGroupDetail: (String) -> Unit
) {
    val viewModel: GroupViewModel = viewModel()
    val notificationViewModel: NotificationCenterViewModel = viewModel()
    val groups by viewModel.groups.collectAsState()
    val allExpenses by viewModel.allExpenses.collectAsState()
    val friendBalances by viewModel.friendBalances.collectAsState()
    val currencySymbol by CurrencyManager.currencySymbol.collectAsState()
    val unreadCount by notificationViewModel.unreadCount.collectAsState()
    // The getters read plain state, so the collected flows are the keys that recompute them.
    val owedToYou = remember(friendBalances, currencySymbol) { viewModel.getTotalOwedToYou() }
    val youOwe = remember(friendBalances, currencySymbol) { viewModel.getTotalYouOwe() }
    val balances = remember(groups, allExpenses, currencySymbol) {
        groups.associate { it.groupId to viewModel.getGroupBalance(it.groupId) }
    }
    val displayName = FirebaseAuth.getInstance().currentUser?.displayName
    val colors = MaterialTheme.colorScheme

    Scaffold(
        topBar = {
            SimpleTopBar(if (displayName.isNullOrBlank()) "Home" else "Hi, $displayName", onProfile = onNavigateToProfile) {
                IconButton(onClick = onNavigateToNotifications) {
                    BadgedBox(badge = { if (unreadCount > 0) Badge { Text("$unreadCount") } }) {
                        Icon(Icons.Rounded.Notifications, contentDescription = "Notifications")
                    }
                }
            }
        },
        bottomBar = {
            AppBottomNavigation(
                currentRoute = Routes.HOME,
                onNavigateToHome = {},
                onNavigateToActivity = onNavigateToActivity,
                onNavigateToFriends = onNavigateToFriends,
                onNavigateToGroups = onNavigateToGroups,
                onNavigateToSettings = onNavigateToSettings
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateToCreateGroup, containerColor = colors.primary) {
                Icon(Icons.Rounded.Add, contentDescription = "Create Group")
            }
        },
        containerColor = colors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            contentPadding = PaddingValues(bottom = 88.dp)
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    TotalCard("Owed to you", "$currencySymbol${String.format("%.2f", owedToYou)}", colors.primary, Modifier.weight(1f))
                    TotalCard("You owe", "$currencySymbol${String.format("%.2f", youOwe)}", colors.error, Modifier.weight(1f))
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("My Groups", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    TextButton(onClick = onNavigateToGroups) { Text("See All") }
                }
            }
            if (groups.isEmpty()) {
                item { Text("No Groups. Try creating one.", color = colors.onSurfaceVariant) }
            }
            items(groups, key = { it.groupId }) { group ->
                SurfaceCard(Modifier.clickable { onNavigateToGroupDetail(group.groupId) }) {
                    Text(group.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    BalanceText(balances[group.groupId] ?: 0.0, currencySymbol)
                }
            }
        }
    }
}

@Composable
private fun TotalCard(label: String, amount: String, color: Color, modifier: Modifier) {
    SurfaceCard(modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(amount, color = color, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    }
}
