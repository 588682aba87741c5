/*
 * Helpers for waiting on the main looper and for pointing the app's HttpClient at a local
 * BackendServer.
 */
package testutil

import android.os.Looper
import com.garrilix.common.network.HttpClient
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.BackendServer

/** Runs the main looper, with short sleeps, until cond holds (work on other threads posts back). */
fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling before the first check means waitFor { true } runs the looper once and returns.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        // Checked after the condition, so a condition that holds at the deadline still passes.
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Starts the backend stand-in on this machine and points the app at it. */
fun startBackend(): BackendServer = BackendServer(0).start().also { HttpClient.baseUrl = it.url }
