/*
 * Drives AuthRepository and LoginModule end to end. It covers sign-in, sign-up, social and
 * TrueCaller sign-in, OTP and password flows, session expiry and logout. Each test makes a call,
 * then waits for the resulting EventBus type, toast, stored token or finished screen. Recorded
 * URLs show that bad input sends nothing and that passwords never appear in a URL.
 */
package app

import android.app.Activity
import android.content.Intent
import android.util.Pair
import app.login.LoginModule
import app.network.AuthRepository
import app.network.GsonGetRequest
import app.network.TestApi
import app.prefs.UserPrefs
import com.android.volley.Request
import com.testbook.tbapp.models.auth.TrueCallerProfileModel
import com.testbook.tbapp.models.blockedDetails.blockedUserDetails.BlockedUserDetails
import com.testbook.tbapp.models.events.EventGsonToken
import com.testbook.tbapp.models.events.EventSuccess
import com.testbook.tbapp.models.events.EventSuccess.TYPE
import com.testbook.tbapp.models.events.EventSuccessSimpleGson
import com.testbook.tbapp.models.misc.Student
import com.testbook.tbapp.ui.v2.login.activity.LoginActivityV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Instant
import java.util.UUID

class AuthTest : AppTest() {

    /**
     * One instance per test, so its calls list sums every request the test makes; signInNewStudent
     * uses its own Loading and adds nothing here.
     */
    private val loading = Loading()
    /**
     * EventSuccess types in posting order, taken from the recorder that AppTest renews for every
     * test.
     */
    private fun types() = events.filterIsInstance<EventSuccess>().map { it.type }
    private fun awaitType(type: TYPE) = await(type.name) { type in types() }
    private fun awaitToast(text: String) = await("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Returns once any EventGsonToken is posted, whatever its success flag.
     */
    private fun register(email: String, mobile: String, token: String? = null) {
        AuthRepository(app).register(token, "neha", email, "pw1", mobile, null, loading)
        await("sign-up") { events.any { it is EventGsonToken } }
    }

    /**
     * Always ten digits starting with 9, because the random part runs from 100,000,000 to
     * 999,999,998; for example, 0.5 gives 100,000,000 + 449,999,999, so "9549999999".
     */
    private fun freshMobile() = "9" + (100_000_000 + (Math.random() * 899_999_999).toLong())

    @Test
    fun loginSavesTheTokenLogsTheEventAndFinishesTheScreen() {
        // The screen is passed as context so a successful sign-in can finish it with RESULT_OK.
        val screen = activity()
        AuthRepository(screen).login("LoginActivityV2", "asha@example.com", "secret1", loading)
        await("finish") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(Instant.parse(UserPrefs.getTokenExpiry()).isAfter(Instant.now()))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("signIn") && "medium=Email" in it.msg })
        assertEquals(listOf("start", "end"), loading.calls)
        // The request is only built, never queued, to read the headers every GsonGetRequest sends
        // once a token is stored.
        val headers = GsonGetRequest(Request.Method.GET, "http://localhost/", EventSuccessSimpleGson::class.java, {}, {}).headers
        assertEquals("Bearer " + UserPrefs.getToken(), headers["Authorization"])
        assertTrue(headers["X-Tb-Client"]!!.startsWith("tbapp,tbapp/1.0 (Android "))
    }

    @Test
    fun wrongPasswordToastsTheServersMessageAndSavesNothing() {
        AuthRepository(app).login("LoginActivityV2", "asha@example.com", "nope", loading)
        awaitToast("The password is wrong")
        // A refused sign-in must leave no token behind.
        assertNull(UserPrefs.getToken())
    }

    @Test
    fun registerPostsTheSignUpAndTheNewStudentCanSignIn() {
        val email = "${UUID.randomUUID()}@example.com"
        register(email, freshMobile())
        // single() also proves that register posted exactly one EventGsonToken.
        val event = events.filterIsInstance<EventGsonToken>().single()
        assertTrue(event.success && event.data.isSignUp && event.data.token.isNotEmpty())
        // Signing in with pw1 proves that the sign-up stored the password.
        AuthRepository(app).login("x", email, "pw1", loading)
        await("token") { UserPrefs.getToken() != null }
    }

    @Test
    fun registerWithAPartialTokenCompletesThatAccount() {
        // The token of a partly made account, which register then completes instead of creating a
        // new one.
        val partial = signInNewStudent()
        val email = "${UUID.randomUUID()}@example.com"
        register(email, freshMobile(), partial)
        val event = events.filterIsInstance<EventGsonToken>().single()
        assertEquals(partial, event.data.token)
        assertTrue(event.data.isSignUp)
        // Clearing first keeps the next await from passing at once on the token that
        // signInNewStudent stored.
        UserPrefs.clearToken()
        AuthRepository(app).login("x", email, "pw1", loading)
        await("token") { UserPrefs.getToken() != null }
    }

    @Test
    fun socialConnectSignsInAndAnUnknownNetworkSendsNothing() {
        // An unknown network is refused synchronously: the toast is checked without waiting, and
        // no loading started and no request was queued.
        AuthRepository(app).socialConnect("TourActivity", "twitter", "abc", null, loading)
        assertEquals("Unrecognised social sign-in", ShadowToast.getTextOfLatestToast())
        assertTrue(loading.calls.isEmpty() && urls.isEmpty())

        val screen = activity()
        AuthRepository(screen).socialConnect("TourActivity", "fb", UUID.randomUUID().toString(), null, loading)
        await("finish") { screen.isFinishing }
        // The analytics line must name the screen OnBoardingCarousel, although TourActivity was
        // passed.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("signUp") && "medium=Facebook,screen=OnBoardingCarousel" in it.msg })
    }

    @Test
    fun trueCallerSendsTheProfileAsJsonAndAMissingPartIsRefused() {
        AuthRepository(app).trueCallerConnect("SignupActivity2", null, TrueCallerProfileModel("p-${UUID.randomUUID()}", "sig", "SHA512withRSA"), loading)
        await("token") { UserPrefs.getToken() != null }
        UserPrefs.clearToken()
        // A null signature is refused with an error toast, and no token is stored.
        AuthRepository(app).trueCallerConnect("SignupActivity2", null, TrueCallerProfileModel("p", null, "SHA512withRSA"), loading)
        awaitToast("Error: The profile's signature is missing")
        assertNull(UserPrefs.getToken())
    }

    @Test
    fun otpIsRequestedAndTheMobileConfirmed() {
        signInNewStudent()
        val repository = AuthRepository(app)
        val mobile = freshMobile()
        // A five-digit number fails with a toast before any OTP is sent.
        repository.requestOtp("12345", false, "profile", loading)
        awaitType(TYPE.GET_OTP_FAIL)
        assertEquals("Enter a 10 digit mobile number", ShadowToast.getTextOfLatestToast())
        repository.requestOtp(mobile, false, "profile", loading)
        awaitType(TYPE.EDITNUMBERDONE)
        // Sends "000000" unless that is the real OTP, and then "111111", so the code sent is
        // always wrong.
        repository.confirmMobile("000000".takeIf { it != otpFor(mobile) } ?: "111111", null, mobile, "profile", loading)
        awaitType(TYPE.WRONG_OTP_ENTERED)
        repository.confirmMobile(null, otpFor(mobile), mobile, "profile", loading)
        awaitType(TYPE.SIGNUPVERIFY)
        // Four requests, each opening and closing loading once: 4 × ["start", "end"] gives eight
        // entries.
        assertEquals(List(4) { listOf("start", "end") }.flatten(), loading.calls)
    }

    @Test
    fun forgottenPasswordIsVerifiedAndReplaced() {
        val email = "${UUID.randomUUID()}@example.com"
        val mobile = freshMobile()
        register(email, mobile)
        val repository = AuthRepository(app)
        repository.forgotPassword(email, null, loading)
        awaitType(TYPE.FORGOTPASSWORD)
        // The OTP sent to the registered mobile is read back from standard output.
        repository.verifyOtp(otpFor(mobile), null, mobile, loading)
        awaitType(TYPE.FORGOTPASSWORD_VERIFIED)
        // otpFor runs again so the newest code printed is the one sent.
        repository.changePassword("pw2", mobile, null, otpFor(mobile), loading)
        awaitType(TYPE.FORGOTPASSWORD_DONE)
        repository.login("x", email, "pw2", loading)
        await("token") { UserPrefs.getToken() != null }
        // No queued URL may hold either password, so both must travel outside the URL.
        assertTrue(urls.none { "pw1" in it || "pw2" in it })
    }

    @Test
    fun emptyFieldsAreToastedAndNothingIsSent() {
        val repository = AuthRepository(app)
        // Each missing field is caught before sending, and a toast shows at once: first the empty
        // password, then the missing mobile, then the empty OTP.
        repository.changePassword("", "9876500001", "1", null, loading)
        assertEquals("Password is empty", ShadowToast.getTextOfLatestToast())
        repository.changePassword("pw", null, "1", null, loading)
        assertEquals("Mobile number lost, please try again", ShadowToast.getTextOfLatestToast())
        repository.changePassword("pw", "9876500001", "", "", loading)
        assertEquals("OTP lost, please try again", ShadowToast.getTextOfLatestToast())
        repository.verifyOtp(null, "", "9876500001", loading)
        repository.confirmMobile("", null, "9876500001", "profile", loading)
        // Three changePassword toasts, plus one each from verifyOtp and confirmMobile, make five.
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals("OTP not found", ShadowToast.getTextOfLatestToast())
        assertTrue(loading.calls.isEmpty() && urls.isEmpty())
    }

    @Test
    fun passwordChangeNeedsTheOldPassword() {
        signInNewStudent()
        val email = "${UUID.randomUUID()}@example.com"
        // Completing the signed-in account gives it password pw1, which the first updatePassword
        // then gets wrong.
        register(email, freshMobile(), UserPrefs.getToken())
        AuthRepository(app).updatePassword("wrong", "pw3", loading)
        // A wrong old password gets its own event type and a toast with the server's message.
        awaitType(TYPE.CHANG_PASSWORD_INCORRECT)
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast())
        AuthRepository(app).updatePassword("pw1", "pw3", loading)
        awaitType(TYPE.CHANG_PASSWORD_SETTINGS)
        assertTrue(urls.none { "pw1" in it || "pw3" in it })
    }

    @Test
    fun a401SignsOutOnlyWhenTheCallAsksForIt() {
        // Nobody is signed in here, so the server answers with 401.
        val screen = activity()
        AuthRepository(screen).requestOtp("9876500001", false, "profile", loading)
        awaitType(TYPE.GET_OTP_FAIL)
        // settle() gives any sign-out time to happen before asserting that none did; requestOtp
        // only toasts and starts no activity.
        settle()
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)

        // fetchTest, by contrast, answers the 401 by finishing the screen and opening sign-in
        // again.
        TestApi("5f2b00000000000000000001").fetchTest(screen, "English", null, loading)
        await("relogin") { screen.isFinishing }
        assertRelogin(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun loginModuleClearsAnExpiredSessionAtStartAndKeepsAValidOne() {
        val user = app.getSharedPreferences("user", 0)
        // An expiry one minute ahead counts as a valid session.
        UserPrefs.saveToken("t", Instant.now().plusSeconds(60).toString())
        user.edit().putString("userId", "u1").apply()
        LoginModule.initModule(app)
        // settle() lets any clearing run before the checks that nothing was cleared.
        settle()
        assertEquals("t", UserPrefs.getToken())
        assertEquals("u1", UserPrefs.getUserId())

        // An expiry one minute past makes initModule clear the session asynchronously, hence the
        // await on the user id.
        UserPrefs.saveToken("t", Instant.now().minusSeconds(60).toString())
        LoginModule.initModule(app)
        await("cleared") { UserPrefs.getUserId() == null }
        assertNull(UserPrefs.getToken())
    }

    @Test
    fun logoutClearsTheSessionAndOpensSignIn() {
        signInNewStudent()
        val screen = activity()
        // Logging out from a screen finishes that screen and opens sign-in.
        LoginModule.logoutStudent(Pair(screen, Student()))
        await("relogin") { screen.isFinishing }
        assertRelogin(shadowOf(screen).nextStartedActivity)
        assertNull(UserPrefs.getToken())

        signInNewStudent()
        val blocked = BlockedUserDetails().apply { message = "Your account is blocked" }
        LoginModule.logoutBlockedUser(Pair(app, blocked))
        // peekNextStartedActivity only looks, which leaves the intent for assertRelogin to take.
        await("toast and relogin") { ShadowToast.getTextOfLatestToast() == "Your account is blocked" && shadowOf(app).peekNextStartedActivity() != null }
        assertNull(UserPrefs.getToken())
        assertRelogin(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun setLocaleAppliesTheStoredLanguageCode() {
        app.getSharedPreferences("settings", 0).edit().putString("languageCode", "hi").apply()
        LoginModule.setLocale(app)
        // The stored code "hi" must become the configuration's locale.
        assertEquals("hi", app.resources.configuration.locale.language)
        assertTrue(LoginModule.isCustomBuild())
    }

    private fun assertRelogin(intent: Intent?) {
        assertEquals(LoginActivityV2::class.java.name, intent!!.component!!.className)
        assertTrue(intent.getBooleanExtra("relogin", false))
        // Comparing the flags with assertEquals means no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }
}
