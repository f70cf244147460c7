package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.viewmodels.GroupViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGroupScreen(onNavigateBack: () -> Unit, onNavigateToGroup: (String) -> Unit) {
    val viewModel: GroupViewModel = viewModel()
    val isLoading by viewModel.isLoading.collectAsState()
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var image by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("Other") }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = { GroupFormTopBar("Create Group", Icons.AutoMirrored.Rounded.ArrowBack, "Back", onNavigateBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            GroupFormField(name, { name = it }, "Group Name")
            GroupFormField(description, { description = it }, "Description")
            GroupFormField(image, { image = it }, "Image (emoji)")
            GroupTypeChips(type) { type = it }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                GroupFormButton("Create Group") {
                    if (name.isBlank()) {
                        error = "Group name is required"
                    } else {
                        error = null
                        viewModel.createGroup(name.trim(), description.trim(), type, image.trim(),
                            onComplete = { onNavigateToGroup(it) }, onError = { error = it })
                    }
                }
            }
        }
    }
}

/** Top bar with a bold title and one navigation icon (back or home). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GroupFormTopBar(title: String, icon: ImageVector, description: String, onClick: () -> Unit) {
    TopAppBar(
        title = { Text(title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onClick) { Icon(icon, contentDescription = description, tint = MaterialTheme.colorScheme.onBackground) }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
    )
}

@Composable
internal fun GroupFormField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun GroupFormButton(text: String, color: Color = MaterialTheme.colorScheme.primary, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = color),
        shape = RoundedCornerShape(16.dp),
        modifier = Modifier.fillMaxWidth().height(56.dp)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

/** The fixed group types as chips; exactly one is selected. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GroupTypeChips(selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("Trip", "Home", "Couple", "Other").forEach { t ->
            FilterChip(selected = selected == t, onClick = { onSelect(t) }, label = { Text(t) })
        }
    }
}
