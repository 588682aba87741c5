/*
 * Tests the best splash-or-interstitial ad, the splash helper and the home ads that config
 * switches turn on or off. TTAdSdk.fills decides which slots fill and at what ecpm: each key names
 * a slot and its value is the ecpm reported back, while a missing key means no fill. actions
 * counts runs of the follow-up callback and events records the best-ad callbacks in order. setUp
 * clears the fills and the click throttle, so every test starts with no ad available.
 */
package com.garrilix.walk.helper

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import testutil.adShown
import testutil.closeAd
import testutil.resetClicks
import testutil.startBackend
import testutil.waitFor
import unnamed.AppConfigBean
import unnamed.AppConfigManager
import unnamed.SpUtil

/** The best splash/inter-full ad, the splash helper and the config-gated home ads, on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var activity: Activity
    private var actions = 0
    private val action: () -> Unit = { actions++ }
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppConfigManager.config = AppConfigBean()
        TTAdSdk.fills.clear()
        resetClicks()
    }

    @Test
    fun splashSkipRunsAction() {
        TTAdSdk.fills["splash"] = "5"
        // A hot-start splash runs the action only once the ad is closed.
        showSplashAd(activity, "hot_start", action)
        waitFor { activity.adShown("开屏广告 hot_start") }
        assertEquals(0, actions)
        activity.closeAd("开屏广告 hot_start")
        waitFor { actions == 1 }
    }

    @Test
    fun switchAtZeroSkipsAd() {
        TTAdSdk.fills["inter_full_2"] = "3"
        // The switch is read from the backend. The config stays loaded after refresh, so the
        // server can stop before the check.
        val server = startBackend().apply { config["ad_ggxrhbhc0sjl"] = 0 }
        var loaded = false
        AppConfigManager.refresh { loaded = true }
        waitFor { loaded }
        server.stop()
        assertEquals(0, AppConfigManager.config.ad_ggxrhbhc0sjl)
        // With the switch at 0, showCloseNewUserAd returns false and runs the action at once, and
        // no interstitial appears.
        assertFalse(showCloseNewUserAd(activity, action))
        assertEquals(1, actions)
        waitFor { true }
        assertFalse(activity.adShown("插全屏广告"))
    }

    @Test
    fun interstitialOrTipDialogRunActionOnEveryOutcome() {
        TTAdSdk.fills["inter_full_2"] = "3"
        // With an interstitial available it shows, and closing it runs the action once.
        assertTrue(showCloseSignInAd(activity, action))
        waitFor { activity.adShown("插全屏广告 关闭签到") }
        activity.closeAd("插全屏广告 关闭签到")
        assertEquals(1, actions)
        // For a new user with the newer-red switch on and no fill, a tip dialog shows instead, and
        // its positive button runs the action.
        AppConfigManager.config.userData = AppConfigBean.UserData().apply { isNew = 1 }
        AppConfigManager.config.is_view_nuser_red = "1"
        TTAdSdk.fills.clear()
        assertTrue(showCQPBeforeNewerRed(activity, action))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { actions == 2 }
    }

    @Test
    fun homeRewardResultShowsAtThreshold() {
        // The threshold starts at 0, so nothing shows.
        assertFalse(showHomeRewardResult(activity))
        // With a threshold of 2 and the counter at 0, the first close counts to 1 and returns
        // false. The second reaches 2, shows the interstitial and resets the counter to 0.
        AppConfigManager.config.ad_mxcgbjltcccp = 2
        TTAdSdk.fills["inter_full_2"] = "3"
        SpUtil.putInt("close_home_reward_result_count", 0)
        assertFalse(showHomeRewardResult(activity))
        assertTrue(showHomeRewardResult(activity))
        assertEquals(0, SpUtil.getInt("close_home_reward_result_count", -1))
        waitFor { activity.adShown("插全屏广告 关闭首页") }
    }

    /**
     * Shows the best ad for "home" and records each callback as text: type and ecpm for success,
     * type only for the others.
     */
    private fun showBestAd(isMix: Boolean?) = BestInterFullSplashAdPresenter.getInstance(activity)
        .showBestAd(activity, "home", isMix, object : BestInterFullSplashAdPresenter.AdShowCallback {
            override fun onSuccess(adType: Int, ecpm: String?) { events += "success $adType $ecpm" }
            override fun onShow(adType: Int) { events += "show $adType" }
            override fun onFail(adType: Int) { events += "fail $adType" }
            override fun skip(adType: Int) { events += "skip $adType" }
        })

    private fun container() = activity.window.decorView.findViewWithTag<View>("MixSplashContainer")

    @Test
    fun allAdsClosedSucceedsAtOnceAndTooSoonIsIgnored() {
        // With all ads switched off, success comes at once with type 0 and ecpm 0. A second call
        // straight after is ignored and adds no event.
        AppConfigManager.config.is_close_all_ad = true
        showBestAd(true)
        assertEquals(listOf("success 0 0"), events)
        showBestAd(true)
        assertEquals(1, events.size)
    }

    @Test
    fun splashHigherShowsOnTopAndSkips() {
        // The splash ecpm of 30 beats the interstitial's 20.5, so the splash shows in the mix
        // container and success is reported at once. Closing it reports skip and hides the
        // container.
        TTAdSdk.fills["splash"] = "30"
        TTAdSdk.fills["inter_full_2"] = "20.5"
        showBestAd(true)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("success 1 30"), events)
        assertEquals(View.VISIBLE, container().visibility)
        activity.closeAd("开屏广告 home")
        waitFor { events.size == 2 }
        assertEquals("skip 1", events[1])
        assertEquals(View.GONE, container().visibility)
    }

    @Test
    fun equalEcpmShowsInterFull() {
        // A tie goes to the interstitial (type 2). Show is reported first, and success with its
        // ecpm only when it closes.
        TTAdSdk.fills["splash"] = "20"
        TTAdSdk.fills["inter_full_2"] = "20"
        showBestAd(true)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("show 2"), events)
        activity.closeAd("插全屏广告 home")
        waitFor { events.size == 2 }
        assertEquals("success 2 20", events[1])
    }

    @Test
    fun interFullOnlyShowsInterFull() {
        TTAdSdk.fills["inter_full_2"] = "8"
        showBestAd(true)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("show 2"), events)
        assertEquals(true, activity.adShown("插全屏广告 home"))
    }

    @Test
    fun withoutMixTheSplashShowsAlone() {
        TTAdSdk.fills["splash"] = "30"
        // Without mixing, the splash shows alone and reports success as soon as it is shown.
        showBestAd(null)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("success 1 30"), events)
    }

    @Test
    fun bothFailingReportsFail() {
        // With neither slot filled, fail is reported with type 0.
        showBestAd(true)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("fail 0"), events)
    }
}
