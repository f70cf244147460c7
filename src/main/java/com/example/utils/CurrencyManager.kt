package com.example.utils

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A currency is identified by its symbol string, which both keys the rate table and is what gets
 * persisted.
 */
object CurrencyManager {
    private const val PREFS_NAME = "currency_prefs"
    private const val KEY_CURRENCY = "selected_currency_symbol"

    private val _currencySymbol = MutableStateFlow("₹")
    val currencySymbol: StateFlow<String> = _currencySymbol.asStateFlow()

    // Base rates relative to Indian Rupee (₹) = 1.0
    private val rates = mapOf(
        "₹" to 1.0,      // Indian Rupee (Local Default)
        "$" to 0.012,    // US Dollar
        "£" to 0.0094,   // British Pound
        "€" to 0.011,    // Euro
        "د.إ" to 0.044,  // UAE Dirham
        "﷼" to 0.045,    // Saudi Riyal
        "A$" to 0.018,   // Australian Dollar
        "C$" to 0.016,   // Canadian Dollar
        "S$" to 0.016,   // Singapore Dollar
        "¥" to 1.83,     // Japanese Yen
        "रू" to 1.60,    // Nepalese Rupee
        "৳" to 1.30,     // Bangladeshi Taka
        "₨" to 3.30      // Pakistani Rupee
    )

    val symbols: List<String> get() = rates.keys.toList()

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The elvis fallback keeps the flow non-null even though getString already has a default.
        _currencySymbol.value = prefs.getString(KEY_CURRENCY, "₹") ?: "₹"
    }

    fun setCurrency(context: Context, symbol: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_CURRENCY, symbol).apply()
        _currencySymbol.value = symbol
    }

    /**
     * Unknown symbols get 1.0, so amounts stay in rupees; e.g. ₹1000 with "$" gives 1000 × 0.012 =
     * 12.
     */
    fun getRate(symbol: String): Double {
        return rates[symbol] ?: 1.0
    }
}
