/*
 * Keeps app-wide login helpers in a Koin-aware singleton. initModule stores the lateinit
 * application, starts the sign-out listener and launches the two cleanup coroutines, so it must
 * run before application is read. Each Context that VolleyModule.setSignOut sends reopens the
 * login screen in a fresh task. Every launch here uses a new main-dispatcher scope tied to no
 * lifecycle, so callers return without waiting.
 */
package app.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.Pair
import app.network.VolleyModule
import com.testbook.tbapp.BuildConfig
import com.testbook.tbapp.base.AppBase
import com.testbook.tbapp.models.blockedDetails.blockedUserDetails.BlockedUserDetails
import com.testbook.tbapp.models.misc.Student
import com.testbook.tbapp.ui.v2.login.activity.LoginActivityV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Locale

object LoginModule : KoinComponent {
    private val TAG = "LoginModule"
    lateinit var application: Application
    val logoutChannel = Channel<Any>()

    fun initModule(application: Application) {
        this.application = application
        initSignOut()
        clearLoginSession()
        clearUserData()

    }

    private fun clearLoginSession() {
        // The job runs after this method returns, and nothing here awaits or cancels it.
        CoroutineScope(Dispatchers.Main).launch {
            get<ClearLoginStateCoroutine>().invoke()
        }
    }

    private fun clearUserData() {
        CoroutineScope(Dispatchers.Main).launch {
            get<ClearUserDataCoroutine>().invoke()
        }
    }


    /**
     * Builds a Locale from the stored language code and writes it into the Context's resource
     * configuration in place, so later lookups through those resources use that language.
     */
    fun setLocale(context: Context) {
        val language = AppBase.settings().languageCode()
        val myLocale = Locale(language)
        val res: Resources = context.resources
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, res.displayMetrics)
    }

    fun initSignOut() {
        CoroutineScope(Dispatchers.Main).launch {
            // Suspends until a Context arrives and handles each one in turn; the loop ends only if
            // the channel is closed. A second call adds another receiver, and each Context then
            // reaches only one of them.
            for (context in VolleyModule.contextChannel) {
                if (context is Context) {
                    val intent = Intent(context, LoginActivityV2::class.java)
                    intent.putExtra("relogin", true)
                    // NEW_TASK allows starting from a non-Activity Context, and together with
                    // CLEAR_TASK it removes the existing task so Back cannot return to earlier
                    // screens.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(intent)
                    if (context is Activity) {
                        context.finish()
                    }

                }
            }
        }
    }

    /**
     * False only when the build flavor equals this literal, and true for every other flavor.
     */
    fun isCustomBuild() = !"allahabadhighcourtaro".equals(BuildConfig.FLAVOR)

    fun logoutBlockedUser(contextStudentPair: Pair<Context, BlockedUserDetails>) {
        CoroutineScope(Dispatchers.Main).launch {
            get<LogoutBlockedUserCoroutine>().invoke(contextStudentPair)
        }
    }

    fun logoutStudent(contextStudentPair: Pair<Context, Student>) {
        CoroutineScope(Dispatchers.Main).launch {
            get<LogoutStudentCoroutine>().invoke(contextStudentPair)
        }
    }

}
