package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.example.ui.components.AppLogo
import com.example.viewmodels.AuthState
import com.example.viewmodels.AuthViewModel

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateSignUp: () -> Unit, onNavigateResetPassword: () -> Unit) {
    val viewModel: AuthViewModel = viewModel()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    AuthForm("Welcome Back", viewModel, onLoginSuccess) {
        FormField(email, { email = it }, "Email", Icons.Rounded.Email)
        FormField(password, { password = it }, "Password", Icons.Rounded.Lock, isPassword = true)
        Text(
            "Forgot Password?",
            Modifier.align(Alignment.End).clickable(onClick = onNavigateResetPassword),
            color = MaterialTheme.colorScheme.primary
        )
        WideButton("Log In") { viewModel.login(email, password) }
        AuthLink("Don't have an account? ", "Sign Up", onNavigateSignUp)
    }
}

/** Logo, title, the form's fields, then the progress sign or error of the view model's state; on success, [onSuccess]. */
@Composable
internal fun AuthForm(title: String, viewModel: AuthViewModel, onSuccess: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val authState by viewModel.authState.collectAsState()
    LaunchedEffect(authState) {
        if (authState is AuthState.Success) {
            viewModel.resetState()
            onSuccess()
        }
    }
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo(Modifier.size(96.dp))
            Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            content()
            when (val state = authState) {
                is AuthState.Loading -> CircularProgressIndicator()
                is AuthState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                else -> {}
            }
        }
    }
}

/** A prompt followed by a clickable link whose whole text is [link]. */
@Composable
internal fun AuthLink(prompt: String, link: String, onClick: () -> Unit) {
    Row {
        Text(prompt, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(link, Modifier.clickable(onClick = onClick), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    }
}
