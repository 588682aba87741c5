package com.garrilix.walk.helper

import android.app.Activity
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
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
import testutil.waitFor
import unnamed.AppConfigBean
import unnamed.AppConfigManager
import unnamed.SpUtil
import unnamed.ZeroArgAction

@RunWith(RobolectricTestRunner::class)
class HomeADHelperTest {
    private lateinit var activity: Activity
    private var actions = 0
    private val action = ZeroArgAction<Unit> { actions++ }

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
        showSplashAd(activity, "hot_start", action)
        waitFor { activity.adShown("开屏广告 hot_start") }
        assertEquals(0, actions)
        activity.closeAd("开屏广告 hot_start")
        waitFor { actions == 1 }
    }

    @Test
    fun switchAtZeroSkipsAd() {
        TTAdSdk.fills["inter_full_2"] = "3"
        AppConfigManager.config.ad_ggxrhbhc0sjl = 0
        assertFalse(showCloseNewUserAd(activity, action))
        assertEquals(1, actions)
        waitFor { true }
        assertFalse(activity.adShown("插全屏广告"))
    }

    @Test
    fun interstitialRunsActionOnCloseAndOnFail() {
        TTAdSdk.fills["inter_full_2"] = "3"
        assertTrue(showCloseSignInAd(activity, action))
        waitFor { activity.adShown("插全屏广告 关闭签到") }
        activity.closeAd("插全屏广告 关闭签到")
        assertEquals(1, actions)
        TTAdSdk.fills.clear()
        showCloseSignInAd(activity, action)
        waitFor { actions == 2 }
    }

    @Test
    fun tipDialogComesBeforeNewerRed() {
        AppConfigManager.config.userData = AppConfigBean.UserData().apply { isNew = 1 }
        AppConfigManager.config.is_view_nuser_red = "1"
        TTAdSdk.fills["inter_full_2"] = "3"
        assertTrue(showCQPBeforeNewerRed(activity, action))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.adShown("插全屏广告 新人") }
        activity.closeAd("插全屏广告 新人")
        assertEquals(1, actions)
    }

    @Test
    fun homeRewardResultShowsAtThreshold() {
        assertFalse(showHomeRewardResult(activity))
        AppConfigManager.config.ad_mxcgbjltcccp = 2
        TTAdSdk.fills["inter_full_2"] = "3"
        SpUtil.putInt("close_home_reward_result_count", 0)
        assertFalse(showHomeRewardResult(activity))
        assertTrue(showHomeRewardResult(activity))
        assertEquals(0, SpUtil.getInt("close_home_reward_result_count", -1))
        waitFor { activity.adShown("插全屏广告 关闭首页") }
    }
}
