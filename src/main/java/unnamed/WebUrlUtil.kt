/*
 * Prefix plus suffix gives the address of the page bundled under the app's assets h5 folder.
 */
package unnamed

import android.content.Context

/** The parts every URL of the app's own page has: where the page lies and its file. */
object WebUrlUtil {
    fun getUrlPrefix(context: Context) = "file:///android_asset/h5/"

    fun getUrlSuffix(context: Context) = "index.html"
}
