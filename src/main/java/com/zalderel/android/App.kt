package com.zalderel.android

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        application = this
    }

    companion object {
        /** The running application, set before any screen or service starts. */
        lateinit var application: App
    }
}
