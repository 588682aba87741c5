/*
 * Taps red-envelope messages in the chat group and follows each kind through its ad, its result
 * page and ChatGroupRedArrivedDialog. Robolectric records started activities instead of launching
 * them, so resultPage, returnFrom and back replay the round trip by hand. The intent the group
 * started is captured, built into its own activity, checked, and its result is handed back with
 * receiveResult. Envelope state is read and set through hb_status: 2 after taking, 3 when expired,
 * 4 when invalid and 5 when all claimed. Each of these leads to its own toast on a later tap.
 */
package com.garrilix.group.chat_group.ui.fragment

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.group.R
import com.garrilix.group.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import testutil.waitFor
import unnamed.AppConfigManager

@RunWith(RobolectricTestRunner::class)
class ChatGroupRedEnvelopeTest : ChatGroupTestBase() {

    /**
     * The result page starts only after a network answer, so this polls for it.
     * nextStartedActivityForResult hands each start out once, so the one found is kept in a local
     * variable.
     */
    private fun resultPage(): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        waitFor { shadowOf(controller.get()).nextStartedActivityForResult?.also { started = it } != null }
        return started!!
    }

    /** Opens the result page, checks it, and hands its result back to the group. */
    private fun returnFrom(started: ShadowActivity.IntentForResult): Intent {
        // The result activity is built from the captured intent. It sets its result while starting
        // up, which the asserts below read back.
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, started.intent).setup().get()
        assertTrue(page.findViewById<RecyclerView>(R.id.result_list).adapter!!.itemCount > 0)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The money extra handed back must match the amount the page shows.
        val money = shadowOf(page).resultIntent.getStringExtra("chat_group_get_money")
        assertEquals(money, page.findViewById<android.widget.TextView>(R.id.result_money).text.toString())
        // The result intent is returned so a test can deliver it a second time.
        return shadowOf(page).resultIntent.also { back(started, it) }
    }

    private fun back(started: ShadowActivity.IntentForResult, data: Intent) {
        // receiveResult calls the group activity's onActivityResult, and the group answers by
        // showing the arrived dialog.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, data)
        assertNotNull(popup<ChatGroupRedArrivedDialog>())
    }

    @Test
    fun ordinaryEnvelopeGoesThroughTheResultPageAndEveryOtherReturnShowsAnAd() {
        // With rewardRunView at 2, the first return from the result page shows no ad and the
        // second shows the interstitial of slot 2501.
        server.chat.rewardRunView = 2
        open(1)
        val red = reds.first { it.hb_type == 1 }
        // An ordinary envelope first shows an ad. Its close button is taken one second later, and
        // only after that does the result page start.
        tap(red)
        run(1000)
        closeAd()
        val started = resultPage()
        // The envelope is marked taken (status 2) before the result page returns.
        assertEquals(2, red.hb_status)
        val data = returnFrom(started)
        playArrived()
        waitFor { fragment.mDatabind.includeTopMoney.tvMoney.text.toString() == server.user.money.toPlainString() }
        assertFalse(ad(2501))
        // Delivering the same result again counts as the second return.
        back(started, data)
        playArrived()
        assertTrue(ad(2501))
        // Later taps on a taken, invalid (4) or all-claimed (5) envelope only show the matching
        // toast.
        tap(red)
        assertEquals("该${word}已$word！", toast())
        red.hb_status = 4
        tap(red)
        assertEquals("该${word}已失效！", toast())
        red.hb_status = 5
        tap(red)
        assertEquals("该${word}已领完！", toast())
    }

    @Test
    fun adEnvelopeShowsTheAmountAndThenTheSmallPacketAd() {
        // Setting xehb_ad_cp_rate and refreshing the config turns the envelope of group 2 into an
        // ad envelope. Tapping it shows a dialog prompting a five-second ad, and after the ad it
        // goes straight to the arrived dialog.
        server.config["xehb_ad_cp_rate"] = "1"
        AppConfigManager.refresh()
        open(2)
        val red = reds.single()
        tap(red)
        assertEquals(1, shown("观看5s广告即可$word"))
        run(1000)
        closeAd()
        waitFor { popup<ChatGroupRedArrivedDialog>() != null }
        // An ad envelope never starts the result page. After its arrived dialog the interstitial
        // of slot 2503 shows.
        assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        playArrived()
        assertTrue(ad(2503))
    }

    @Test
    fun newerEnvelopeIsCheckedThenTakenAndMessagesRestart() {
        // newerRedType = 4 makes the newer envelope type 4. Tapping it shows a checking dialog and
        // goes to the result page with no ad.
        server.chat.newerRedType = 4
        open(1)
        val newer = reds.single { it.hb_type == 4 }
        tap(newer)
        assertEquals(1, shown("检测中"))
        returnFrom(resultPage())
        assertEquals(2, newer.hb_status)
        playArrived()
        // Once the arrived dialog has played, live messages start again; ten seconds bring at
        // least one.
        val size = items.size
        run(5000)
        run(5000)
        waitFor { items.size > size }
    }

    @Test
    fun anExpiredNewerEnvelopeIsMarkedExpired() {
        open(1)
        // An expireAt of 0 puts the server's newer envelope in the past, so taking it answers
        // expired and the row moves to status 3.
        server.chat.newer!!.expireAt = 0
        val newer = reds.single { it.hb_type == 3 }
        tap(newer)
        run(1000)
        closeAd()
        waitFor { newer.hb_status == 3 }
        tap(newer)
        assertEquals("该${word}已过期！", toast())
    }

    @Test
    fun takingStartsTheExpiryCountdownThatMarksTheEnvelopeAllClaimed() {
        open(2)
        val red = reds.single()
        tap(red)
        settle()
        // Taking an envelope starts a countdown that marks it status 5 within 31 seconds.
        run(31_000)
        assertEquals(5, red.hb_status)
    }

    @Test
    fun spellSpeedGroupReleasesEnvelopesUntilNoneAreLeft() {
        // The newest envelope's countdown, each second also passing in real time, which the backend's expiry follows.
        fun countDown() = System.currentTimeMillis().let { began ->
            for (second in 1..reds.last().expire!!) {
                Thread.sleep(maxOf(0, began + second * 1000 - System.currentTimeMillis()))
                run(1000)
            }
        }
        open(3)
        // Group 3 releases a new envelope whenever the last one's countdown ends. Their
        // server-side life is set to two seconds here.
        server.chat.spellLifeSeconds = 2
        countDown()
        waitFor { reds.size == 2 }
        countDown()
        waitFor { reds.size == 3 }
        // No envelopes left and all expired: the next release attempt shows the run-out toast.
        server.chat.spellLeft = 0
        server.chat.envelopes.values.forEach { it.expireAt = 0 }
        run(11_000)
        waitFor { toast() == fragment.getString(R.string.chat_group_tip_red_run_out, word) }
    }

    @Test
    fun aFinishedVideoTakesTheAdEnvelopeOnceAndItShowsOnResume() {
        open(2)
        val red = reds.single()
        tap(red)
        // Pausing before the finish event means the arrived dialog must wait for resume.
        controller.pause()
        // The event carries this fragment's hashCode, so this fragment takes it up; it marks the
        // envelope taken in the background.
        EventBus.getDefault().post(ChatGroupFinishEvent(fragment.hashCode(), 23001, 1072))
        // While the envelope is being taken, a second tap only shows a toast.
        tap(red)
        assertEquals("该$word${word}中，请勿重复$word！", toast())
        waitFor { red.hb_status == 2 }
        assertNull(popup<ChatGroupRedArrivedDialog>())
        controller.resume()
        assertNotNull(popup<ChatGroupRedArrivedDialog>())
    }
}
