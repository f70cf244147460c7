/*
 * Covers the expense flow from adding through editing to deleting, and how amounts convert with
 * the chosen currency.
 */
package com.example

import androidx.test.core.app.ApplicationProvider
import com.example.utils.CurrencyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 9-11 and 15: group detail, adding, editing and deleting expenses, amounts in the chosen currency. */
class ExpenseTest : AppTest() {

    /**
     * The chosen currency is stored and outlives the test, so it is set back to rupees.
     */
    @After fun rupees() = CurrencyManager.setCurrency(ApplicationProvider.getApplicationContext(), "₹")

    @Test fun addEditAndDeleteAnExpenseSplitAmongThree() {
        val me = newAccount("Kim")
        val ida = newAccount("Ida")
        val jon = newAccount("Jon")
        // newAccount left Jon signed in.
        signIn(me)
        newGroup("Trip", listOf(me, ida, jon))
        start()
        click("Trip")
        click("Add Expense")
        type("Amount", "ninety")
        type("Description", "Dinner")
        click("Save Expense")
        waitFor("Enter a valid amount")
        type("Amount", "90")
        click("Save Expense")
        // 90 split three ways is 30 each. Kim paid all of it, so 90 − 30 = 60 is owed; after the
        // edit to 120, it is 120 − 40 = 80.
        waitFor("You are owed ₹60.00")
        waitFor("Paid by Kim")
        waitFor("₹90.00")
        val activity = db.collection("activities").whereEqualTo("groupId", db.collection("groups").whereArrayContains("memberIds", ida).get().result.documents[0].id).get().result.documents.last()
        // The activity text prints the raw Double, 90.0, not the two-decimal form the screen
        // shows.
        assertEquals("Kim added Dinner (Other) expense ₹90.0\nPaid by Kim\nSplit among Kim, Ida, Jon", activity.getString("text"))
        click("Dinner")
        type("Amount", "120")
        click("Save Expense")
        waitFor("You are owed ₹80.00")
        waitFor("₹120.00")
        click("Delete Dinner")
        waitFor("No expenses yet")
    }

    @Test fun dollarAmountsAreStoredInRupeesAndShownInDollars() {
        CurrencyManager.setCurrency(ApplicationProvider.getApplicationContext(), "$")
        val me = newAccount("Lou")
        val group = newGroup("Ski", listOf(me, "zed"))
        start()
        click("Ski")
        click("Add Expense")
        // 1.08 dollars is stored as 90.0 rupees, about 83.33 per dollar. Split with zed, a member
        // with no account, half of it is 0.54.
        type("Amount", "1.08")
        type("Description", "Lift")
        click("Save Expense")
        waitFor("You are owed $0.54")
        assertEquals(90.0, db.collection("expenses").whereEqualTo("groupId", group).get().result.documents[0].get("amount") as Double, 1e-9)
        click("Back")
        click("Activity")
        waitFor("Lou added Lift (Other) expense $1.08")
    }
}
