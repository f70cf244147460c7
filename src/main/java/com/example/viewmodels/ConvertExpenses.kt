/*
 * Scales each expense's amount and individual share by the symbol's rate, copying every other
 * field unchanged.
 */
package com.example.viewmodels

import com.example.models.Expense
import com.example.utils.CurrencyManager

internal fun convertExpenses(expenses: List<Expense>, symbol: String): List<Expense> {
    val rate = CurrencyManager.getRate(symbol)
    return expenses.map { exp ->
        exp.copy(
            amount = exp.amount * rate,
            individualShare = exp.individualShare * rate
        )
    }
}
