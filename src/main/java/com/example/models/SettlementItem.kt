/*
 * Records one payment amount owed from one user id to another.
 */
package com.example.models

data class SettlementItem(
    val fromUserId: String,
    val toUserId: String,
    val amount: Double
)
