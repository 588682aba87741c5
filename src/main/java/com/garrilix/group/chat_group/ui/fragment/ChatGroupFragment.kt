/*
 * Shows a chat group as a scrolling list of text, ad and red-envelope messages, driven by LiveData
 * from ChatGroupViewModel. Each observer's trigger handler turns server ChatGroupMessageBean
 * objects into typed item beans with appendMessage, adds them to messageList (the adapter's own
 * item list) and notifies the adapter. Random messages run as a loop: startDelayOneRandomMessage
 * waits, asks the ViewModel, and triggerRandomMessage schedules the next round, gated by
 * randomMessageEnabled, visibility and loading flags. Tapping an envelope runs checks, a
 * transition dialog and a request; the result opens a result screen through resultLauncher, and
 * the money it returns is shown in an arrived dialog that refreshes the page and may restart the
 * loop. groupType chooses the branches: groups 1 and 2 track a waiting period and close older
 * envelopes, and group 3 runs a per-envelope countdown before asking for the next one.
 */
package com.garrilix.group.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Resource
import com.garrilix.common.network.RetryListener
import com.garrilix.common.network.Status
import com.garrilix.group.R
import com.garrilix.group.chat_group.bean.MessageLeftADBean
import com.garrilix.group.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.group.chat_group.bean.MessageLeftTextBean
import com.garrilix.group.chat_group.bean.MessageRightTextBean
import com.garrilix.group.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.group.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.group.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.group.databinding.FragmentChatGroupBinding
import com.garrilix.group.helper.WithdrawEntryHelper
import com.garrilix.group.ui.fragment.NineLotteryFragment
import com.garrilix.group.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import unnamed.ActivityUtil
import unnamed.AppConfigManager
import unnamed.ChatGroupMsgLeftADViewBinder
import unnamed.ChatGroupMsgLeftRedEnvelopeViewBinder
import unnamed.ChatGroupMsgLeftTextViewBinder
import unnamed.ChatGroupMsgRightTextViewBinder
import unnamed.ClickUtils
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.InterstitialAdHelper
import unnamed.KeyWordsUtils
import unnamed.LoadingDialogHelper
import unnamed.LogUtil
import unnamed.NetworkReceiver
import unnamed.RedEnvelopeListener
import unnamed.SpUtil
import unnamed.StatusBarHelper
import unnamed.UserInfoManager
import unnamed.setViewHeight

/**
 * mViewModel, mDatabind, mActivity and isDestroyed come from the base class. RetryListener lets
 * the base layer call onRetry, which repeats the first page request.
 */
class ChatGroupFragment : BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(), RetryListener {

    /**
     * Its items are set to the messageList object itself, so the handlers add to that list and
     * then only notify. The lazy instance is shared by setupRecyclerView and every handler.
     */
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    /**
     * Makes onResume send the initial page request once. Later resumes only reschedule the
     * random-message timer.
     */
    private var firstResume = true
    /**
     * Read from saved state or arguments, with -1 when absent. It is sent to the ViewModel with
     * toString, so a null value would be sent as the text null.
     */
    private var groupType: Int? = -1
    private var groupName: String? = ""
    /**
     * appendMessage adds to the list passed in and returns it, and the handlers store that
     * returned reference back here before giving it to the adapter.
     */
    private var messageList: MutableList<Any>? = ArrayList()
    private val gson by lazy { Gson() }
    /**
     * Last page response. Later code reads from it the random interval (ad_msg_rate), the ad
     * cadence (appear_ad_msg_num), the touch pause (static_oper_time) and the back-from-result
     * threshold.
     */
    private var pageBean: ChatGroupPageBean? = null
    /**
     * Starts as an empty bean. Each page response fills part of it, and refresh responses replace
     * it whole. updateProgressView and the lucky-draw and withdraw clicks read it.
     */
    private var pageRefreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()
    /**
     * The envelope tapped last. Result handlers change its status, and its hongbao_id goes with
     * the random-message request, so it is set before any request is made.
     */
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var inputDialog: BasePopupView? = null
    /**
     * Window y of the top money view, measured in showRedArrivedDialog and passed to the arrived
     * dialog. 0 means it has not been measured yet.
     */
    private var moneyRegionTop = 0

    /**
     * 自动滚动相关
     */
    @Volatile
    private var autoScrollEnabled = true
    /**
     * Posted on the root view when a touch ends and removed on the next touch down, so only the
     * last release schedules the resume. autoScrollEnabled above is read by every handler that
     * smooth-scrolls to new items.
     */
    private val resumeAutoScrollRunnable = Runnable { resumeAutoScroll() }

    /**
     * 数据插入相关
     */
    private var lastInsertPosition = -1
    /**
     * Counts non-ad items inserted since the last feed request. The adapter observer compares it
     * with appear_ad_msg_num and resets it to 0 after requesting. lastInsertPosition holds the
     * position reported for that feed item, or -1 when none has been set.
     */
    private var currentInsertMsgCount = 0

    /**
     * 随机消息相关
     */
    private var randomMessageEnabled = false
    /**
     * Set when the group-3 countdown ends, when a next-envelope response is empty, or by the
     * arrived dialog. startRandomMessageIfReady clears it before it asks, so each set leads to at
     * most one start request.
     */
    private var canStartRandomMessage = false
    /**
     * The pending delayed random request. Scheduling a new one cancels the previous one.
     */
    private var randomMessageJob: Job? = null
    /**
     * Only used in the first-load branch for group 1, where it is set and cleared in the same pass
     * to post delayedRandomMessageRunnable.
     */
    private var pendingDelayedRefresh = false
    /**
     * Posted 10 s after the first load when a group-1 list holds an envelope of hb_type 3 or 4,
     * and it turns on the random messages held back until then. Opening such an envelope removes
     * it from the recycler view, so the delayed start does not fire while that envelope is
     * handled.
     */
    private val delayedRandomMessageRunnable = Runnable {
        randomMessageEnabled = true
        startDelayOneRandomMessage(1)
    }

    /**
     * 网络变动相关
     */
    private var networkReceiver: NetworkReceiver? = null

    /**
     * 拼手速模式-红包相关
     */
    private var spellSpeedJob: Job? = null
    /**
     * Set when onSendClick is called with type 1. showInputDialog then builds a new dialog instead
     * of reshowing the cached one.
     */
    private var inputDialogStale = false

    /**
     * 抢红包相关
     */
    @Volatile
    private var isWaitingForRedEnvelope = false
    /**
     * When true, the money returned from the result screen is shown with mNeedSendNewMsg set,
     * which restarts random messages. isWaitingForRedEnvelope above lasts from a group 1 or 2 tap
     * until a result, an expiry or a newer-envelope outcome. While it is true the random timer
     * sends request type 2, and a repeat tap does not restart the expiry countdown.
     */
    private var awaitingMoneyResult = false
    /**
     * Marks a take result that arrived while the fragment was not resumed. onResume replays the
     * current resultLiveData value.
     */
    private var pendingResultRefresh = false
    /**
     * Last cpad_switch_reward_run_view threshold seen by this instance. When the threshold
     * changes, handleBackFromResult resets the stored return count.
     */
    private var backFromResultNum = 0

    /**
     * Handed to the envelope view binder, so every envelope row reports its taps here.
     */
    private val groupRedEnvelopeListener = object : RedEnvelopeListener {

        // Runs on each envelope tap. After checkRedEnvelopeClickable passes it records the
        // envelope, and for groups 1 and 2 it starts the ViewModel's expiry countdown only on the
        // first tap of a waiting period. hb_type 3 and 4 are treated as newer envelopes; hb_type 2
        // is an ad envelope; other types request a random message at once.
        override fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean) {
            if (isDestroyed()) return
            if (!checkRedEnvelopeClickable(redEnvelopeBean)) return
            currentRedEnvelope = redEnvelopeBean

            // The flag is set after the check, so a second tap while still waiting does not start
            // another countdown.
            if (groupType == 1 || groupType == 2) {
                if (!isWaitingForRedEnvelope) {
                    mViewModel.startRedExpireCountDown()
                }
                isWaitingForRedEnvelope = true
            }

            val isNewerRed = redEnvelopeBean.hb_type == 3 || redEnvelopeBean.hb_type == 4
            LogUtil.d("ChatGroupFragment", "is_newer:$isNewerRed  red_type:${redEnvelopeBean.hb_type}")
            when (groupType) {
                // In group 1 a newer envelope cancels the delayed random start posted after the
                // first load.
                1 -> {
                    if (isNewerRed) {
                        mDatabind.recyclerView.removeCallbacks(delayedRandomMessageRunnable)
                        // hb_type 4 returns here, so it skips the transition dialog and goes
                        // straight to the expiry check.
                        if (redEnvelopeBean.hb_type == 4) {
                            checkNewerRedExpire(1)
                            return
                        }
                    }
                }
                // Group 3 stops the running envelope countdown on any tap. A job that ends by
                // cancellation makes its completion handler skip the next-envelope request.
                3 -> {
                    spellSpeedJob?.apply {
                        if (!isCancelled || !isCompleted || isActive) cancel()
                    }
                }
            }

            // The numbers passed to requestOneRandomMessage are only logged. The value 3 from a
            // normal open and 4 from an ad open reach the same ViewModel call.
            when (redEnvelopeBean.hb_type) {
                1, 3 -> {
                    ADTransitionDialog.show(mActivity) {
                        triggerRedEnvelopeOpen(isNewerRed)
                    }
                }
                /**广告红包**/
                2 -> {
                    // Only ad_status 1 shows the ad transition first. Any other ad_status sends
                    // the request directly.
                    if (redEnvelopeBean.ad_status == 1) {
                        ADTransitionDialog.show(mActivity, "观看5s广告即可${KeyWordsUtils.receive()}") {
                            triggerAdRedEnvelopeOpen()
                        }
                    } else {
                        requestOneRandomMessage(2)
                    }
                }
                else -> requestOneRandomMessage(2)
            }
        }

        /**
         * 点开红包后的逻辑
         */
        private fun triggerRedEnvelopeOpen(isNewerRed: Boolean) {
            // Called from the transition dialog callback. A newer envelope goes through the expiry
            // check, and others send the random request with the current envelope id.
            if (isNewerRed) {
                checkNewerRedExpire(2)
            } else {
                requestOneRandomMessage(3)
            }
        }

        /**
         * 点广告红包后的逻辑
         */
        private fun triggerAdRedEnvelopeOpen() {
            // Runs after the ad transition dialog and sends the same request as a plain envelope.
            requestOneRandomMessage(4)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_chat_group
    }

    /**
     * Releases what initView and the timers started: the loading dialog, both coroutine jobs, the
     * EventBus registration and the network receiver. The jobs run in the fragment's
     * lifecycleScope, which outlives the view, so they are cancelled here.
     */
    override fun onDestroyView() {
        LoadingDialogHelper.dismiss()
        spellSpeedJob?.apply { if (!isCancelled) cancel() }
        randomMessageJob?.apply { if (!isCancelled) cancel() }
        EventBus.getDefault().takeIf { it.isRegistered(this) }?.unregister(this)
        unregisterNetworkReceiverSafe()
        super.onDestroyView()
    }

    /**
     * The timer call comes first. When page data has not loaded yet it returns early, and the page
     * request follows on the first resume.
     */
    override fun onResume() {
        super.onResume()
        startDelayOneRandomMessage(2)
        if (firstResume) {
            firstResume = false
            requestGroupMessages(1)
        }

        // Replays a take result that arrived while the fragment was paused.
        if (pendingResultRefresh) {
            pendingResultRefresh = false
            triggerResultOnResume(mViewModel.resultLiveData.value)
        }

        StatusBarHelper.onResume(activity)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        mViewModel.pageLiveData.observe(this) { triggerPageDataChanged(it) }
        mViewModel.messageBackLiveData.observe(this) { triggerMessageBack(it) }
        mViewModel.resultLiveData.observe(this) { triggerTakeRedResult(it) }
        mViewModel.randomExpireLiveData.observe(this) { triggerRandomExpire(it) }
        mViewModel.pageRefreshLiveData.observe(this) { triggerPageRefresh(it) }
        mViewModel.newerRedExpireLiveData.observe(this) { triggerNewerRedExpire(it) }
        mViewModel.newerRedSuccessLiveData.observe(this) { triggerNewerRedSuccess(it) }
        mViewModel.feedLiveData.observe(this) { triggerFeedMessage(it) }
        mViewModel.randomLiveData.observe(this) { triggerRandomMessage(it) }
        mViewModel.nextRedLiveData.observe(this) { triggerNextRedEnvelope(it) }
    }

    /**
     * The Controller is exposed to the layout's click bindings. The title shows only the name
     * here, and the member count is added once the page loads.
     */
    override fun initData() {
        mDatabind.apply {
            setClickProxy(this@ChatGroupFragment)
            controller = Controller()
            viewModel = mViewModel
            groupTitle.text = groupName
        }
    }

    /**
     * Arguments are read first because the random-message default and every handler branch on
     * groupType. Group 1 starts with random messages off until its first page has no newer
     * envelope, or until the delayed runnable fires.
     */
    override fun initView(savedInstanceState: Bundle?) {
        readArguments(savedInstanceState)
        LogUtil.d("ChatGroupFragment", "groupType:${groupType}  groupName:${groupName}")
        if (groupType != 1)
            randomMessageEnabled = true

        mDatabind.apply {
            // Pull refresh stays off until triggerPageDataChanged handles the first successful
            // page.
            refreshLayout.setEnabledRefresh(false)
            // EventBus throws on a duplicate register, so registration is checked when the view is
            // recreated. onDestroyView unregisters.
            if (!EventBus.getDefault().isRegistered(this@ChatGroupFragment)) {
                EventBus.getDefault().register(this@ChatGroupFragment)
            }
        }

        setupStatusBar()
        registerResultLauncher()
        registerNetworkReceiver()
        setupListeners()
        setupRecyclerView()
        setupTouchListener()
    }

    /**
     * Saved state wins over arguments for type and name. On a fresh start with no saved state,
     * arguments that lack the legal-jump flag or set it false make the fragment throw
     * IllegalAccessError. When arguments are null the flag is null and nothing is thrown.
     */
    private fun readArguments(savedInstanceState: Bundle?) {
        groupType = savedInstanceState?.getInt("chat_group_type", -1) ?: arguments?.getInt("chat_group_type", -1)
        groupName =
            savedInstanceState?.getString("chat_group_name", "") ?: arguments?.getString("chat_group_name", "")
        val isLegalJump =
            savedInstanceState?.getString("chat_group_is_legal_jump", "")
                ?: arguments?.getBoolean("chat_group_is_legal_jump", false)
        if (isLegalJump == false) {
            throw IllegalAccessError("Please use 'ChatGroupJumpHelper' to jump!")
        }
    }

    /**
     * Only type and name are saved, and readArguments reads them first on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chat_group_type", groupType ?: -1)
        outState.putString("chat_group_name", groupName)
    }

    /**
     * Registered from initView, before the fragment starts, as the Activity Result API requires.
     * handleGetMoneyResult receives what the result screen returns.
     */
    private fun registerResultLauncher() {
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleGetMoneyResult(result)
            }
    }

    /**
     * Listens for connectivity broadcasts on the host activity. Each change may reschedule random
     * messages. onDestroyView unregisters it from the same activity.
     */
    private fun registerNetworkReceiver() {
        networkReceiver = NetworkReceiver().apply {
            setListener {
                handleNetworkChanged()
            }
        }
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        mActivity?.registerReceiver(networkReceiver, intentFilter)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // handleListTouch returns false, so the list still scrolls and handles clicks while
        // auto-scroll is paused.
        mDatabind.recyclerView.setOnTouchListener { _, event -> handleListTouch(event) }
    }

    inner class Controller {
        /**
         * type 1 marks the cached input dialog stale, and type 2 comes from the dialog's own send
         * callback. The send_msg interval key is also used by onLuckyDrawClick, so both share one
         * 800 ms throttle.
         */
        fun onSendClick(type: Int) {
            if (!ClickUtils.checkInterval("send_msg", 800))
                return
            LogUtil.d("ChatGroupFragment", "click_send")
            val content = mViewModel.inputText.value?.trim()
            if (TextUtils.isEmpty(content)) {
                ToastHelper.show(
                    getString(R.string.chat_group_what_you_say)
                )
                return
            }

            if (messageList == null || isDestroyed()) return
            // The local bubble uses type 3, the same type appendMessage maps to
            // MessageRightTextBean.
            val messageRightTextBean = MessageRightTextBean()
            messageRightTextBean.msg = content
            //没有昵称时默认是"我"
            var name = UserInfoManager.instance().name
            if (TextUtils.isEmpty(name)) name = "我"
            messageRightTextBean.name = name
            messageRightTextBean.touxiang = UserInfoManager.instance().avatar
            messageRightTextBean.type = 3

            if (type == 1) inputDialogStale = true

            mViewModel.inputText.value = ""
            mDatabind.inputBox.edit.isActivated = false

            // If the list held no items before this send, nothing is notified, scrolled or sent.
            messageList?.add(messageRightTextBean)
            val size = messageList?.size ?: 0
            if (size > 1) {
                mAdapter.notifyItemInserted(size - 1)
                mAdapter.notifyItemRangeChanged(size - 2, size - 1)
                mDatabind.recyclerView.scrollToPosition(size - 1)
                mViewModel.sendMessage(groupType.toString())
            }
        }

        fun onBackClick() {
            LogUtil.d("ChatGroupFragment", "click_back")
            activity?.finish()
        }

        /**
         * Checks run in order: daily chances left (sy_dk_num), a withdraw task present
         * (video_num), then progress. Example: video_num 5, user_video_num 3 and sy_dk_num 2 show
         * the tip dialog with 2 videos remaining. With user_video_num 5 the nine-grid lottery
         * opens, and its listener refreshes the page.
         */
        fun onLuckyDrawClick() {
            if (!ClickUtils.checkInterval("send_msg", 800))
                return
            // The local copy keeps every read on one bean even if a refresh replaces the field.
            val pageRefreshBean = pageRefreshBean
            val periodNum: Int = pageRefreshBean?.ew_tx_task?.video_num ?: 0
            val currentNum: Int = pageRefreshBean?.ew_tx_task?.user_video_num ?: 0
            val dailyNum: Int = pageRefreshBean?.ew_tx_task?.sy_dk_num ?: 0

            //是否有抽奖机会
            if (dailyNum <= 0) {
                ToastHelper.show(
                    "今日${KeyWordsUtils.dailyChance()}机会已用完，请明日再来！"
                )
                return
            }

            //是否有提现任务
            if (periodNum <= 0) {
                // With no task the progress bar is hidden, in the same way updateProgressView
                // hides it.
                mDatabind.includeMoneyWithdrawProgress.root.gone()
                ToastHelper.show(
                    "暂无${KeyWordsUtils.money()}${KeyWordsUtils.dailyChance()}${KeyWordsUtils.task()}！"
                )
                return
            }

            if (currentNum >= periodNum) {
                //显示九宫格抽奖
                val nineLotteryFragment = NineLotteryFragment.newInstance()
                nineLotteryFragment.setListener { mViewModel.refreshPage() }
                nineLotteryFragment.show(parentFragmentManager)
            } else {
                //显示提示弹窗
                ChatGroupMoneyWithdrawTipDialog.show(mActivity, periodNum - currentNum, dailyNum)
            }
        }

        /**
         * Does nothing until a page or refresh response has supplied hb_tx_task. The helper gets
         * the balance, total_num and lq_num, and its callback refreshes the page.
         */
        fun withdraw() {
            LogUtil.d("ChatGroupFragment", "click_withdraw")
            val pageRefreshBean = pageRefreshBean
            if (pageRefreshBean?.hb_tx_task != null) {
                LogUtil.d("ChatGroupFragment", "withdraw_info_json:" + gson.toJson(pageRefreshBean.hb_tx_task))
                WithdrawEntryHelper.instance()
                    .open(
                        mActivity,
                        this@ChatGroupFragment,
                        pageRefreshBean.user_money?.toDouble() ?: 0.0,
                        pageRefreshBean.hb_tx_task?.total_num ?: 0,
                        pageRefreshBean.hb_tx_task?.lq_num ?: 0
                    ) {
                        mViewModel.refreshPage()
                    }
            }
        }
    }

    private fun setupStatusBar() {
        StatusBarHelper.setStatusBarLight(activity)
        // The status-bar placeholder gets the status bar height, so the header sits below it.
        mDatabind.flStatusBar.setViewHeight(StatusBarHelper.getStatusBarHeight(activity))
    }

    private fun setupListeners() {
        mDatabind.refreshLayout.setOnRefreshListener { handlePullRefresh() }
        mDatabind.inputBox.root.setOnClickListener { handleInputBoxClick(it) }
    }

    /**##############   PAGE   ##################**/
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun triggerPageDataChanged(resource: Resource<ChatGroupPageBean>?) {
        mDatabind.setData(resource)
        if (isDestroyed() || resource == null) return
        pageBean = resource.data
        when (resource.status) {
            Status.SUCCESS -> {
                mDatabind.apply {
                    refreshLayout.apply {
                        setEnabledRefresh(true)
                        setRefreshing(false)
                    }
                    groupTitle.text = "$groupName(${pageBean?.people_num})"
                }

                // Copies the page figures into pageRefreshBean, so the progress bar and click
                // handlers use the same numbers as after a refresh. If ew_tx_task is null, its
                // four counts are not copied.
                pageRefreshBean?.apply {
                    user_money = pageBean?.user_money
                    ew_tx_task?.apply {
                        sy_dk_num = pageBean?.sy_dk_num
                        user_video_num = pageBean?.user_video_num
                        video_num = pageBean?.video_num
                        has_de_tx = pageBean?.has_de_tx
                    }
                    hb_tx_task = pageBean?.hb_tx_task
                }

                updateProgressView()
                var scrollPosition = 0
                when (pageBean?.pageActionType) {
                    1 -> {
                        // The first load rebuilds the whole list from the page messages.
                        messageList?.clear()
                        pageBean?.list?.takeIf { it.isNotEmpty() }?.forEach {
                            messageList = appendMessage(it, messageList!!)
                        }
                    }
                    2 -> {
                        // A batch holding any envelope (type 1) first marks the oldest open
                        // envelope as run out, in groups 1 and 2.
                        if (pageBean?.list?.indexOfFirst { it.type == 1 } != -1) {
                            finishTookLastRed()
                        }
                        // History is built in a separate list and inserted at the top when
                        // pullMoreAddPosition is 1, otherwise at the end. scrollPosition is the
                        // last new item's index, which is the end of the batch when it is inserted
                        // at the top. Example: 4 new items inserted at 0 scroll to position 3.
                        var newList: MutableList<Any>? = ArrayList()
                        pageBean?.list?.takeIf { it.isNotEmpty() }?.let { rawList ->
                            rawList.forEach {
                                newList = appendMessage(it, newList!!)
                            }
                            val newSize = newList?.size ?: 0
                            if (newSize > 0) {
                                scrollPosition = newSize - 1
                                messageList?.let { list ->
                                    val index = if (pageBean?.pullMoreAddPosition == 1) 0 else mAdapter.items.size
                                    list.addAll(index, newList!!)
                                }
                            }
                        }
                    }
                }
                // A full notify is used because the inserts can land at index 0. Full reloads do
                // not reach the insert observer, so they are not counted toward ads.
                mAdapter.items = messageList!!
                mAdapter.notifyDataSetChanged()

                when (pageBean?.pageActionType) {
                    1 -> {
                        if (pageBean?.finish == true) {
                            ToastHelper.show(
                                getString(R.string.chat_group_tip_red_run_out, KeyWordsUtils.redPacket())
                            )
                        }
                        mDatabind.recyclerView.smoothScrollToPosition((messageList?.size ?: 0) - 1)

                        // When an envelope of hb_type 3 or 4 is present, random messages stay off
                        // and delayedRandomMessageRunnable enables them 10 s later. Otherwise they
                        // start now. The other groups enabled random messages in initView.
                        if (groupType == 1) {
                            //存在新人红包时延时开始随机消息
                            if (handleHasMessageOfType(intArrayOf(3, 4))) {
                                pendingDelayedRefresh = true
                            } else {
                                randomMessageEnabled = true
                                startDelayOneRandomMessage(5)
                            }
                            if (pendingDelayedRefresh) {
                                pendingDelayedRefresh = false
                                mDatabind.recyclerView.postDelayed(delayedRandomMessageRunnable, 10000L)
                            }
                        } else {
                            startDelayOneRandomMessage(6)
                        }
                    }
                    // History loads jump without animation so the first old message the user had
                    // not seen stays in view.
                    2 -> mDatabind.recyclerView.scrollToPosition(scrollPosition)
                }

                // Group 3 starts the envelope countdown when the page list is null or contains an
                // envelope.
                val redIndex = pageBean?.list?.indexOfFirst { it.type == 1 }
                if (groupType == 3 && (redIndex == null || redIndex != -1)) {
                    goCountDownForSpellSpeedGroup()
                }

                // The interstitial shows when the stored key is empty or isNewDay(52) returns
                // true, once a day. The current date is stored after each show.
                if (pageBean?.cpad_switch_mrscjrhbqym == 1) {
                    if (DateUtils.isNewDay(52) || TextUtils.isEmpty(SpUtil.getString("KEY_ENTER_CHAT_GROUP", ""))) {
                        InterstitialAdHelper.show(mActivity, 2504)
                        val currentDate = DateUtils.getCurrentDate()
                        SpUtil.putString("KEY_ENTER_CHAT_GROUP", currentDate)
                    }
                }
            }

            else -> {
            }
        }
    }

    /**##############   PAGE REFRESH   ##################**/
    private fun triggerPageRefresh(resource: ChatGroupPageRefreshBean?) {
        // Replaces the money and task figures wholesale and redraws the progress bar.
        if (!isDestroyed() && resource != null) {
            pageRefreshBean = resource
            updateProgressView()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgressView() {
        // Pushes the balance to the bound userMoney field. The progress bar is hidden when
        // has_de_tx is 1 or video_num is 0. Example: video_num 5 and user_video_num 2 show 2/5.
        mViewModel.userMoney.value = pageRefreshBean?.user_money.toString()
        if (pageRefreshBean?.ew_tx_task?.has_de_tx == 1) {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
            return
        }
        val videoNum = pageRefreshBean?.ew_tx_task?.video_num ?: 0
        val userVideoNum = pageRefreshBean?.ew_tx_task?.user_video_num ?: 0
        if (videoNum > 0) {
            mDatabind.includeMoneyWithdrawProgress.apply {
                if (root.visibility != View.VISIBLE) {
                    root.visible()
                }
                progressBar.max = videoNum
                progressBar.progress = userVideoNum
                // The text reads back from ProgressBar, which clamps progress to max, so
                // user_video_num 7 with video_num 5 shows 5/5.
                tvProgress.text = "${progressBar.progress}/${progressBar.max}"
            }
        } else {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        }
    }

    /**##############   RESULT   ##################**/
    private fun triggerTakeRedResult(resource: ChatGroupResultBean?) {
        // Marks the tapped envelope taken (status 2) even while paused, then shows the result now
        // or defers it to onResume.
        if (isDestroyed()) return
        resource?.apply {
            currentRedEnvelope?.hb_status = 2
            updateRedEnvelopeStatus(currentRedEnvelope, 2)

            if (isResumed) {
                triggerResultOnResume(resource)
            } else {
                pendingResultRefresh = true
            }

            // Ends the waiting period that the tap started in groups 1 and 2.
            if (groupType == 1 || groupType == 2) {
                isWaitingForRedEnvelope = false
            }
        }
    }

    private fun triggerResultOnResume(resource: ChatGroupResultBean?) {
        // Ad envelopes (hb_type 2) skip the result screen and go straight to the arrived dialog,
        // which restarts random messages only for group 3. BigDecimal prints plainly, so "1E+1"
        // becomes "10" and "1.50" stays "1.50".
        if (resource == null) return
        if (currentRedEnvelope?.hb_type == 2) {
            val money = resource.hongbao_money ?: "0.00"
            val currentMoney = BigDecimal(money).toPlainString()
            showRedArrivedDialog(currentMoney, groupType == 3)
        } else {
            // Other types open the result screen. Group 3 sets awaitingMoneyResult so the returned
            // money restarts its random flow.
            if (groupType == 3) awaitingMoneyResult = true
            openRedEnvelopeResult(resource)
        }
    }

    private fun openRedEnvelopeResult(bean: ChatGroupResultBean) {
        // Without a registered launcher nothing opens. Otherwise the result and group type travel
        // as JSON in the fragment argument, and the returned money reaches handleGetMoneyResult.
        if (resultLauncher == null) return
        bean.group_type = groupType
        val fragment: Fragment = ChatGroupResultFragment()
        fragment.arguments = bundleOf("chat_group_take_red_result" to gson.toJson(bean))
        BaseReplaceFragmentActivity.start(fragment, mActivity, resultLauncher!!)
    }


    /**##################################### NEWER RED ENVELOPE [ START ] #####################################**/

    private fun checkNewerRedExpire(callPosition: Int) {
        // callPosition is only logged. The answer arrives in triggerNewerRedExpire.
        LogUtil.d("ChatGroupFragment", "check_newer_red_expire:call_position=${callPosition}")
        mActivity?.let {
            LoadingDialogHelper.show(it, "检测中")
        }
        mViewModel.checkNewerRedExpire()
    }

    /**
     * 新人红包未过期时领取，已过期时标记为过期
     */
    private fun triggerNewerRedExpire(resource: ChatGroupNewerRedExpireBean?) {
        if (isDestroyed()) return
        resource?.apply {
            // A null is_expire counts as expired, because only an explicit false requests the
            // envelope.
            if (is_expire == false) {
                activity?.let {
                    LoadingDialogHelper.show(it, "正在${KeyWordsUtils.redPacketRunning()}中")
                }
                mViewModel.requestNewerRedExpire()
            } else {
                // The expired case ends the waiting period and marks the envelope status 3, which
                // checkRedEnvelopeClickable reports as expired. It also turns on random messages
                // held back in group 1.
                isWaitingForRedEnvelope = false
                updateRedEnvelopeStatus(currentRedEnvelope, 3)

                randomMessageEnabled = true
                startDelayOneRandomMessage(9)
            }
        }
    }

    /**
     * 新人红包领取成功后，更新红包状态并跳转结果页
     */
    private fun triggerNewerRedSuccess(resource: ChatGroupResultBean?) {
        if (isDestroyed() || resource == null) return
        // awaitingMoneyResult makes the returned money restart random messages for group 1.
        // is_newer_red reaches the result screen inside the JSON.
        isWaitingForRedEnvelope = false
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)
        awaitingMoneyResult = true
        resource.is_newer_red = true
        openRedEnvelopeResult(resource)
    }

    /**##################################### NEWER RED ENVELOPE [ END ] #####################################**/

    private fun setupRecyclerView() {
        //register
        mAdapter.register(MessageLeftTextBean::class.java, ChatGroupMsgLeftTextViewBinder())
        // Each item class needs a binder here. appendMessage produces these four classes for
        // message types 1 to 4.
        mAdapter.register(MessageRightTextBean::class.java, ChatGroupMsgRightTextViewBinder())
        mAdapter.register(
            MessageLeftRedEnvelopeBean::class.java,
            ChatGroupMsgLeftRedEnvelopeViewBinder(groupRedEnvelopeListener)
        )
        mAdapter.register(MessageLeftADBean::class.java, ChatGroupMsgLeftADViewBinder())
        // Counts inserted non-ad items. When the count reaches appear_ad_msg_num (3 when absent),
        // the observer requests a feed item and records positionStart + 1. Example: with threshold
        // 3, the third single insert at position 20 sets lastInsertPosition 21. Only the first
        // item of each inserted range is checked for being an ad.
        mAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            //            在新增项的时候调用
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                LogUtil.d(
                    "ChatGroupFragment",
                    "has_data_insert:itemCount=${positionStart}  itemCount=${itemCount}" +
                            " currentInsertMsgCount=${currentInsertMsgCount}" +
                            " appear_ad_msg_num=${pageBean?.appear_ad_msg_num}"
                )
                //插入的是广告消息时不计数
                if (mAdapter.items[positionStart] !is MessageLeftADBean) {
                    currentInsertMsgCount += itemCount
                    LogUtil.d("ChatGroupFragment", "final_currentInsertMsgCount=${currentInsertMsgCount}")
                    if (currentInsertMsgCount >= (pageBean?.appear_ad_msg_num ?: 3)) {
                        LogUtil.d(
                            "ChatGroupFragment",
                            "final_current_insert_position=${currentInsertMsgCount}"
                        )
                        // The counter resets after the call even when requestFeedMessage declines
                        // to send.
                        lastInsertPosition = positionStart + 1
                        requestFeedMessage()
                        currentInsertMsgCount = 0
                    }
                }
            }
        })

        mDatabind.recyclerView.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            // With no item animator, the frequent insert and change notifications redraw without
            // animation.
            itemAnimator = null
            adapter = mAdapter
        }
    }


    /**手指按下时暂停自动滚动，抬起后延时恢复 */
    private fun handleListTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtil.d("ChatGroupFragment", "list_down_can_not_scroll")
                mDatabind.root.removeCallbacks(resumeAutoScrollRunnable)
                autoScrollEnabled = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                LogUtil.d("ChatGroupFragment", "list_up_can_not_scroll")
                // The pause comes from static_oper_time in seconds. When it is absent the delay is
                // 0 and scrolling resumes right after release. Example: 3 gives 3000 ms.
                val countDownTime = (pageBean?.static_oper_time?.toLong() ?: 0) * 1000
                mDatabind.root.postDelayed(resumeAutoScrollRunnable, countDownTime)
            }
        }
        return false
    }

    /**
     * Turns auto-scroll back on and scrolls to the newest item, so messages that arrived during
     * the pause come into view.
     */
    private fun resumeAutoScroll() {
        LogUtil.d("ChatGroupFragment", "list_up_count_down_can_scroll")
        autoScrollEnabled = true
        val size = mAdapter.items.size
        if (size > 0)
            mDatabind.recyclerView.smoothScrollToPosition(size - 1)
    }

    /**##############   FEED   ##################**/
    private fun triggerFeedMessage(resource: ChatGroupFeedMessageBean?) {
        if (isDestroyed()) return
        resource?.apply {
            if ((list?.size ?: 0) <= 0) return
            // Only the first feed item is added to the end of messageList. The insert is reported
            // at lastInsertPosition when set, otherwise at the last index, and only when that
            // index lies inside the list.
            messageList = appendMessage(list?.get(0), messageList!!)
            mAdapter.items = messageList!!
            val size = messageList?.size ?: 0
            if (size > 1) {
                var index = lastInsertPosition
                if (lastInsertPosition == -1) index = size - 1
                if (index < mAdapter.items.size) {
                    mAdapter.notifyItemInserted(index)
                    mAdapter.notifyItemRangeChanged(index - 1, size - 1)
                }
                // While a touch pause is active, new items are added without moving the list.
                if (autoScrollEnabled)
                    mDatabind.recyclerView.smoothScrollToPosition(size - 1)
            }
        }
    }

    /**##############   RANDOM TAKE   ##################**/
    private fun triggerRandomMessage(resource: ChatGroupRandomMessageBean?) {
        // Part of the random loop: an empty response reschedules at once, and a non-empty one
        // appends its first item and then reschedules. The loop keeps going while the gates in
        // startDelayOneRandomMessage pass.
        if (isDestroyed()) return
        val listSize = resource?.list?.size ?: 0
        if (resource == null || listSize <= 0) {
            startDelayOneRandomMessage(3)
        } else {
            //有新红包时，把上一个未领的红包置为已领完
            val index = resource.list?.indexOfFirst { it.type == 1 }
            if (index == null || index != -1) {
                finishTookLastRed()
            }

            messageList = appendMessage(resource.list?.get(0), messageList!!)
            mAdapter.items = messageList!!
            val size = messageList?.size ?: 0
            if (size > 1) {
                mAdapter.notifyItemInserted(size - 1)
                mAdapter.notifyItemRangeChanged(size - 2, size - 1)
                if (autoScrollEnabled)
                    mDatabind.recyclerView.smoothScrollToPosition(size - 1)
            }

            if (groupType == 3) {
                if (index == null || index != -1) goCountDownForSpellSpeedGroup()
            }

            startDelayOneRandomMessage(4)
        }
    }

    private fun triggerNextRedEnvelope(resource: ChatGroupGetNextRedBean?) {
        // When finish is true, the run-out toast shows and nothing is added. An empty answer sets
        // canStartRandomMessage again, so a later network change in group 3 can retry through
        // startRandomMessageIfReady. Otherwise the first envelope is appended and, in group 3, its
        // countdown starts.
        if (isDestroyed()) return
        if (resource?.finish == true) {
            ToastHelper.show(
                getString(R.string.chat_group_tip_red_run_out, KeyWordsUtils.redPacket())
            )
        } else {
            val size = resource?.list?.size ?: 0
            if (resource == null || size <= 0) {
                canStartRandomMessage = true
            } else {
                messageList = appendMessage(resource.list?.get(0), messageList!!)
                mAdapter.items = messageList!!
                val messageListSize = messageList?.size ?: 0
                if (messageListSize > 1) {
                    val lastIndex = messageListSize - 1
                    mAdapter.notifyItemInserted(lastIndex)
                    mAdapter.notifyItemRangeChanged(lastIndex - 1, lastIndex)
                    if (autoScrollEnabled)
                        mDatabind.recyclerView.smoothScrollToPosition(lastIndex)
                }

                val index = resource.list?.indexOfFirst { it.type == 1 }
                if (groupType == 3 && (index == null || index != -1))
                    goCountDownForSpellSpeedGroup()
            }
        }
    }


    /**
     * Receives the ViewModel's expiry signal. In groups 1 and 2 it closes the oldest open envelope
     * and ends the waiting period, so the random timer goes back to request type 0 (group 3 always
     * sends 2).
     */
    private fun triggerRandomExpire(resource: Boolean) {
        if (!isDestroyed() && resource) {
            LogUtil.d("ChatGroupFragment", "get_one_random_msg333:expire")
            if (groupType == 1 || groupType == 2) {
                finishTookLastRed()
                isWaitingForRedEnvelope = false
            }
        }
    }

    private fun triggerMessageBack(resource: ChatGroupMessageBackBean?) {
        // Appends every returned message, reloads the whole list and jumps to the end without
        // animation, whatever autoScrollEnabled says.
        if (isDestroyed()) return
        resource?.apply {
            val index = resource.list?.indexOfFirst { it.type == 1 }
            if (index == null || index != -1) finishTookLastRed()
            list?.takeIf { it.isNotEmpty() }?.forEach { bean ->
                messageList = appendMessage(bean, messageList!!)
            }
            mAdapter.items = messageList!!
            mAdapter.notifyDataSetChanged()
            mDatabind.recyclerView.scrollToPosition((messageList?.size ?: 0) - 1)
            if (groupType == 3 && (index == null || index != -1)) {
                goCountDownForSpellSpeedGroup()
            }
        }
    }

    private fun handlePullRefresh() {
        if (isDestroyed()) return
        // Uses request type 2; the first load and onRetry use type 1.
        requestGroupMessages(2)
    }

    @Synchronized
    private fun handleHasMessageOfType(types: IntArray): Boolean {
        return mAdapter.items.any { bean ->
            (bean is MessageLeftRedEnvelopeBean && types.any { type -> bean.hb_type == type })
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun appendMessage(bean: ChatGroupMessageBean?, list: MutableList<Any>): MutableList<Any>? {
        if (bean == null) return null
        if (bean.type == 1) {
            bean.hb_status = 1
        }
        bean.group_type = groupType
        val json = gson.toJson(bean)
        val clazz = when (bean.type) {
            1 -> MessageLeftRedEnvelopeBean::class.java
            2 -> MessageLeftTextBean::class.java
            3 -> MessageRightTextBean::class.java
            4 -> MessageLeftADBean::class.java
            else -> Any::class.java
        }
        runCatching {
            val itemBean = gson.fromJson(json, clazz)
            list.add(itemBean)
        }
        return list
    }

    private fun handleInputBoxClick(v: View) {
        // The input dialog opens only once page data exists, the same condition the random timer
        // checks.
        if (mViewModel.pageLiveData.value?.data != null) {
            showInputDialog()
        } else {
            ToastHelper.show("请耐心等待页面数据加载完成！")
        }
    }

    private fun showInputDialog() {
        // Reuses the cached popup unless a type-1 send marked it stale, and reuse only shows it
        // again when it is dismissed. A new dialog writes each change into inputText (trimmed) and
        // the edit box's activated state. Its send callback calls onSendClick(2).
        inputDialog?.requestFocus()
        if (inputDialog != null && !inputDialogStale) {
            if (inputDialog?.isDismiss == true) {
                inputDialog?.show()
            }
        } else {
            inputDialogStale = false
            inputDialog =
                ChatGroupInputDialog.show(activity, { inputText: String ->
                    mDatabind.inputBox.edit.isActivated = !TextUtils.isEmpty(inputText)
                    mViewModel.inputText.value = inputText.trim()
                }, { inputContent: String ->
                    mDatabind.controller?.onSendClick(2)
                    LogUtil.d("ChatGroupFragment", "send_content:${inputContent}")
                })
        }
    }

    /*************************************Method[START]*************************************/

    @Synchronized
    private fun startDelayOneRandomMessage(callPosition: Int) {
        // Schedules one random-message request after ad_msg_rate seconds (5 when absent; 8 gives
        // 8000 ms). It returns without scheduling while the page has no data, a random request is
        // loading, or the fragment is hidden or destroyed. It also returns while the activity is
        // not alive or random messages are off. callPosition is only logged.
        if (mActivity == null) return
        LogUtil.d("ChatGroupFragment", "start_one_random_message_call_position:$callPosition")
        val data = mViewModel.pageLiveData.value?.data
        LogUtil.d(
            "ChatGroupFragment",
            "start_one_random_message:${mViewModel.isRandomLoading} ${data != null}   isVisible=${isVisible}  isResumed=${isResumed} isHidden=${isHidden}${ActivityUtil.isAlive(mActivity!!)}  ${randomMessageEnabled}"
        )
        //页面没有数据就不要请求随机数据
        if (isDestroyed()
            || mViewModel.isRandomLoading
            || mViewModel.pageLiveData.value?.data == null
            || !isVisible
            || !ActivityUtil.isAlive(mActivity!!)
            || !randomMessageEnabled
        ) return
        // A new call cancels the pending timer before starting another.
        randomMessageJob?.apply { if (!isCancelled || !isCompleted || isActive) cancel() }
        randomMessageJob = lifecycleScope.launch {
            delay((pageBean?.ad_msg_rate ?: 5) * 1000L)
            // Rechecked after the delay because the fragment can be hidden or destroyed meanwhile.
            // The type is 2 while waiting for an envelope or in group 3, and 0 otherwise.
            if (isVisible && !isDestroyed()) {
                val requestType = if (!isWaitingForRedEnvelope) (if (groupType == 3) "2" else "0") else "2"
                mViewModel.requestRandomMessageType(groupType.toString(), requestType)
            }
        }
    }


    @Synchronized
    private fun startRandomMessageIfReady() {
        // Clears canStartRandomMessage before asking for the next envelope, so a second caller in
        // the same state does nothing.
        if (canStartRandomMessage && !isDestroyed() && isVisible && ActivityUtil.isAlive(mActivity!!)) {
            canStartRandomMessage = false
            mViewModel.requestStartRandom(groupType.toString())
        }
    }

    /**
     * Shows an interstitial when xehb_num in the last result has advanced by at least
     * xehb_ad_cp_rate since the stored value, then stores the new value. Example: stored 2,
     * xehb_num 5 and rate 3 give delta 3, so the ad shows and 5 is stored. With rate 4 nothing
     * changes. An unparsable number or a smaller counter ends it without showing.
     */
    private fun checkXehbRedPacket() {
        val resultBean = mViewModel.resultLiveData.value ?: return
        val cachedCpad = SpUtil.getInt("KEY_GET_SMALL_RED_PACKET_CPAD", 0)
        val newCpad = AppConfigManager.config.xehb_ad_cp_rate
        val newCpadInt = newCpad.toIntOrNull()
        val resultCpadInt = resultBean.xehb_num?.toIntOrNull() ?: return

        if (newCpadInt == null) return

        if (cachedCpad == resultCpadInt) return

        val delta = resultCpadInt - cachedCpad
        if (delta >= newCpadInt) {
            SpUtil.putInt("KEY_GET_SMALL_RED_PACKET_CPAD", resultCpadInt)
            InterstitialAdHelper.show(requireActivity(), 2503)
        }
    }

    /**
     * optionType defaults to 1, and both the group type and request type are sent as strings.
     */
    private fun requestGroupMessages(requestType: Int, optionType: Int? = 1) =
        mViewModel.requestGroupMessages(requestType.toString(), groupType.toString(), optionType)

    /**
     * Sends the current envelope's hongbao_id (an empty string when none is set) behind a loading
     * dialog. callPosition is only logged.
     */
    private fun requestOneRandomMessage(callPosition: Int) {
        LogUtil.d("ChatGroupFragment", "get_one_random_msg222:$callPosition  ${currentRedEnvelope?.hongbao_id}")

        mActivity?.let {
            LoadingDialogHelper.show(it, "正在${KeyWordsUtils.redPacketRunning()}中")
        }

        mViewModel.requestRandomMessage(currentRedEnvelope?.hongbao_id ?: "", groupType.toString())
    }

    /**
     * Skipped while another ViewModel request is running, before page data loads, or when the
     * fragment is hidden. A threshold reached at such a time produces no feed item.
     */
    private fun requestFeedMessage() {
        if (mActivity == null) return
        val resource = mViewModel.pageLiveData.value
        LogUtil.d(
            "ChatGroupFragment",
            "request_one_feed_message:" + mViewModel.isRequesting + " ${resource?.data != null}   ${isVisible}  ${ActivityUtil.isAlive(mActivity!!)}"
        )
        if (isDestroyed() || mViewModel.isRequesting) return
        if (mViewModel.pageLiveData.value?.data != null && isVisible
            && ActivityUtil.isAlive(mActivity!!) && isVisible && !isDestroyed()
        ) {
            mViewModel.requestFeedMessage()
        }
    }

    /**
     * Group 3 timer: counts down the first open envelope that has time left, once per second on
     * the main thread, and writes the remaining seconds back into the bean. Example: expire 3 ends
     * about 3 s later with expire 0. A normal finish sets canStartRandomMessage and asks for the
     * next envelope. Cancellation, by a tap or onDestroyView, skips that.
     */
    private fun goCountDownForSpellSpeedGroup() {
        LogUtil.d(
            "ChatGroupFragment",
            "spell_speed_group_count_down_job:${spellSpeedJob?.isCompleted}  ${spellSpeedJob?.isCancelled} ${spellSpeedJob?.isActive}"
        )
        // Only a job that has not completed blocks. A null or finished job lets a new countdown
        // start.
        if (spellSpeedJob?.isCompleted == false) return
        // The first open envelope with time left, so an expired one does not block the next.
        var redEnvelopeBean: MessageLeftRedEnvelopeBean? = null
        for (item in mAdapter.items) {
            val bean = item as? MessageLeftRedEnvelopeBean
            if (bean != null && bean.hb_status == 1 && (bean.expire ?: 0) > 0) {
                redEnvelopeBean = bean
                break
            }
        }
        var countdownSeconds = redEnvelopeBean?.expire ?: 0

        LogUtil.d("ChatGroupFragment", "spell_speed_group_count_down:${countdownSeconds}")

        // With no open envelope that has time left, no job starts and no next-envelope request
        // follows.
        if (redEnvelopeBean == null || countdownSeconds <= 0) return
        spellSpeedJob = lifecycleScope.launch(Dispatchers.Main) {
            while (countdownSeconds > 0) {
                delay(1000L)
                countdownSeconds--
                redEnvelopeBean?.expire = countdownSeconds
            }
        }
        // The handler sees a null cause only when the loop ran to the end.
        spellSpeedJob?.invokeOnCompletion { e ->
            LogUtil.d("ChatGroupFragment", "start_next_red:${e?.localizedMessage}  ${e?.message}")
            if (e == null) {
                canStartRandomMessage = true
                startRandomMessageIfReady()
            }
        }
    }

    /**
     * Groups 1 and 2 only: marks the first open envelope in list order (status 1) as run out
     * (status 5) and stops there, so each call changes at most one envelope.
     */
    private fun finishTookLastRed() {
        if (groupType != 1 && groupType != 2) return
        LogUtil.d("ChatGroupFragment", "finish_took_last_red start")
        for (i in 0 until mAdapter.items.size) {
            val item = mAdapter.items[i]
            if (item is MessageLeftRedEnvelopeBean && item.hb_status == 1) {
                LogUtil.d("ChatGroupFragment", "finish_took_last_red position=$i")
                updateRedEnvelopeStatus(item, 5)
                break
            }
        }
    }

    /**
     * Envelopes match by hongbao_id, so two null ids also count as the same. A matching envelope
     * is blocked by the status tips below; status 1 or an unknown status gives an empty tip and
     * passes. Then a newer current envelope is blocked while the ViewModel is checking, and any
     * envelope is blocked while a take or open request runs.
     */
    private fun checkRedEnvelopeClickable(bean: MessageLeftRedEnvelopeBean?): Boolean {
        if (bean?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            val statusTipMessageOfRedEnvelope = when (currentRedEnvelope?.hb_status) {
                2 -> "该${KeyWordsUtils.redPacket()}已${
                    KeyWordsUtils.redPacketRunning()
                }！"

                /**已过期**/
                3 -> "该${KeyWordsUtils.redPacket()}已过期！"

                /**已失效**/
                4 -> "该${KeyWordsUtils.redPacket()}已失效！"

                /**已领完**/
                5 -> "该${KeyWordsUtils.redPacket()}已领完！"
                else -> ""
            }
            if (!TextUtils.isEmpty(statusTipMessageOfRedEnvelope)) {
                ToastHelper.show(
                    statusTipMessageOfRedEnvelope
                )
                return false
            }
        }

        //【保证红包不会重复领取，检测中直接拦截】
        if (currentRedEnvelope?.hb_type == 3 || currentRedEnvelope?.hb_type == 4) {
            if (mViewModel.isChecking) {
                ToastHelper.show(
                    "该${KeyWordsUtils.redPacket()}检测中，请勿重复操作！"
                )
                return false
            }
        }

        //【保证红包不会重复领取，抢的过程中直接拦截】
        if (mViewModel.isTakingRed || mViewModel.isOpeningRed) {
            ToastHelper.show(
                "该${KeyWordsUtils.redPacket()}${
                    KeyWordsUtils.redPacketRunning()
                }中，请勿重复${KeyWordsUtils.redPacketRunning()}！"
            )
            return false
        }
        return true
    }

    private fun updateRedEnvelopeStatus(bean: MessageLeftRedEnvelopeBean?, newStatus: Int) {
        // Looks the bean up by equals in the adapter list. A null or missing bean does nothing,
        // and a found one rebinds only its row.
        val index = mAdapter.items.indexOf(bean)
        if (index == -1) return
        val item = mAdapter.items[index]
        if (item !is MessageLeftRedEnvelopeBean) return
        item.hb_status = newStatus
        mAdapter.notifyItemChanged(index)
    }

    /**
     * Counts returns from the result screen in SpUtil and shows an interstitial on every
     * cpad_switch_reward_run_view-th return. The count also resets when the threshold differs from
     * the one this instance last saw, which includes the first call after creation. Example:
     * threshold 3 shows the ad on the third return and stores 0.
     */
    private fun handleBackFromResult() {
        pageBean ?: return
        val currentBackFromResultNum = pageBean!!.cpad_switch_reward_run_view ?: 0
        if (currentBackFromResultNum <= 0) return
        var backFromResultCount = SpUtil.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
        if (backFromResultNum != currentBackFromResultNum) {
            backFromResultNum = currentBackFromResultNum
            backFromResultCount = 0
        }
        backFromResultCount++
        LogUtil.d(
            "ChatGroupFragment",
            "back_from_count=${backFromResultCount}  curBackFromResultNum=${currentBackFromResultNum}"
        )
        if (backFromResultCount >= currentBackFromResultNum) {
            InterstitialAdHelper.show(mActivity, 2501)
            backFromResultCount = 0
        }
        SpUtil.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", backFromResultCount)
    }

    private fun handleGetMoneyResult(result: ActivityResult) {
        // Only RESULT_OK results show a dialog, and the money extra defaults to "0.00". Both
        // branches count as a return from the result page. awaitingMoneyResult decides whether
        // random messages restart, and it is cleared after one use.
        if (result.resultCode == Activity.RESULT_OK) {
            val money = result.data?.getStringExtra("chat_group_get_money") ?: "0.00"
            val getMoney = BigDecimal(money).toPlainString()
            if (awaitingMoneyResult) {
                awaitingMoneyResult = false
                showRedArrivedDialog(getMoney, true, true)
            } else {
                showRedArrivedDialog(getMoney, backFromResultPage = true)
            }
        }
    }


    /**==========================================撒花弹窗==========================================**/

    private fun showRedArrivedDialog(
        currentMoney: String,
        mNeedSendNewMsg: Boolean? = false,
        backFromResultPage: Boolean? = false
    ) {
        // Measured only until a positive top is found, because a view that is not laid out yet
        // reports 0. The value is also stored in SpUtil.
        if (moneyRegionTop <= 0) {
            val location = intArrayOf(0, 0)
            mDatabind.includeTopMoney.root.getLocationInWindow(location)
            moneyRegionTop = location[1]
            SpUtil.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", moneyRegionTop)
            LogUtil.d(
                "ChatGroupFragment",
                "money_region_x:" + DensityUtils.px2dp(location[0]) + ",y:" + DensityUtils.px2dp(location[1])
            )
        }
        // In the dialog's first callback the page is refreshed, the ad counter is checked for ad
        // envelopes, and returns are counted. When asked, it also restarts random messages: group
        // 1 through the timer and group 3 through the next-envelope request. The second callback
        // opens withdraw.
        val userMoney = pageRefreshBean?.user_money ?: "0.00"
        ChatGroupRedArrivedDialog.show(mActivity, userMoney, currentMoney, moneyRegionTop, {
            triggerRedEnvelopeOpenedCheck()
            if (currentRedEnvelope?.hb_type == 2) {
                checkXehbRedPacket()
            }
            if (backFromResultPage == true) {
                handleBackFromResult()
            }
            if (mNeedSendNewMsg == true) {
                if (groupType == 1) {
                    randomMessageEnabled = true
                    startDelayOneRandomMessage(7)
                } else if (groupType == 3) {
                    canStartRandomMessage = true
                    startRandomMessageIfReady()
                }
            }
        }, {
            mDatabind.controller?.withdraw()
        })
    }

    private fun triggerRedEnvelopeOpenedCheck() {
        // Called from the arrived dialog's first callback.
        mViewModel.refreshPage()
    }

    private fun handleNetworkChanged() {
        // Throttled under the networkChange key to one run per 800 ms. It reschedules the random
        // timer and, for group 3, retries a pending next-envelope request.
        if (!ClickUtils.checkInterval("networkChange", 800)) {
            return
        }
        startDelayOneRandomMessage(8)
        if (groupType == 3) {
            startRandomMessageIfReady()
        }
    }

    private fun unregisterNetworkReceiverSafe() {
        // Called from onDestroyView. The receiver was registered on this same activity in
        // initView.
        mActivity?.unregisterReceiver(networkReceiver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(event: ChatGroupFinishEvent?) {
        if (isDestroyed() || event == null) return
        if (event.pageHashCode != hashCode()) return
        if (!ClickUtils.checkInterval("ChatGroupFinishEvent", 800)) return
        LogUtil.d("ChatGroupFragment", "finish_video_event:" + gson.toJson(event))
        // The check is run on currentRedEnvelope itself, so its status and the ViewModel's busy
        // flags decide whether anything is sent.
        if (!checkRedEnvelopeClickable(currentRedEnvelope)) return
        if (event.type == 23001) {
            if (currentRedEnvelope == null) return
            when (event.resultCode) {
                // 1071 continues like a normal open: the newer-envelope check when action is
                // take_newer_red, otherwise the plain request. 1072 to 1074 make the same call as
                // an ad envelope.
                1071 -> {
                    if (TextUtils.equals(event.action, "take_newer_red")) {
                        checkNewerRedExpire(2)
                    } else {
                        requestOneRandomMessage(3)
                    }
                }
                1072, 1073, 1074 -> requestOneRandomMessage(4)
            }
        }
    }

    /*************************************Method[END]*************************************/

    override fun onRetry() {
        // Repeats the request made on the first resume.
        requestGroupMessages(1)
    }


}
