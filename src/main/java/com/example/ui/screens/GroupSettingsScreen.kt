package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.viewmodels.GroupViewModel

@Composable
fun GroupSettingsScreen(groupId: String, onNavigateBack: () -> Unit, onNavigateHome: () -> Unit) {
    val viewModel: GroupViewModel = viewModel()
    val groups by viewModel.groups.collectAsState()
    val group = groups.find { it.groupId == groupId }
    // Filled from the group once it arrives; later snapshots of the same group keep the edits.
    var name by remember(group?.groupId) { mutableStateOf(group?.name ?: "") }
    var type by remember(group?.groupId) { mutableStateOf(group?.groupType?.ifBlank { null } ?: "Other") }
    var image by remember(group?.groupId) { mutableStateOf(group?.groupImage ?: "") }
    var message by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val memberIds = group?.memberIds ?: emptyList()
    val users by rememberGroupMemberUsers(memberIds)
    val colors = MaterialTheme.colorScheme

    Scaffold(
        topBar = { SimpleTopBar("Group Settings", onNavigateBack) },
        containerColor = colors.background
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            FormField(name, { name = it }, "Group Name")
            FormField(image, { image = it }, "Image (emoji)")
            ChoiceChips(groupTypes, type) { type = it }
            message?.let { Text(it, color = colors.primary) }
            error?.let { Text(it, color = colors.error) }
            WideButton("Save Changes") {
                message = null
                error = null
                viewModel.updateGroup(groupId, name.trim(), type, image.trim(),
                    onComplete = { message = "Group updated" }, onError = { error = it })
            }

            Text("Invite Code: ${group?.inviteCode ?: ""}", color = colors.onBackground, fontWeight = FontWeight.Bold)
            WideButton("Regenerate Code", colors.secondary) { viewModel.regenerateInviteCode(groupId) { error = it } }

            Text("Members", color = colors.onBackground, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            memberIds.forEach { id ->
                val memberName = users.memberName(id)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(memberName, color = colors.onBackground, modifier = Modifier.weight(1f))
                    IconButton(onClick = { viewModel.removeMember(groupId, id, {}, { error = it }) }) {
                        Icon(Icons.Rounded.PersonRemove, contentDescription = "Remove $memberName", tint = colors.error)
                    }
                }
            }

            WideButton("Delete Group", colors.error) {
                viewModel.deleteGroup(groupId, onComplete = onNavigateHome, onError = { error = it })
            }
        }
    }
}
