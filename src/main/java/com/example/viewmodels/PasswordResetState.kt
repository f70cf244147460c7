/*
 * Sealed states for a password reset flow; only Error carries data, its message.
 */
package com.example.viewmodels

sealed class PasswordResetState {
    object Idle : PasswordResetState()
    object Loading : PasswordResetState()
    data class Error(val message: String) : PasswordResetState()
    object Success : PasswordResetState()
}
