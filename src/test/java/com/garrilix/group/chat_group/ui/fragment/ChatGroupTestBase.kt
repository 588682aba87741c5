/*
 * Shared set-up and helpers for the chat group tests. Each test starts a new backend, opens a
 * group through ChatGroupJumpHelper and reaches views through the fragment's data binding. The
 * helpers move Robolectric's paused main looper, tap list rows by binding a new view holder, and
 * search the shown dialogs or the activity window for views and text. open replaces controller and
 * fragment, and items, reds and word read from the current fragment each time they are read.
 */
package com.garrilix.group.chat_group.ui.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.garrilix.ad.msdk.presenter.BestInterFullSplashAdPresenter.Companion.AD_TYPE_INTER_FULL
import com.garrilix.common.network.Status
import com.garrilix.group.R
import com.garrilix.group.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.group.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.group.helper.ChatGroupJumpHelper
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import testutil.startBackend
import unnamed.ClickUtils
import testutil.waitFor
import java.time.Duration

/** Opens a chat group through ChatGroupJumpHelper against the backend stand-in. */
abstract class ChatGroupTestBase {
    /**
     * Set by startServer before each test; tests may stop it and assign a new one.
     */
    lateinit var server: BackendServer
    lateinit var controller: ActivityController<BaseReplaceFragmentActivity>
    lateinit var fragment: ChatGroupFragment
    /**
     * Read from resources at each use, so tests can build expected toasts without spelling out
     * this word.
     */
    val word get() = fragment.getString(R.string.hidden_word)
    /**
     * Read from the adapter at each access, so it follows every update of the list.
     */
    val items get() = (fragment.mDatabind.recyclerView.adapter as MultiTypeAdapter).items
    val reds get() = items.filterIsInstance<MessageLeftRedEnvelopeBean>()

    @Before
    fun startServer() {
        // The click throttle keeps times from earlier tests, whose clock ran further.
        (ClickUtils::class.java.getDeclaredField("lastClicks").apply { isAccessible = true }.get(ClickUtils) as HashMap<*, *>).clear()
        server = startBackend()
        // Gives the inter-full ad type a fill with ecpm 100, so interstitials load in every chat
        // test.
        TTAdSdk.fills["inter_full_$AD_TYPE_INTER_FULL"] = "100"
    }

    @After
    fun stop() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        server.stop()
    }

    fun open(group: Int, wait: Boolean = true) {
        // ChatGroupJumpHelper starts the group for result from a plain host activity. That
        // captured intent is then built into BaseReplaceFragmentActivity, whose first fragment is
        // the group.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChatGroupJumpHelper.jump(host, group, "走路群")
        controller = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        fragment = controller.get().supportFragmentManager.fragments[0] as ChatGroupFragment
        // Pass wait = false when the load is expected to fail, or this would poll for a SUCCESS
        // that never comes.
        if (wait) waitFor { fragment.mViewModel.pageLiveData.value?.status == Status.SUCCESS }
    }

    /** Advances the clock by ms, running what falls due. */
    fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets answers on their way arrive. */
    fun settle() = repeat(10) { Thread.sleep(30); run(0) }

    /** Taps the row of bean as its binder set it up. */
    fun tap(bean: Any) {
        // Rows are not laid out in these tests, so a new holder is created and bound for the
        // bean's position; its click listener then matches what the binder set. The bean must be
        // in items, or indexOf gives -1.
        val rv = fragment.mDatabind.recyclerView
        val adapter = rv.adapter!!
        val pos = items.indexOf(bean)
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        holder.itemView.performClick()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** How many dialogs with this text have shown. */
    fun shown(text: String) = ShadowDialog.getShownDialogs().count { has(it.window!!.decorView, text) }

    /**
     * Depth-first search for a TextView whose whole text equals text, in v or any of its
     * descendants.
     */
    private fun has(v: View, text: String): Boolean =
        (v as? TextView)?.text?.toString() == text || (v as? ViewGroup)?.children?.any { has(it, text) } == true

    /** Whether the interstitial of slot id shows on the group's screen. */
    fun ad(id: Int) = has(controller.get().window.decorView, "插全屏广告 $id")

    /** Closes the ad shown last. */
    fun closeAd() = all(controller.get().window.decorView, Button::class.java).last { it.text == "关闭" }.performClick()

    /**
     * Collects v and all of its descendants that are of type, in tree order.
     */
    private fun <T> all(v: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(v) }?.cast(v)) + ((v as? ViewGroup)?.children?.flatMap { all(it, type) } ?: emptySequence())

    /** Plays the arrived dialog to its end: its animation runs while its window is visible. */
    fun playArrived() {
        val arrived = popup<ChatGroupRedArrivedDialog>()!!
        (arrived.rootView.parent as ViewRootImpl).dispatchAppVisibility(true)
        // Up to 300 rounds of a 5 ms sleep and 50 ms of looper time, or 15 s of looper time,
        // stopping early once the dialog has dismissed itself.
        repeat(300) { if (!arrived.isDismiss) Thread.sleep(5).also { run(50) } }
        assertTrue(arrived.isDismiss)
    }

    /**
     * Returns the first view of type T inside any dialog still showing, or null. It is inline with
     * a reified T so callers need not pass a class; that is also why find is public.
     */
    inline fun <reified T : View> popup(): T? =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { find(it.window!!.decorView, T::class.java) }

    /**
     * Depth-first: returns v if it is of type, else the first match among its children, else null.
     */
    fun <T> find(v: View, type: Class<T>): T? =
        if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, type) }
}
