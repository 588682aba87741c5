/*
 * Sets up a WebView with scripts, DOM storage and file access enabled, and forwards its load
 * events to one WebLoadingListener. A page's file request starts the chooser intent from activity.
 * The host must pass the chooser's result for REQUEST_FILE_CHOOSER to onFileChooserResult, which
 * completes the page's request.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import unnamed.WebLoadingListener

/**
 * The app's WebView: scripts on, its load reported to a WebLoadingListener, and a page's file
 * chooser opened from [activity], whose result comes back through onFileChooserResult.
 */
class JlWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    /**
     * Must be set before a page asks for files; while it is null, file requests are refused.
     */
    var activity: Activity? = null
    private var listener: WebLoadingListener? = null
    /**
     * The page's pending file request, kept until onFileChooserResult or a newer request completes
     * it.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        // Each event is passed on only when a listener is set; otherwise it is dropped.
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                listener?.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The page title is read from the view when loading finishes and passed along with
                // the event.
                listener?.onPageFinished(view, url, view?.title)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                listener?.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                listener?.onReceivedError(view, request, error)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                listener?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                listener?.onReceivedTitle(view, title)
            }

            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                // Returning false tells the WebView the request is not handled, so the page gets
                // no files.
                val host = activity ?: return false
                // A request that is still pending is answered with null first, so the page that
                // asked earlier is not left waiting.
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                host.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER)
                return true
            }
        }
    }

    fun setWebLoadingListener(listener: WebLoadingListener) {
        this.listener = listener
    }

    /** Hands the chosen files (null when nothing was chosen) to the page that asked. */
    fun onFileChooserResult(results: Array<Uri>?) {
        fileCallback?.onReceiveValue(results)
        // Cleared so that a later result with no request open is ignored.
        fileCallback = null
    }

    companion object {
        const val REQUEST_FILE_CHOOSER = 1001
    }
}
