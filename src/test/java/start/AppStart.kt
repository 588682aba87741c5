/*
 * Runs the app the way a device starts it and prints what ends up on screen. The companion's
 * BeforeClass starts one BackendServer for the class and publishes its URL as the backend.url
 * system property. The test then launches the activity and walks its view tree and any showing
 * dialogs with dump. It stops the server at the end. launchApp is shared with ToolWebActivityTest,
 * which drives the rest of the lifecycle itself.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import testutil.waitFor

/**
 * Starts the app as a device would: the backend stand-in, then the launcher activity that the
 * manifest names, in the application the manifest names; prints what the screen shows.
 * Run: mvn -B -o -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        /** The backend runs before the application starts, as it does for a device. */
        private lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun backend() {
            server = BackendServer(0).start()
            System.setProperty("backend.url", server.url)
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val controller = launchApp()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(com.garrilix.xljb.R.id.jl_web_view)
        // Read right after create, so it shows the URL set up in onCreate, before the later
        // lifecycle steps.
        val page = shadowOf(web).lastLoadedUrl
        controller.start().postCreate(null).resume().visible()
        // Idles the main looper once so work posted while resuming runs before anything is
        // printed.
        waitFor { true }
        println("application: ${app.javaClass.name}, backend: ${server.url}")
        println("activity: ${activity.javaClass.name}")
        println("page loaded: $page, window.android = ${shadowOf(web).getJavascriptInterface("android")?.javaClass?.name}")
        dump(activity.window.decorView, "  ")
        // Only dialogs still showing are printed.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach {
            println("dialog:")
            dump(it.window!!.decorView, "  ")
        }
        server.stop()
    }

    private fun dump(view: View, indent: String) {
        // Invisible and gone views are skipped along with all their children.
        if (view.visibility != View.VISIBLE) return
        // Only ids from resources have names, and the lookup throws for other ids, so runCatching
        // turns those into null.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val what = when (view) {
            is WebView -> " last url=${view.url}"
            is TextView -> if (view.text.isNullOrEmpty()) "" else " \"${view.text}\""
            else -> ""
        }
        // Views with neither an id name nor text print nothing, but their children are still
        // walked one level deeper.
        if (id != null || what.isNotEmpty()) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$what")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}

/** Creates the manifest's launcher activity, with the step service bound for real (the host's part). */
fun launchApp(): ActivityController<Activity> {
    // Set before the activity is created, since creating it binds the step service.
    System.setProperty("robolectric.bindRealServices", "true")
    val app = RuntimeEnvironment.getApplication()
    // The launcher intent the manifest declares; !! fails the run if the package has none.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    // Only create() is called, so callers choose how far to take the lifecycle.
    return Robolectric.buildActivity(type, intent).create()
}
