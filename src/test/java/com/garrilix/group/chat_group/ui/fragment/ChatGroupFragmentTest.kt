/*
 * Drives ChatGroupFragment through whole user flows under Robolectric. Each test opens a group
 * with the base class's open, then clicks views, moves the paused main looper with run and polls
 * with waitFor until the backend's answers reach the message list, toasts or dialogs. Server
 * switches such as chat.redEvery, chat.videos or user.money are set before the request whose
 * answer they should shape. Where a switch changes after the page has loaded, the local refresh
 * helper asks for the page again so the new counts reach the screen.
 */
package com.garrilix.group.chat_group.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.common.app.JlApp
import com.garrilix.common.network.Status
import com.garrilix.group.R
import com.garrilix.group.chat_group.bean.MessageLeftADBean
import com.garrilix.group.chat_group.bean.MessageLeftTextBean
import com.garrilix.group.chat_group.bean.MessageRightTextBean
import com.garrilix.group.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.group.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.group.ui.fragment.NineLotteryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.startBackend
import testutil.waitFor
import unnamed.UserInfoManager
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ChatGroupFragmentTest : ChatGroupTestBase() {

    @Test
    fun opensTheGroupLoadsOlderMessagesAndGoesBack() {
        // open waits until the first page load reports SUCCESS, so the list and header can be
        // asserted straight away.
        open(1)
        val b = fragment.mDatabind
        assertEquals("走路群(168)", b.groupTitle.text.toString())
        listOf(MessageLeftTextBean::class, MessageRightTextBean::class, MessageLeftADBean::class).forEach { kind ->
            assertTrue(items.any { kind.isInstance(it) })
        }
        // Group 1 starts with two red envelopes among its first messages.
        assertEquals(2, reds.size)
        assertEquals("0/3", b.includeMoneyWithdrawProgress.tvProgress.text.toString())
        // Entering group 1 shows the interstitial of slot 2504; the end of this test shows that
        // group 2 does not.
        assertTrue(ad(2504))
        assertTrue(b.refreshLayout.isEnabled)
        val size = items.size
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // fetches it and calls onRefresh directly, standing in for the drag gesture that loads
        // older messages.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(b.refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // One page of older messages adds seven items to the list.
        waitFor { items.size == size + 7 }
        // recreate rebuilds the activity and its fragment, so the old reference is stale; the
        // title check proves that the new fragment loaded its page again.
        controller.recreate()
        fragment = controller.get().supportFragmentManager.fragments[0] as ChatGroupFragment
        waitFor { fragment.mDatabind.groupTitle.text.toString() == "走路群(168)" }
        // Back finishes the hosting activity rather than only popping the fragment.
        fragment.mDatabind.root.findViewById<View>(R.id.back).performClick()
        assertTrue(controller.get().isFinishing)
        open(2)
        assertFalse(ad(2504))
    }

    @Test
    fun aFailedLoadShowsTheErrorKeepsTheInputShutAndItsRetryReloads() {
        // The server is down before open, so the first load fails and SUCCESS never arrives; hence
        // wait = false.
        server.stop()
        open(2, wait = false)
        val error = fragment.mDatabind.root.findViewById<View>(R.id.error_view)
        waitFor { error.visibility == View.VISIBLE }
        // Until the page has loaded, tapping the input box only shows a toast and opens no input
        // dialog.
        fragment.mDatabind.inputBox.root.performClick()
        assertEquals("请耐心等待页面数据加载完成！", toast())
        // With a new backend running, tapping the error view retries the load, which now succeeds
        // and hides it.
        server = startBackend()
        error.performClick()
        waitFor { fragment.mViewModel.pageLiveData.value?.status == Status.SUCCESS }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun liveMessagesArriveAtTheirRateAndEveryThirdBringsAFeedAd() {
        // With redEvery at 2, the second live message below comes as a red envelope.
        server.chat.redEvery = 2
        open(1)
        val size = items.size
        // Six seconds in, no live message has arrived; settle lets any answer still in flight land
        // before the count is compared.
        run(6000)
        settle()
        assertEquals(size, items.size)
        run(9000)
        // By fifteen seconds, the first live message has been added.
        waitFor { items.size == size + 1 }
        run(5000)
        // Five seconds later the second live message arrives as an envelope, taking the count of
        // envelopes from two to three.
        waitFor { reds.size == 3 }
        // The new envelope comes with hb_status 5, the status the envelope tests reach when an
        // envelope is all claimed.
        assertEquals(5, reds.first().hb_status)
        run(5000)
        // After the third live message a feed ad follows, four new items in all, with the ad last.
        waitFor { items.size == size + 4 && items.last() is MessageLeftADBean }
    }

    @Test
    fun sendShowsMyMessageThenTheReply() {
        // The app's start, with the backend up: it loads the signed-in user.
        (RuntimeEnvironment.getApplication() as JlApp).onCreate()
        // Sent messages carry the user's name, so the test waits until the app's start-up has
        // loaded it from the backend.
        waitFor { UserInfoManager.instance().name == server.user.name }
        open(2)
        val input = fragment.mDatabind.inputBox
        // Tapping send with nothing typed only shows a toast.
        input.send.performClick()
        assertEquals(fragment.getString(R.string.chat_group_what_you_say), toast())
        input.root.performClick()
        // Text typed in ChatGroupInputDialog is mirrored into the inline edit box after the dialog
        // closes. Reopening the dialog returns the same instance, not a new one.
        val dialog = popup<ChatGroupInputDialog>()!!
        dialog.findViewById<TextView>(R.id.et_input).text = "大家早"
        dialog.dismiss()
        input.root.performClick()
        assertSame(dialog, popup<ChatGroupInputDialog>())
        assertEquals("大家早", input.edit.text.toString())
        // Advancing the clock lets this send tap pass the click throttle that the base class
        // resets before each test.
        run(900)
        input.send.performClick()
        // My message is appended at once and the edit box is cleared. The reply is a left message
        // that starts with "@" and my name.
        val mine = items.last() as MessageRightTextBean
        assertEquals(listOf("大家早", server.user.name), listOf(mine.msg, mine.name))
        assertEquals("", input.edit.text.toString())
        waitFor { (items.last() as? MessageLeftTextBean)?.msg?.startsWith("@${server.user.name} ") == true }
    }

    @Test
    fun luckyDrawFollowsTheVideosAndChancesLeft() {
        open(2)
        val progress = fragment.mDatabind.includeMoneyWithdrawProgress
        // Each draw first moves the clock 900 ms so the click throttle lets the tap through.
        fun draw() = run(900).also { progress.luckyDraw.performClick() }
        // Asks for the page again and waits until pageRefreshLiveData holds a different object;
        // the identity check means even an unchanged answer counts as arrived.
        fun refresh() = fragment.mViewModel.pageRefreshLiveData.value.let { old ->
            fragment.mViewModel.refreshPage()
            waitFor { fragment.mViewModel.pageRefreshLiveData.value !== old }
        }
        draw()
        // With too few videos watched, a draw shows the withdraw tip dialog instead of the
        // lottery.
        assertNotNull(popup<ChatGroupMoneyWithdrawTipDialog>())
        // Three videos are enough, so after a refresh the draw opens NineLotteryFragment.
        server.chat.videos = 3
        refresh()
        draw()
        run(0)
        val lottery = controller.get().supportFragmentManager.fragments.filterIsInstance<NineLotteryFragment>().single()
        // In the nine-cell grid, child 4 is the middle cell (indices 0 to 8, three per row), which
        // starts a spin.
        val centre = (lottery.view as android.view.ViewGroup).getChildAt(4)
        centre.performClick()
        // Each spin spends one of the server's remaining chances.
        waitFor { server.chat.drawsLeft == 2 }
        run(3000)
        centre.performClick()
        // A second spin, once the first has run its three seconds, brings the progress back to
        // 0/3.
        waitFor { progress.tvProgress.text.toString() == "0/3" }
        server.chat.drawsLeft = 0
        refresh()
        draw()
        // With no chances left, a draw only shows a toast.
        assertEquals("今日${word}机会已用完，请明日再来！", toast())
        server.chat.drawsLeft = 1
        server.chat.videoNum = 0
        refresh()
        draw()
        assertEquals("暂无$word$word$word！", toast())
        // With videoNum at 0, a draw shows a toast and the whole progress panel is hidden.
        assertEquals(View.GONE, progress.root.visibility)
    }

    @Test
    fun withdrawBindsTheAccountThenPaysOut() {
        // A balance of 1.50 and taken = 3 let a withdraw go through. It picks a pay type, binds
        // the account, shows the paid amount as "+1.5" and leaves the header balance at 0.00.
        server.user.money = BigDecimal("1.50")
        server.chat.taken = 3
        open(2)
        fragment.mDatabind.includeTopMoney.withdraw.performClick()
        popup<WithdrawSelectPayTypeDialog>()!!.findViewById<View>(R.id.confirm_btn).performClick()
        waitFor { popup<PayBindDialog>() != null }
        popup<PayBindDialog>()!!.findViewById<View>(R.id.bind_btn).performClick()
        waitFor { popup<WithdrawSuccessNewDialog>() != null }
        assertEquals("+1.5", popup<WithdrawSuccessNewDialog>()!!.findViewById<android.widget.TextView>(R.id.money_tv).text.toString())
        waitFor { fragment.mDatabind.includeTopMoney.tvMoney.text.toString() == "0.00" }
    }
}
