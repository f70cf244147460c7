package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/** Jobs 1-4: start, sign up, log in, reset password. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val email = "${UUID.randomUUID()}@Test.com"

    @Before fun signOut() = auth.signOut()

    @Test fun signUpChecksItsFieldsThenReachesHomeWithAUsersDocument() {
        rule.start()
        rule.click("Sign Up")
        rule.click("Sign Up")
        rule.waitFor("All fields are required")
        rule.type("Name", "Rita")
        rule.type("Email", email)
        rule.type("Password", "pw1234")
        rule.type("Confirm Password", "pw12345")
        rule.click("Sign Up")
        rule.waitFor("Passwords do not match")
        rule.type("Confirm Password", "pw1234")
        rule.click("Sign Up")
        rule.waitFor("My Groups")
        val doc = db.collection("users").document(auth.currentUser!!.uid).get().result
        assertEquals("Rita", doc.getString("name"))
        assertEquals(email, doc.getString("email"))
    }

    @Test fun logInShowsAWrongPasswordThenReachesHome() {
        newAccount("Lena", email, "right1")
        auth.signOut()
        rule.start()
        rule.click("Log In")
        rule.waitFor("Email and password cannot be empty")
        rule.type("Email", " ${email.lowercase()} ")
        rule.type("Password", "wrong1")
        rule.click("Log In")
        rule.waitFor("The password is invalid for this account.")
        rule.type("Password", "right1")
        rule.click("Log In")
        rule.waitFor("My Groups")
    }

    @Test fun resetPasswordRejectsBadAddressesAndConfirmsAKnownOne() {
        newAccount("Mia", email)
        auth.signOut()
        rule.start()
        rule.click("Forgot Password?")
        rule.type("Email", "not-an-address")
        rule.click("Send Reset Link")
        rule.waitFor("Invalid Email")
        rule.type("Email", "nobody@test.com")
        rule.click("Send Reset Link")
        rule.waitFor("There is no account with this email address.")
        rule.type("Email", email)
        rule.click("Send Reset Link")
        rule.waitFor("Password Reset Email Sent")
        rule.click("OK")
        rule.waitFor("Welcome Back")
    }
}
