// Stand-in for Firebase Authentication, whose servers can't be reached here: email and password accounts
// kept in memory for the life of the process. Only the members the app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?) {
    var displayName: String? = null
        private set

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        request.displayName?.let { displayName = it }
        return Tasks.forResult(null)
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class UserProfileChangeRequest private constructor(val displayName: String?) {
    class Builder {
        private var displayName: String? = null
        fun setDisplayName(name: String?) = apply { displayName = name }
        fun build() = UserProfileChangeRequest(displayName)
    }
}

class FirebaseAuth private constructor() {
    private class Account(val password: String, val user: FirebaseUser)

    // Emails match whatever their case, as on the real service.
    private val accounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    /**
     * Completes at once and checks neither the address format nor the password length, unlike
     * Firebase, whose task completes later and fails malformed emails and passwords under six
     * characters.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.lowercase() in accounts) {
            // A plain Exception here, where Firebase gives a FirebaseAuthUserCollisionException.
            return Tasks.forException(Exception("The email address is already in use by another account."))
        }
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email)
        accounts[email.lowercase()] = Account(password, user)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email.lowercase()] ?: return Tasks.forException(Exception(NO_ACCOUNT))
        if (account.password != password) {
            return Tasks.forException(Exception("The password is invalid for this account."))
        }
        currentUser = account.user
        return Tasks.forResult(AuthResult(account.user))
    }

    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email.lowercase() in accounts) Tasks.forResult(null) else Tasks.forException(Exception(NO_ACCOUNT))

    fun signOut() {
        currentUser = null
    }

    companion object {
        private const val NO_ACCOUNT = "There is no account with this email address."
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
