package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID

/** Test set-up through the stand-ins, and the app started from MainActivity as a user starts it. */
val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

/** A new account with its users document; it stays signed in. Returns its uid. */
fun newAccount(name: String, email: String = "${UUID.randomUUID()}@test.com", password: String = "secret1"): String {
    val uid = auth.createUserWithEmailAndPassword(email, password).result.user!!.uid
    db.collection("users").document(uid).set(mapOf("id" to uid, "name" to name, "email" to email))
    return uid
}

/** A group document holding the members given; returns its id. */
fun newGroup(name: String, members: List<String>, createdAt: Long = 0L, code: String = "CODE12"): String {
    val ref = db.collection("groups").document()
    ref.set(mapOf("groupId" to ref.id, "groupName" to name, "createdAt" to createdAt, "inviteCode" to code, "memberIds" to members))
    return ref.id
}

fun ComposeTestRule.start(link: String? = null): ActivityScenario<MainActivity> {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val intent = Intent(context, MainActivity::class.java)
    if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
    return ActivityScenario.launch<MainActivity>(intent).also { waitForIdle() }
}

fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) =
    waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitFor(text: String) = waitFor(hasText(text, substring = true))

fun ComposeTestRule.click(text: String) {
    waitFor(text)
    onNodeWithText(text, useUnmergedTree = true).performClick()
    waitForIdle()
}

fun ComposeTestRule.type(label: String, value: String) {
    waitFor(hasSetTextAction() and hasText(label))
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
}
