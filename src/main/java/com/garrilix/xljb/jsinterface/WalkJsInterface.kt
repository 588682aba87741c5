/*
 * Bridges a walking and weight web page to native code: it returns the stored current and target
 * weight as JSON, opens weight pickers and the weight history screen, and hands the page step
 * arrays from a bound step-counting service. Constructing the object starts and binds that
 * service. Once it connects, and while the phone step switch is on, a coroutine in the activity's
 * lifecycle scope pushes today's count to the page's refreshStepData every five seconds.
 * JavaScript calls arrive off the main thread, so UI work is posted with runOnUiThread, and
 * confirmed dialogs report back through the page's getWeightData.
 */
package com.garrilix.xljb.jsinterface

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.os.RemoteException
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope

import com.common.setting.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.webview.BaseJsInterface
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.xljb.dialog.WeightSelectDialog
import com.garrilix.xljb.dialog.WeightTargetSelectDialog
import com.garrilix.xljb.fragment.ToolWeightHistoryFragment
import com.lxj.xpopup.XPopup
import com.today.step.lib.ISportStepInterface
import com.today.step.lib.TodayStepManager
import com.today.step.lib.TodayStepService

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.LogUtil
import unnamed.SpUtil
import unnamed.WeightCallback

/**
 * 步行
 */
class WalkJsInterface(private val activity: AppCompatActivity, private val webView: WebView) : BaseJsInterface(activity) {

    companion object {
        private const val TAG = "WalkJsInterface"
    }

    /**
     * Null until onServiceConnected runs; getSteps and the polling loop both go through it with
     * safe calls.
     */
    private var stepService: ISportStepInterface? = null
    /**
     * Last count pushed to the page; saveDayStep compares against it to skip repeated writes.
     */
    private var dayStep = 0

    init {
        // Binding runs at construction and registers a lifecycle observer, so the activity must
        // still be alive here.
        bindStepService()
    }

    @JavascriptInterface
    fun initWeightData(): String {
        // The JSON is built by string templates, with stored values inserted unescaped; when
        // neither key is set the result is {"current_weight":"60","target_weight":"60"}.
        val weightData =
            "{\"current_weight\":\"${SpUtil.getString("体重nav", "60")}\",\"target_weight\":\"${
                SpUtil.getString(
                    "体重nav目标",
                    "60"
                )
            }\"}"
        LogUtil.log(TAG, "getWeightData:$weightData")
        return weightData
    }

    @JavascriptInterface
    fun showSelectWeightDialog(type: Int) {
        LogUtil.log(TAG, "showSelectWeightDialog:type=$type")
        activity.runOnUiThread {
            showWeightDialog(type)
        }
    }

    @JavascriptInterface
    fun jumpHistoryWeight() {
        LogUtil.log(TAG, "jumpHistoryWeight()")
        activity.runOnUiThread {
            BaseReplaceFragmentActivity.startFragment(ToolWeightHistoryFragment(), activity)
        }
    }

    @JavascriptInterface
    fun getSteps(startDate: String, days: Int): String? {
        // The "[]" default survives only if the call throws; while stepService is still null the
        // safe call assigns null, so the page receives null before the service connects.
        var list: String? = "[]"
        runCatching {
            list = stepService?.getTodaySportStepArrayByStartDateAndDays(startDate, days)
            LogUtil.log(TAG, "any scope steps:$list")
        }.onFailure {
            it.printStackTrace()
            LogUtil.log(TAG, "any scope steps error:${it.localizedMessage}")
        }
        return list
    }

    @JavascriptInterface
    fun recallAuth() {
        activity.runOnUiThread {
            showPrivacyDialog()
        }
    }

    private fun showWeightDialog(type: Int) {
        // Type 2 opens the target-weight picker; any other value opens the current-weight picker.
        if (type == 2) {
            val dialog = WeightTargetSelectDialog(activity, object : WeightCallback {
                override fun onConfirm() {
                    val weight = SpUtil.getString("体重nav目标", "60")
                    // onConfirm reads the preference back after the dialog closes, so a stored
                    // target of 55 produces getWeightData(2,55), with the value passed unquoted.
                    webView.loadUrl("javascript:getWeightData($type,${weight})")
                }

                override fun onCancel() {
                }
            })
            XPopup.Builder(activity).asCustom(dialog).show()
        } else {
            val dialog = WeightSelectDialog(activity, object : WeightCallback {
                override fun onConfirm() {
                    val weight = SpUtil.getString("体重nav", "60")
                    webView.loadUrl("javascript:getWeightData($type,${weight})")
                }

                override fun onCancel() {
                }
            })
            XPopup.Builder(activity).asCustom(dialog).show()
        }
    }

    private fun bindStepService() {
        // The step manager is initialised before the service is started or bound.
        TodayStepManager.init(AppGlobalState.application)
        val intent = Intent(activity, TodayStepService::class.java)
        // A failed start is only logged; binding below still goes ahead.
        runCatching {
            activity.startService(intent)
        }.onFailure {
            it.printStackTrace()
        }
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                stepService = ISportStepInterface.Stub.asInterface(service)
                // The switch is read once on connection; if it is off then, no polling starts
                // until the service connects again.
                if (SpUtil.getBoolean("手机计步", true)) {
                    activity.lifecycleScope.launch {
                        // Poll the step count every 5 seconds and push it to the page
                        repeat(Int.MAX_VALUE) {
                            try {
                                stepService?.let {
                                    // The global offset is added to the service count, e.g. 1200
                                    // from the service plus an offset of 300 pushes 1500.
                                    saveDayStep(it.getCurrentTimeSportStep() + AppGlobalState.stepOffset)
                                    val json = "{\"today_step\":\"$dayStep\"}"
                                    webView.loadUrl("javascript:refreshStepData($json)")
                                }
                            } catch (e: RemoteException) {
                                // Only RemoteException is caught; any other exception ends the
                                // polling coroutine.
                                e.printStackTrace()
                            }
                            delay(1000 * 5)
                            // The switch is re-read after each wait; turning it off cancels this
                            // polling coroutine alone.
                            if (!SpUtil.getBoolean("手机计步", true)) {
                                cancel()
                            }
                        }
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // Unbound when the activity is destroyed, so it does not keep the step service bound.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) activity.unbindService(connection)
        })
    }

    private fun saveDayStep(step: Int) {
        // dayStep starts at 0, so a first reading of 0 is neither stored nor pushed as a change.
        if (dayStep == step) return
        dayStep = step
        SpUtil.putInt("KEY_DAY_STEP", dayStep)
    }

    private fun showPrivacyDialog() {
        // The dialog's action opens this app's system details screen, built from its package name,
        // where permissions can be withdrawn.
        val dialog = WithdrawPrivacyDialog(activity, onAction = {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.parse("package:${activity.packageName}")
            activity.startActivity(intent)
        })
        XPopup.Builder(activity).asCustom(dialog).show()
    }

}
