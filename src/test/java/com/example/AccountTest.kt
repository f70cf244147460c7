/*
 * Drives sign-up, log-in and password reset through the UI, checking each error message before the
 * path that succeeds.
 */
package com.example

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.UUID

/** Jobs 1-4: start, sign up, log in, reset password. */
class AccountTest : AppTest() {
    /**
     * A fresh address for each test keeps accounts, which live for the whole process, from
     * colliding. The capital letters check that case is ignored.
     */
    private val email = "${UUID.randomUUID()}@Test.com"

    /**
     * newAccount leaves its user signed in and auth is one shared instance, so each test starts
     * signed out.
     */
    @Before fun signOut() = auth.signOut()

    @Test fun signUpChecksItsFieldsThenReachesHomeWithAUsersDocument() {
        start()
        click("Sign Up")
        // The first click opens the sign-up screen from login; this one submits the empty form.
        click("Sign Up")
        waitFor("All fields are required")
        type("Name", "Rita")
        type("Email", email)
        type("Password", "pw1234")
        type("Confirm Password", "pw12345")
        click("Sign Up")
        waitFor("Passwords do not match")
        type("Confirm Password", "pw1234")
        click("Sign Up")
        waitFor("My Groups")
        val doc = db.collection("users").document(auth.currentUser!!.uid).get().result
        assertEquals("Rita", doc.getString("name"))
        assertEquals(email, doc.getString("email"))
    }

    @Test fun logInShowsAWrongPasswordThenReachesHome() {
        newAccount("Lena", email, "right1")
        auth.signOut()
        start()
        click("Log In")
        waitFor("Email and password cannot be empty")
        // Padded with spaces and lowercased. The auth class lowercases emails but does not trim
        // them, so reaching home shows the app trims the address.
        type("Email", " ${email.lowercase()} ")
        type("Password", "wrong1")
        click("Log In")
        waitFor("The password is invalid for this account.")
        type("Password", "right1")
        click("Log In")
        waitFor("My Groups")
    }

    @Test fun resetPasswordRejectsBadAddressesAndConfirmsAKnownOne() {
        newAccount("Mia", email)
        auth.signOut()
        start()
        click("Forgot Password?")
        // The auth class accepts any string here, so Invalid Email has to come from the app's own
        // check.
        type("Email", "not-an-address")
        click("Send Reset Link")
        waitFor("Invalid Email")
        type("Email", "nobody@test.com")
        click("Send Reset Link")
        waitFor("There is no account with this email address.")
        type("Email", email)
        click("Send Reset Link")
        waitFor("Password Reset Email Sent")
        click("OK")
        waitFor("Welcome Back")
    }
}
