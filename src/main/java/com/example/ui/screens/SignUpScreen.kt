/*
 * Sign-up form: four text fields kept in remembered local state, whose raw values the button
 * passes to AuthViewModel.signUp without checking them. AuthForm gets the same view model and
 * onSignUpSuccess, so reacting to the result is left to it.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.viewmodels.AuthViewModel

@Composable
fun SignUpScreen(onSignUpSuccess: () -> Unit, onNavigateLogin: () -> Unit) {
    val viewModel: AuthViewModel = viewModel()
    // remember, not rememberSaveable, so the typed values are lost if the activity is recreated.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    AuthForm("Create Account", viewModel, onSignUpSuccess) {
        FormField(name, { name = it }, "Name", Icons.Rounded.Person)
        FormField(email, { email = it }, "Email", Icons.Rounded.Email)
        FormField(password, { password = it }, "Password", Icons.Rounded.Lock, isPassword = true)
        FormField(confirm, { confirm = it }, "Confirm Password", Icons.Rounded.Lock, isPassword = true)
        // confirm goes along with password; the tests show a mismatch rejected only after this
        // call.
        WideButton("Sign Up") { viewModel.signUp(name, email, password, confirm) }
        AuthLink("Already have an account? ", "Log In", onNavigateLogin)
    }
}
