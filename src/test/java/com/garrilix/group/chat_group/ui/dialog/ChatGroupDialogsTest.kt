/*
 * Exercises the chat group dialogs on Robolectric's paused main looper and fake clock: the input
 * dialog's typing, sending and closing, the withdraw tip, the red packet arrival animation with
 * its bubble ad and speed rule, and the shake-hands animation. Animations need the window made
 * visible and the looper advanced; play drives them while Lottie loads off the main thread.
 */
package com.garrilix.group.chat_group.ui.dialog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.garrilix.group.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.SpUtil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatGroupDialogsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Finds a view in the most recently shown dialog and fails at once if it is absent.
     */
    private fun <T : View> shown(id: Int): T = ShadowDialog.getLatestDialog().findViewById(id)!!

    /** The dialogs keep their last popup in a static; none may outlive its test's windows. */
    @After
    fun closePopups() = ShadowDialog.getShownDialogs().forEach { it.dismiss() }

    /** Robolectric leaves windows marked invisible; the window manager makes a shown popup visible. */
    private fun makeVisible() =
        (ShadowDialog.getLatestDialog().window!!.decorView.parent as ViewRootImpl).dispatchAppVisibility(true)

    /** Runs the main looper on the fake clock until cond holds (Lottie loads on another thread). */
    private fun play(cond: () -> Boolean) {
        // At most 300 rounds of 50 ms fake time, about 15 s in all, each with a 5 ms real pause
        // for the loader thread.
        repeat(300) {
            if (cond()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // Checked once more so a late success still passes.
        assertTrue("timed out", cond())
    }

    @Test
    fun inputTypesAndSends() {
        val changes = mutableListOf<String>()
        val sent = mutableListOf<String>()
        val popup = ChatGroupInputDialog.show(activity, { changes += it }, { sent += it })
        // No soft keyboard here: the typing and the send happen before the layout pass closes it.
        val input = shown<TextView>(R.id.et_input)
        val send = shown<TextView>(R.id.tv_send)
        input.text = " hi "
        // Any typed text activates send, and clearing it deactivates it.
        assertTrue(send.isActivated)
        input.text = ""
        assertFalse(send.isActivated)
        input.text = " hello "
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        // Every change is reported, including the empty text left after sending, which shows the
        // input is cleared.
        assertEquals(listOf(" hi ", "", " hello ", ""), changes)
        // The sent text arrives trimmed, and sending closes the popup.
        assertEquals(listOf("hello"), sent)
        assertTrue(popup.isDismiss)
    }

    @Test
    fun inputEmptySendToasts() {
        val sent = mutableListOf<String>()
        val popup = ChatGroupInputDialog.show(activity, {}, { sent += it })
        // Blank input is refused with a toast; nothing is sent and the popup stays.
        shown<TextView>(R.id.et_input).text = "   "
        shown<TextView>(R.id.tv_send).performClick()
        assertEquals(activity.getString(R.string.chat_group_what_you_say), ShadowToast.getTextOfLatestToast())
        assertTrue(sent.isEmpty())
        assertFalse(popup.isDismiss)
    }

    @Test
    fun inputSecondShowClosesFirstAndKeyboardGoneCloses() {
        val first = ChatGroupInputDialog.show(activity, {}, {})
        val second = ChatGroupInputDialog.show(activity, {}, {})
        // A second show closes the first before opening.
        assertTrue(first.isDismiss)
        assertFalse(second.isDismiss)
        // The keyboard going away lays the activity out again; with no keyboard the frame is full height.
        activity.window.decorView.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        // The resulting layout pass closes the open input popup.
        assertTrue(second.isDismiss)
    }

    @Test
    fun withdrawTipShowsValuesAndContinues() {
        var continued = 0
        ChatGroupMoneyWithdrawTipDialog.show(activity, 3, 5) { continued++ }
        val dialog = ShadowDialog.getLatestDialog()
        // Both counts are shown as plain numbers.
        assertEquals("3", shown<TextView>(R.id.tv_primary_value).text)
        assertEquals("5", shown<TextView>(R.id.tv_secondary_value).text)
        shown<TextView>(R.id.tv_continue).performClick()
        assertEquals(1, continued)
        // Continue runs the callback once and closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun redArrivedShowsPlaysAndCloses() {
        var finished = 0
        var withdrawn = 0
        // Gives the bubble slot an ad so the dialog can attach one.
        TTAdSdk.fills["bubble"] = "50"
        ChatGroupRedArrivedDialog.show(activity, "12.34", "0.5", 123, { finished++ }, { withdrawn++ })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("12.34", shown<TextView>(R.id.tv_user_money).text)
        assertEquals("+0.5", shown<TextView>(R.id.tv_get_money).text)
        // The given top becomes the money area's top padding.
        assertEquals(123, shown<View>(R.id.money_region).paddingTop)
        shown<TextView>(R.id.tv_withdraw).performClick()
        assertEquals(1, withdrawn)
        val lottie = shown<LottieAnimationView>(R.id.lottie_view)
        val red = shown<View>(R.id.red_background)
        makeVisible()
        shadowOf(Looper.getMainLooper()).idle()
        val parent = red.parent as ViewGroup
        // The ad bubble is the view right after red_background in its parent; its text sits two
        // levels down.
        val bubble = parent.getChildAt(parent.indexOfChild(red) + 1) as ViewGroup
        val ad = (bubble.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        assertTrue(ad.text.contains("动画弹窗底部"))
        play { finished == 1 }
        // An amount of 0.5 plays at speed 1.5, and the dialog closes when the animation ends.
        assertEquals(1.5f, lottie.speed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun redArrivedSpeedFollowsAmountAndTopFallsBackToSaved() {
        // This saved top is used when the caller passes 0.
        SpUtil.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", 77)
        // Samples across the speed steps: 1 gives 1.5, 3.99 gives 2.2 and 4 gives 3.0.
        for ((amount, speed) in listOf("1" to 1.5f, "3.99" to 2.2f, "4" to 3.0f)) {
            ChatGroupRedArrivedDialog.show(activity, "1.00", amount, 0, {})
            assertEquals(77, shown<View>(R.id.money_region).paddingTop)
            // Speed is read after 150 ms of fake time, by which the dialog has set it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            assertEquals(speed, shown<LottieAnimationView>(R.id.lottie_view).speed)
        }
    }

    @Test
    fun shakeHandsPlaysRecordsAndCloses() {
        var finished = 0
        ChatGroupShakeHandsDialog.show(activity) { finished++ }
        val dialog = ShadowDialog.getLatestDialog()
        makeVisible()
        play { finished == 1 }
        // Playing stores the shake time under the key ShakeHelper writes.
        assertTrue(SpUtil.getString("KEY_CHAT_GROUP_SHAKE_HANDS_TIME", "").isNotEmpty())
        assertFalse(dialog.isShowing)
    }
}
