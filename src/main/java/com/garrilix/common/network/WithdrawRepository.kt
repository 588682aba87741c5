/*
 * Keeps one repository per view model in a WeakHashMap. Each repository posts its requests through
 * HttpClient and keeps the returned Calls, so cancelAll can cancel them together;
 * WithdrawBaseViewModel calls it when the view model is cleared.
 */
package com.garrilix.common.network

import androidx.lifecycle.ViewModel
import com.garrilix.common.bean.WithdrawCoinBean
import com.garrilix.common.bean.WithdrawExtraVideoInfo
import okhttp3.Call
import java.util.WeakHashMap

/** The backend's withdraw calls, made for one view model, which can cancel its pending ones. */
class WithdrawRepository private constructor() {
    /**
     * Holds every call this repository started; cancelAll is the only place the list is emptied.
     */
    private val calls = mutableListOf<Call>()

    /**
     * Reified so that HttpClient gets the callback's full data type for parsing.
     */
    private inline fun <reified T> post(path: String, params: Map<String, Any?>, callback: NetworkResult.Callback<T>) {
        calls += HttpClient.post(path, params, callback)
    }

    fun withdrawCoin(type: String, callback: NetworkResult.Callback<WithdrawCoinBean>) =
        post("withdraw/coin", mapOf("type" to type), callback)

    /** The one-off withdrawal of the config's rta_money. */
    fun withdrawRta(callback: NetworkResult.Callback<WithdrawCoinBean>) = post("withdraw/rta", emptyMap(), callback)

    /** Withdraws money from the balance; with video, only once the video task is done. */
    fun withdraw(money: String?, video: Boolean, callback: NetworkResult.Callback<WithdrawCoinBean>) =
        post("withdraw", mapOf("money" to money, "video" to if (video) 1 else 0), callback)

    /** Counts one more video of the extra-withdraw task as watched. */
    fun refreshProgress(callback: NetworkResult.Callback<Any>) = post("withdraw/extra/refresh", emptyMap(), callback)

    fun getExtraVideoInfo(type: String, callback: NetworkResult.Callback<WithdrawExtraVideoInfo>) =
        post("withdraw/extra/info", mapOf("type" to type), callback)

    /** Cancels the pending calls; their callbacks never run. */
    fun cancelAll() {
        calls.forEach { it.cancel() }
        calls.clear()
    }

    companion object {
        /**
         * Weak keys let an entry go once its view model is no longer referenced. The same view
         * model always gets the same repository while it lives.
         */
        private val repositories = WeakHashMap<ViewModel, WithdrawRepository>()

        /** The repository of vm's calls. */
        fun get(vm: ViewModel): WithdrawRepository = repositories.getOrPut(vm) { WithdrawRepository() }
    }
}
