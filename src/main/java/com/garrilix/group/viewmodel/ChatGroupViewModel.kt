/*
 * Wraps each backend chat call in call(), which posts it through HttpClient, runs a shared done
 * step on both outcomes and then hands the parsed body to a LiveData the screen observes. Busy
 * flags are raised before a request and lowered in done. requestGroupMessages remembers the group
 * type and the oldest message id, which later refresh, feed and countdown calls reuse. A
 * main-thread Handler drives the expiry countdown.
 */
package com.garrilix.group.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.HttpClient
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.LoadingDialogHelper
import unnamed.ResultWrapper

/**
 * The chat group screen's data from the backend's chat calls: the page, live and feed messages,
 * sends, red envelope takes and the spell-speed group's next envelope.
 */
class ChatGroupViewModel : BaseViewModel() {
    val pageLiveData = MutableLiveData<Resource<ChatGroupPageBean>>()
    val messageBackLiveData = MutableLiveData<ChatGroupMessageBackBean>()
    val resultLiveData = MutableLiveData<ChatGroupResultBean>()
    /** True when the envelope the user took expired for everyone. */
    val randomExpireLiveData = MutableLiveData<Boolean>()
    val pageRefreshLiveData = MutableLiveData<ChatGroupPageRefreshBean>()
    val newerRedExpireLiveData = MutableLiveData<ChatGroupNewerRedExpireBean>()
    val newerRedSuccessLiveData = MutableLiveData<ChatGroupResultBean>()
    val feedLiveData = MutableLiveData<ChatGroupFeedMessageBean>()
    val randomLiveData = MutableLiveData<ChatGroupRandomMessageBean>()
    val nextRedLiveData = MutableLiveData<ChatGroupGetNextRedBean>()
    val userMoney = MutableLiveData<String>()

    /** The last text typed, which sendMessage sends after the box is cleared. */
    private var draft = ""
    val inputText = object : MutableLiveData<String>("") {
        override fun setValue(value: String?) {
            // Blank or null text leaves draft alone. Setting "  hi " makes draft "hi", and
            // clearing the box to "" keeps it "hi" for sendMessage.
            if (!value.isNullOrBlank()) draft = value.trim()
            super.setValue(value)
        }
    }

    var isRandomLoading = false
    var isRequesting = false
    var isChecking = false
    var isTakingRed = false
    var isOpeningRed = false

    /**
     * Empty until requestGroupMessages runs; refreshPage, requestFeedMessage and
     * startRedExpireCountDown send this stored value.
     */
    private var groupType = ""
    /** The oldest message loaded, before which a pull loads more. */
    private var oldestId: Long? = null
    private val handler = Handler(Looper.getMainLooper())
    private val expireRunnable = Runnable { randomExpireLiveData.value = true }

    private class ExpireBean(val expire: Int? = null)

    private inline fun <reified T> call(
        path: String, params: Map<String, Any?>, noinline done: () -> Unit = {},
        noinline onFail: (String?) -> Unit = { msg -> msg?.let { ToastHelper.show(it) } }, noinline onOk: (T) -> Unit,
    ) {
        // done runs before onOk or onFail either way. The default onFail toasts a non-null
        // message; callers that pass their own onFail replace that toast.
        HttpClient.post<T>(path, params, ResultWrapper<T>({ done(); onOk(it) }) { _, msg -> done(); onFail(msg) })
    }

    /** requestType 1 loads the latest page, 2 the page before the oldest loaded. */
    fun requestGroupMessages(requestType: String, groupType: String, optionType: Int?) {
        this.groupType = groupType
        val shown = pageLiveData.value?.data
        // Keeping the shown data in the LOADING resource lets the loading view stay hidden while
        // older messages load.
        pageLiveData.value = Resource(Status.LOADING, shown)
        // before is sent only with requestType "2"; for "1" it is null.
        val params = mapOf("request_type" to requestType, "group_type" to groupType, "option_type" to optionType,
            "before" to oldestId.takeIf { requestType == "2" })
        // On failure, the shown data is kept in the ERROR resource, and this handler replaces the
        // default toast.
        call<ChatGroupPageBean>("chat/page", params, onFail = { pageLiveData.value = Resource(Status.ERROR, shown, it) }) {
            // The first item is treated as the oldest; an empty list or a null id leaves oldestId
            // as it was.
            it.list?.firstOrNull()?.id?.let { id -> oldestId = id }
            // The SUCCESS resource carries only the page just fetched, not the rows shown before.
            pageLiveData.value = Resource(Status.SUCCESS, it)
        }
    }

    fun refreshPage() = call<ChatGroupPageRefreshBean>("chat/refresh", mapOf("group_type" to groupType)) {
        pageRefreshLiveData.value = it
    }

    /**
     * Sends draft, not inputText's current value, so the text survives the box being cleared.
     */
    fun sendMessage(groupType: String) =
        call<ChatGroupMessageBackBean>("chat/send", mapOf("group_type" to groupType, "content" to draft)) {
            messageBackLiveData.value = it
        }

    fun requestRandomMessageType(groupType: String, requestType: String) {
        isRandomLoading = true
        // A failure posts null to randomLiveData instead of toasting.
        call<ChatGroupRandomMessageBean>("chat/random", mapOf("group_type" to groupType, "request_type" to requestType),
            { isRandomLoading = false }, { randomLiveData.value = null }) { randomLiveData.value = it }
    }

    fun requestFeedMessage() {
        isRequesting = true
        // Failures are silent.
        call<ChatGroupFeedMessageBean>("chat/feed", mapOf("group_type" to groupType), { isRequesting = false }, {}) {
            feedLiveData.value = it
        }
    }

    /** Takes the envelope hongbaoId. */
    fun requestRandomMessage(hongbaoId: String, groupType: String) {
        isOpeningRed = true
        // endTake clears both isOpeningRed and isTakingRed and closes the loading dialog,
        // whichever take finished.
        call<ChatGroupResultBean>("chat/take", mapOf("hongbao_id" to hongbaoId, "group_type" to groupType), ::endTake) {
            resultLiveData.value = it
        }
    }

    /** Counts down to the expiry of the group's open envelope, then says it expired. */
    fun startRedExpireCountDown() = call<ExpireBean>("chat/red_expire", mapOf("group_type" to groupType)) {
        // Dropping any pending countdown first keeps at most one queued.
        handler.removeCallbacks(expireRunnable)
        // expire is in seconds: 30 posts after 30000 ms, and a null expire posts at once.
        handler.postDelayed(expireRunnable, (it.expire ?: 0) * 1000L)
    }

    fun checkNewerRedExpire() {
        isChecking = true
        // Also closes the loading dialog on either outcome.
        call<ChatGroupNewerRedExpireBean>("chat/newer_check", emptyMap(), { isChecking = false; LoadingDialogHelper.dismiss() }) {
            newerRedExpireLiveData.value = it
        }
    }

    /** Takes the newer envelope. */
    fun requestNewerRedExpire() {
        isTakingRed = true
        call<ChatGroupResultBean>("chat/newer_take", emptyMap(), ::endTake) { newerRedSuccessLiveData.value = it }
    }

    /** The spell-speed group's next envelope. */
    fun requestStartRandom(groupType: String) =
        call<ChatGroupGetNextRedBean>("chat/next_red", mapOf("group_type" to groupType), onFail = { nextRedLiveData.value = null }) {
            nextRedLiveData.value = it
        }

    private fun endTake() {
        isOpeningRed = false
        isTakingRed = false
        LoadingDialogHelper.dismiss()
    }

    override fun onCleared() {
        // Removing the runnable stops a pending expiry from setting randomExpireLiveData after the
        // view model is cleared.
        handler.removeCallbacks(expireRunnable)
        super.onCleared()
    }
}
