/*
 * Holds a user's profile; every field defaults to an empty string.
 */
package com.example.models

data class User(
    val id: String = "",
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val photo: String = ""
)
