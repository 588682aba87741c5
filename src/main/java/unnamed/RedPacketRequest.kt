/*
 * Keeps every OkHttp Call it starts so cancelAll can cancel them together; finished calls stay
 * listed until then, and cancelling them has no effect.
 */
package unnamed

import com.garrilix.common.network.HttpClient
import com.garrilix.common.network.NetworkResult
import okhttp3.Call

/** The red packet calls; cancelAll cancels the pending ones. */
class RedPacketRequest {
    private val calls = mutableListOf<Call>()

    /** Whether the newcomer red packet dialog was shown before (the backend then counts it as shown). */
    fun checkIsShownDialog(callback: NetworkResult.Callback<Any>) {
        calls += HttpClient.post("redpacket/newcomer/check", emptyMap(), callback)
    }

    fun cancelAll() {
        calls.forEach { it.cancel() }
        // Cleared so a later cancelAll does not touch these calls again.
        calls.clear()
    }
}
