/*
 * A Hilt application that keeps a static reference to itself and enables or disables crash
 * collection from a build flag when it is created.
 */
package at.renvevik.presentation.core

import android.app.Application
import at.renvevik.BuildConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
open class BaseApplication : Hilt_BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled = BuildConfig.ENABLE_CRASH_LOGS
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
    }
}
