/*
 * Drives WithdrawExtraViewModel, WithdrawCoinViewModel and NewcomerRedPacketViewModel directly
 * against the backend. Results are read from their LiveData, from the server's own counters and
 * from ShadowLog. waitFor polls for answers that post something. The local settle covers requests
 * that should post nothing: it gives them time to return and then drains the main looper before
 * checking that nothing changed.
 */
package com.garrilix.walk.home.viewmodel

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.common.withdraw.tixian.TxInfoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.BackendServer
import testutil.adShown
import testutil.closeAd
import testutil.startBackend
import testutil.waitFor
import unnamed.AppConfigBean
import unnamed.AppConfigManager
import java.math.BigDecimal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WithdrawViewModelsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = startBackend()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppConfigManager.config = AppConfigBean()
        TTAdSdk.fills.clear()
    }

    @After
    fun tearDown() = server.stop()

    /** Lets a request that posts nothing come back. */
    private fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun extraVideoInfoPostsFirstEntry() {
        // 1 of 3 videos done gives finishNum 1 and 2 remaining.
        server.withdraws.videosDone = 1
        server.withdraws.videosNeeded = 3
        val vm = WithdrawExtraViewModel()
        vm.requestExtraVideoInfo("1")
        waitFor { vm.ewjlLiveData.value != null }
        assertEquals(1, vm.ewjlLiveData.value!!.finishNum)
        assertEquals(2, vm.remainNumLiveData.value)
    }

    @Test
    fun rewardAdOffersSkipAndItsCloseRefreshesProgress() {
        // With the switch at 1 and both slots filled, showRewardAd brings up the interstitial of
        // slot 2509 alongside the reward video. Closing the video sets skipLiveData and fetches
        // the progress again.
        AppConfigManager.config.ad_lxrhbjlorqdjlorksptxc0sjl = 1
        TTAdSdk.fills["reward_7"] = "12"
        TTAdSdk.fills["inter_full_2509"] = "1"
        val vm = WithdrawExtraViewModel()
        vm.showRewardAd(activity, 7, 1)
        waitFor { activity.adShown("插全屏广告 看视频提现0s跳") }
        activity.closeAd("激励视频")
        waitFor { vm.ewjlLiveData.value != null }
        assertEquals(true, vm.skipLiveData.value)
        assertEquals(1, vm.ewjlLiveData.value!!.finishNum)
    }

    @Test
    fun timersPostSecondsThenEnd() {
        val vm = WithdrawExtraViewModel()
        val seen = mutableListOf<Int>()
        vm.countdownLiveData.observeForever { seen += it }
        // The countdown posts 2 and 1 each second and then -1 at its end, while the one-second
        // finish timer sets closeLiveData. Three seconds of looper time cover both.
        vm.startCountdown(2)
        vm.startFinishTimer(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(2, 1, -1), seen)
        assertEquals(true, vm.closeLiveData.value)
    }

    @Test
    fun withdrawWithVideoOrDirectUpdatesBean() {
        server.user.money = BigDecimal("5.00")
        val vm = WithdrawExtraViewModel()
        val bean = TxInfoBean().apply { money = "1.00"; isPending = true; isLoading = true }
        vm.txInfoBean = bean
        // Type 0 clears pending and loading but moves no money and shows no tip. Type 1 takes 1.00
        // from 5.00 and marks the tip shown.
        vm.withdraw(activity, bean, 0)
        waitFor { !bean.isPending && !bean.isLoading }
        assertFalse(bean.isTipShown)
        assertEquals("5.00", server.user.money.toPlainString())
        bean.isPending = true
        vm.withdraw(activity, bean, 1)
        waitFor { !bean.isPending }
        assertTrue(bean.isTipShown)
        assertEquals("4.00", server.user.money.toPlainString())
    }

    @Test
    fun coinWithdrawPostsOnlyAnswers() {
        server.user.money = BigDecimal("0.50")
        val vm = WithdrawCoinViewModel()
        vm.requestWithdrawCoin("1")
        waitFor { vm.withdrawLiveData.value != null }
        val answer = vm.withdrawLiveData.value!!
        // A 0.50 balance answers with 0.30 paid and 0.20 left.
        assertEquals("0.30" to "0.20", answer.money to answer.balance)
        // The second request brings no new value, so withdrawLiveData still holds the first
        // answer's object.
        vm.requestWithdrawCoin("1")
        settle()
        assertTrue(answer === vm.withdrawLiveData.value)
    }

    @Test
    fun newcomerCheckIsLoggedAndClearCancels() {
        val vm = NewcomerRedPacketViewModel()
        // The check logs its success and marks the server flag.
        vm.requestIsShownDialog()
        waitFor { ShadowLog.getLogsForTag("NewcomerRedPacketViewModel").isNotEmpty() }
        assertTrue(server.withdraws.newcomerDialogShown)
        vm.requestIsShownDialog()
        // onCleared straight after a second request cancels it, so only the first success is
        // logged.
        vm.onCleared()
        settle()
        assertEquals(listOf("requestIsShownDialog success"), ShadowLog.getLogsForTag("NewcomerRedPacketViewModel").map { it.msg })
    }
}
