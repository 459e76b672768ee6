/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
 * registry serves: one in-memory tree of values for the whole app, with only the members the app
 * calls. Listeners answer on the main thread after the call that registered them returns.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

annotation class Exclude

annotation class IgnoreExtraProperties

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError internal constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot?)
    fun onCancelled(error: DatabaseError?)
}

class FirebaseDatabase private constructor() {
    private var root: Any? = null
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()

    fun getReference(path: String) = DatabaseReference(this, keys(path))

    internal fun set(path: List<String>, value: Any?) {
        root = put(root, path, plain(value))
        // Every listener on an overlapping path is answered here, even when its value did not
        // change; Firebase fires a value listener only when its data changes.
        listeners.filter { (at, _) -> at.take(path.size) == path || path.take(at.size) == at }
                .forEach { (at, listener) -> answer(at, listener) }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener, again: Boolean) {
        if (again) listeners += path to listener
        answer(path, listener)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        listeners -= path to listener
    }

    /**
     * onCancelled is never called here; Firebase calls it when a read is denied.
     */
    private fun answer(path: List<String>, listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onDataChange(DataSnapshot(path.lastOrNull(), path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }))
        }
    }

    /** A copy of [node] with [value] at [path]; parents left empty are dropped, as Firebase does. */
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = (node as? Map<*, *>)?.mapKeys { it.key.toString() }?.toMutableMap() ?: mutableMapOf()
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** Strings, numbers and booleans as they are; maps, lists and beans (their public getters, less @Exclude) as maps. */
    private fun plain(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean -> value
        is Map<*, *> -> value.entries.mapNotNull { (key, item) -> plain(item)?.let { key.toString() to it } }.toMap().ifEmpty { null }
        is List<*> -> plain(value.withIndex().associate { it.index to it.value })
        else -> plain(value.javaClass.methods
                .filter { it.parameterCount == 0 && it.name != "getClass" && !it.isAnnotationPresent(Exclude::class.java) }
                .filter { Regex("(get|is)[A-Z].*").matches(it.name) }
                .associate { property(it.name) to it.invoke(value) })
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

internal fun keys(path: String) = path.split('/').filter { it.isNotEmpty() }

internal fun property(accessor: String) = accessor.removePrefix("is").removePrefix("get").removePrefix("set").replaceFirstChar { it.lowercaseChar() }

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(path: String) = DatabaseReference(database, this.path + keys(path))

    /**
     * Returns nothing here; Firebase's setValue returns a Task for the write.
     */
    fun setValue(value: Any?) = database.set(path, value)

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.listen(path, it, true) }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, false)
}

class DataSnapshot internal constructor(private val key: String?, private val value: Any?) {
    /** Firebase's key order: integer keys first, by number, then the others as text. */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>).orEmpty().map { DataSnapshot(it.key.toString(), it.value) }
                .sortedWith(compareBy({ it.key!!.toLongOrNull() == null }, { it.key!!.toLongOrNull() }, { it.key }))

    val childrenCount: Long
        get() = (value as? Map<*, *>)?.size?.toLong() ?: 0

    fun exists() = value != null

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(type: Class<T>) = convert(value, type) as T?

    /** A number as the asked type; a map as a bean, made with its no-argument constructor and filled through its setters. */
    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value is Number -> when (type.kotlin.javaObjectType) {
            Long::class.javaObjectType -> value.toLong()
            Int::class.javaObjectType -> value.toInt()
            Double::class.javaObjectType -> value.toDouble()
            else -> value
        }
        value !is Map<*, *> || type.isAssignableFrom(Map::class.java) -> value
        else -> type.getDeclaredConstructor().newInstance().also { bean ->
            type.methods.filter { it.name.startsWith("set") && it.parameterCount == 1 }.forEach { setter ->
                value[property(setter.name)]?.let { setter.invoke(bean, convert(it, setter.parameterTypes[0])) }
            }
        }
    }

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
