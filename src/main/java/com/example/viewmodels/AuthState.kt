/*
 * Four states a sign-in or sign-up attempt moves through, Error carrying text.
 */
package com.example.viewmodels

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    object Success : AuthState() 

    data class Error(val message: String) : AuthState()
}
