package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.example.utils.SettingsManager
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun signedOutStartReachesLoginInTheDarkTheme() {
        auth.signOut()
        rule.start()
        rule.waitFor("Log In")
        assertTrue(SettingsManager.isDarkTheme.value)
    }

    @Test fun signedInStartReachesHome() {
        newAccount("Asha")
        rule.start()
        rule.waitFor("My Groups")
    }
}
