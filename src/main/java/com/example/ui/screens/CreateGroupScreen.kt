/*
 * Collects a new group's name, description, emoji image and type, then hands them to
 * GroupViewModel.createGroup. On success, the new group's id goes to onNavigateToGroup; on
 * failure, the message appears above the button. The text fields are passed trimmed, and any rule
 * about empty values is left to createGroup.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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

/** The fixed group types, shared with GroupSettingsScreen. */
internal val groupTypes = listOf("Trip", "Home", "Couple", "Other")

@Composable
fun CreateGroupScreen(onNavigateBack: () -> Unit, onNavigateToGroup: (String) -> Unit) {
    val viewModel: GroupViewModel = viewModel()
    val isLoading by viewModel.isLoading.collectAsState()
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var image by remember { mutableStateOf("") }
    // Starts on "Other", one of groupTypes, so a chip is already selected before the user picks
    // one.
    var type by remember { mutableStateOf("Other") }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = { SimpleTopBar("Create Group", onNavigateBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            FormField(name, { name = it }, "Group Name")
            FormField(description, { description = it }, "Description")
            FormField(image, { image = it }, "Image (emoji)")
            ChoiceChips(groupTypes, type) { type = it }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // While the view model is loading, the button gives way to a spinner, which keeps a
            // second createGroup from starting during the first.
            if (isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                WideButton("Create Group") {
                    // Clearing the error first removes a message left from an earlier attempt as
                    // soon as the user retries.
                    error = null
                    // Only the typed fields are trimmed; type always comes from the chip values,
                    // so it needs none.
                    viewModel.createGroup(name.trim(), description.trim(), type, image.trim(),
                        onComplete = { onNavigateToGroup(it) }, onError = { error = it })
                }
            }
        }
    }
}
