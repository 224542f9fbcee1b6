package com.soltelix.mainapp

import android.app.Application
import androidx.work.Configuration
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import unnamed.appModules

/** The program's start: Koin with the app's modules; WorkManager is set up on first use. */
class MainApplication : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@MainApplication)
            modules(appModules)
        }
    }

    /** Runs only on emulated hosts (and after each Robolectric test): lets the next start begin anew. */
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
