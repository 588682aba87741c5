/*
 * Checks SettingViewModel's two backend requests: the my-info answer with its setting rows, and
 * the version check for newer and equal codes.
 */
package com.common.setting

import com.common.setting.ui.viewmodel.SettingViewModel
import com.garrilix.common.bean.UpdateInfoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppVersion
import testutil.startBackend
import testutil.waitFor
import unnamed.DeviceUtil
import unnamed.MineBean

@RunWith(RobolectricTestRunner::class)
class SettingViewModelTest {
    private val backend = startBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun requestMineGivesTheUserAndSettingRows() {
        backend.user.name = "小明"
        var mine: MineBean? = null
        SettingViewModel().requestMine { mine = it }
        waitFor { mine != null }
        assertEquals("小明", mine!!.name)
        // Rows must arrive in the backend's order, compared by title.
        assertEquals(backend.settings.rows.map { it.title }, mine!!.setting_list.map { it.title })
    }

    @Test
    fun requestNewVersionAnswersNewerOrNone() {
        val installed = DeviceUtil.getVersionCode()
        // Keyed by "3", the type the app sends; a code one above the installed one counts as new.
        backend.settings.latest["3"] = AppVersion(installed + 1, "9.9", "https://www.example.com/a.apk", "新功能")
        var answer: UpdateInfoBean? = null
        SettingViewModel().requestNewVersion { answer = it }
        waitFor { answer != null }
        assertTrue(answer!!.has_new)
        assertEquals(installed + 1, answer!!.version_code)

        backend.settings.latest["3"] = AppVersion(installed, "1.0", "https://www.example.com/a.apk", "")
        // Reset so waitFor waits for the second answer rather than seeing the first.
        answer = null
        SettingViewModel().requestNewVersion { answer = it }
        waitFor { answer != null }
        assertFalse(answer!!.has_new)
    }
}
