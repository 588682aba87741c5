/*
 * Carries out the settings rows' actions on the given activity: clearing the cache folders,
 * opening the delete-account screen, and revoking privacy consent.
 */
package com.game.home.utils

import android.app.Activity
import android.text.format.Formatter
import android.widget.TextView
import com.common.setting.ui.destroy.LogOutFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import unnamed.PrivacyHelper

/** What the settings rows do. */
object SettingUtil {
    /** Empties the app's cache folders and shows the size left in them in tvMore. */
    fun clearCache(activity: Activity, tvMore: TextView) {
        // listOfNotNull drops the external cache folder when there is none.
        val dirs = listOfNotNull(activity.cacheDir, activity.externalCacheDir)
        // Only each folder's contents are deleted, not the folder itself. A folder whose listing
        // fails is skipped.
        dirs.forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
        // Files that could not be deleted are still counted, so the label shows zero bytes only
        // after a full clear.
        val size = dirs.sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
        tvMore.text = Formatter.formatFileSize(activity, size)
    }

    fun cancelAccount(activity: Activity) {
        BaseReplaceFragmentActivity.startFragment(LogOutFragment(), activity)
    }

    /** Clears the kept privacy consent and leaves the app; the notice shows at the next start. */
    fun revokePrivacyAuthorization(activity: Activity) {
        PrivacyHelper.revoke()
        activity.finishAffinity()
    }
}
