/*
 * Moment carries the wall-clock milliseconds at its creation; post hands any object to the default
 * EventBus's subscribers.
 */
package unnamed

import org.greenrobot.eventbus.EventBus

/** Posts the app's events on EventBus; current() is the event that marks this moment. */
object EventUtil {
    class Moment(val time: Long)

    fun current() = Moment(System.currentTimeMillis())

    fun post(event: Any) = EventBus.getDefault().post(event)
}
