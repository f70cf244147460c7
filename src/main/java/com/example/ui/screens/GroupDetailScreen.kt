/*
 * Shows one group: a summary card with its total and the user's balance, then its expenses newest
 * first. Tapping an expense opens the edit screen, and each row has its own delete button. Group,
 * expenses and amounts come from the shared GroupViewModel flows and helper calls, so the screen
 * redraws as they change. The top bar opens group settings and the floating button opens add
 * expense, both for this groupId. Delete errors are kept in local state and shown under the
 * summary.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.utils.CurrencyManager
import com.example.viewmodels.GroupViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupDetailScreen(
    groupId: String,
    onNavigateBack: () -> Unit,
    onNavigateToSettings: (String) -> Unit,
    onNavigateToAddExpense: (String) -> Unit,
    onNavigateToEditExpense: (String, String) -> Unit
) {
    val viewModel: GroupViewModel = viewModel()
    val groups by viewModel.groups.collectAsState()
    val allExpenses by viewModel.allExpenses.collectAsState()
    val currencySymbol by CurrencyManager.currencySymbol.collectAsState()
    // This is null until the groups flow contains this id; meanwhile the title is empty and no
    // member names are looked up.
    val group = groups.find { it.groupId == groupId }
    val users by rememberGroupMemberUsers(group?.memberIds ?: emptyList())
    // Filtering and sorting run over the full expense list on each recomposition; the larger
    // createdAt comes first.
    val expenses = allExpenses.filter { it.groupId == groupId }.sortedByDescending { it.createdAt }
    // Both values come from view model calls made during composition, so they are read again each
    // time the screen recomposes.
    val total = viewModel.getGroupTotalExpenses(groupId)
    val balance = viewModel.getGroupBalance(groupId)
    var error by remember { mutableStateOf<String?>(null) }
    val colors = MaterialTheme.colorScheme
    // Two decimals with the current symbol in front: 1234.5 gives the symbol followed by
    // "1234.50", with no grouping separator.
    fun money(x: Double) = "$currencySymbol${String.format("%.2f", x)}"

    Scaffold(
        topBar = {
            SimpleTopBar(group?.name ?: "", onNavigateBack) {
                IconButton(onClick = { onNavigateToSettings(groupId) }) {
                    Icon(Icons.Rounded.Settings, contentDescription = "Group Settings", tint = colors.primary)
                }
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { onNavigateToAddExpense(groupId) },
                containerColor = colors.primary,
                contentColor = Color.White
            ) {
                Icon(Icons.Rounded.Add, contentDescription = "Add Expense")
            }
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            contentPadding = PaddingValues(bottom = 88.dp)
        ) {
            // The summary is the list's first item, so it scrolls with the expenses; the list's 88
            // dp bottom padding lets the last card scroll clear of the floating add button.
            item {
                SurfaceCard {
                    Text("Total", color = colors.onSurfaceVariant)
                    Text(money(total), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    BalanceText(balance, currencySymbol)
                }
            }
            // A failed delete puts its message between the summary and the expenses; a later
            // failure replaces it.
            error?.let { item { Text(it, color = colors.error) } }
            if (expenses.isEmpty()) {
                item { Text("No expenses yet", color = colors.onSurfaceVariant, modifier = Modifier.padding(top = 32.dp)) }
            }
            // Tapping a card opens the edit route with both the group and expense ids; the delete
            // button inside the row takes its own tap instead.
            items(expenses) { expense ->
                SurfaceCard(Modifier.clickable { onNavigateToEditExpense(groupId, expense.expenseId) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(expense.description, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(expense.category, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            Text("Paid by ${users.memberName(expense.paidBy)}", color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        Text(money(expense.amount), fontWeight = FontWeight.Bold)
                        // The trailing lambda is the error callback, so only a failure message
                        // comes back here, into the error item above.
                        IconButton(onClick = { viewModel.deleteExpense(expense.expenseId, groupId) { error = it } }) {
                            Icon(Icons.Rounded.Delete, contentDescription = "Delete ${expense.description}", tint = colors.error)
                        }
                    }
                }
            }
        }
    }
}
