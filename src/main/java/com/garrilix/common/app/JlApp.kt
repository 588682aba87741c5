package com.garrilix.common.app

import android.app.Application

class JlApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppGlobalState.application = this
        AppGlobalState.appContext = applicationContext
    }
}
