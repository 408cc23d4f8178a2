package com.ralvaro.splash.debug

import android.app.Application

import com.github.gzuliyujiang.oaid.DeviceID

class SplashApp : Application() {

    override fun onCreate() {
        super.onCreate()

        // Registered in Application.onCreate so DeviceID lookups made later from any screen
        // already have the app context.
        DeviceID.register(this)
    }
}
