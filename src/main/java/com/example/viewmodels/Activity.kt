/*
 * Holds one activity entry tied to a group, creator and timestamp.
 */
package com.example.viewmodels

data class Activity(
    val id: String = "",
    val groupId: String = "",
    val text: String = "",
    val creatorId: String = "",
    val dateMs: Long = System.currentTimeMillis()
)
