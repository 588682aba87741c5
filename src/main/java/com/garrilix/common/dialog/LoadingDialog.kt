/*
 * A modal dialog built in code, with a spinner beside a message. The caller shows it and closes it
 * with dismissDialog.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small modal dialog with a spinner and a message, shown while something loads. */
class LoadingDialog(activity: Activity, message: String, cancelOnTouchOutside: Boolean, cancelable: Boolean) :
    Dialog(activity) {
    init {
        setContentView(LinearLayout(activity).apply {
            // LinearLayout defaults to horizontal, so the spinner and text sit side by side,
            // centred vertically.
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply { text = message })
        })
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    fun dismissDialog() {
        // Does nothing unless the dialog is showing, so repeat calls, or a call before show, have
        // no effect.
        if (isShowing) dismiss()
    }
}
