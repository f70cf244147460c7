/*
 * Multiplies every friend's balance by the symbol's rate, keeping the same keys.
 */
package com.example.viewmodels

import com.example.utils.CurrencyManager

internal fun convertFriendBalances(balances: Map<String, Double>, symbol: String): Map<String, Double> {
    val rate = CurrencyManager.getRate(symbol)
    return balances.mapValues { (_, value) -> value * rate }
}
