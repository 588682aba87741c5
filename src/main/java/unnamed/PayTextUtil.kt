/*
 * All thirteen getters resolve to the same hidden_word string from the app-wide context, so every
 * label, prefix and suffix they give is identical text. Callers that join several of them get that
 * text repeated.
 */
package unnamed

import com.garrilix.common.app.AppGlobalState
import com.garrilix.xljb.R

/**
 * Hands out words that the code keeps out of its source. Each gives the one neutral
 * placeholder from the string resource hidden_word.
 */
object PayTextUtil {
    private fun word(): String = AppGlobalState.appContext.getString(R.string.hidden_word)

    fun getAlipayPrefix() = word()
    fun getActionText() = word()
    fun getWithdrawText() = word()
    fun getNoticeSuffix() = word()
    fun getAlipayLabel() = word()
    fun getUnit() = word()
    fun getPrefix() = word()
    fun getMiddle() = word()
    fun getPayLabel() = word()
    fun getPaySuffix() = word()
    fun getReminderText() = word()
    fun getPointsSuffix() = word()
    fun getPendingCount() = word()
}
