// Stand-in for Cloud Firestore, whose servers can't be reached here: collections of documents kept in memory
// for the life of the process, with the writes, queries and snapshot listeners the app calls. Listeners run
// on registration and again after every change to their collection, until removed.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Leaves a getter (or field) out of the documents written from objects. */
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FieldValue private constructor(private val union: List<Any?>, private val removed: List<Any?>) {
    internal fun applyTo(list: List<*>) = list.filter { it !in removed } + union.filter { it !in list }

    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any?) = FieldValue(elements.toList(), emptyList())

        @JvmStatic
        fun arrayRemove(vararg elements: Any?) = FieldValue(emptyList(), elements.toList())
    }
}

class FirebaseFirestore private constructor() {
    internal val collections = mutableMapOf<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = mutableListOf<Pair<String, () -> Unit>>()

    fun collection(path: String) = CollectionReference(this, path)

    internal fun listen(path: String, fire: () -> Unit): ListenerRegistration {
        val entry = path to fire
        listeners += entry
        // Runs the listener at once on the calling thread, before the registration is returned,
        // unlike Firestore, which delivers the first snapshot later through the listener's
        // executor.
        fire()
        return ListenerRegistration { listeners.removeAll { it === entry } }
    }

    internal fun changed(path: String) {
        // A listener removed by an earlier one in this round does not run.
        listeners.filter { it.first == path }.forEach { entry -> if (listeners.any { it === entry }) entry.second() }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val max: Long = Long.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun with(filter: ((Map<String, Any?>) -> Boolean)? = null, order: Pair<String, Direction>? = this.order, max: Long = this.max) =
        Query(db, path, filters + listOfNotNull(filter), order, max)

    /**
     * Uses Kotlin equality, so a stored Int or Long never matches a Double of equal value, unlike
     * Firestore, which compares numbers by value.
     */
    fun whereEqualTo(field: String, value: Any?) = with({ it[field] == value })
    fun whereArrayContains(field: String, value: Any) = with({ (it[field] as? List<*>)?.contains(value) == true })
    fun whereIn(field: String, values: List<Any?>) = with({ it[field] in values })
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = with(order = field to direction)
    fun limit(limit: Long) = with(max = limit)

    private fun run(): QuerySnapshot {
        var docs = db.collections[path].orEmpty().filterValues { data -> filters.all { it(data) } }.entries.toList()
        order?.let { (field, direction) ->
            @Suppress("UNCHECKED_CAST")
            docs = docs.sortedWith(compareBy { it.value[field] as? Comparable<Any> })
            if (direction == Direction.DESCENDING) docs = docs.reversed()
        }
        return QuerySnapshot(docs.take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).map { DocumentSnapshot(it.key, it.value) })
    }

    /**
     * The task is already complete when returned, unlike Firestore, whose get completes
     * asynchronously.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = db.listen(path) { listener.onEvent(run(), null) }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    /** A new document with a generated id of 20 letters and digits. */
    fun document() = document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(id: String) = DocumentReference(db, path, id)

    private companion object {
        val ID_CHARS = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String, val id: String) {
    private val docs get() = db.collections.getOrPut(path) { LinkedHashMap() }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(id, docs[id]))

    /** Replaces the document with a map, or with an object's fields. */
    fun set(data: Any): Task<Void> = write { docs[id] = toMap(data) }

    /**
     * Changes the given fields of an existing document; FieldValue.arrayUnion adds the elements it lacks,
     * FieldValue.arrayRemove drops the elements given.
     */
    fun update(updates: Map<String, Any?>): Task<Void> {
        val old = docs[id] ?: return Tasks.forException(FirebaseFirestoreException("No document to update: $path/$id"))
        return write {
            docs[id] = old + updates.mapValues { (key, value) ->
                if (value is FieldValue) value.applyTo((old[key] as? List<*>).orEmpty()) else value
            }
        }
    }

    fun update(field: String, value: Any?) = update(mapOf(field to value))

    fun delete(): Task<Void> = write { docs.remove(id) }

    private fun write(change: () -> Unit): Task<Void> {
        change()
        // The collection's listeners run synchronously before the write returns, unlike Firestore,
        // which notifies them asynchronously.
        db.changed(path)
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty get() = documents.isEmpty()
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String) = data?.get(field) as? String

    /** Fills a new instance (no-argument constructor) field by field from the document. */
    fun <T> toObject(type: Class<T>): T? = data?.let { data ->
        type.getDeclaredConstructor().newInstance().also { obj ->
            for (field in fields(type)) {
                val value = data[field.name] ?: continue
                field.set(obj, when (field.type) {
                    Double::class.java, Double::class.javaObjectType -> (value as Number).toDouble()
                    Long::class.java, Long::class.javaObjectType -> (value as Number).toLong()
                    Int::class.java, Int::class.javaObjectType -> (value as Number).toInt()
                    else -> value
                })
            }
        }
    }
}

private fun toMap(data: Any): Map<String, Any?> =
    if (data is Map<*, *>) data.entries.associate { it.key as String to it.value }
    else fields(data.javaClass).associate { it.name to it.get(data) }

private fun fields(type: Class<*>): List<Field> = type.declaredFields.filter { field ->
    val getter = "get" + field.name.replaceFirstChar { it.uppercase() }
    !Modifier.isStatic(field.modifiers) && !field.isSynthetic && !field.isAnnotationPresent(Exclude::class.java) &&
        type.methods.none { it.name == getter && it.isAnnotationPresent(Exclude::class.java) }
}.onEach { it.isAccessible = true }
