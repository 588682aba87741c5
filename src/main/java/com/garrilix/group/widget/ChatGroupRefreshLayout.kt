/*
 * setEnabledRefresh only sets isEnabled; a disabled SwipeRefreshLayout ignores the pull gesture,
 * so no pull can start a load.
 */
package com.garrilix.group.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** The chat list's pull-to-refresh, which loads older messages. */
class ChatGroupRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    fun setEnabledRefresh(enabled: Boolean) {
        isEnabled = enabled
    }
}
