/*
 * Drives group creation, the groups list's search and sort, the home totals, joining by deep link
 * and the group settings actions through the UI.
 */
package com.example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.example.models.Expense
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** Jobs 6-8, 12 and 13: create, list, home, settings and joining of groups. */
class GroupTest : AppTest() {

    @Test fun createdGroupOpensItsDetailAndIsListedWithOneMember() {
        newAccount("Cara")
        start()
        click("Create Group")
        type("Group Name", "Lisbon")
        type("Image (emoji)", "✈")
        // Picks the Trip category; the second Create Group click submits the form.
        click("Trip")
        click("Create Group")
        // Saving opens the new group's detail screen, hence the empty-expense message.
        waitFor("No expenses yet")
        waitFor("Lisbon")
        click("Back")
        click("See All")
        waitFor("👥 1 Member")
        waitFor("✈")
    }

    @Test fun groupsListSearchesAndSortsByEachMenuItem() {
        val me = newAccount("Dan")
        // createdAt 3, 1, 2 and member counts 2, 1, 3 give each sort a different order.
        newGroup("Beta", listOf(me, "x"), createdAt = 3)
        newGroup("alpha", listOf(me), createdAt = 1)
        newGroup("Gamma", listOf(me, "x", "y"), createdAt = 2)
        start()
        click("Groups")
        waitFor("Gamma")
        // AL finds alpha but hides Beta, so search ignores case.
        rule.onNode(hasSetTextAction()).performTextReplacement("AL")
        rule.waitUntil { rule.onAllNodes(hasText("Beta")).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        // alpha ahead of Beta means name sorting ignores case, since plain String order puts
        // uppercase first. Date Wise is newest first (3, 2, 1); Members puts the most members
        // first (3, 2, 1).
        for ((item, order) in listOf(
            "Ascending" to listOf("alpha", "Beta", "Gamma"),
            "Descending" to listOf("Gamma", "Beta", "alpha"),
            "Date Wise" to listOf("Beta", "Gamma", "alpha"),
            "Members" to listOf("Gamma", "Beta", "alpha")
        )) {
            click("Sort")
            click(item)
            // onScreenOrder sorts the names by their top edge; the menu item labels any failure.
            assertEquals(item, order, onScreenOrder("Gamma", "alpha", "Beta"))
        }
    }

    @Test fun homeTotalsNetEachFriendAndShowMyGroupBalance() {
        val me = newAccount("Eve")
        val group = newGroup("Flat", listOf(me, "otto", "pia"))
        db.collection("expenses").document("e1").set(Expense("e1", group, 90.0, paidBy = "otto", splitBetween = listOf(me, "otto")))
        db.collection("expenses").document("e2").set(Expense("e2", group, 60.0, paidBy = me, splitBetween = listOf(me, "pia")))
        start()
        waitFor("You owe ₹15.00")
        waitFor("₹45.00")
        waitFor("₹30.00")
    }

    @Test fun deepLinkJoinsByInviteCodeAndRejectsAWrongOne() {
        val owner = newAccount("Finn")
        val group = newGroup("Band", listOf(owner), code = "JOIN42")
        val joiner = newAccount("Gus")
        // Gus, created last, is signed in; WRONG1 opens the join screen with a code that fails.
        start("neosplit://join?groupId=WRONG1")
        click("Join")
        waitFor("Invalid invite code")
        // The group's code is JOIN42, so lowercase input being accepted shows the check ignores
        // case.
        type("Invite Code", "join42")
        click("Join")
        waitFor("Band")
        waitFor("No expenses yet")
        // The joiner is appended after the owner.
        assertEquals(listOf(owner, joiner), db.collection("groups").document(group).get().result.get("memberIds"))
    }

    @Test fun groupSettingsRenameRegenerateRemoveAndDelete() {
        val me = newAccount("Hana")
        val otto = newAccount("Otto")
        // Otto was created last, so Hana signs back in.
        signIn(me)
        val group = newGroup("Flat", listOf(me, otto))
        val doc = { db.collection("groups").document(group).get().result }
        start()
        click("Flat")
        click("Group Settings")
        type("Group Name", "Loft")
        click("Save Changes")
        waitFor("Group updated")
        assertEquals("Loft", doc().getString("groupName"))
        click("Regenerate Code")
        // CODE12 is newGroup's default, so this waits for the regenerated code.
        rule.waitUntil { doc().getString("inviteCode") != "CODE12" }
        waitFor("Invite Code: ${doc().getString("inviteCode")}")
        click("Remove Otto")
        rule.waitUntil { doc().get("memberIds") == listOf(me) }
        click("Delete Group")
        waitFor("My Groups")
        assertFalse(doc().exists())
    }
}
