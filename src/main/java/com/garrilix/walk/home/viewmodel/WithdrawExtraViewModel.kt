/*
 * Drives the extra withdrawal screen by chaining server calls and ad events into LiveData. Closing
 * the requested reward ad posts skipLiveData and then refreshes progress. A successful refresh
 * reloads the extra video info, and its first entry feeds ewjlLiveData and remainNumLiveData. Two
 * CountDownTimers publish a per-second countdown and a delayed close signal, and clear cancels
 * both. withdraw installs a callback that updates flags on the txInfoBean property, then hands the
 * bean to the base class's video or direct withdrawal path.
 */
package com.garrilix.walk.home.viewmodel

import android.app.Activity
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.common.withdraw.tixian.TxInfoBean
import com.common.withdraw.tixian.WithdrawBaseViewModel
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.ad.msdk.presenter.RewardSingleSkipPresenter
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.bean.EwjlBean
import com.garrilix.common.bean.WithdrawExtraVideoInfo
import com.garrilix.common.event.AdSkipEvent
import com.garrilix.common.event.ContinueEvent
import com.garrilix.common.network.NetworkResult
import com.garrilix.common.network.WithdrawRepository
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdListener
import unnamed.AdLoader
import unnamed.AppConfigManager

class WithdrawExtraViewModel: WithdrawBaseViewModel(){
    /**
     * Built on the first showRewardAd call and reused afterwards, so later calls keep the
     * presenter created with the first activity passed in.
     */
    private var adPresenter: BestInterFullRewardAdPresenter? = null
    val ewjlLiveData = MutableLiveData<EwjlBean>()
    val remainNumLiveData = MutableLiveData<Int>()
    val closeLiveData = MutableLiveData<Boolean>()
    val countdownLiveData = MutableLiveData<Int>()
    /**
     * The withdraw callback updates flags through this property with safe calls, so those updates
     * do nothing while it is null.
     */
    var txInfoBean: TxInfoBean? = null
    val skipLiveData = MutableLiveData<Boolean>()

    /**
     * Readable from outside so the owner can reach the running countdown; only startCountdown
     * assigns it.
     */
    var countdownTimer: CountDownTimer? = null
        private set



    /**
     * Runs after the requested reward ad closes. Success reloads the extra video info with type
     * "1", and failure leaves all LiveData as it was.
     */
    private fun requestRefreshProgress() {
        Log.e("dev_tag", "请求刷新进度")
        WithdrawRepository.get(this)
            .refreshProgress(object : NetworkResult.Callback<Any> {
                override fun onSuccess(data: Any?, code: Int, msg: String?) {
                    requestExtraVideoInfo("1")
                }

                override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {
                }
            })
    }



    private var finishTimer: CountDownTimer? = null

    /**
     * Cancelling both timers stops their callbacks from setting LiveData once the view model is
     * cleared.
     */
    override fun clear() {
        super.clear()
        finishTimer?.cancel()
        countdownTimer?.cancel()
    }

    fun startCountdown(second: Int) {
        // Runs for second × 1000 ms with a tick each second; for example, second = 10 lasts 10,000
        // ms.
        countdownTimer = object : CountDownTimer(second * 1000L, 1000) {
            override fun onFinish() {
                // -1 marks completion, because tick values come from whole remaining seconds and
                // never go below 0.
                countdownLiveData.value = -1
            }

            override fun onTick(millisUntilFinished: Long) {
                // Division truncates, so 4,999 ms left posts 4 and 999 ms left posts 0.
                val safeFinishCountdownTime = millisUntilFinished / 1000

                countdownLiveData.value = safeFinishCountdownTime.toInt()
            }
        }
        countdownTimer?.start()
    }


    fun startFinishTimer(second: Int) {
        // Only the end matters: after second seconds closeLiveData becomes true, and ticks do
        // nothing.
        finishTimer = object : CountDownTimer(second * 1000L, 1000) {
            override fun onFinish() {
                closeLiveData.value = true
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        finishTimer?.start()
    }

    fun showRewardAd(activity: Activity, mCurRewardId: Int, count: Int) {
        if (adPresenter == null){
         adPresenter = BestInterFullRewardAdPresenter.create(activity)
        }

        val adLoader = AdLoader(activity, 5000)
        adLoader.load(mCurRewardId, "", "")
        var showCount = 0
        adLoader.setListener(null)
        adPresenter?.showAd(activity, adLoader.adView,object : AdListener(adLoader) {
            override fun onClosed(adType: Int, ecpm: String?) {
                super.onClosed(adType, ecpm)
                // The listener wraps this loader, so this check passes only when the loader's
                // requestId equals the id asked for. Any other close still runs the base onClosed
                // but posts nothing.
                if (adLoader.requestId == mCurRewardId) {
                    Log.e("dev_tag", "关闭了....：" + mCurRewardId)
                    skipLiveData.value = true
                    requestRefreshProgress()
                }
            }
            override fun onShow(adType: Int, success: Int) {
                super.onShow(adType, success)
                // showCount counts shows for this ad only, so the skip offer appears at most once: non-VIP
                // users, config flag equal to 1.
                showCount += 1
                if (showCount != 1) {
                    return
                }
                if (!AppGlobalState.userManager.isVip()) {
                    if (AppConfigManager.config?.ad_lxrhbjlorqdjlorksptxc0sjl == 1) {
                        RewardSingleSkipPresenter.create(activity).show(2509, activity)
                    }
                }

            }
        })
    }

    fun withdraw(activity: Activity, txInfoBean: TxInfoBean, type: Int) {
        Log.e("dev_tag", "txInfoBean.user_money:" + txInfoBean.user_money)
        Log.e("dev_tag", "txInfoBean.money:" + txInfoBean.money)
        // Updates go to the txInfoBean property, not the parameter. AD_SHOWN and TIP_SHOWN apply
        // only when type is 1; NOT_PENDING and LOADED always apply.
        setCallback { adType, ecpm ->
            when (adType) {
                AD_SHOWN -> {
                    if (type == 1){
                        this.txInfoBean?.setAdShown(true)
                    }
                }
                TIP_SHOWN -> {
                    if (type == 1){
                        this.txInfoBean?.setTipShown(true)
                    }
                }

                NOT_PENDING -> {
                    this.txInfoBean?.setPending(false)
                }

                LOADED -> {
                    this.txInfoBean?.setLoading(false)
                }
            }
        }
        // Type 0 takes the video path and any other value goes direct. Only type 1 also enables
        // the ad-shown and tip-shown updates above.
        if (type == 0) { //需要看广告类型
            withdrawWithVideo(txInfoBean)
        } else {
            withdrawDirect(txInfoBean)
        }
    }


    fun requestExtraVideoInfo(type: String) {

        WithdrawRepository.get(this)
            .getExtraVideoInfo(type, object : NetworkResult.Callback<WithdrawExtraVideoInfo> {
                override fun onSuccess(
                    data: WithdrawExtraVideoInfo?,
                    code: Int,
                    msg: String?
                ) {
                    // Only the first entry of the list is used, and a null or empty list posts
                    // nothing.
                    data?.data?.let {
                        if (it.isNotEmpty()) {
                            val ewjlBean = it[0]
                            // This is set before ewjlLiveData, so remaining-count observers update
                            // first. A null remain_num posts 0.
                            remainNumLiveData.value = ewjlBean.remain_num ?:  0
                            ewjlLiveData.value = it[0]
                        }
                    }
                }

                override fun onFail(flag: Boolean, errorCode: Int, msg: String?) {

                }

            })
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdSkipEvent(event: AdSkipEvent?) {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: ContinueEvent?) {

    }

}
