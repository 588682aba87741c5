/*
 * Shows a non-cancelable notice for one second, then dismisses it and hands the action to
 * InterstitialAdHelper along with its ad id.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import unnamed.ActivityUtil
import unnamed.InterstitialAdHelper

/** A one-second notice (text) before an ad; the action runs once the ad closes. */
object ADTransitionDialog {
    fun show(activity: Activity?, text: String? = null, action: () -> Unit) {
        // A null activity shows nothing and never runs the action.
        if (activity == null) return
        val dialog = Dialog(activity).apply {
            setContentView(TextView(activity).apply {
                this.text = text ?: "看完广告即可打开"
                setPadding(48, 48, 48, 48)
            })
            setCancelable(false)
            show()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            // If the activity is gone by then, the dialog is left showing and the action is never
            // run here.
            if (ActivityUtil.isAlive(activity)) {
                dialog.dismiss()
                InterstitialAdHelper.show(activity, 2502, action)
            }
        }, 1000)
    }
}
