/*
 * Bridges a page's script calls to the app through a single message listener.
 */
package com.garrilix.common.webview

import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the objects a page reaches as window.android: the page's messages
 * (android.sendMessage("...")) reach the listener on the UI thread.
 */
open class BaseJsInterface(private val activity: AppCompatActivity) {
    private var jsCallListener: ((message: String?) -> Unit)? = null

    fun setJsCallListener(listener: (message: String?) -> Unit) {
        jsCallListener = listener
    }

    @JavascriptInterface
    fun sendMessage(message: String?) {
        // The WebView calls interface methods on a background thread, so the listener runs on the
        // UI thread instead. With no listener set, the message is dropped.
        activity.runOnUiThread { jsCallListener?.invoke(message) }
    }
}
