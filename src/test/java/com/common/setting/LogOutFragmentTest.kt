/*
 * Runs the account-deletion screen against a test backend: the fragment is hosted through
 * BaseReplaceFragmentActivity, confirm is clicked, and the screen's result text and the backend's
 * account are checked.
 */
package com.common.setting

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.common.setting.ui.destroy.LogOutFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.startBackend
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class LogOutFragmentTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own backend, stopped afterwards.
     */
    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun confirmDeletesAccountAndShowsAnswer() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        BaseReplaceFragmentActivity.startFragment(LogOutFragment(), caller)
        // Robolectric records startFragment's intent instead of launching it, so the host is built
        // from that intent by hand.
        val host = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java,
            shadowOf(caller).nextStartedActivity).setup().get()
        val result = host.findViewById<TextView>(R.id.tv_result)

        host.findViewById<TextView>(R.id.btn_confirm).performClick()
        // The answer arrives asynchronously; waitFor holds until the text is filled.
        waitFor { result.text.isNotEmpty() }
        assertEquals(host.getString(R.string.logout_done), result.text.toString())
        assertFalse(backend.user.accountExists)
    }
}
