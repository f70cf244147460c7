/*
 * Launches the app once signed out and once signed in. With no stored choice, the theme defaults
 * to dark.
 */
package com.example

import com.example.utils.SettingsManager
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test fun signedOutStartReachesLoginInTheDarkTheme() {
        auth.signOut()
        start()
        waitFor("Log In")
        assertTrue(SettingsManager.isDarkTheme.value)
    }

    @Test fun signedInStartReachesHome() {
        newAccount("Asha")
        start()
        waitFor("My Groups")
    }
}
