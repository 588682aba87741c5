/*
 * Models a request's state as a Status with its data and message, and names a page's retry hook.
 */
package com.garrilix.common.network

enum class Status { SUCCESS, ERROR, LOADING }

/** A request's state and its data: while loading and after an error, the data shown so far. */
class Resource<T>(val status: Status, val data: T?, val message: String? = null)

/** A page whose failed load can be retried. */
interface RetryListener {
    fun onRetry()
}
