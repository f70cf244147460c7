package com.example.models

/**
 * Amounts are stored in rupees; defaults give the no-argument constructor Firestore needs.
 */
data class Expense(
    val expenseId: String = "",
    val groupId: String = "",
    val amount: Double = 0.0,
    val category: String = "",
    val description: String = "",
    val paidBy: String = "",
    val isEqualSplit: Boolean = true,
    val splitBetween: List<String> = emptyList(),
    val individualShare: Double = 0.0,
    val createdAt: Long = 0L
)
