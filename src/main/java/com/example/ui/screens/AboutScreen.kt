/*
 * Shows a static about page with no state and no data reads: a scaffold whose top bar carries the
 * back callback, and a centred column holding the app logo, the app name from string resources and
 * a one-line description of what the app is for.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.components.AppLogo

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // The scaffold's inner padding is applied before the fixed 24 dp padding, so the content never
    // sits under the top bar.
    Scaffold(topBar = { SimpleTopBar("About", onBack) }) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo(Modifier.size(120.dp))
            // The name comes from the string resources rather than a literal, so this heading
            // shows whatever app_name resolves to for the current configuration.
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(
                "Split shared expenses with your groups and see who owes whom.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}
