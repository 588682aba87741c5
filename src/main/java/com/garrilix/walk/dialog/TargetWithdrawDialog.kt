/*
 * Shows a popup offering a one-time withdrawal of the configured rta_money amount and walks the
 * user through it. A withdraw tap checks login first. It then either starts Alipay sign-in through
 * SignInHelper, whose outcome returns through the AlipayAuthCallback methods, or asks the shared
 * LoginViewModel to withdraw at once. A successful sign-in clears the sign-in flag and also
 * requests the withdrawal. The result arrives through LiveData observed in onCreate, which passes
 * the amount to withdrawResultListener, marks the withdrawal done in the config and dismisses the
 * popup.
 */
package com.garrilix.walk.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.animation.AnimationUtils
import androidx.databinding.DataBindingUtil
import com.garrilix.common.app.AppGlobalState
import com.garrilix.common.helper.ToastHelper
import com.garrilix.walk.R
import com.garrilix.walk.databinding.DialogTargetWithdrawBinding
import com.garrilix.walk.home.model.LoginViewModel
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AlipayAuthCallback
import unnamed.AppConfigManager
import unnamed.LoginChecker
import unnamed.PayTextUtil
import unnamed.PopupHelper
import unnamed.ScreenUtil
import unnamed.SignInHelper
import unnamed.TrackManager

@SuppressLint("ViewConstructor")
class TargetWithdrawDialog(
    private val mActivity: Activity,
    private val withdrawResultListener: (String) -> Unit,
    private val closeListener: () -> Unit
) : CenterPopupView(mActivity),
    AlipayAuthCallback {

    /**
     * Set in onCreate by binding the inflated popup view, so it stays null until then.
     */
    private var binding: DialogTargetWithdrawBinding? = null
    /**
     * Created in onCreate with this dialog as its callback, so sign-in results arrive in
     * onAlipaySuccess or onAuthFail.
     */
    private var signInHelper: SignInHelper? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_target_withdraw
    }

    override fun onShow() {
        super.onShow()
        TrackManager.getInstance().track(AppGlobalState.appContext, "1yuanpopup-show")
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        signInHelper = SignInHelper(mActivity, this)
        binding?.let {
            it.clickHandler = ClickHandler()
            // Falls back to "0.00" when the config or its rta_money is missing; the unit is
            // appended so the span below can resize it.
            var money = AppConfigManager.config?.rta_money ?: "0.00"
            money += PayTextUtil.getUnit()
            val span = SpannableString(money)
            val len = span.length
            // Only the final character is set to 27 (the true flag means dip units). For "1.00"
            // plus a one-character unit the length is 5, so the span covers index 4 to 5; with a
            // longer unit only its last character changes.
            span.setSpan(AbsoluteSizeSpan(27, true), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.tvMoney.text = span
            it.btnWithdraw.animation = AnimationUtils.loadAnimation(mActivity, R.anim.btn_scale_anim)
        }

        observeResult()
    }

    override fun onAlipaySuccess() {
        // Nothing runs once the host activity is destroyed, so no toast or request targets a dead
        // screen.
        if (mActivity.isDestroyed)
            return
        TrackManager.getInstance().track(
            AppGlobalState.appContext,
            "1yuanpopup-alipay-success"
        )
        // With the flag cleared, later withdraw taps call requestWithdraw directly instead of
        // starting sign-in again.
        AppConfigManager.config.isIs_show_zfb_sign_in = false
        ToastHelper.showToast("绑定" + PayTextUtil.getPrefix() + "宝成功")
        vm.requestWithdraw()
    }

    /**
     * The helper's message is ignored; the user sees a fixed toast and the dialog stays open.
     */
    override fun onAuthFail(msg: String?) {
        if (mActivity.isDestroyed)
            return
        ToastHelper.showToast(
            "未授权成功，" + PayTextUtil.getAlipayLabel() + "失败"
        )
    }

    private fun observeResult() {
        // Observed with the popup as lifecycle owner. A non-null value means success and null
        // means failure.
        vm.getWithdrawResult().observe(this) {
            if (mActivity.isDestroyed)
                return@observe
            if (it != null) {
                TrackManager.getInstance().track(
                    AppGlobalState.appContext,
                    "1yuanpopup-withdraw-success"
                )
                AppConfigManager.config.rta_is_tx = true
                // The listener receives the amount string, or "0.00" when the result has none,
                // before the toast and dismiss.
                withdrawResultListener.invoke(it.money ?: "0.00")
                val msg = PayTextUtil.getPrefix() + "宝成功" + PayTextUtil.getMiddle() + (it.money ?: "0.00") + PayTextUtil.getUnit()
                ToastHelper.showToast(msg, true)
                dismiss()
            } else {
                // The popup stays open after a failure, so the user can tap withdraw again.
                ToastHelper.showToast(
                    PayTextUtil.getPrefix() + "宝" + PayTextUtil.getMiddle() +"失败，请重试"
                )
            }
        }
    }

    /**
     * Assigned to the binding's clickHandler in onCreate so the layout's buttons call these
     * methods.
     */
    inner class ClickHandler {
        fun onWithdrawClick() {
            // When not logged in, the tap does nothing, not even tracking.
            if (!LoginChecker.isLoggedIn())
                return
            TrackManager.getInstance().track(
                AppGlobalState.appContext,
                "1yuanpopup-withdraw"
            )
            // A null config counts as no sign-in needed and goes straight to the withdrawal
            // request.
            if (AppConfigManager.config?.isIs_show_zfb_sign_in == true) {
                signInHelper?.startAlipaySignIn()
            } else {
                vm.requestWithdraw()
            }
        }

        fun onCloseClick() {
            TrackManager.getInstance().track(
                AppGlobalState.appContext,
                "1yuanpopup-close"
            )
            // Dismisses before notifying closeListener.
            dismiss()
            closeListener.invoke()
        }
    }

    companion object {
        /**
         * One LoginViewModel, created on first use, is shared by every instance of this dialog, so
         * all of them observe the same withdraw result.
         */
        private val vm by lazy { LoginViewModel() }

        @JvmStatic
        fun show(
            mActivity: Activity,
            withdrawResultListener: (String) -> Unit,
            closeListener: () -> Unit
        ) {
            val builder = PopupHelper.builder(mActivity)
            // The popup is sized to the full screen width and height before the dialog is
            // attached.
            builder.popupHeight(ScreenUtil.getScreenHeight(mActivity))
            builder.popupWidth(ScreenUtil.getScreenWidth(mActivity))
            val dialog = TargetWithdrawDialog(mActivity, { withdrawResultListener(it) }, { closeListener() })
            builder.asCustom(dialog)
            dialog.show()
        }
    }
}
