/*
 * A centered popup for withdrawing privacy consent. Cancel only closes it; confirm revokes the
 * consent through PrivacyHelper, closes the popup, and then runs onAction.
 */
package com.common.setting.ui.dialog

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.common.setting.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.PrivacyHelper

/**
 * Withdraws the consent to the privacy policy (the notice shows again at the next start), then
 * runs onAction, which takes the user on to the app's system settings.
 */
class WithdrawPrivacyDialog(activity: AppCompatActivity, private val onAction: () -> Unit) : CenterPopupView(activity) {

    /**
     * CenterPopupView inflates this layout into contentView, and onCreate then searches
     * contentView for the two buttons.
     */
    override fun getImplLayoutId() = R.layout.dialog_withdraw_privacy

    override fun onCreate() {
        contentView.findViewById<View>(R.id.tv_privacy_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tv_privacy_confirm).setOnClickListener {
            PrivacyHelper.revoke()
            dismiss()
            onAction()
        }
    }
}
