/*
 * Shows a bottom text-input popup for the chat group and passes its text out through two
 * callbacks. Every edit goes to textChangedListener. A non-empty trimmed message goes to
 * sendListener when tvSend is clicked or the keyboard's send action fires. The companion's show()
 * dismisses any instance still showing before building a new one. onCreate registers a window
 * layout listener that closes the popup once the keyboard is gone, and onDismiss removes that
 * listener and clears the companion's reference.
 */
package com.garrilix.group.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.garrilix.common.helper.ToastHelper
import com.garrilix.group.R
import com.garrilix.group.databinding.ChatGroupDialogInputBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import kotlin.math.abs
import unnamed.LogUtil
import unnamed.onClick

/**
 * <pre>
 *     desc   : 在线大厅输入弹框
 * </pre>
 */
@SuppressLint("ViewConstructor")
class ChatGroupInputDialog private constructor(
    private val activity: Activity,
    private val textChangedListener: (String) -> Unit,
    private val sendListener: (String) -> Unit
) : BottomPopupView(activity) {

    companion object {
        /**
         * Last popup built by show(). onDismiss clears it only while it still points to that
         * popup, so a newer one is kept.
         */
        private var currentView: BasePopupView? = null

        fun show(
            activity: Activity?,
            afterTextChangedListener: (String) -> Unit,
            sendListener: (String) -> Unit
        ): BasePopupView {
            if (currentView != null && currentView!!.isShow) {
                currentView!!.dismiss()
            }
            val builder = XPopup.Builder(activity)
            // Closes on an outside tap or back press, is destroyed on close, and asks for the soft
            // keyboard to open with the popup moved above it.
            builder.hasStatusBarShadow(false)
                .dismissOnTouchOutside(true)
                .isDestroyOnDismiss(true)
                .enableDrag(false)
                .hasShadowBg(false)
                .dismissOnBackPressed(true)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
            val commentInputDialog =
                ChatGroupInputDialog(activity!!, afterTextChangedListener, sendListener)
            builder.asCustom(commentInputDialog)
            currentView = commentInputDialog
            currentView?.show()
            return currentView!!
        }
    }

    private var binding: ChatGroupDialogInputBinding? = null
    /**
     * Kept in a field so the same listener object can be removed in onDismiss, since a fresh
     * lambda there would not match the registered one.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }

    override fun getImplLayoutId(): Int {
        return R.layout.chat_group_dialog_input
    }

    override fun onCreate() {
        super.onCreate()
        binding = DataBindingUtil.bind(popupImplView)
        initEvents()
    }

    private fun initEvents() {
        binding?.run {
            //region ***********************处理软键盘*****************************
            etInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // tvSend is activated while the field holds any character, whitespace
                    // included, but send() still rejects blank text after trimming.
                    binding?.tvSend?.isActivated = !TextUtils.isEmpty(s)
                    textChangedListener.invoke(s.toString())
                }
            })
            etInput.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
            tvSend.onClick { send() }
        }
        // Registered on the activity's decor view because the keyboard's height shows up only in
        // the window's visible frame.
        activity.window.decorView.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        //endregion
    }

    override fun onDismiss() {
        super.onDismiss()
        // A closed popup is held neither by the activity's window nor by the companion.
        activity.window.decorView.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        if (currentView === this) currentView = null
    }

    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        LogUtil.d(
            "ChatGroupInputDialog",
            "actionId_is_$actionId"
        )
        // Returning true consumes the action so the keyboard's send key behaves like tvSend.
        return if (actionId == EditorInfo.IME_ACTION_SEND) {
            send()
            true
        } else {
            false
        }
    }

    private fun onGlobalLayout() {
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        val screenHeight: Int = activity.window.decorView.height
        // Decor height minus visible frame height. With decor 2340, frame top 80 and bottom 1500
        // give 920 while the keyboard is up. Frame bottom 2340 after it hides gives 80, which is
        // under 100.
        val keyboardHeight = screenHeight - (rect.bottom - rect.top)
        // 高度差小于100视为键盘已收起，关闭弹框
        if (abs(keyboardHeight) < 100) {
            dismiss()
        }
    }

    private fun send() {
        // A null binding or null input becomes an empty string, and trimming turns a
        // whitespace-only message such as "  " into one, so both reach the toast.
        val msg = binding?.input?.trim() ?: ""
        if (TextUtils.isEmpty(msg)) {
            ToastHelper.showToast(context.getString(R.string.chat_group_what_you_say))
            return
        }
        sendListener.invoke(msg)
        // The field is cleared before dismiss(), so the next popup does not inherit sent text.
        binding?.input = ""
        dismiss()
    }
}
