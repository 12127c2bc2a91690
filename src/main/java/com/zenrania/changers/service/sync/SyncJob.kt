package com.zenrania.changers.service.sync

import com.zenrania.changers.data.couchbase.SharedTimeStore
import kotlin.reflect.KFunction0

/**
 * One sync step built by SyncJobBuilder: the builder's function under its name. Jobs are ordered
 * and told apart by name, so a set holds each job once; the time of its last success is kept in
 * SharedTimeStore under key().
 */
class SyncJob(
    val name: String,
    private val fn: KFunction0<Boolean>,
    val recurring: Boolean
) : Comparable<SyncJob>, Runnable {

    fun key(): String = name

    fun lastExecutedMillis(): Long = SharedTimeStore.get(key())

    fun execute(): Boolean = fn()

    override fun run() {
        execute()
    }

    override fun compareTo(other: SyncJob): Int = name.compareTo(other.name)

    override fun equals(other: Any?): Boolean = other is SyncJob && other.name == name

    override fun hashCode(): Int = name.hashCode()
}
