package com.example

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

/** A new account with its users document; it is left signed in. Returns its uid. */
fun newAccount(name: String, email: String = "${UUID.randomUUID()}@test.com", password: String = "secret1"): String {
    val uid = auth.createUserWithEmailAndPassword(email, password).result.user!!.uid
    db.collection("users").document(uid).set(mapOf("id" to uid, "name" to name, "email" to email))
    return uid
}

fun signIn(uid: String) = auth.signInWithEmailAndPassword(db.collection("users").document(uid).get().result.getString("email")!!, "secret1")

/** How many snapshot listeners the Firestore stand-in holds now. */
fun listenerCount() = (FirebaseFirestore::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(db) as List<*>).size

/** A group document holding the members given; returns its id. */
fun newGroup(name: String, members: List<String>, createdAt: Long = 0L, code: String = "CODE12"): String {
    val ref = db.collection("groups").document()
    ref.set(mapOf("groupId" to ref.id, "groupName" to name, "createdAt" to createdAt, "inviteCode" to code, "memberIds" to members))
    return ref.id
}

/** Set-up through the stand-ins, then the app started from MainActivity and used as a person uses it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    fun start(link: String? = null) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
        scenario = ActivityScenario.launch(intent)
        rule.waitForIdle()
    }

    @After fun close() {
        scenario?.close()
    }

    fun waitFor(matcher: SemanticsMatcher) = rule.waitUntil(5_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitFor(text: String) = waitFor(hasText(text, substring = true))

    /** Clicks the clickable node showing [text] as its text or its description. */
    fun click(text: String) {
        val matcher = (hasText(text) or hasContentDescription(text)) and hasClickAction()
        waitFor(matcher)
        rule.onNode(matcher).performClick()
        rule.waitForIdle()
    }

    fun type(label: String, value: String) {
        waitFor(hasSetTextAction() and hasText(label))
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    /** The texts given, in the order they stand on the screen from top to bottom. */
    fun onScreenOrder(vararg texts: String) = texts.sortedBy { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
}
