package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.adShown
import testutil.closeAd
import testutil.resetClicks
import testutil.waitFor
import unnamed.AppConfigBean
import unnamed.AppConfigManager

@RunWith(RobolectricTestRunner::class)
class BestInterFullSplashAdPresenterTest {
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppConfigManager.config = AppConfigBean()
        TTAdSdk.fills.clear()
        resetClicks()
    }

    private fun showBestAd(isMix: Boolean) = BestInterFullSplashAdPresenter.getInstance(activity)
        .showBestAd(activity, "home", isMix, object : BestInterFullSplashAdPresenter.AdShowCallback {
            override fun onSuccess(adType: Int, ecpm: String?) { events += "success $adType $ecpm" }
            override fun onShow(adType: Int) { events += "show $adType" }
            override fun onFail(adType: Int) { events += "fail $adType" }
            override fun skip(adType: Int) { events += "skip $adType" }
        })

    private fun container() = activity.window.decorView.findViewWithTag<View>("MixSplashContainer")

    @Test
    fun allAdsClosedSucceedsAtOnceAndTooSoonIsIgnored() {
        AppConfigManager.config.is_close_all_ad = true
        showBestAd(true)
        assertEquals(listOf("success 0 0"), events)
        showBestAd(true)
        assertEquals(1, events.size)
    }

    @Test
    fun splashHigherShowsOnTopAndSkips() {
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
    fun bothFailingReportsFail() {
        showBestAd(true)
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("fail 0"), events)
    }
}
