/*
 * Builds a form body from the params and posts it with OkHttp to baseUrl plus path. Gson parses
 * the reply as a NetworkResult of the wanted type, and the outcome is posted to the main thread:
 * code 0 goes to onSuccess, and any other code, a network error or an unreadable reply goes to
 * onFail.
 */
package com.garrilix.common.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * Posts form requests to the backend and hands its NetworkResult answer to a callback on the
 * main thread. The backend's address is the system property backend.url, or baseUrl when a run
 * sets it.
 */
object HttpClient {
    var baseUrl: String = System.getProperty("backend.url") ?: "http://127.0.0.1:8080/"
    val gson = Gson()
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The reified T creates an anonymous TypeToken that keeps T's full generic type, such as
     * List<X>, which erasure would otherwise lose.
     */
    inline fun <reified T> post(path: String, params: Map<String, Any?>, callback: NetworkResult.Callback<T>): Call =
        post(path, params, object : TypeToken<T>() {}.type, callback)

    fun <T> post(path: String, params: Map<String, Any?>, type: Type, callback: NetworkResult.Callback<T>): Call {
        val body = FormBody.Builder().apply {
            // Null values are left out and the rest are sent via toString, so {a=1, b=null}
            // becomes just a=1.
            params.forEach { (key, value) -> if (value != null) add(key, value.toString()) }
        }.build()
        // trimEnd drops every trailing slash, so exactly one slash separates baseUrl and path.
        val call = client.newCall(Request.Builder().url(baseUrl.trimEnd('/') + "/" + path).post(body).build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (!call.isCanceled()) mainHandler.post { callback.onFail(true, -1, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result: NetworkResult<T>? = try {
                    response.use {
                        // Runs on OkHttp's worker thread. A missing body, bad JSON or an empty
                        // reply yields null, which is handled as an unreadable reply.
                        gson.fromJson(it.body!!.string(),
                            TypeToken.getParameterized(NetworkResult::class.java, type).type)
                    }
                } catch (e: Exception) {
                    null
                }
                mainHandler.post {
                    when {
                        // Checked inside the posted block, so a call cancelled after its reply
                        // arrived still never reaches the callback.
                        call.isCanceled() -> Unit
                        result == null -> callback.onFail(true, response.code, response.message)
                        result.code == 0 -> callback.onSuccess(result.data, result.code, result.msg)
                        else -> callback.onFail(false, result.code, result.msg)
                    }
                }
            }
        })
        return call
    }
}
