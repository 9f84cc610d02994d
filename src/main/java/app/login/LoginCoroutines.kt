/*
 * Session clean-up steps over UserPrefs: dropping an expired token, dropping user data once no
 * token is stored, and signing out a student or a blocked user through the shared signOut. Running
 * the expiry check before the user-data check means an expired token also leads to the user data
 * being cleared.
 */
package app.login

import android.content.Context
import android.util.Pair
import app.network.VolleyModule
import app.prefs.UserPrefs
import app.utils.ToastUtils
import com.testbook.tbapp.models.blockedDetails.blockedUserDetails.BlockedUserDetails
import com.testbook.tbapp.models.misc.Student
import java.time.Instant

/** Clears the stored token once its expiry has passed. */
class ClearLoginStateCoroutine {
    suspend operator fun invoke() {
        // With no expiry stored, the token stays. The stored text must be in a form Instant.parse
        // accepts, or parse throws.
        val expiry = UserPrefs.getTokenExpiry() ?: return
        if (Instant.parse(expiry).isBefore(Instant.now())) UserPrefs.clearToken()
    }
}

/** Clears the stored user data when no token is stored. */
class ClearUserDataCoroutine {
    suspend operator fun invoke() {
        if (UserPrefs.getToken().isNullOrEmpty()) UserPrefs.clearUserData()
    }
}

class LogoutStudentCoroutine {
    suspend operator fun invoke(contextStudentPair: Pair<Context, Student>) {
        signOut(contextStudentPair.first)
    }
}

class LogoutBlockedUserCoroutine {
    suspend operator fun invoke(contextUserPair: Pair<Context, BlockedUserDetails>) {
        signOut(contextUserPair.first)
        ToastUtils.showMessage(contextUserPair.first, contextUserPair.second.message)
    }
}

private fun signOut(context: Context) {
    UserPrefs.clearToken()
    UserPrefs.clearUserData()
    VolleyModule.setSignOut(context)
}
