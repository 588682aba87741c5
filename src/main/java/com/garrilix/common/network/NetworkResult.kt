/*
 * Wraps every backend reply as a code, a message and data, and defines the callback that
 * HttpClient answers. A reply without a code parses to 0, which counts as success.
 */
package com.garrilix.common.network

/**
 * The backend's answer to every call: code 0 is success, with its data.
 */
class NetworkResult<T>(val code: Int = 0, val msg: String? = null, val data: T? = null) {

    interface Callback<T> {
        fun onSuccess(data: T?, code: Int, msg: String?)

        /** flag is true when the call never got an answer (no network, bad reply). */
        fun onFail(flag: Boolean, errorCode: Int, msg: String?)
    }
}
