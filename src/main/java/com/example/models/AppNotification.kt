package com.example.models

/**
 * A notification document as addExpense writes it; readBy lists the users who have read it.
 */
data class AppNotification(
    val id: String = "",
    val title: String = "",
    val body: String = "",
    val timestamp: Long = 0L,
    val readBy: List<String> = emptyList()
)
