/*
 * Keeps the app's navigation route strings in one object. Constants containing braces are patterns
 * with named placeholders, and each helper below fills one such pattern with real ids, so callers
 * never build these paths by hand.
 */
package com.example.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val SIGNUP = "signup"
    const val RESET_PASSWORD = "reset_password"
    const val HOME = "home"
    const val PROFILE = "profile"
    const val AVATAR_SELECTION = "avatar_selection"
    const val GROUPS = "groups"
    const val CREATE_GROUP = "create_group"
    const val GROUP_DETAIL = "group/{groupId}"
    const val GROUP_SETTINGS = "group_settings/{groupId}"
    const val NOTIFICATIONS = "notifications"
    const val FRIENDS = "friends"
    const val ACTIVITY = "activity"
    const val SETTINGS = "settings"
    const val ABOUT = "about"
    const val ADD_EXPENSE = "add_expense/{groupId}"
    const val EDIT_EXPENSE = "edit_expense/{groupId}/{expenseId}"
    const val JOIN_GROUP = "join_group/{groupId}"

    /**
     * Each helper must keep the same segments as its pattern. For example, groupDetail("42") gives
     * "group/42", which has the shape of GROUP_DETAIL with groupId set to 42.
     */
    fun groupDetail(groupId: String) = "group/$groupId"
    fun groupSettings(groupId: String) = "group_settings/$groupId"
    fun addExpense(groupId: String) = "add_expense/$groupId"
    fun editExpense(groupId: String, expenseId: String) = "edit_expense/$groupId/$expenseId"
    fun joinGroup(groupId: String) = "join_group/$groupId"
}
