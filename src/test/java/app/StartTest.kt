/*
 * Checks that starting the application wires everything up. VolleyModule and LoginModule must hold
 * this application, the request queue must exist, and Koin must build the four logout and clearing
 * coroutines.
 */
package app

import app.login.ClearLoginStateCoroutine
import app.login.ClearUserDataCoroutine
import app.login.LoginModule
import app.login.LogoutBlockedUserCoroutine
import app.login.LogoutStudentCoroutine
import app.network.VolleyModule
import com.testbook.tbapp.ui.v2.login.activity.LoginActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun appBaseStartsTheAppAndTheLauncherOpens() {
        assertSame(app, VolleyModule.application)
        assertSame(app, LoginModule.application)
        assertNotNull(VolleyModule.requestQueue)
        val koin = GlobalContext.get()
        assertNotNull(koin.get<ClearLoginStateCoroutine>())
        assertNotNull(koin.get<ClearUserDataCoroutine>())
        assertNotNull(koin.get<LogoutStudentCoroutine>())
        assertNotNull(koin.get<LogoutBlockedUserCoroutine>())

        // The launcher intent from the manifest must open LoginActivityV2, and that screen must
        // not finish itself on start.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivityV2::class.java.name, launch.component!!.className)
        val screen = Robolectric.buildActivity(LoginActivityV2::class.java, launch).setup().get()
        assertTrue(screen is LoginActivityV2 && !screen.isFinishing)
    }
}
