/*
 * Hosts a WebView screen that loads a bundled local HTML page and exposes WalkJsInterface to it
 * under the name "android". initWebView must run before the first page load, because it attaches
 * the activity, the download listener, the JS bridge and the loading listener. The loading
 * listener keeps currentUrl up to date, and the switch observer reads it to decide whether to
 * reload the index page. finish walks back through WebView history before closing. File chooser
 * results and the pause, resume and destroy lifecycle calls are forwarded to the WebView.
 */
package com.garrilix.xljb.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.DownloadListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.common.setting.ui.destroy.LogOutFragment
import com.garrilix.common.app.getAppViewModel
import com.garrilix.mvvm.base.BaseDbActivity
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.switch_manage.helper.SwitchManageHelper
import com.garrilix.xljb.R
import com.garrilix.xljb.databinding.ActivityToolWebBinding
import com.garrilix.xljb.jsinterface.WalkJsInterface
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.LogUtil
import unnamed.PrivacyHelper
import unnamed.WebLoadingListener
import unnamed.WebUrlUtil
import unnamed.WindowHelper

class ToolWebActivity : BaseDbActivity<BaseViewModel, ActivityToolWebBinding>(), DownloadListener {

    /**
     * Updated on page start, on page finish and before each index load. A null value makes the
     * switch observer reload the page.
     */
    private var currentUrl: String? = ""

    private fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    private fun initWebView() {

        val webView = mDatabind.jlWebView

        webView.activity = this

        webView.setDownloadListener(this)

        // This cast relies on the activity being assigned just above.
        val appCompatActivity = webView.activity as AppCompatActivity

        WalkJsInterface(appCompatActivity, mDatabind.jlWebView).apply {
            // The only message acted on opens the log-out fragment. Any other message is ignored
            // here.
            setJsCallListener { message ->
                if (TextUtils.equals(
                        message,
                        "jumpToDestroyAccount"
                    )
                ) {

                    BaseReplaceFragmentActivity.startFragment(LogOutFragment(), this@ToolWebActivity)
                }
            }
            webView.addJavascriptInterface(this, "android")
        }

        webView.setWebLoadingListener(object : WebLoadingListener {

            override fun onProgressChanged(webView: WebView, progress: Int) {

                mDatabind.progressBar.let {
                    it.progress = progress
                    // The bar hides once loading reaches 100 and reappears for progress below
                    // that.
                    it.visibility = if (progress >= 100) View.GONE else View.VISIBLE
                }
            }

            override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
                currentUrl = url
                LogUtil.log("ToolWebActivity", "onPageStarted  $url")
            }

            override fun onPageFinished(view: WebView?, url: String?, title: String?) {
                currentUrl = url
                LogUtil.log("ToolWebActivity", "onPageFinished  $url")
            }

            override fun onReceivedHttpError(
                view: WebView?, request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                LogUtil.log("ToolWebActivity", "onReceivedError=${errorResponse?.data}")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                LogUtil.log("ToolWebActivity", "onReceivedError=${error?.description}")
            }

            override fun onReceivedTitle(view: WebView?, title: String?) = Unit
        })
    }

    private fun loadIndexPage() {
        currentUrl = "file:///android_asset/h5/index.html"

        LogUtil.log("网页链接", currentUrl.toString())
        mDatabind.jlWebView.loadUrl(currentUrl ?: "")
    }

    /**
     * Back navigation goes through this method. It steps back in history while possible, unless
     * forceCloseWeb is true. A null flag also closes, because only an exact false keeps the page
     * open. The flag is reset to false before closing.
     */
    override fun finish() {
        mDatabind.jlWebView.apply {
            if (canGoBack() && getAppViewModel().forceCloseWeb.value == false)
                goBack()
            else {
                getAppViewModel().forceCloseWeb.value = false
                super.finish()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 避免重复加载同一个页面
        SwitchManageHelper.getInstance().observeSwitchChange(this) {
            // Reloads the index page unless the current URL contains both the prefix and the
            // suffix.
            val prefix = WebUrlUtil.getUrlPrefix(this).toString()
            val suffix = WebUrlUtil.getUrlSuffix(this).toString()
            if (currentUrl?.contains(prefix) != true || currentUrl?.contains(suffix) != true) {
                loadIndexPage()
            }
        }

        // 初始化WebView
        initWebView()

        WindowHelper.adjust(window)

        loadIndexPage()
    }

    override fun layoutId() = R.layout.activity_tool_web

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled or empty result passes null, so the page's chooser is still completed.
        // Otherwise it receives a single Uri.
        val result = if (resultCode == Activity.RESULT_OK) intent?.dataString else null
        val results = if (result != null) arrayOf(Uri.parse(result)) else null
        mDatabind.jlWebView.onFileChooserResult(results)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportActionBar?.isShowing == true) {
            supportActionBar?.hide()
        }

        PrivacyHelper.setup(this)
    }

    override fun onDestroy() {
        // Child views are removed and the WebView is destroyed before super.onDestroy runs.
        mDatabind.jlWebView.apply {
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // Downloads are never handled in-app. Any non-empty URL is handed to an external browser
        // through a browsable VIEW intent.
        if (!TextUtils.isEmpty(url))
            openInBrowser(url!!)
    }

    override fun onPause() {
        super.onPause()
        mDatabind.jlWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mDatabind.jlWebView.onResume()
    }
}
