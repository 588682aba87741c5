/*
 * Shows the withdraw dialogs through XPopup and checks their icons, texts and the codes they
 * report: PayBindDialog for pay types 1 and 2, the pay type picker, and the success dialog. Texts
 * are matched with the hidden_word placeholder spliced in where the app puts it.
 */
package com.common.withdraw.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.common.withdraw.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WithdrawDialogsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Same resource the app's word getters return, so expected texts match whatever it holds.
     */
    private val word = activity.getString(R.string.hidden_word)

    private fun show(popup: BasePopupView) = popup.also { XPopup.Builder(activity).asCustom(it).show() }
    private fun BasePopupView.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * performClick returns true only when a click listener is set, so a missing handler fails
     * here.
     */
    private fun BasePopupView.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    /**
     * Gives the resource id the image drawable was loaded from, via its Robolectric shadow.
     */
    private fun BasePopupView.iconOf(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun bindDialogForAlipayHandsTheTypeBack() {
        val chosen = mutableListOf<Int>()
        // Type 2 is the one with the zfb icon; bind hands that type back.
        val dialog = show(PayBindDialog(activity, 2, { chosen += it }))
        assertEquals(R.mipmap.withdraw_zfb, dialog.iconOf(R.id.pay_icon_iv))
        assertEquals("${word}宝${word}失败", dialog.text(R.id.title_tv))
        assertTrue(dialog.text(R.id.content_tv).startsWith("你的账号当前还未绑定${word}宝"))
        dialog.click(R.id.bind_btn)
        assertEquals(listOf(2), chosen)
        assertTrue(dialog.isDismiss)
    }

    @Test
    fun bindDialogForWechatCancelsThroughTheCallback() {
        val events = mutableListOf<String>()
        val dialog = show(PayBindDialog(activity, 1, { events += "bind" }, { events += "cancel" }))
        assertEquals(R.mipmap.withdraw_wx, dialog.iconOf(R.id.pay_icon_iv))
        assertEquals("微信${word}失败", dialog.text(R.id.title_tv))
        // Cancel runs the optional cancel lambda, not the bind one, and still dismisses.
        dialog.click(R.id.cancel_btn)
        assertEquals(listOf("cancel"), events)
        assertTrue(dialog.isDismiss)
    }

    @Test
    fun selectPayTypeSwitchesOptionsAndReports() {
        val results = mutableListOf<Int>()
        var dialog = show(WithdrawSelectPayTypeDialog(activity, 1.0) { results += it })
        val wechat = dialog.findViewById<View>(R.id.wechat_layout)
        val alipay = dialog.findViewById<View>(R.id.alipay_layout)
        // The picker opens with the alipay option selected.
        assertTrue(alipay.isSelected && !wechat.isSelected)
        dialog.click(R.id.wechat_layout)
        assertTrue(wechat.isSelected && !alipay.isSelected)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.wechat_check_iv).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.alipay_check_iv).visibility)
        dialog.click(R.id.alipay_layout)
        // Switching back and forth ends on wechat, which confirm reports as 1.
        dialog.click(R.id.wechat_layout)
        dialog.click(R.id.confirm_btn)
        assertTrue(dialog.isDismiss)

        dialog = show(WithdrawSelectPayTypeDialog(activity, 1.0) { results += it })
        // Untouched, confirm reports the default alipay choice as 2; closing the next picker
        // reports 0.
        dialog.click(R.id.confirm_btn)
        dialog = show(WithdrawSelectPayTypeDialog(activity, 1.0) { results += it })
        dialog.click(R.id.close_iv)
        assertEquals(listOf(1, 2, 0), results)
    }

    @Test
    fun successDialogShowsItsValuesAndReportsCloseOrConfirm() {
        val results = mutableListOf<Int>()
        var dialog = show(WithdrawSuccessNewDialog(activity, 0.3f, 2, "今日已到账", "可继续赚取") { results += it })
        // 0.3f is shown with a plus sign and no extra digits.
        assertEquals("+0.3", dialog.text(R.id.money_tv))
        // The given line follows a fixed first line after a newline.
        assertEquals("收到一个新的$word$word\n今日已到账", dialog.text(R.id.content_tv))
        assertEquals("可继续赚取", dialog.text(R.id.subtitle_tv))
        val icon = dialog.findViewById<TextView>(R.id.pay_type_tv).compoundDrawablesRelative[0]
        // Pay type 2 puts the success zfb icon at the start of the pay type label.
        assertEquals(R.mipmap.icon_success_zfb, shadowOf(icon).createdFromResId)
        dialog.click(R.id.close_iv)
        assertTrue(dialog.isDismiss)

        dialog = show(WithdrawSuccessNewDialog(activity, 1f, 1, null, null) { results += it })
        // Null texts still show the dialog, and it stays open until a button is pressed.
        assertFalse(dialog.isDismiss)
        dialog.click(R.id.confirm_btn)
        // Close reports 0 and confirm reports 1.
        assertEquals(listOf(0, 1), results)
    }
}
