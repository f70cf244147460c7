package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth

@Composable
fun ProfileScreen(onBack: () -> Unit, onNavigateToAvatarSelection: () -> Unit) {
    val authUser = FirebaseAuth.getInstance().currentUser
    val uid = authUser?.uid ?: ""
    val users by rememberGroupMemberUsers(listOf(uid))
    val user = users[uid]

    Scaffold(topBar = { SimpleTopBar("Profile", onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (user == null) {
                CircularProgressIndicator()
            } else {
                AvatarPlaceholder(user.photo, user.name)
                Text(user.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(user.email.ifBlank { authUser?.email ?: "" }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (user.phone.isNotBlank()) Text(user.phone, color = MaterialTheme.colorScheme.onSurfaceVariant)
                WideButton("Change Avatar", onClick = onNavigateToAvatarSelection)
            }
        }
    }
}
