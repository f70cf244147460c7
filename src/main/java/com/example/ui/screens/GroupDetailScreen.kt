package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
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
import com.example.models.User
import com.example.utils.CurrencyManager
import com.example.viewmodels.GroupViewModel
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import kotlin.math.abs

/** The members' users documents by id; a member whose document cannot be read gets User(id). */
@Composable
internal fun rememberGroupMemberUsers(memberIds: List<String>): State<Map<String, User>> =
    produceState(emptyMap(), memberIds) {
        val db = FirebaseFirestore.getInstance()
        value = memberIds.associateWith { id ->
            try {
                db.collection("users").document(id).get().await().toObject(User::class.java)
            } catch (e: Exception) {
                null
            } ?: User(id = id)
        }
    }

/** A member's name, or the id when the name is unknown. */
internal fun Map<String, User>.memberName(id: String): String = this[id]?.name?.ifBlank { null } ?: id

/** Top bar with a bold title, a back arrow and optional actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExpenseTopBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back") }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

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
    val group = groups.find { it.groupId == groupId }
    val users by rememberGroupMemberUsers(group?.memberIds ?: emptyList())
    val expenses = allExpenses.filter { it.groupId == groupId }.sortedByDescending { it.createdAt }
    val total = viewModel.getGroupTotalExpenses(groupId)
    val balance = viewModel.getGroupBalance(groupId)
    val colors = MaterialTheme.colorScheme
    fun money(x: Double) = "$currencySymbol${String.format("%.2f", x)}"

    Scaffold(
        topBar = {
            ExpenseTopBar(group?.name ?: "", onNavigateBack) {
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
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.surface)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Total", color = colors.onSurfaceVariant)
                        Text(money(total), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                        when {
                            balance > 0.0 -> Text("You are owed ${money(balance)}", color = colors.primary, fontWeight = FontWeight.Bold)
                            balance < 0.0 -> Text("You owe ${money(abs(balance))}", color = colors.error, fontWeight = FontWeight.Bold)
                            else -> Text("Balance ${money(0.0)}", color = colors.onSurfaceVariant, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            if (expenses.isEmpty()) {
                item { Text("No expenses yet", color = colors.onSurfaceVariant, modifier = Modifier.padding(top = 32.dp)) }
            }
            items(expenses) { expense ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { onNavigateToEditExpense(groupId, expense.expenseId) },
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(containerColor = colors.surface)
                ) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(expense.description, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(expense.category, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            Text("Paid by ${users.memberName(expense.paidBy)}", color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        Text(money(expense.amount), fontWeight = FontWeight.Bold)
                        IconButton(onClick = { viewModel.deleteExpense(expense.expenseId, groupId) }) {
                            Icon(Icons.Rounded.Delete, contentDescription = "Delete ${expense.description}", tint = colors.error)
                        }
                    }
                }
            }
        }
    }
}
