/*
 * Application start-up. It registers the four login coroutines with Koin as factories, so each
 * lookup builds a new instance, then runs VolleyModule.init before LoginModule.initModule.
 * settings() returns the single UserPrefs instance.
 */
package com.testbook.tbapp.base

import android.app.Application
import app.login.ClearLoginStateCoroutine
import app.login.ClearUserDataCoroutine
import app.login.LoginModule
import app.login.LogoutBlockedUserCoroutine
import app.login.LogoutStudentCoroutine
import app.network.VolleyModule
import app.prefs.UserPrefs
import org.koin.core.context.startKoin
import org.koin.dsl.module

class AppBase : Application() {

    override fun onCreate() {
        super.onCreate()
        startKoin {
            modules(module {
                factory { ClearLoginStateCoroutine() }
                factory { ClearUserDataCoroutine() }
                factory { LogoutStudentCoroutine() }
                factory { LogoutBlockedUserCoroutine() }
            })
        }
        VolleyModule.init(this)
        LoginModule.initModule(this)
    }

    companion object {
        @JvmStatic
        fun settings(): UserPrefs = UserPrefs.getInstance()
    }
}
