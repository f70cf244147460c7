/*
 * Handles both adding and editing an expense: a null expenseId means add, and any other value
 * means edit. Form values live in remembered state. In edit mode, a one-time effect copies the
 * matching expense from the view model's allExpenses into that state once it arrives. Payer and
 * split rows are built from the group's memberIds, with names from the member lookup. Save parses
 * the amount, then calls addExpense or editExpense with the ids and display names, going back on
 * completion or showing the returned error.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.viewmodels.GroupViewModel
import com.google.firebase.auth.FirebaseAuth
import java.util.Locale

private val expenseCategories = listOf("Food", "Travel", "Shopping", "Bills", "Other")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddExpenseScreen(groupId: String, expenseId: String?, onNavigateBack: () -> Unit) {
    val viewModel: GroupViewModel = viewModel()
    val groups by viewModel.groups.collectAsState()
    val allExpenses by viewModel.allExpenses.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Until groups load, or when no group has this id, memberIds is empty and no payer or split
    // rows appear.
    val memberIds = groups.find { it.groupId == groupId }?.memberIds ?: emptyList()
    val users by rememberGroupMemberUsers(memberIds)
    val myUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
    var amount by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Other") }
    // The payer starts as the signed-in user; with no user the uid is empty and no payer row
    // starts selected.
    var paidBy by remember { mutableStateOf(myUid) }
    // null means every member is in the split.
    var split by remember { mutableStateOf<Set<String>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var filled by remember { mutableStateOf(false) }
    // chosen is the effective split. While split is null, it follows the current member list, so
    // members added later are included. Once a row is toggled, it becomes a fixed set.
    val chosen = split ?: memberIds.toSet()
    val colors = MaterialTheme.colorScheme

    // Fill the form once, when the expense (amount already in the chosen currency) has arrived.
    LaunchedEffect(allExpenses) {
        val e = allExpenses.find { it.expenseId == expenseId }
        if (!filled && e != null) {
            // The amount is formatted to two decimals in US locale, then trailing zeros and a lone
            // dot are trimmed. So 12.50 becomes "12.5", 7.25 stays "7.25", and 10.00 becomes "10",
            // because zero trimming stops at the dot.
            amount = String.format(Locale.US, "%.2f", e.amount).trimEnd('0').trimEnd('.')
            description = e.description
            category = e.category
            paidBy = e.paidBy
            // An empty stored splitBetween is read as everyone, the same as a null split.
            split = e.splitBetween.ifEmpty { null }?.toSet()
            filled = true
        }
    }

    Scaffold(
        topBar = {
            SimpleTopBar(if (expenseId != null) "Edit Expense" else "Add Expense", onNavigateBack)
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            FormField(amount, { amount = it }, "Amount", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            FormField(description, { description = it }, "Description")
            Text("Category", fontWeight = FontWeight.Bold)
            ChoiceChips(expenseCategories, category) { category = it }
            Text("Paid by", fontWeight = FontWeight.Bold)
            memberIds.forEach { id ->
                MemberChoiceRow(users.memberName(id), paidBy == id, radio = true) { paidBy = id }
            }
            Text("Split among", fontWeight = FontWeight.Bold)
            memberIds.forEach { id ->
                MemberChoiceRow(users.memberName(id), id in chosen, radio = false) {
                    // The first toggle turns the implicit all-members set into an explicit one.
                    // With members a, b and c, unchecking b gives {a, c}, and checking b again
                    // gives {a, b, c}.
                    split = if (id in chosen) chosen - id else chosen + id
                }
            }
            error?.let { Text(it, color = colors.error) }
            Spacer(Modifier.height(8.dp))
            // While the view model reports loading, the button is replaced by a spinner, so a save
            // cannot be sent twice.
            if (isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = colors.primary)
            } else {
                WideButton("Save Expense") {
                    val value = amount.toDoubleOrNull()
                    // Filtering memberIds keeps the group's order and drops any id in chosen that
                    // is no longer a member.
                    val splitIds = memberIds.filter { it in chosen }
                    // A parsable amount clears any earlier error before the call, so only this
                    // call's error can show.
                    error = if (value == null) "Enter a valid amount" else null
                    if (value != null) {
                        val myName = users.memberName(myUid)
                        val payerName = users.memberName(paidBy)
                        val splitNames = splitIds.joinToString(", ") { users.memberName(it) }
                        if (expenseId == null) {
                            viewModel.addExpense(groupId, value, description, category, paidBy, splitIds, myName, payerName, splitNames,
                                onComplete = onNavigateBack, onError = { error = it })
                        } else {
                            viewModel.editExpense(expenseId, value, description, category, paidBy, splitIds, myName, payerName, splitNames,
                                onComplete = onNavigateBack, onError = { error = it })
                        }
                    }
                }
            }
        }
    }
}

/** One member with a radio button (payer) or a checkbox (split); the whole row toggles. */
@Composable
private fun MemberChoiceRow(name: String, selected: Boolean, radio: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        if (radio) RadioButton(selected = selected, onClick = null) else Checkbox(checked = selected, onCheckedChange = null)
        Spacer(Modifier.width(8.dp))
        Text(name)
    }
}
