/*
 * Checks TargetWithdrawDialog and WithdrawExtraDialog against the backend. results collects what
 * the dialogs report through their callbacks, tracked searches TrackManager's log lines, and
 * SignIn's switches decide whether sign-in and account authorization succeed. The b test walks one
 * withdraw button through four cases in turn, changing a single switch between taps: signed out,
 * server refusal, refused authorization and success. The extra dialog tests set how many videos
 * the server reports as done and needed, then read the rows and button image the dialog builds
 * from that answer.
 */
package com.garrilix.walk.dialog

import android.os.Looper
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.walk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import signin.SignIn
import testutil.startBackend
import testutil.waitFor
import unnamed.AppConfigBean
import unnamed.AppConfigManager
import java.time.Duration

/** In name order: the target dialogs share one view model, whose last withdraw result a later one would see. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class WithdrawPopupsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: AppCompatActivity
    private val results = mutableListOf<String>()

    @Before
    fun setUp() {
        server = startBackend()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The target dialog shows rta_money as its amount.
        AppConfigManager.config = AppConfigBean().apply { rta_money = "1.00" }
        SignIn.signedIn = true
        SignIn.alipayRefusal = null
    }

    @After
    fun tearDown() = server.stop()

    /**
     * show's own return value is not used; the dialog is taken as the one Robolectric saw shown
     * last. The first callback receives the withdrawn amount and the second receives the close.
     */
    private fun show() = TargetWithdrawDialog.show(activity, { results += it }, { results += "closed" })
        .let { ShadowDialog.getLatestDialog() }

    /**
     * Matches the end of the message, so any prefix the tracker adds before the event name does
     * not matter.
     */
    private fun tracked(event: String) = ShadowLog.getLogsForTag("TrackManager").any { it.msg.endsWith(event) }

    @Test
    fun a_targetShowsAmountAndCloses() {
        val dialog = show()
        val money = dialog.findViewById<TextView>(R.id.tv_money).text as Spanned
        // The amount is followed by a suffix, and exactly one AbsoluteSizeSpan of size 27 styles
        // part of the text.
        assertEquals("1.00＊＊", money.toString())
        assertEquals(27, money.getSpans(0, money.length, AbsoluteSizeSpan::class.java).single().size)
        assertNotNull(dialog.findViewById<View>(R.id.btn_withdraw).animation)
        dialog.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("closed"), results)
        assertTrue(tracked("1yuanpopup-show") && tracked("1yuanpopup-close"))
    }

    @Test
    fun b_targetWithdrawsAfterSignInFirst() {
        val dialog = show()
        val button = dialog.findViewById<View>(R.id.btn_withdraw)
        // While signed out, a tap sends no withdraw event.
        SignIn.signedIn = false
        button.performClick()
        assertFalse(tracked("1yuanpopup-withdraw"))
        SignIn.signedIn = true
        // With rtaDone set, the server refuses the withdraw and the dialog shows a failure toast.
        server.withdraws.rtaDone = true
        button.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.endsWith("失败，请重试") == true }
        val toasts = ShadowToast.shownToastCount()
        // Closing a second dialog shows no toast, but it does add "closed" to results, which is
        // why the final list starts with it.
        show().findViewById<View>(R.id.btn_close).performClick()
        assertEquals(toasts, ShadowToast.shownToastCount())
        server.withdraws.rtaDone = false
        // When Alipay sign-in is required and the user refuses it, only a toast shows and the
        // server is never asked to withdraw.
        AppConfigManager.config.isIs_show_zfb_sign_in = true
        SignIn.alipayRefusal = "用户取消"
        button.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("未授权成功") == true }
        assertFalse(server.withdraws.rtaDone)
        SignIn.alipayRefusal = null
        // On success the amount "1.00" is reported, rta_is_tx is set, the sign-in requirement is
        // cleared and the dialog closes.
        button.performClick()
        waitFor { results.size == 2 }
        assertEquals(listOf("closed", "1.00"), results)
        assertTrue(AppConfigManager.config.rta_is_tx && !AppConfigManager.config.isIs_show_zfb_sign_in)
        assertFalse(dialog.isShowing)
    }

    private fun showExtra(done: Int, needed: Int): WithdrawExtraDialog {
        server.withdraws.videosDone = done
        server.withdraws.videosNeeded = needed
        val dialog = WithdrawExtraDialog(activity) { type, finished, need -> results += "$type $finished $need" }
        dialog.show()
        // Idling 100 ms lets the dialog run its request, and the wait then lasts until one row
        // exists per needed video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitFor { dialog.adapter!!.data.size == needed }
        return dialog
    }

    private fun WithdrawExtraDialog.rewardImage() =
        shadowOf(findViewById<ImageView>(R.id.btn_reward).drawable).createdFromResId

    @Test
    fun c_extraListsProgressAndReports() {
        val dialog = showExtra(2, 5)
        // With 2 of 5 videos done, done rows have status 2, the next row 1 and the rest 0; the
        // last row's text names the fifth video.
        assertEquals(listOf(2, 2, 1, 0, 0), dialog.adapter!!.data.map { it.status })
        assertEquals("看第5个视频", dialog.adapter!!.data[4].text)
        assertEquals(R.mipmap.icon_withdraw_extra_dialog_btn_second_ad, dialog.rewardImage())
        dialog.findViewById<ImageView>(R.id.btn_reward).performClick()
        dialog.findViewById<View>(R.id.btn_close).performClick()
        // The reward tap reports type 1 with 2 finished of 5 needed. Closing reports zeros.
        assertEquals(listOf("1 2 5", "0 0 0"), results)
        assertTrue(dialog.isDismiss)
    }

    @Test
    fun d_extraAllDoneMarksEveryRowAndSwapsButton() {
        val dialog = showExtra(3, 3)
        // With every video done, all rows show status 2 and the button swaps to the other image.
        assertEquals(listOf(2, 2, 2), dialog.adapter!!.data.map { it.status })
        assertEquals(R.mipmap.icon_withdraw_extra_dialog_btn_second, dialog.rewardImage())
    }
}
