// Stand-in for XPopup's popup views (see com.lxj.xpopup.XPopup). show() puts the popup in a
// Dialog over the activity, inflates the impl layout into popupContentView, then runs the hooks
// in order: initPopupContent, onCreate (views bound), beforeShow, then doAfterShow (which runs
// onShow) once it shows. dismiss() closes the Dialog and runs onDismiss and onDestroy.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

abstract class BasePopupView(context: Context?) : FrameLayout(context!!), LifecycleOwner {
    var popupInfo = XPopup.PopupInfo()
    @JvmField
    var dialog: Dialog? = null
    lateinit var popupContentView: FrameLayout
        private set
    lateinit var popupImplView: View
        private set
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var created = false
    val isDismiss: Boolean get() = dialog?.isShowing != true

    init {
        // Like the library, a popup closes with its activity: registered once, not at each show.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun getHandler(): Handler = super.getHandler() ?: mainHandler

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = 0

    protected open fun gravity(): Int = Gravity.CENTER

    fun show(): BasePopupView {
        if (!created) {
            created = true
            setBackgroundColor(popupInfo.shadowBgColor)
            popupContentView = FrameLayout(context)
            val width = if (popupInfo.width > 0) popupInfo.width else getMaxWidth()
            addView(popupContentView, LayoutParams(
                if (width > 0) width else ViewGroup.LayoutParams.WRAP_CONTENT,
                if (popupInfo.height > 0) popupInfo.height else ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity()).apply { topMargin = popupInfo.offsetY })
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, false)
            popupContentView.addView(popupImplView)
            dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
                setContentView(this@BasePopupView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                // Back cancels the Dialog, so back always dismisses here, while the library keeps
                // the popup open after dismissOnBackPressed(false).
                setOnCancelListener { dismiss() }
            }
            initPopupContent()
            onCreate()
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
        beforeShow()
        dialog?.show()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        doAfterShow()
        return this
    }

    /** Whether the popup shows. */
    val isShow: Boolean get() = !isDismiss

    fun dismiss() {
        if (isDismiss) return
        dialog?.dismiss()
        onDismiss()
        onDestroy()
        created = false
        removeAllViews()
        // Off the closed Dialog's window, so that show() can put the popup in a new one.
        (parent as? ViewGroup)?.removeView(this)
        dialog = null
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    protected open fun initPopupContent() {}
    protected open fun onCreate() {}
    protected open fun beforeShow() {}
    protected open fun doAfterShow() = onShow()
    protected open fun onShow() {}
    protected open fun onDismiss() {}
    protected open fun onDestroy() {}
}

open class CenterPopupView(context: Context?) : BasePopupView(context) {
    protected val contentView: View get() = popupImplView
}

open class BottomPopupView(context: Context?) : BasePopupView(context) {
    override fun gravity() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}

open class PositionPopupView(context: Context?) : BasePopupView(context) {
    override fun gravity() = when (popupInfo.position) {
        PopupPosition.Top -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        PopupPosition.Bottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        PopupPosition.Left -> Gravity.START or Gravity.CENTER_VERTICAL
        PopupPosition.Right -> Gravity.END or Gravity.CENTER_VERTICAL
        null -> Gravity.CENTER
    }
}
