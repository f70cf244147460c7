/*
 * Keeps a live, newest-first list of up to 50 notifications whose memberIds include the signed-in
 * user, plus a count of those that user hasn't read. A Firestore snapshot listener attached at
 * construction feeds both StateFlows. markAsRead adds the user to a document's readBy array, and
 * the listener then delivers the change. The listener is removed when the view model is cleared.
 */
package com.example.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.models.AppNotification
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class NotificationCenterViewModel : ViewModel() {
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount

    private var registration: ListenerRegistration? = null

    init {
        listenToNotifications()
    }

    private fun listenToNotifications() {
        val uid = auth.currentUser?.uid
        // With no signed-in user, no listener is attached. Since this runs only from init, both
        // flows stay empty for this instance even after a later sign-in.
        if (uid == null) return // ensure authenticated
        registration = db.collection("notifications")
            .whereArrayContains("memberIds", uid)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(50)
            .addSnapshotListener { snapshot, e ->
                if (e != null) return@addSnapshotListener
                if (snapshot != null) {
                    // Documents that fail to map are dropped, and the Firestore document id
                    // overrides any stored id.
                    val notifs = snapshot.documents.mapNotNull { it.toObject(AppNotification::class.java)?.copy(id = it.id) }
                    _notifications.value = notifs
                    // Only the loaded 50 documents are counted, so the unread count never exceeds
                    // 50.
                    _unreadCount.value = notifs.count { it.readBy.contains(uid) == false }
                }
            }
    }

    fun markAsRead(notificationId: String) {
        val uid = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            // Failures are swallowed, so the UI sees success only through the next snapshot.
            try {
                db.collection("notifications")
                    .document(notificationId)
                    .update("readBy", FieldValue.arrayUnion(uid))
                    .await()
            } catch (e: Exception) {
                // silently fail
            }
        }
    }

    override fun onCleared() {
        registration?.remove()
    }
}
