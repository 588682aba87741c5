/*
 * Stores the time as decimal text under the key the shake-hands dialog test reads back.
 */
package unnamed

/** Keeps when the user last shook hands in the chat group. */
object ShakeHelper {
    fun currentTime() = System.currentTimeMillis()

    fun record(time: Long) = SpUtil.putString("KEY_CHAT_GROUP_SHAKE_HANDS_TIME", time.toString())
}
