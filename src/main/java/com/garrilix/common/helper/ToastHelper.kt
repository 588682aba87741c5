/*
 * Shows toasts with the application context from AppGlobalState, short by default or long on
 * request.
 */
package com.garrilix.common.helper

import android.widget.Toast
import com.garrilix.common.app.AppGlobalState

object ToastHelper {
    fun showToast(msg: String, long: Boolean = false) {
        Toast.makeText(AppGlobalState.appContext, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun show(msg: String) = showToast(msg)
}
