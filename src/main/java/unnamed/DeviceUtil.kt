/*
 * Reads the installed version code through PackageInfoCompat, which returns it as a long on every
 * API level.
 */
package unnamed

import androidx.core.content.pm.PackageInfoCompat
import com.garrilix.common.app.AppGlobalState

object DeviceUtil {
    /** The installed app's version code. */
    fun getVersionCode(): Long = AppGlobalState.appContext.let {
        PackageInfoCompat.getLongVersionCode(it.packageManager.getPackageInfo(it.packageName, 0))
    }
}
