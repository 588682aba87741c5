/*
 * Forwards every broadcast it gets to one settable listener without reading the intent; before
 * setListener, broadcasts are ignored.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Tells its listener of each connectivity change it receives. */
class NetworkReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    /**
     * A later call replaces the earlier listener.
     */
    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.invoke()
    }
}
