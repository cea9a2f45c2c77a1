// Stand-in for Firebase's Realtime Database Android SDK and its server, which only Google's Maven
// repository serves: one database for the process, in memory.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

private fun segments(path: String) = path.split("/").filter { it.isNotEmpty() }

private fun children(node: Any?) = (node as? Map<String, Any>).orEmpty()

private fun read(node: Any?, path: List<String>) = path.fold(node) { at, key -> children(at)[key] }

/** Null, String, Boolean, Long, Double or a non-empty map of them. */
private fun normalize(value: Any?): Any? = when (value) {
    // This stub refuses any object other than null, strings, booleans, numbers, maps and lists,
    // unlike Firebase, which serializes classes through their public fields and getters.
    null, is String, is Boolean -> value
    is Number -> value.toDouble().let { if (it % 1 == 0.0) value.toLong() else it }
    is Map<*, *> -> value.entries.mapNotNull { (k, v) -> normalize(v)?.let { "$k" to it } }.toMap().ifEmpty { null }
    is List<*> -> normalize(value.withIndex().associate { (i, v) -> "$i" to v })
    else -> throw DatabaseException("Can't store a ${value::class.simpleName}")
}

private fun put(node: Any?, path: List<String>, value: Any?): Any? {
    if (path.isEmpty()) return value
    val children = children(node).toMutableMap()
    put(children[path[0]], path.drop(1), value)?.let { children[path[0]] = it } ?: children.remove(path[0])
    return children.ifEmpty { null }
}

private val order = compareBy<Any?>({ when (it) { null -> 0; false -> 1; true -> 2; is Number -> 3; is String -> 4; else -> 5 } },
    { (it as? Number)?.toDouble() }, { it as? String })

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError(val message: String) {
    fun toException() = DatabaseException(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    fun child(path: String) = DataSnapshot(segments(path).lastOrNull(), read(value, segments(path)))
    fun exists() = value != null
    fun hasChild(path: String) = child(path).exists()
}

class MutableData internal constructor(val key: String?, var value: Any?)

object Transaction {
    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }

    class Result(val data: MutableData?)

    fun success(data: MutableData) = Result(data)
    fun abort() = Result(null)
}

class FirebaseDatabase private constructor() {
    @Volatile var root: Any? = null
    var pushed = 0L
    val listeners = mutableMapOf<ValueEventListener, Query>()

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    /** Checks every value before it writes any. */
    fun write(updates: Map<List<String>, Any?>) = synchronized(this) {
        val values = updates.mapValues { normalize(it.value) }
        val before = listeners.mapValues { it.value.view() }
        values.forEach { (path, value) -> root = put(root, path, value) }
        before.forEach { (listener, view) ->
            listeners[listener]?.snapshot()?.takeIf { it.value != view }?.let(listener::onDataChange)
        }
    }

    companion object {
        private val instance = FirebaseDatabase()
        fun getInstance() = instance
    }
}

open class Query internal constructor(val db: FirebaseDatabase, val path: List<String>) {
    private var orderBy: (String, Any) -> Any? = { _, _ -> null }
    private var equal: Any? = null
    private var limit = Int.MAX_VALUE
    private var fromEnd = false

    val key get() = path.lastOrNull()

    /** A reference sees its node; a query, a map of the children it keeps, in order. */
    open fun view(): Any? {
        val kept = children(read(db.root, path)).entries.filter { equal == null || order.compare(orderBy(it.key, it.value), equal) == 0 }
            .sortedWith(compareBy<Map.Entry<String, Any>, Any?>(order) { orderBy(it.key, it.value) }.thenBy { it.key })
        return (if (fromEnd) kept.takeLast(limit) else kept.take(limit)).associate { it.key to it.value }.ifEmpty { null }
    }

    fun snapshot() = DataSnapshot(key, view())

    private fun with(change: Query.() -> Unit) =
        Query(db, path).also { it.orderBy = orderBy; it.equal = equal; it.limit = limit; it.fromEnd = fromEnd; it.change() }

    fun get() = Task { snapshot() }
    fun addValueEventListener(listener: ValueEventListener) =
        synchronized(db) { db.listeners[listener] = this; listener.onDataChange(snapshot()) }
    fun removeEventListener(listener: ValueEventListener) = synchronized(db) { db.listeners.remove(listener) }

    fun orderByChild(path: String) = with { orderBy = { _, value -> read(value, segments(path)) } }
    fun orderByKey() = with { orderBy = { key, _ -> key } }
    fun orderByValue() = with { orderBy = { _, value -> value } }
    fun limitToFirst(limit: Int) = with { this.limit = limit }
    fun limitToLast(limit: Int) = with { this.limit = limit; fromEnd = true }
    fun equalTo(value: String) = with { equal = value }
    fun equalTo(value: Double) = with { equal = value }
    fun equalTo(value: Boolean) = with { equal = value }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    fun child(path: String) = DatabaseReference(db, this.path + segments(path))
    /**
     * Keys here are a dash followed by a twelve-digit counter, unlike Firebase's twenty-character
     * push IDs, which start from the client's time.
     */
    fun push() = child("-%012d".format(synchronized(db) { ++db.pushed }))
    fun setValue(value: Any?) = updateChildren(mapOf("" to value))
    fun removeValue() = setValue(null)
    fun updateChildren(update: Map<String, Any?>) = Task { db.write(update.mapKeys { path + segments(it.key) }) }
    /**
     * Does nothing in this stub, unlike Firebase, which keeps the location's data cached and
     * synchronized locally.
     */
    fun keepSynced(keepSynced: Boolean) {}
    override fun view() = read(db.root, path)

    /**
     * Runs the handler once, synchronously, against the local value, unlike Firebase, which runs
     * it asynchronously and may call doTransaction again when the server's value differs.
     */
    fun runTransaction(handler: Transaction.Handler) = synchronized(db) {
        val data = handler.doTransaction(MutableData(key, view())).data
        data?.let { setValue(it.value).result }
        handler.onComplete(null, data != null, snapshot())
    }
}
