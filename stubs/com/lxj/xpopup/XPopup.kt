// Stand-in for the XPopup library (com.lxj.xpopup), written from what this app's popups call.
// The builder collects the popup's settings; asCustom hands them to the popup, whose show()
// puts it in a Dialog over the activity. The one-letter names are the ones the callers use.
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

        /** Switches the callers set under names whose effect this stand-in does not model. */
        val flags = HashMap<String, Boolean>()
    }

    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun asCustom(popup: BasePopupView): BasePopupView {
            popup.popupInfo = info
            return popup
        }

        fun ઋ(popup: BasePopupView): BasePopupView = asCustom(popup)

        fun popupPosition(position: PopupPosition) = apply { info.position = position }

        /** The backdrop colour behind the popup. */
        fun ᣧ(color: Int) = apply { info.shadowBgColor = color }

        /** The popup's width. */
        fun ᨂ(width: Int) = apply { info.width = width }

        /** The popup's height. */
        fun Ꮪ(height: Int) = apply { info.height = height }

        /** The popup's vertical offset. */
        fun ጢ(offset: Int) = apply { info.offsetY = offset }

        fun ᗮ(value: Boolean) = flag("ᗮ", value)
        fun ᙣ(value: Boolean) = flag("ᙣ", value)
        fun મ(value: Boolean) = flag("મ", value)
        fun ᔮ(value: Boolean) = flag("ᔮ", value)
        fun ᗈ(value: Boolean) = flag("ᗈ", value)
        fun Ꭷ(value: Boolean) = flag("Ꭷ", value)
        fun ഴ(value: Boolean) = flag("ഴ", value)
        fun ዯ(value: Boolean) = flag("ዯ", value)

        private fun flag(name: String, value: Boolean) = apply { info.flags[name] = value }
    }
}
