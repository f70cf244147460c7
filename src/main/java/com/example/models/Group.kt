/*
 * Holds a group's details and member ids; two read-only aliases are kept out of what Firestore
 * stores.
 */
package com.example.models

import com.google.firebase.firestore.Exclude

/**
 * Every parameter has a default, so a no-argument constructor exists; createdAt takes the current
 * epoch milliseconds when not given.
 */
data class Group(
    val groupId: String = "",
    val groupName: String = "",
    val description: String = "",
    val groupType: String = "",
    val createdBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val groupImage: String = "",
    val inviteCode: String = "",
    val memberIds: List<String> = emptyList()
) {
    // Aliases for groupId and groupName, kept out of Firestore serialization
    @get:Exclude
    val id: String get() = groupId

    @get:Exclude
    val name: String get() = groupName
}
