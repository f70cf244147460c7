/*
 * Shows the signed-in user's running balance with each other person, taken from
 * GroupViewModel.friendBalances, a map from user id to amount. Balances that are effectively zero
 * are dropped first, and names are looked up only for the ids that remain. Each row states who
 * owes whom, with the current currency symbol. A positive amount means the other person owes the
 * user, and a negative one the reverse.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.navigation.Routes
import com.example.ui.components.AppBottomNavigation
import com.example.utils.CurrencyManager
import com.example.viewmodels.GroupViewModel
import kotlin.math.abs

@Composable
fun FriendsScreen(
    onNavigateToHome: () -> Unit,
    onNavigateToActivity: () -> Unit,
    onNavigateToGroups: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToProfile: () -> Unit
) {
    val viewModel: GroupViewModel = viewModel()
    val balances by viewModel.friendBalances.collectAsState()
    val currencySymbol by CurrencyManager.currencySymbol.collectAsState()
    // Settled balances (below half a cent) are not listed.
    val open = balances.filterValues { abs(it) >= 0.005 }
    // Only ids that are still listed are looked up, so fully settled people need no name lookup.
    val users by rememberGroupMemberUsers(open.keys.toList())

    Scaffold(
        topBar = { SimpleTopBar("Friends", onProfile = onNavigateToProfile) },
        bottomBar = {
            AppBottomNavigation(Routes.FRIENDS, onNavigateToHome, onNavigateToActivity, {}, onNavigateToGroups, onNavigateToSettings)
        }
    ) { padding ->
        if (open.isEmpty()) {
            EmptyMessage("No balances yet", Modifier.padding(padding))
        } else {
            LazyColumn(
                Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying rows by user id keeps each row tied to its person when entries reorder or
                // drop out.
                items(open.entries.toList(), key = { it.key }) { (id, amount) ->
                    val name = users.memberName(id)
                    // abs drops the sign, which the wording and colour carry instead: -3.1 shows
                    // as "You owe <name>" with the symbol and "3.10". String.format without a
                    // locale uses the device's default decimal separator.
                    val formatted = "$currencySymbol${String.format("%.2f", abs(amount))}"
                    SurfaceCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            LetterAvatar(name)
                            Spacer(Modifier.width(16.dp))
                            // Zero balances were filtered out, so amount is never exactly zero
                            // here, and the else branch always means the user owes.
                            Text(
                                if (amount > 0) "$name owes you $formatted" else "You owe $name $formatted",
                                color = if (amount > 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
