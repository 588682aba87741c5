/*
 * Drives the launcher activity end to end in Robolectric. It starts the app with launchApp and
 * takes the activity's JlWebView and the WalkJsInterface the page sees as window.android. It then
 * calls that interface and the web view's clients directly instead of running the HTML. Each test
 * checks the activity's response through the shadow web view's last loaded URL, started activities
 * and services, and shown dialogs. Tests share SharedPreferences values through SpUtil and the
 * static AppGlobalState.stepOffset, which tearDown resets; every test must call start before
 * touching the lateinit fields.
 */
package com.garrilix.xljb

import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.NumberPicker
import android.widget.TextView
import com.common.setting.ui.destroy.LogOutFragment
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.app.getAppViewModel
import com.garrilix.common.webview.JlWebView
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.xljb.jsinterface.WalkJsInterface
import com.today.step.lib.TodayStepManager
import com.today.step.lib.TodayStepService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import start.launchApp
import testutil.waitFor
import unnamed.PrivacyHelper
import unnamed.SpUtil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ToolWebActivityTest {
    /**
     * The bundled page the activity loads at start; toolPage also expects the view to come back to
     * it.
     */
    private val index = "file:///android_asset/h5/index.html"
    private lateinit var activity: Activity
    private lateinit var web: JlWebView
    private lateinit var page: WalkJsInterface
    private lateinit var app: ActivityController<Activity>

    private fun start() {
        // launchApp only creates the activity; the rest of the lifecycle is driven here so the
        // activity ends up resumed and visible.
        app = launchApp().start().postCreate(null).resume().visible()
        activity = app.get()
        web = activity.findViewById(R.id.jl_web_view)
        // The object registered under the name "android", which the tests call directly in place
        // of page scripts.
        page = shadowOf(web).getJavascriptInterface("android") as WalkJsInterface
        // A condition that is always true makes waitFor idle the main looper once, running
        // whatever the activity posted while starting.
        waitFor { true }
    }

    @After
    fun tearDown() {
        // steps() raises the offset; resetting it keeps the next test from starting at 300.
        AppGlobalState.stepOffset = 0
    }

    @Test
    fun toolPage() {
        SpUtil.putBoolean("手机计步", false)
        start()
        val shadow = shadowOf(web)
        assertEquals(index, shadow.lastLoadedUrl)
        val progress = activity.findViewById<View>(R.id.progress_bar)
        // Progress below 100 must show the bar, and 100 must hide it.
        shadow.webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        shadow.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)

        // With history entries in place, finishing is expected to go back one page in the web view
        // and leave the activity running; forceCloseWeb then lets the next finish go through and
        // is reset to false by it.
        listOf(index, "${index}#a", "${index}#b").forEach { shadow.pushEntryToHistory(it) }
        activity.finish()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(activity.isFinishing)
        getAppViewModel().forceCloseWeb.value = true
        activity.finish()
        assertTrue(activity.isFinishing)
        assertEquals(false, getAppViewModel().forceCloseWeb.value)

        // A download start must hand the URL to another app as the data of a started activity.
        shadow.downloadListener.onDownloadStart("https://dl.example/a.apk", "", "", "", 0)
        assertEquals(Uri.parse("https://dl.example/a.apk"), shadowOf(activity).nextStartedActivity.data)

        var chosen: Array<Uri>? = null
        // The params describe an image picker in open mode; the chooser is expected to start an
        // activity for result, and the Uri in that result must reach the callback as a one-element
        // array.
        shadow.webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        })
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pics/1")))
        assertEquals(listOf(Uri.parse("content://pics/1")), chosen?.toList())

        // After a page other than the index starts loading and the "手机计步" preference turns true,
        // the last loaded URL must be the index again. Turning it false afterwards must load
        // nothing more, so the javascript URL stays last.
        shadow.webViewClient.onPageStarted(web, "https://other.example/page", null)
        web.loadUrl("https://other.example/page")
        SpUtil.putBoolean("手机计步", true)
        assertEquals(index, shadow.lastLoadedUrl)
        web.loadUrl("javascript:void(0)")
        SpUtil.putBoolean("手机计步", false)
        assertEquals("javascript:void(0)", shadow.lastLoadedUrl)

        // The jumpToDestroyAccount message must open BaseReplaceFragmentActivity with an intent
        // that, on its own, makes that host show LogOutFragment.
        page.sendMessage("jumpToDestroyAccount")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BaseReplaceFragmentActivity::class.java.name, opened.component!!.className)
        val host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, opened).setup().get()
        assertTrue(host.supportFragmentManager.fragments.single() is LogOutFragment)
    }

    @Test
    fun weight() {
        start()
        // Both weights start at 60, returned as JSON strings.
        assertEquals("{\"current_weight\":\"60\",\"target_weight\":\"60\"}", page.initWeightData())
        // Type 2 sets the target weight and type 1 the current one, as the final initWeightData
        // check shows; each confirm calls getWeightData in the page with the type and the weight,
        // and 61.0 keeps its decimal.
        pickWeight(2, 55.5)
        assertEquals("javascript:getWeightData(2,55.5)", shadowOf(web).lastLoadedUrl)
        pickWeight(1, 61.0)
        assertEquals("javascript:getWeightData(1,61.0)", shadowOf(web).lastLoadedUrl)
        assertEquals("{\"current_weight\":\"61.0\",\"target_weight\":\"55.5\"}", page.initWeightData())

        // The history page is built from the intent jumpHistoryWeight started; its second and
        // third texts, in view-tree order, must end with the current and target weights.
        page.jumpHistoryWeight()
        val history = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val lines = texts(history.window.decorView)
        assertTrue(lines.toString(), lines[1].endsWith("当前体重 61.0 kg") && lines[2].endsWith("目标体重 55.5 kg"))
    }

    /**
     * The picker counts half kilograms from 30, so its value is (weight - 30) * 2: 55.5 gives 51
     * and 61.0 gives 62.
     */
    private fun pickWeight(type: Int, weight: Double) {
        page.showSelectWeightDialog(type)
        // Lets the dialog posted to the main looper appear before it is read.
        waitFor { true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.np_weight).value = ((weight - 30) * 2).toInt()
        dialog.findViewById<View>(R.id.tv_weight_confirm).performClick()
        // Confirming must close the dialog.
        assertFalse(dialog.isShowing)
    }

    /**
     * Every TextView's text, depth first in child order; subclasses such as Button count too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun steps() {
        // A step detector is added before start so the step service finds one when it registers.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR).also { sensors.addSensor(it) }
        AppGlobalState.stepOffset = 300
        start()
        // Starting the activity must start TodayStepService.
        assertEquals(TodayStepService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
        // Three detector events on top of an offset of 300 give 303 for the page and the stored
        // day total, while getSteps reports only the 3 counted today.
        repeat(3) { sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(1f)).build()) }
        // Idles five seconds of looper time so delayed work such as the page refresh can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("javascript:refreshStepData({\"today_step\":\"303\"})", shadowOf(web).lastLoadedUrl)
        assertEquals(303, SpUtil.getInt("KEY_DAY_STEP", 0))
        val today = TodayStepManager.day(System.currentTimeMillis())
        assertEquals("[{\"date\":\"$today\",\"step\":3}]", page.getSteps(today, 1))

        // With the preference off, a further event must not reach the page: after ten more seconds
        // the last URL still shows 303.
        SpUtil.putBoolean("手机计步", false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(1f)).build())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("javascript:refreshStepData({\"today_step\":\"303\"})", shadowOf(web).lastLoadedUrl)
        // Destroying the activity must leave no service bound.
        app.pause().stop().destroy()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.isEmpty())
    }

    @Test
    fun privacy() {
        // Starts with the agreement recorded, so recallAuth has something to withdraw.
        SpUtil.putBoolean(PrivacyHelper.KEY_AGREED, true)
        start()
        page.recallAuth()
        waitFor { true }
        // Confirming the dialog must open this app's details in system settings and clear the
        // recorded agreement.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_confirm).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.garrilix.xljb"), settings.data)
        assertFalse(PrivacyHelper.isAgreed())
    }
}
