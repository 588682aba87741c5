/*
 * Full-width popup announcing a received withdrawal. It shows the amount with a plus sign, an HTML
 * notice followed by content, a subtitle, and an icon picked by iconType (2 gives one icon,
 * anything else the other). It dims the window behind and makes the content view taller than the
 * screen. Close reports 0 and confirm reports 1, each after dismissing.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.AppGlobalState
import com.lxj.xpopup.core.CenterPopupView
import unnamed.PayTextUtil
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog(context: Context,
    private var money:Float,
    private var iconType: Int,
    private var content: String?,
    private var subtitle:String?,
    private var resultCallback: (Int) -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_success_new
    }

    override fun getMaxWidth(): Int {
        return ((ScreenUtil.getScreenWidth(AppGlobalState.appContext)))
    }

    override fun initPopupContent() {
        super.initPopupContent()
        val lp = popupContentView.layoutParams
        // The height is the screen height plus 100 px, so a 2400 px screen gives 2500; the
        // modified params are set back on the view.
        lp.height = (ScreenUtil.getScreenHeight(AppGlobalState.appContext)+100)
        popupContentView.layoutParams = lp
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        dialog?.apply {
            // The attributes are read, given a 0.7 dim and written back, and FLAG_DIM_BEHIND turns
            // that dimming on; `!!` throws if there is no window.
            val lp = window?.attributes!!
            lp.dimAmount = 0.7F
            window?.attributes = lp
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(contentView)?.apply {
            Log.e("dialogdebug", "moneyTv:${moneyTv}")
            // The Float uses its default text form, so 0.3 shows as "+0.3" and 1 as "+1.0".
            moneyTv.text = "+$money"
            // content is placed into the HTML unescaped, so any tags in it are rendered, and the
            // <br> puts it on its own line.
            contentTv.text = Html.fromHtml("收到一个新的${PayTextUtil.getWithdrawText()}${PayTextUtil.getNoticeSuffix()}<br>$content")
            subtitleTv.text=subtitle

            // Only a start-side drawable is set; the other three sides are cleared.
            payTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(if (iconType == 2) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx, 0,0,0)

            closeIv.setOnClickListener { onCloseClick(it) }
            confirmBtn.setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onCloseClick(v: View) {
        dismiss()
        resultCallback(0)
    }

    private fun onConfirmClick(v: View) {
        // The popup dismisses before the callback, so the callback runs after the popup starts
        // closing.
        dismiss()
        resultCallback(1)
    }

}
