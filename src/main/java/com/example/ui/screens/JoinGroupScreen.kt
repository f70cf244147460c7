package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.viewmodels.GroupViewModel

/** Opened by the link neosplit://join?groupId=CODE; groupId holds the invite code. */
@Composable
fun JoinGroupScreen(groupId: String, onNavigateHome: () -> Unit, onNavigateToGroup: (String) -> Unit) {
    val viewModel: GroupViewModel = viewModel()
    val isLoading by viewModel.isLoading.collectAsState()
    var code by remember(groupId) { mutableStateOf(groupId) }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = { SimpleTopBar("Join Group", onNavigateHome, backIcon = { Icon(Icons.Rounded.Home, "Home") }) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            FormField(code, { code = it }, "Invite Code")
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                WideButton("Join") {
                    error = null
                    viewModel.joinGroupByCode(code.trim(), onComplete = { onNavigateToGroup(it) }, onError = { error = it })
                }
            }
        }
    }
}
