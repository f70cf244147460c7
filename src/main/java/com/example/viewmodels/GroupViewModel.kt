/*
 * Keeps the signed-in user's groups, the expenses of those groups, a recent activity feed and
 * per-friend balances in step with Firestore, and writes group and expense changes back to it.
 * Snapshot listeners fill private MutableStateFlows. The groups listener rebuilds the expense
 * listeners, and each expense snapshot recomputes friend balances. Writes divide amounts by the
 * CurrencyManager rate for the current symbol, and the public flows and totals combine with that
 * symbol or multiply by its rate. Write methods run in viewModelScope and report through
 * onComplete/onError callbacks, and onCleared detaches the listeners.
 */
package com.example.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.models.Expense
import com.example.models.Group
import com.example.utils.CurrencyManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import java.security.SecureRandom
import kotlin.math.abs
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class GroupViewModel : ViewModel() {

    /**
     * Fetched once per ViewModel. User-scoped calls read auth.currentUser at call time, not at
     * construction.
     */
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    /**
     * Raw group documents, written only by the loadGroups listener. getGroupBalance and the write
     * methods look groups up here for member ids and names.
     */
    private val _groups = MutableStateFlow<List<Group>>(emptyList())
    val groups: StateFlow<List<Group>> = _groups.asStateFlow()

    private val _activities = MutableStateFlow<List<Activity>>(emptyList())
    /**
     * Recomputed through convertActivities whenever either the raw feed or
     * CurrencyManager.currencySymbol emits. SharingStarted.Lazily means it holds an empty list
     * until something first collects it.
     */
    val activities: StateFlow<List<Activity>> = combine(
        _activities,
        CurrencyManager.currencySymbol
    ) { acts, symbol -> convertActivities(acts, symbol) }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Set by most write methods and reset in finally or on each early-return path. deleteExpense,
     * regenerateInviteCode and loadActivities leave it unchanged.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Kept so onCleared can detach them. expenseListeners holds one registration per chunk of up
     * to 10 group ids and is rebuilt on every groups snapshot.
     */
    private var groupsListener: ListenerRegistration? = null
    private var activitiesListener: ListenerRegistration? = null
    private val expenseListeners = mutableListOf<ListenerRegistration>()
    /**
     * Stored amounts for all the user's groups, merged from the chunk listeners. The public flow
     * passes them through convertExpenses with the current symbol.
     */
    private val _allExpenses = MutableStateFlow<List<Expense>>(emptyList())
    val allExpenses: StateFlow<List<Expense>> = combine(
        _allExpenses,
        CurrencyManager.currencySymbol
    ) { expenses, symbol -> convertExpenses(expenses, symbol) }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Keyed by the other user's id. Positive means that friend owes the current user, and negative
     * means the user owes them, in stored amounts.
     */
    private val _friendBalances = MutableStateFlow<Map<String, Double>>(emptyMap())
    val friendBalances: StateFlow<Map<String, Double>> = combine(
        _friendBalances,
        CurrencyManager.currencySymbol
    ) { balances, symbol -> convertFriendBalances(balances, symbol) }.stateIn(viewModelScope, SharingStarted.Lazily, emptyMap())

    /**
     * Each loader returns early without a uid. A ViewModel built before sign-in therefore watches
     * nothing until they are called again.
     */
    init {
        loadGroups()
        loadActivities()
    }

    /**
     * Listens to groups whose memberIds array contains the uid. A snapshot error is dropped and
     * the last published list stays.
     */
    fun loadGroups() {
        val userId = auth.currentUser?.uid ?: return
        groupsListener = db.collection("groups")
            .whereArrayContains("memberIds", userId)
            .addSnapshotListener { snapshot, e ->
                if (e != null) return@addSnapshotListener
                if (snapshot != null) {
                    // Documents whose toObject mapping returns null are skipped.
                    val groupsList = snapshot.documents.mapNotNull { doc ->
                        doc.toObject(Group::class.java)
                    }
                    // After publishing, the device subscribes to group_<groupId> for every group
                    // in the snapshot. This is the same topic string addExpense writes into its
                    // notification documents.
                    _groups.value = groupsList
                    
                    // Subscribe to each group's topic when loaded
                    groupsList.forEach { group ->
                        FirebaseMessaging.getInstance().subscribeToTopic("group_${group.groupId}")
                    }
                    
                    // Every groups snapshot rebuilds the expense listeners, so a joined or removed
                    // group changes which expenses are watched.
                    listenToExpenses(groupsList)
                }
            }
    }

    private fun listenToExpenses(groupsList: List<Group>) {
        // Old registrations are removed first. Otherwise listeners for groups no longer in the
        // list would keep writing into _allExpenses.
        expenseListeners.forEach { it.remove() }
        expenseListeners.clear()

        val userId = auth.currentUser?.uid ?: return
        // Each chunk listener captures this map, so its balances use the member lists from this
        // groups snapshot.
        val groupsMap = groupsList.associateBy { it.groupId }
        val groupIds = groupsList.map { it.groupId }

        // With no groups no listener is created, so the expenses are cleared here and
        // calculateBalances publishes an empty map.
        if (groupIds.isEmpty()) {
            _allExpenses.value = emptyList()
            calculateBalances(emptyList(), groupsMap, userId)
            return
        }

        // For example, 23 group ids give chunks of 10, 10 and 3, which means three whereIn queries
        // and three listeners.
        val chunks = groupIds.chunked(10)
        for (chunk in chunks) {
            val listener = db.collection("expenses")
                .whereIn("groupId", chunk)
                .addSnapshotListener { snapshot, e ->
                    if (e != null) return@addSnapshotListener
                    if (snapshot != null) {
                        val chunkExpenses = snapshot.documents.mapNotNull { doc ->
                            doc.toObject(Expense::class.java)
                        }
                        // A chunk's snapshot replaces only expenses whose groupId is in that chunk
                        // and leaves other chunks' results in place. An expense deleted in that
                        // chunk vanishes because the new snapshot no longer holds it.
                        val currentList = _allExpenses.value.toMutableList()
                        currentList.removeAll { it.groupId in chunk }
                        currentList.addAll(chunkExpenses)
                        _allExpenses.value = currentList
                        // Balances come from the whole merged list, not just this chunk.
                        calculateBalances(currentList, groupsMap, userId)
                    }
                }
            expenseListeners.add(listener)
        }
    }

    /**
     * Builds per-friend net balances from the current user's side, one pass over all expenses.
     */
    private fun calculateBalances(
        expenses: List<Expense>,
        groupsMap: Map<String, Group>,
        userId: String
    ) {
        val fBalances = mutableMapOf<String, Double>()

        for (expense in expenses) {
            // Expenses whose group is not in groupsMap are skipped.
            val group = groupsMap[expense.groupId] ?: continue
            // An empty splitBetween means the expense is split among all group members. If the
            // group has no members either, the expense is ignored.
            val splitTargets = expense.splitBetween.ifEmpty { group.memberIds }
            if (splitTargets.isEmpty()) continue

            // Say the user pays 90 split among the user, A and B. The share is 30, A and B each
            // get +30, and the user's own share is not recorded. If A pays 60 split between A and
            // the user, the share is 30 and A's entry drops by 30.
            val share = expense.amount / splitTargets.size
            val payerId = expense.paidBy

            if (payerId == userId) {
                for (personId in splitTargets) {
                    if (personId != userId) {
                        fBalances[personId] = (fBalances[personId] ?: 0.0) + share
                    }
                }
            } else if (splitTargets.contains(userId)) {
                // Expenses the user neither paid nor shares in leave the map untouched.
                fBalances[payerId] = (fBalances[payerId] ?: 0.0) - share
            }
        }

        // The map is replaced whole, so friends with no remaining shared expenses disappear.
        _friendBalances.value = fBalances
    }

    /**
     * Finds the group holding this invite code and adds the uid to its memberIds. Without a
     * signed-in user it returns without calling either callback.
     */
    fun joinGroupByCode(code: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        val userId = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Generated codes use only A–Z and 0–9, so uppercasing lets lowercase input match
                // while digits stay as they are.
                val result = db.collection("groups")
                    .whereEqualTo("inviteCode", code.uppercase())
                    .get()
                    .await()

                if (result.isEmpty) {
                    _isLoading.value = false
                    onError("Invalid invite code")
                    return@launch
                }

                // If several groups share the code, the first returned document is used.
                val groupDoc = result.documents.first()
                val group = groupDoc.toObject(Group::class.java) ?: run {
                    _isLoading.value = false
                    onError("Invalid group data")
                    return@launch
                }

                // Add the user to the member ids list if needed
                if (!group.memberIds.contains(userId)) {
                    // arrayUnion adds the uid only if it is absent, so the contains check just
                    // skips a needless write. The groups listener then picks up the group because
                    // memberIds now holds the uid.
                    db.collection("groups").document(group.groupId)
                        .update("memberIds", FieldValue.arrayUnion(userId)).await()
                }

                _isLoading.value = false
                // The group id is returned whether the user was newly added or already a member.
                onComplete(group.groupId)
            } catch (e: Exception) {
                _isLoading.value = false
                onError(e.message ?: "Failed to join group")
            }
        }
    }

    /**
     * Sums the positive balances and multiplies by the current rate. For example, {A: 30, B: -10}
     * at rate 2 gives 60.
     */
    fun getTotalOwedToYou(): Double {
        return _friendBalances.value.values.filter { it > 0 }.sum() *
            CurrencyManager.getRate(CurrencyManager.currencySymbol.value)
    }

    /**
     * Sums the negative balances, multiplies by the rate and returns the magnitude. With the same
     * example this gives abs(-10 × 2) = 10.
     */
    fun getTotalYouOwe(): Double {
        return (_friendBalances.value.values.filter { it < 0 }.sum() *
            CurrencyManager.getRate(CurrencyManager.currencySymbol.value)).let { abs(it) }
    }

    /**
     * Net position of the current user in one group, converted by the current rate. Returns 0.0
     * when no one is signed in, the group is not loaded or it has no members.
     */
    fun getGroupBalance(groupId: String): Double {
        val userId = auth.currentUser?.uid ?: return 0.0
        val group = _groups.value.find { it.groupId == groupId } ?: return 0.0
        val expensesInGroup = _allExpenses.value.filter { it.groupId == groupId }
        var net = 0.0
        val members = group.memberIds
        if (members.isEmpty()) return 0.0

        for (expense in expensesInGroup) {
            // Uses the same empty-split rule as calculateBalances.
            val splitBetween = expense.splitBetween.ifEmpty { members }
            if (splitBetween.isEmpty()) continue
            val share = expense.amount / splitBetween.size
            // Take 90 split three ways with the share at 30. If the user paid and is in the split,
            // net gains 60. If the user paid but is not in the split, net gains the full 90. If
            // someone else paid and the user is in the split, net drops by 30.
            if (expense.paidBy == userId && splitBetween.contains(userId)) {
                net += (expense.amount - share)
            } else if (expense.paidBy == userId && !splitBetween.contains(userId)) {
                net += expense.amount
            } else if (splitBetween.contains(userId)) {
                net -= share
            }
        }
        // Multiply net by the current currency rate
        val rate = CurrencyManager.getRate(CurrencyManager.currencySymbol.value)
        return net * rate
    }

    /**
     * Writes the expense, then an activity, then a notification, awaiting each in order. A failure
     * stops the later writes and calls onError, while earlier writes stay stored.
     */
    fun addExpense(
        groupId: String,
        amount: Double,
        description: String,
        category: String,
        paidBy: String,
        splitBetween: List<String>,
        creatorName: String,
        payerName: String,
        splitNames: String,
        onComplete: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Without a signed-in user it returns without calling either callback.
        val userId = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // document() with no path creates a new id locally, so the expense can carry its
                // own id before it is written.
                val expenseRef = db.collection("expenses").document()
                
                val currentSymbol = CurrencyManager.currencySymbol.value
                val rate = CurrencyManager.getRate(currentSymbol)
                // amount is in the current currency, and dividing by the rate gives the stored
                // value. For example, 100 entered at rate 2 stores 50, which the getters multiply
                // back to 100.
                val baseAmount = amount / rate
                // An empty split list gives a share of 0.0 instead of dividing by zero. The empty
                // stored splitBetween is read by the balance code as all members.
                val share = if (splitBetween.isNotEmpty()) baseAmount / splitBetween.size else 0.0
                val expense = Expense(
                    expenseId = expenseRef.id,
                    groupId = groupId,
                    amount = baseAmount,
                    category = category,
                    description = description,
                    paidBy = paidBy,
                    isEqualSplit = true,
                    splitBetween = splitBetween,
                    individualShare = share,
                    createdAt = System.currentTimeMillis()
                )
                // Awaiting here means the activity and notification are written only once the
                // expense is stored.
                expenseRef.set(expense).await()

                // Write to activities collection
                val activityRef = db.collection("activities").document()
                // The group comes from the cached list. If it is not loaded, memberIds is empty
                // and no member's activity query will match the entry.
                val group = _groups.value.find { it.groupId == groupId }
                
                // Truncate split names list if longer than 50 chars
                val cleanSplitNames = if (splitNames.length > 50) {
                    // For example, a 60-character string keeps its first 47 characters plus "...",
                    // 50 in all. Strings of 50 characters or fewer pass unchanged.
                    splitNames.substring(0, 47) + "..."
                } else {
                    splitNames
                }
                
                // memberIds is what lets the whereArrayContains query in loadActivities return
                // this entry to every group member.
                val activityData = mapOf(
                    "id" to activityRef.id,
                    "groupId" to groupId,
                    "text" to "$creatorName added $description ($category) expense ₹$baseAmount\nPaid by $payerName\nSplit among $cleanSplitNames",
                    "creatorId" to userId,
                    "dateMs" to System.currentTimeMillis(),
                    "memberIds" to (group?.memberIds ?: emptyList())
                )
                activityRef.set(activityData).await()

                // Write to notifications collection
                val notifRef = db.collection("notifications").document()
                // Targets the group_<groupId> topic that loadGroups subscribes devices to, and
                // readBy starts with the creator. "amount" holds the entered value, while body
                // shows the stored baseAmount.
                val notifData = mapOf(
                    "id" to notifRef.id,
                    "topic" to "group_$groupId",
                    "title" to "$creatorName added an expense in ${group?.groupName ?: "a group"}",
                    "body" to "$description: ₹$baseAmount",
                    "amount" to amount,
                    "description" to description,
                    "creatorName" to creatorName,
                    "creatorId" to userId,
                    "groupName" to (group?.groupName ?: "a group"),
                    "groupId" to groupId,
                    "timestamp" to System.currentTimeMillis(),
                    "memberIds" to (group?.memberIds ?: emptyList()),
                    "readBy" to listOf(userId)
                )
                notifRef.set(notifData).await()

                // Reached only after all three writes succeed.
                onComplete()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to add expense")
            } finally {
                // Clears the flag on success and failure alike.
                _isLoading.value = false
            }
        }
    }

    /**
     * Updates an existing expense and logs an activity. The group id comes from the stored
     * expense, not from the caller.
     */
    fun editExpense(
        expenseId: String,
        amount: Double,
        description: String,
        category: String,
        paidBy: String,
        splitBetween: List<String>,
        editorName: String,
        payerName: String,
        splitNames: String,
        onComplete: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Only checks that a user is signed in; the uid itself is not used below.
        auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val expenseRef = db.collection("expenses").document(expenseId)
                val expenseSnap = expenseRef.get().await()
                // This early return still passes through finally, so the loading flag is reset.
                if (!expenseSnap.exists()) {
                    onError("Expense not found")
                    return@launch
                }
                // A missing groupId becomes an empty string, which matches no cached group, so the
                // activity gets an empty memberIds.
                val groupId = expenseSnap.getString("groupId") ?: ""
                val currentSymbol = CurrencyManager.currencySymbol.value
                val rate = CurrencyManager.getRate(currentSymbol)
                // Uses the same conversion as addExpense: the entered value divided by the current
                // rate.
                val baseAmount = amount / rate
                val share = if (splitBetween.isNotEmpty()) baseAmount / splitBetween.size else 0.0

                // update changes only these fields, so groupId, createdAt and the other stored
                // fields keep their values.
                val updates = mapOf(
                    "amount" to baseAmount,
                    "description" to description,
                    "category" to category,
                    "paidBy" to paidBy,
                    "splitBetween" to splitBetween,
                    "individualShare" to share
                )
                expenseRef.update(updates).await()

                // Write to activities collection
                val activityRef = db.collection("activities").document()
                val group = _groups.value.find { it.groupId == groupId }
                
                // Truncate split names list if longer than 50 chars
                val cleanSplitNames = if (splitNames.length > 50) {
                    splitNames.substring(0, 47) + "..."
                } else {
                    splitNames
                }

                val activityData = mapOf(
                    "id" to activityRef.id,
                    "groupId" to groupId,
                    "text" to "$editorName updated $description ($category) expense to ₹$baseAmount\nPaid by $payerName\nSplit among $cleanSplitNames",
                    "dateMs" to System.currentTimeMillis(),
                    "memberIds" to (group?.memberIds ?: emptyList<String>())
                )
                activityRef.set(activityData).await()

                // Called only after both the update and the activity write succeed.
                onComplete()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to edit expense")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Reads the public allExpenses, so amounts are what convertExpenses produced, while
     * getGroupBalance uses the raw list. Because that flow starts lazily, this returns 0.0 until
     * something has collected allExpenses.
     */
    fun getGroupTotalExpenses(groupId: String): Double {
        return allExpenses.value.filter { it.groupId == groupId }.sumOf { it.amount }
    }

    /**
     * Deletes the expense and logs an activity that names no expense. There is no success
     * callback, and the chunk listener drops the expense on its next snapshot.
     */
    fun deleteExpense(expenseId: String, groupId: String, onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                db.collection("expenses").document(expenseId).delete().await()

                // Write to activities collection
                val activityRef = db.collection("activities").document()
                // memberIds comes from the cached group, empty if that group is not loaded.
                val group = _groups.value.find { it.groupId == groupId }
                val activityData = mapOf(
                    "id" to activityRef.id,
                    "groupId" to groupId,
                    "text" to "An expense was deleted",
                    "dateMs" to System.currentTimeMillis(),
                    "memberIds" to (group?.memberIds ?: emptyList<String>())
                )
                activityRef.set(activityData).await()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to delete expense")
            }
        }
    }

    fun regenerateInviteCode(groupId: String, onError: (String) -> Unit) {
        // SecureRandom is wrapped as a Kotlin Random so the collection random() call can use it.
        // Thirty-six symbols over six positions give 36^6 = 2,176,782,336 possible codes.
        val random = SecureRandom().asKotlinRandom()
        val newCode = (1..6).map { (('A'..'Z') + ('0'..'9')).random(random) }.joinToString("")
        viewModelScope.launch {
            try {
                // The groups listener delivers the new code to members once the update lands.
                db.collection("groups").document(groupId).update("inviteCode", newCode).await()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to regenerate invite code")
            }
        }
    }

    /**
     * Listens to the 50 newest activities whose memberIds contain the uid, newest first.
     */
    fun loadActivities() {
        val userId = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            try {
                // addSnapshotListener returns at once, so the coroutine only registers the
                // listener. Snapshot errors are ignored and the previous list stays.
                activitiesListener = db.collection("activities")
                    .whereArrayContains("memberIds", userId)
                    .orderBy("dateMs", Query.Direction.DESCENDING)
                    .limit(50)
                    .addSnapshotListener { snapshot, e ->
                        if (e != null) return@addSnapshotListener
                        if (snapshot != null) {
                            val acts = snapshot.documents.mapNotNull { doc ->
                                doc.toObject(Activity::class.java)
                            }
                            _activities.value = acts
                        }
                    }
            } catch (e: Exception) {}
        }
    }

    /**
     * Creates the group with the creator as sole member, then a groupMembers entry with the admin
     * role, then a creation activity, each awaited in order. onComplete receives the new group id.
     */
    fun createGroup(name: String, description: String, type: String, imageUri: String, onComplete: (String) -> Unit, onError: (String) -> Unit) {
        val userId = auth.currentUser?.uid ?: return
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val groupRef = db.collection("groups").document()
                
                // Generate 6 character alphanumeric invite code
                val random = SecureRandom().asKotlinRandom()
                // Uses the same six-character A–Z/0–9 alphabet as regenerateInviteCode.
                val code = (1..6).map { (('A'..'Z') + ('0'..'9')).random(random) }.joinToString("")

                val group = Group(
                    groupId = groupRef.id,
                    groupName = name,
                    description = description,
                    groupType = type,
                    createdBy = userId,
                    createdAt = System.currentTimeMillis(),
                    groupImage = imageUri,
                    inviteCode = code,
                    memberIds = listOf(userId)
                )
                // memberIds already holds the creator, so the groups listener picks up the new
                // group without further calls.
                groupRef.set(group).await()

                // Add the creator as admin
                val memberRef = db.collection("groupMembers").document()
                val memberData = mapOf(
                    "groupId" to groupRef.id,
                    "userId" to userId,
                    "role" to "admin"
                )
                memberRef.set(memberData).await()

                // Write created activity
                val activityRef = db.collection("activities").document()
                // The activity lists only the creator, since the group has no other members yet.
                val activityData = mapOf(
                    "id" to activityRef.id,
                    "groupId" to groupRef.id,
                    "text" to "Group '$name' Created",
                    "dateMs" to System.currentTimeMillis(),
                    "memberIds" to listOf(userId)
                )
                activityRef.set(activityData).await()

                onComplete(groupRef.id)
            } catch (e: Exception) {
                onError(e.message ?: "Failed to create group")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Writes the name and image under two field names each (groupName/name, groupImage/image) so
     * both spellings stay equal. The description is not changed.
     */
    fun updateGroup(groupId: String, name: String, type: String, imageUri: String, onComplete: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val groupRef = db.collection("groups").document(groupId)
                val updates = mapOf(
                    "groupName" to name,
                    "name" to name,
                    "groupType" to type,
                    "groupImage" to imageUri,
                    "image" to imageUri
                )
                groupRef.update(updates).await()
                onComplete()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to update group")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Removes one member and, when no one would remain, deletes the group too.
     */
    fun removeMember(groupId: String, memberId: String, onComplete: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val groupRef = db.collection("groups").document(groupId)
                val groupSnap = groupRef.get().await()
                @Suppress("UNCHECKED_CAST")
                val members = (groupSnap.get("memberIds") as? List<String>) ?: emptyList()
                // updatedMembers is computed from the snapshot read above. arrayRemove then
                // removes every occurrence of memberId on the server.
                val updatedMembers = members.filter { it != memberId }
                groupRef.update("memberIds", FieldValue.arrayRemove(memberId)).await()
                if (updatedMembers.isEmpty()) {
                    // deleteGroup launches its own coroutine, so onComplete below can run before
                    // the deletion finishes. Its outcome goes to these empty callbacks.
                    deleteGroup(groupId, onComplete = {}, onError = {})
                }
                onComplete()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to remove member")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Deletes only the group document, and the groups listener then drops it from every member's
     * list.
     */
    fun deleteGroup(groupId: String, onComplete: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                db.collection("groups").document(groupId).delete().await()
                onComplete()
            } catch (e: Exception) {
                onError(e.message ?: "Failed to delete group")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Detaches every listener so no snapshot callback writes state after the ViewModel is gone.
     * The framework cancels coroutines in viewModelScope.
     */
    override fun onCleared() {
        groupsListener?.remove()
        activitiesListener?.remove()
        expenseListeners.forEach { it.remove() }
    }
}
