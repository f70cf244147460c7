/*
 * Renders the groups list screen: a scaffold with bottom navigation, a sort menu in the top bar, a
 * create-group button, a search field and one card per group. Groups and expenses come from
 * GroupViewModel state flows, and the currency symbol comes from CurrencyManager. A change to any
 * of these, to the query or to the sort order recomposes the screen and rebuilds the filtered,
 * sorted list. For each card, the code picks the expenses whose groupId matches and works out the
 * signed-in user's net balance in that group. All navigation is handed to the caller's callbacks;
 * tapping a card passes the group id to onGroupSelected.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sort
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.AppBottomNavigation
import com.example.ui.theme.ActionRed
import com.example.ui.theme.BackgroundDark
import com.example.ui.theme.CardDark
import com.example.ui.theme.PrimaryGreen
import com.example.ui.theme.SecondaryPurple
import com.example.ui.theme.TextSecondary
import com.example.utils.CurrencyManager
import com.example.viewmodels.GroupViewModel
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only searchQuery, expandedMenu and sortOrder are held here, through remember, so they survive
 * recomposition but are reset when the screen leaves the composition; every route change goes out
 * through a callback parameter.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupsScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToActivity: () -> Unit,
    onNavigateToFriends: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToCreateGroup: () -> Unit,
    onGroupSelected: (String) -> Unit
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so recomposition
    // reuses the same GroupViewModel and its flows instead of creating new ones.
    val viewModel: GroupViewModel = viewModel()
    // Each new emission from these flows replaces the collected value and triggers recomposition,
    // which refilters the list and recomputes every balance.
    val groups by viewModel.groups.collectAsState()
    val allExpenses by viewModel.allExpenses.collectAsState()
    // Read directly on each recomposition rather than observed, so a sign-in change shows only
    // when something else recomposes; it is null when no user is signed in.
    val currentUser = FirebaseAuth.getInstance().currentUser
    // Collected as state so a currency change made elsewhere updates every balance label on the
    // next emission.
    val currencySymbol by CurrencyManager.currencySymbol.collectAsState()
    var searchQuery by remember { mutableStateOf("") }
    // Controls only whether the sort menu is open. Every item sets sortOrder and closes it.
    var expandedMenu by remember { mutableStateOf(false) }
    // The label of the chosen sort item; "" keeps the list in its loaded order.
    var sortOrder by remember { mutableStateOf("") }

    // The content lambda receives paddingValues, which the Column applies so the list is not drawn
    // under the top bar or the bottom navigation.
    Scaffold(
        bottomBar = {
            AppBottomNavigation(
                currentRoute = "groups",
                onNavigateToHome = onNavigateToHome,
                onNavigateToActivity = onNavigateToActivity,
                onNavigateToFriends = onNavigateToFriends,
                onNavigateToGroups = { /* current screen */ },
                onNavigateToSettings = onNavigateToSettings
            )
        },
        topBar = {
            TopAppBar(
                title = {
                    Text("Groups", color = Color.White, fontWeight = FontWeight.Bold)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BackgroundDark
                ),
                actions = {
                    IconButton(onClick = { expandedMenu = true }) {
                        Icon(Icons.Rounded.Sort, contentDescription = "Sort", tint = Color(0xFF10B981))
                    }
                    DropdownMenu(
                        expanded = expandedMenu,
                        onDismissRequest = { expandedMenu = false }
                    ) {
                        // Each label written into sortOrder must match a branch of the when in the
                        // list block exactly; a label without a matching branch would fall to else
                        // and keep the loaded order.
                        DropdownMenuItem(text = { Text("Ascending") }, onClick = { sortOrder = "Ascending"; expandedMenu = false })
                        DropdownMenuItem(text = { Text("Descending") }, onClick = { sortOrder = "Descending"; expandedMenu = false })
                        DropdownMenuItem(text = { Text("Date Wise") }, onClick = { sortOrder = "Date Wise"; expandedMenu = false })
                        DropdownMenuItem(text = { Text("Members") }, onClick = { sortOrder = "Members"; expandedMenu = false })
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onNavigateToCreateGroup,
                containerColor = PrimaryGreen,
                contentColor = Color.White
            ) {
                Icon(Icons.Rounded.Add, contentDescription = "Create Group")
            }
        },
        containerColor = BackgroundDark
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Search Bar
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                placeholder = { Text("Search by Group names...") },
                leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = "Search") },
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedBorderColor = PrimaryGreen,
                    unfocusedBorderColor = CardDark,
                    focusedContainerColor = CardDark,
                    unfocusedContainerColor = CardDark
                )
            )

            if (groups.isEmpty()) {
                // weight(1f) gives this Box the height left below the search field, so the message
                // is centred in that space rather than at the top.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Text("No Groups. Try creating one.", color = TextSecondary)
                }
            } else {
                // weight(1f) limits the LazyColumn to the remaining height so it scrolls inside
                // the Column; the 88dp bottom padding lets the last card scroll up past the area
                // the floating button covers.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    contentPadding = PaddingValues(bottom = 88.dp)
                ) {
                    // Runs again on every recomposition, so each keystroke refilters. An empty
                    // query matches every group, since every string contains "". The emptiness
                    // check above uses the unfiltered list, so a query with no matches shows an
                    // empty list instead of the placeholder text. The matches are then ordered by
                    // sortOrder: name A-Z or Z-A, newest first, or most members first.
                    val filteredGroups = groups.filter { it.name.contains(searchQuery, ignoreCase = true) }.let { list ->
                        when (sortOrder) {
                            "Ascending" -> list.sortedBy { it.name.lowercase() }
                            "Descending" -> list.sortedByDescending { it.name.lowercase() }
                            "Date Wise" -> list.sortedByDescending { it.createdAt }
                            "Members" -> list.sortedByDescending { it.memberIds.size }
                            else -> list
                        }
                    }

                    // Items are addressed by index with no key, so each slot is tied to a
                    // position; after a re-sort, a slot shows whichever group now sits at that
                    // index.
                    items(filteredGroups.size) { index ->
                        val group = filteredGroups[index]
                        // A new formatter is built for every item on each composition. The pattern
                        // gives an abbreviated month name, a two-digit day and a four-digit year
                        // in the device locale.
                        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                        // Date(Long) reads createdAt as milliseconds since the epoch, the same
                        // field the Date Wise sort orders by.
                        val dateStr = sdf.format(Date(group.createdAt))
                        
                        // The whole card is clickable and reports only the group id; loading the
                        // group's details is left to the caller.
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onGroupSelected(group.id) },
                            shape = RoundedCornerShape(20.dp),
                            colors = CardDefaults.cardColors(containerColor = CardDark)
                        ) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Icon representation
                                    Box(
                                        modifier = Modifier
                                            .size(48.dp)
                                            .clip(CircleShape)
                                            .background(SecondaryPurple.copy(alpha = 0.2f)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // groupImage is drawn as text only when it is non-blank
                                        // and under 5 UTF-16 units long, which fits a short emoji.
                                        // Longer values, such as a path, and blank values fall
                                        // back to the Person icon. Some multi-part emoji exceed 4
                                        // units and so also get the icon.
                                        if (group.groupImage.isNotBlank() && group.groupImage.length < 5) {
                                            Text(text = group.groupImage, style = MaterialTheme.typography.titleMedium)
                                        } else {
                                            Icon(Icons.Rounded.Person, contentDescription = "Group", tint = SecondaryPurple)
                                        }
                                    }
                                    
                                    Spacer(Modifier.width(16.dp))
                                    
                                    // weight(1f) lets the name column take the row width left
                                    // after the 48dp avatar and the spacer.
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(group.name, color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                                        // Singular only for exactly one member: 1 gives "1
                                        // Member", while 0 and 3 give "0 Members" and "3 Members".
                                        Text("👥 ${if (group.memberIds.size == 1) "1 Member" else "${group.memberIds.size} Members"}", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                                    }
                                }
                                
                                Spacer(Modifier.height(16.dp))
                                
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Column {
                                        // Runs per card on every recomposition, so the work grows
                                        // with the number of groups times the number of expenses.
                                        val groupExpenses = allExpenses.filter { it.groupId == group.id }
                                        // The comparison below is exact. Expenses whose amounts
                                        // sum to exactly zero, such as 5.0 and -5.0, also show "No
                                        // expenses yet", even though the group has expenses.
                                        val total = groupExpenses.sumOf { it.amount }
                                        
                                        if (total == 0.0) {
                                            Text("No expenses yet", color = TextSecondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                        } else {
                                            // With no signed-in user the uid falls back to an
                                            // empty string, so the user is normally neither payer
                                            // nor sharer and the balance stays 0.0.
                                            val currentUid = currentUser?.uid ?: ""
                                            var myBalance = 0.0
                                            
                                            // A group with no members skips the loop, leaving
                                            // myBalance at 0.0, so it shows "Balance 0.00" even
                                            // when it has expenses.
                                            if (group.memberIds.isNotEmpty()) {
                                                groupExpenses.forEach { e ->
                                                    val sharedFor = if (e.splitBetween.isNotEmpty()) e.splitBetween else group.memberIds
                                                    if (sharedFor.isNotEmpty()) {
                                                        // Equal split, for example 90.0 among 3 people gives
                                                        // a share of 30.0. If the user paid and is in the
                                                        // split, they gain 90 - 30 = 60. If they paid but
                                                        // are not in it, they gain 90. If someone else paid
                                                        // and the user is in the split, they lose 30.
                                                        // Otherwise the balance is unchanged.
                                                        val share = e.amount / sharedFor.size
                                                        if (e.paidBy == currentUid && sharedFor.contains(currentUid)) {
                                                            myBalance += e.amount - share
                                                        } else if (e.paidBy == currentUid && !sharedFor.contains(currentUid)) {
                                                            myBalance += e.amount
                                                        } else if (sharedFor.contains(currentUid)) {
                                                            myBalance -= share
                                                        }
                                                    }
                                                }
                                            }
                                            
                                            // Only the magnitude is formatted, because the wording
                                            // carries the sign. String.format uses the default
                                            // locale, so the decimal separator may be a comma, as
                                            // in "12,50".
                                            val formatted = String.format("%.2f", kotlin.math.abs(myBalance))
                                            // Any positive balance, however small, takes this
                                            // branch, so a remainder that rounds to 0.00 can still
                                            // read as owed.
                                            if (myBalance > 0.0) {
                                                Text("You are owed $currencySymbol$formatted", color = PrimaryGreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                            } else if (myBalance < 0.0) {
                                                Text("You owe $currencySymbol$formatted", color = ActionRed, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                            } else {
                                                // Reached only when myBalance is exactly 0.0, for
                                                // example when the user's gains and losses cancel or
                                                // they take no part in any expense.
                                                Text("Balance ${currencySymbol}0.00", color = TextSecondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                            }
                                        }
                                    }
                                    
                                    // SpaceBetween in the enclosing Row pushes this date to the
                                    // right edge, opposite the balance column.
                                    Text("Created $dateStr", color = TextSecondary, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
