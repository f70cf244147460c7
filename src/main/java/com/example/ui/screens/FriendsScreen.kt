package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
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
                items(open.entries.toList(), key = { it.key }) { (id, amount) ->
                    val name = users.memberName(id)
                    val formatted = "$currencySymbol${String.format("%.2f", abs(amount))}"
                    SurfaceCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            LetterAvatar(name)
                            Spacer(Modifier.width(16.dp))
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

/** Top bar with a bold title, a back arrow when [onBack] is given and a profile action when [onProfile] is. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SimpleTopBar(title: String, onBack: (() -> Unit)? = null, onProfile: (() -> Unit)? = null) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = { if (onBack != null) IconButton(onClick = onBack, content = lambda_6) },
        actions = {
            if (onProfile != null) IconButton(onClick = onProfile) { Icon(Icons.Rounded.AccountCircle, "Profile") }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

@Composable
internal fun SurfaceCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

@Composable
internal fun EmptyMessage(text: String, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A tinted circle showing the first letter of [text]. */
@Composable
internal fun LetterAvatar(text: String, size: Dp = 48.dp, color: Color = MaterialTheme.colorScheme.secondary) {
    Box(
        Modifier.size(size).clip(CircleShape).background(color.copy(alpha = 0.2f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text.take(1).uppercase(),
            color = color,
            fontWeight = FontWeight.Bold,
            style = if (size > 64.dp) MaterialTheme.typography.headlineLarge else MaterialTheme.typography.titleMedium
        )
    }
}
