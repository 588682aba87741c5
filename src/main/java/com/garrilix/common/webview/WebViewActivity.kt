/*
 * Shows one web page in a bare WebView. start() packs the url, title and showTitle flag into the
 * Intent, and onCreate reads them back: it sets the title, hides the action bar when asked and
 * loads the url.
 */
package com.garrilix.common.webview

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

/** A plain web page: the url, with its title in the action bar when showTitle. */
class WebViewActivity : AppCompatActivity() {

    companion object {
        fun start(activity: FragmentActivity?, url: String?, title: String?, showTitle: Boolean) {
            // A null activity starts nothing.
            activity?.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra("url", url).putExtra("title", title).putExtra("showTitle", showTitle))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With a WebViewClient set, links the page follows load in this WebView instead of leaving
        // for another app.
        val webView = WebView(this).apply { webViewClient = WebViewClient() }
        setContentView(webView)
        title = intent.getStringExtra("title")
        // A missing showTitle extra counts as true, so the bar stays.
        if (!intent.getBooleanExtra("showTitle", true)) supportActionBar?.hide()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
