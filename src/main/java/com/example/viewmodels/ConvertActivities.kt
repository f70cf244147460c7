/*
 * Rewrites each rupee amount in activity text into the given symbol, scaled by CurrencyManager's
 * rate; with rate 0.5, "₹100" becomes "$50.00".
 */
package com.example.viewmodels

import com.example.utils.CurrencyManager

internal fun convertActivities(acts: List<Activity>, symbol: String): List<Activity> {
    if (symbol == "₹") return acts
    val rate = CurrencyManager.getRate(symbol)
    val pattern = "₹([0-9.]+)".toRegex()
    return acts.map { act ->
        val converted = pattern.replace(act.text) { match ->
            val amountStr = match.groupValues[1]
            // Digits the regex accepts but Double can't parse, like "1.2.3", become 0.0.
            val amount = amountStr.toDoubleOrNull() ?: 0.0
            val convertedAmount = amount * rate
            symbol + String.format("%.2f", convertedAmount)
        }
        act.copy(text = converted)
    }
}
