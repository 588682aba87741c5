/*
 * Every getter reads the same string resource through the app-wide context, so all of them return
 * identical text.
 */
package unnamed

import com.garrilix.common.app.AppGlobalState
import com.garrilix.group.R

/**
 * Hands out words that the code keeps out of its source. Each gives the one neutral
 * placeholder from the string resource hidden_word.
 */
object KeyWordsUtils {
    private fun word(): String = AppGlobalState.appContext.getString(R.string.hidden_word)

    fun receive() = word()
    fun dailyChance() = word()
    fun money() = word()
    fun task() = word()
    fun redPacket() = word()
    fun redPacketRunning() = word()
}
