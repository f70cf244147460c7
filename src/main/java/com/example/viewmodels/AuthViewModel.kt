/*
 * Runs email/password sign-in, account creation and password reset against Firebase Auth,
 * publishing progress through two StateFlows. Sign-in and sign-up share authState, which moves
 * from Idle to Loading and then to Success or Error. Password reset reports through its own
 * passwordResetState, so a reset never changes authState. Both sign-in and sign-up touch the
 * Firestore document users/{uid}, holding name, email and avatar fields, before emitting Success.
 * Only resetState and resetPasswordState return a flow to Idle.
 */
package com.example.viewmodels

import android.util.Log
import android.util.Patterns
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthViewModel : ViewModel() {

    /**
     * The single Auth instance shared by every method; signUp reads its currentUser after account
     * creation.
     */
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Written only inside this class from Task callbacks and exposed read-only as authState.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val _passwordResetState = MutableStateFlow<PasswordResetState>(PasswordResetState.Idle)
    val passwordResetState: StateFlow<PasswordResetState> = _passwordResetState.asStateFlow()

    fun login(email: String, pass: String) {
        if (email.isBlank() || pass.isBlank()) {
            _authState.value = AuthState.Error("Email and password cannot be empty")
            return
        }

        _authState.value = AuthState.Loading
        val trimmedEmail = email.trim()

        auth.signInWithEmailAndPassword(trimmedEmail, pass)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // A successful task with no user still ends in Success.
                    val user = task.result?.user
                    if (user != null) {
                        val db = FirebaseFirestore.getInstance()
                        // Reads users/{uid} and writes a profile only when none exists, so an
                        // existing profile is never overwritten on login.
                        db.collection("users").document(user.uid).get()
                            .addOnSuccessListener { doc ->
                                if (!doc.exists()) {
                                    // A null or blank Auth display name, for example "  ", becomes
                                    // "User".
                                    val nameFromAuth = user.displayName?.takeIf { it.isNotBlank() } ?: "User"
                                    // The same uid-seeded avatar URL is stored under three keys;
                                    // signUp writes these plus profilePhoto.
                                    val userData = mapOf(
                                        "id" to user.uid,
                                        "uid" to user.uid,
                                        "name" to nameFromAuth,
                                        "email" to (user.email ?: trimmedEmail),
                                        "photoUrl" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}",
                                        "photo" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}",
                                        "profileImage" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}"
                                    )
                                    // Success is emitted once the write completes, whether it
                                    // succeeded or failed.
                                    db.collection("users").document(user.uid).set(userData)
                                        .addOnCompleteListener { _authState.value = AuthState.Success }
                                } else {
                                    _authState.value = AuthState.Success
                                }
                            }
                            .addOnFailureListener {
                                // A failed profile read still ends in Success, so Firestore errors
                                // never block login.
                                _authState.value = AuthState.Success
                            }
                    } else {
                        _authState.value = AuthState.Success
                    }
                } else {
                    val exception = task.exception
                    Log.e("AuthViewModel", "Sign In Failed", exception)
                    // Uses the exception's message when present, otherwise a fixed fallback.
                    _authState.value = AuthState.Error(exception?.message ?: "Login failed")
                }
            }
    }

    /**
     * Checks name, email and password for blanks first, then compares untrimmed passwords, so
     * "abc" and "abc " count as a mismatch.
     */
    fun signUp(name: String, email: String, pass: String, confirmPass: String) {
        if (name.isBlank() || email.isBlank() || pass.isBlank()) {
            _authState.value = AuthState.Error("All fields are required")
            return
        }
        if (pass != confirmPass) {
            _authState.value = AuthState.Error("Passwords do not match")
            return
        }

        _authState.value = AuthState.Loading
        val trimmedName = name.trim()
        val trimmedEmail = email.trim()

        auth.createUserWithEmailAndPassword(trimmedEmail, pass)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Read from auth rather than the task result; a successful create leaves the
                    // new user signed in.
                    val user = auth.currentUser
                    
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(trimmedName)
                        .build()
                    
                    if (user != null) {
                        // The Firestore profile is written once the display name update finishes, whatever its outcome
                        user.updateProfile(profileUpdates)?.addOnCompleteListener {
                            // Built from the local trimmed name and email rather than from the
                            // Auth profile.
                            val userData = mapOf(
                                "id" to user.uid,
                                "uid" to user.uid,
                                "name" to trimmedName,
                                "email" to trimmedEmail,
                                "profilePhoto" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}",
                                "photo" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}",
                                "photoUrl" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}",
                                "profileImage" to "https://api.dicebear.com/9.x/micah/png?seed=${user.uid}"
                            )

                            // set replaces the whole document; Success follows completion of the
                            // write regardless of its result.
                            FirebaseFirestore.getInstance().collection("users").document(user.uid).set(userData)
                                .addOnCompleteListener {
                                    _authState.value = AuthState.Success
                                }
                        }
                    }
                } else {
                    val exception = task.exception
                    Log.e("AuthViewModel", "Sign Up Failed", exception)
                    // The exception message is preferred; the fixed text is used only when it is
                    // absent.
                    _authState.value = AuthState.Error(exception?.message ?: "Sign up failed")
                }
            }
    }

    /**
     * Validation order: blank input gives "Email Required", then the trimmed text must match the
     * platform email pattern or "Invalid Email" is set.
     */
    fun resetPassword(email: String) {
        if (email.isBlank()) {
            _passwordResetState.value = PasswordResetState.Error("Email Required")
            return
        }
        val trimmed = email.trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            _passwordResetState.value = PasswordResetState.Error("Invalid Email")
            return
        }

        _passwordResetState.value = PasswordResetState.Loading
        val finalEmail = trimmed.lowercase()
        android.util.Log.d("AuthViewModel", "Attempting password reset for email: $finalEmail")
        
        auth.sendPasswordResetEmail(finalEmail)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    android.util.Log.d("AuthViewModel", "Password reset email sent successfully to $finalEmail")
                    // Success is set once the Auth call completes successfully.
                    _passwordResetState.value = PasswordResetState.Success
                } else {
                    val exception = task.exception
                    android.util.Log.e("AuthViewModel", "Failed to send reset email to $finalEmail", exception)
                    _passwordResetState.value = PasswordResetState.Error(exception?.message ?: "Failed to send reset email")
                }
            }
    }

    /**
     * Resets only authState and leaves passwordResetState untouched.
     */
    fun resetState() {
        _authState.value = AuthState.Idle
    }

    /**
     * Resets only passwordResetState, the counterpart of resetState.
     */
    fun resetPasswordState() {
        _passwordResetState.value = PasswordResetState.Idle
    }
}
