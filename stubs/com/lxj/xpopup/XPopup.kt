// Stand-in for the XPopup library (com.lxj.xpopup), written from what this app's popups call.
// The builder collects the popup's settings; asCustom hands them to the popup, whose show()
// puts it in a Dialog over the activity.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition

class XPopup {

    /** The settings that a builder hands to its popup. */
    class PopupInfo {
        var position: PopupPosition? = null
        var shadowBgColor: Int = 0x80000000.toInt()
        var width: Int = 0
        var height: Int = 0
        var offsetY: Int = 0

        /** Switches the callers set whose effect this stand-in does not model. */
        val flags = HashMap<String, Boolean>()
    }

    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun asCustom(popup: BasePopupView): BasePopupView {
            popup.popupInfo = info
            return popup
        }

        fun popupPosition(position: PopupPosition) = apply { info.position = position }

        /** The backdrop colour behind the popup. */
        fun shadowBgColor(color: Int) = apply { info.shadowBgColor = color }

        /** The popup's width. */
        fun popupWidth(width: Int) = apply { info.width = width }

        /** The popup's height. */
        fun popupHeight(height: Int) = apply { info.height = height }

        /** The popup's vertical offset. */
        fun offsetY(offset: Int) = apply { info.offsetY = offset }

        fun hasStatusBarShadow(value: Boolean) = flag("hasStatusBarShadow", value)
        fun dismissOnTouchOutside(value: Boolean) = flag("dismissOnTouchOutside", value)
        fun isDestroyOnDismiss(value: Boolean) = flag("isDestroyOnDismiss", value)
        fun enableDrag(value: Boolean) = flag("enableDrag", value)
        /**
         * Ignored: show() always paints shadowBgColor, while the library leaves out the dim
         * backdrop when this is false.
         */
        fun hasShadowBg(value: Boolean) = flag("hasShadowBg", value)
        fun dismissOnBackPressed(value: Boolean) = flag("dismissOnBackPressed", value)
        fun autoOpenSoftInput(value: Boolean) = flag("autoOpenSoftInput", value)
        fun moveUpToKeyboard(value: Boolean) = flag("moveUpToKeyboard", value)

        private fun flag(name: String, value: Boolean) = apply { info.flags[name] = value }
    }
}
