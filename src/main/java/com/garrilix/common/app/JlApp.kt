/*
 * Sets up the process at start: stores itself and its context in AppGlobalState, then starts the
 * config and user info refreshes.
 */
package com.garrilix.common.app

import android.app.Application
import unnamed.AppConfigManager
import unnamed.UserInfoManager

class JlApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobalState.application = this
        AppGlobalState.appContext = applicationContext
        // The ad switches and amounts come from the backend.
        AppConfigManager.refresh()
        UserInfoManager.instance().refresh()
    }
}
