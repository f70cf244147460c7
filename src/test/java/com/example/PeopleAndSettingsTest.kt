/*
 * Covers friends, activity, notifications, currency, theme, log-out, profile and About. Data is
 * seeded with the helpers or with direct GroupViewModel calls before the app starts.
 */
package com.example

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.models.Expense
import com.example.utils.CurrencyManager
import com.example.utils.SettingsManager
import com.example.viewmodels.GroupViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 5 and 14-20: friends, activity, notifications, settings, profile, avatar and about. */
class PeopleAndSettingsTest : AppTest() {
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The currency choice is stored, so it is reset for later tests.
     */
    @After fun rupees() = CurrencyManager.setCurrency(context, "₹")

    /** I paid 90 for me and Otto in a new group; returns my uid. */
    private fun sharedExpense(): String {
        val otto = newAccount("Otto")
        // Created second, Nora is the signed-in user.
        val me = newAccount("Nora")
        val group = newGroup("Flat", listOf(me, otto))
        db.collection("expenses").document().set(Expense("e", group, 90.0, paidBy = me, splitBetween = listOf(me, otto)))
        return me
    }

    @Test fun friendsShowTheOtherMembersBalance() {
        sharedExpense()
        start()
        click("Friends")
        // Otto's half of the 90.
        waitFor("Otto owes you ₹45.00")
    }

    @Test fun activityFeedShowsACreatedGroup() {
        newAccount("Pam")
        // Called directly with Pam signed in, before the app starts.
        GroupViewModel().createGroup("Picnic", "", "Other", "", {}, {})
        start()
        click("Activity")
        waitFor("Group 'Picnic' Created")
    }

    @Test fun anExpenseByAnotherMemberIsUnreadUntilTapped() {
        val me = newAccount("Quinn")
        val rae = newAccount("Rae")
        val group = newGroup("Club", listOf(me, rae))
        // Rae is signed in here, so the expense is Rae's. Signing Quinn in afterwards makes it
        // another member's expense.
        GroupViewModel().addExpense(group, 40.0, "Balls", "Other", rae, listOf(me, rae), "Rae", "Rae", "Quinn, Rae", {}, {})
        signIn(me)
        start()
        click("Notifications")
        waitFor("Unread: 1")
        click("Rae added an expense in Club")
        waitFor("Unread: 0")
    }

    @Test fun currencyChoiceConvertsHomeTotalsAndIsKept() {
        sharedExpense()
        start()
        waitFor("₹45.00")
        click("Settings")
        click("₹")
        click("$")
        click("Home")
        // ₹45 at the rate ExpenseTest shows (90 rupees to 1.08 dollars) is $0.54.
        waitFor("$0.54")
        // Reloading from storage shows the choice was kept, not just held in memory.
        CurrencyManager.init(context)
        assertEquals("$", CurrencyManager.currencySymbol.value)
    }

    @Test fun themeSwitchIsStoredAndLogOutReachesLogin() {
        newAccount("Sam")
        start()
        click("Settings")
        // The theme starts dark, as StartTest shows, so one toggle gives light; init then reloads
        // the stored value.
        rule.onNode(isToggleable()).performClick()
        SettingsManager.init(context)
        assertFalse(SettingsManager.isDarkTheme.value)
        click("Log Out")
        waitFor("Welcome Back")
        assertNull(auth.currentUser)
    }

    @Test fun profileShowsMeAndStoresAChosenAvatar() {
        val me = newAccount("Tess", "tess@test.com")
        start()
        click("Profile")
        waitFor("Tess")
        waitFor("tess@test.com")
        click("Change Avatar")
        click("Luna")
        waitFor("Change Avatar")
        val doc = db.collection("users").document(me).get().result
        // Both avatar fields get the same seeded image address.
        assertEquals("https://api.dicebear.com/9.x/micah/png?seed=Luna", doc.getString("photo"))
        assertEquals(doc.getString("photo"), doc.getString("profilePhoto"))
    }

    @Test fun aboutOpensFromSettings() {
        newAccount("Uma")
        start()
        click("Settings")
        click("About")
        waitFor("Split shared expenses with your groups")
    }
}
