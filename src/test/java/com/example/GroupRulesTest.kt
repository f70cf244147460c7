/*
 * Checks the balance and membership rules by calling GroupViewModel directly, plus one UI test
 * that snapshot listeners are released.
 */
package com.example

import com.example.models.Expense
import com.example.viewmodels.GroupViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The balance and membership rules the screens rest on, through GroupViewModel on the stand-ins. */
class GroupRulesTest : AppTest() {
    /**
     * Writes straight to expenses, bypassing GroupViewModel.addExpense.
     */
    private fun expense(group: String, amount: Double, paidBy: String, split: List<String>) =
        db.collection("expenses").document().set(Expense(groupId = group, amount = amount, paidBy = paidBy, splitBetween = split))

    @Test fun balancesCoverPayerOutsideTheSplitAnEmptySplitAndMoreThanTenGroups() {
        val me = newAccount("Vic")
        val groups = (1..11).map { newGroup("G$it", listOf(me, "wes", "xia")) }
        // The payer is outside the split, so the two others owe the whole 90 and the group balance
        // is +90.
        expense(groups[10], 90.0, me, listOf("wes", "xia"))
        // An empty split comes out as −30: the 90 is shared by all three members, and a third is
        // charged to me.
        expense(groups[0], 90.0, "wes", emptyList())
        val viewModel = GroupViewModel()
        assertEquals(90.0, viewModel.getGroupBalance(groups[10]), 1e-9)
        assertEquals(-30.0, viewModel.getGroupBalance(groups[0]), 1e-9)
        // wes: +45 - 30 (netted), xia: +45; the 11th group's expense comes through a second whereIn listener.
        assertEquals(60.0, viewModel.getTotalOwedToYou(), 1e-9)
        assertEquals(0.0, viewModel.getTotalYouOwe(), 1e-9)
    }

    @Test fun removingTheLastMemberDeletesTheGroup() {
        val me = newAccount("Yas")
        val group = newGroup("Solo", listOf(me))
        // Removing the only member leaves no one, so the group document itself goes.
        GroupViewModel().removeMember(group, me, {}, {})
        assertFalse(db.collection("groups").document(group).get().result.exists())
    }

    @Test fun closedScreensRemoveTheirListeners() {
        val me = newAccount("Zoe")
        newGroup("Flat", listOf(me))
        start()
        waitFor("Flat")
        // Counted on Home. After opening a group and the notifications and returning, an equal
        // count shows each closed screen removed the listeners it added.
        val atHome = listenerCount()
        click("Flat")
        waitFor("No expenses yet")
        click("Back")
        click("Notifications")
        waitFor("Unread: 0")
        click("Back")
        waitFor("My Groups")
        assertEquals(atHome, listenerCount())
    }
}
