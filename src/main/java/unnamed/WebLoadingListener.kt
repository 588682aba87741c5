/*
 * Collects the page-load callbacks of the platform's WebViewClient and WebChromeClient into one
 * interface.
 */
package unnamed

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/** What a web page's load reports, as JlWebView's clients hear it. */
interface WebLoadingListener {
    /**
     * progress runs from 0 to 100.
     */
    fun onProgressChanged(webView: WebView, progress: Int)

    fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?, title: String?)

    /**
     * Called for an HTTP error status, while onReceivedError covers loads that fail outright, such
     * as network errors.
     */
    fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?)

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)

    fun onReceivedTitle(view: WebView?, title: String?)
}
