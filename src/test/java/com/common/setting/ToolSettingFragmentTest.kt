/*
 * Drives the settings list screen in Robolectric: each test hosts ToolSettingFragment with titled
 * rows, taps rows and checks what the title selects, namely cache clearing, account deletion,
 * consent revoking or a web page, plus recreation and the empty case. Started activities are
 * caught as recorded intents and built by hand.
 */
package com.common.setting

import android.app.Activity
import android.os.Looper
import android.text.format.Formatter
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.common.setting.ui.destroy.LogOutFragment
import com.common.setting.ui.fragment.ToolSettingFragment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.MineBean.SettingItem
import unnamed.PrivacyHelper
import unnamed.SpUtil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ToolSettingFragmentTest {
    /**
     * One plain activity per test instance acts as the starter of every hosted screen.
     */
    private val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Hosts the settings screen the way the app does and returns its activity. */
    private fun open(vararg titles: String): AppCompatActivity {
        // Each row's URL embeds its title, so the web view test can predict the loaded address.
        val rows = titles.map { SettingItem(it, "https://www.example.com/$it.html") }.toMutableList()
        BaseReplaceFragmentActivity.startFragment(ToolSettingFragment(rows), caller)
        return started(caller, BaseReplaceFragmentActivity::class.java)
    }

    private fun <A : Activity> started(from: Activity, type: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        // Fails early if the recorded intent targets a class other than the expected one.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recycler_view)

    private fun tap(activity: Activity, position: Int) {
        // Idling first lets the list lay out so the holder exists; idling after runs the work the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle()
        list(activity).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowsShowAndClearCacheShowsNewSizeAndCloseFinishes() {
        // A 2048-byte file in a subfolder of the cache gives clearing something to delete.
        val cached = File(caller.cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val activity = open("用户协议", "清除缓存")
        // Opening the screen also leaves a dialog showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, list(activity).adapter!!.itemCount)

        // Row 1 is 清除缓存; afterwards its size label reads the formatted size of zero bytes.
        tap(activity, 1)
        assertFalse(cached.exists())
        val more = list(activity).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_more)
        assertEquals(Formatter.formatFileSize(activity, 0), more.text.toString())

        activity.findViewById<TextView>(R.id.tv_close).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedScreenKeepsItsRows() {
        BaseReplaceFragmentActivity.startFragment(ToolSettingFragment(mutableListOf(SettingItem("用户协议"))), caller)
        val host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        // Recreation builds the fragment anew, so its row count must survive it.
        host.recreate()
        assertEquals(1, list(host.get()).adapter!!.itemCount)
    }

    @Test
    fun emptyListHidesRecyclerView() {
        val activity = open()
        // With no rows the list is hidden and never gets an adapter.
        assertEquals(android.view.View.GONE, list(activity).visibility)
        assertEquals(null, list(activity).adapter)
    }

    @Test
    fun bothCancelTitlesOpenAccountDeletion() {
        val activity = open("注销账户", "注销账号")
        // Both spellings, 注销账户 and 注销账号, open LogOutFragment; each tap's intent is taken in turn
        // from the recorded queue.
        for (position in 0..1) {
            tap(activity, position)
            val host = started(activity, BaseReplaceFragmentActivity::class.java)
            assertTrue(host.supportFragmentManager.fragments.single() is LogOutFragment)
        }
    }

    @Test
    fun revokeRowClearsConsentAndLeavesApp() {
        // Consent is set first so the tap's effect, clearing it and finishing, can be seen.
        SpUtil.putBoolean(PrivacyHelper.KEY_AGREED, true)
        val activity = open("撤回隐私协议授权")
        tap(activity, 0)
        assertFalse(PrivacyHelper.isAgreed())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherRowOpensItsUrlInWebView() {
        val activity = open("用户协议")
        tap(activity, 0)
        val page = started(activity, WebViewActivity::class.java)
        // The row's title becomes the page title, and its URL is loaded by the page's only content
        // view.
        assertEquals("用户协议", page.title)
        val webView = page.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.example.com/用户协议.html", shadowOf(webView).lastLoadedUrl)
    }
}
