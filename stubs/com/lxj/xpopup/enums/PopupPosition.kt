// Stand-in for XPopup's PopupPosition (see com.lxj.xpopup.XPopup).
package com.lxj.xpopup.enums

enum class PopupPosition { Left, Right, Top, Bottom }
