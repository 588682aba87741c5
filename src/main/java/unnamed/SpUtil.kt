/*
 * Wraps the private preferences file named app; every call fetches it through the app-wide
 * context.
 */
package unnamed

import android.content.Context
import com.garrilix.common.app.AppGlobalState

/**
 * The app's preferences, in one store.
 */
object SpUtil {
    val prefs get() = AppGlobalState.appContext.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)

    /**
     * apply updates memory at once and writes to disk in the background, so a get right after a
     * put sees the new value.
     */
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, def: Int) = prefs.getInt(key, def)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /**
     * A stored null falls back to def.
     */
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}
