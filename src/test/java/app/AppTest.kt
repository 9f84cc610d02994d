/*
 * Shared base for Robolectric tests that drive the real application. Each test gets a fresh
 * Recorder on the default EventBus and a listener that notes every queued Volley URL. startApp
 * runs before a test and stopApp undoes it afterwards in reverse order. Tests wait with await,
 * settle or awaitEvent, which pump the main looper where replies are delivered, and they read OTPs
 * from captured standard output.
 */
package app

import android.app.Activity
import android.os.Looper
import app.network.AuthRepository
import app.network.VolleyModule
import app.prefs.UserPrefs
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.testbook.tbapp.base.AppBase
import com.testbook.tbapp.models.misc.LoadingInterface
import com.testbook.tbapp.ui.v2.login.activity.LoginActivityV2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ApiServer
import java.io.OutputStream
import java.io.PrintStream
import java.util.UUID

/** Records every event posted on the default EventBus. */
class Recorder {
    /**
     * The parameter type is Any, so every object posted on the bus lands here, in posting order.
     */
    val events = mutableListOf<Any>()

    @Subscribe
    fun on(event: Any) {
        events += event
    }
}

/**
 * Records only start and end, so a test can check that each request opened and closed the loading
 * state once.
 */
class Loading : LoadingInterface {
    val calls = mutableListOf<String>()
    override fun startLoading(message: String?) { calls += "start" }
    override fun show() {}
    override fun setMessage(message: String?) {}
    override fun endLoading() { calls += "end" }
}

/**
 * The app as AppBase starts it from the manifest, against the API stand-in started in-process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var app: AppBase
    val recorder = Recorder()
    val events get() = recorder.events
    val urls = mutableListOf<String>()
    /**
     * Adds the URL as soon as a request is queued, so tests can assert what was sent, or that
     * nothing was, without waiting for replies.
     */
    private val urlListener = RequestQueue.RequestEventListener { request: Request<*>, type: Int ->
        if (type == RequestQueue.RequestEvent.REQUEST_QUEUED) synchronized(urls) { urls += request.url }
    }

    @Before
    fun startApp() {
        ApiServer.start()
        app = RuntimeEnvironment.getApplication() as AppBase
        EventBus.getDefault().register(recorder)
        VolleyModule.requestQueue!!.addRequestEventListener(urlListener)
    }

    @After
    fun stopApp() {
        VolleyModule.requestQueue!!.removeRequestEventListener(urlListener)
        // The bus outlives each test; without unregistering, old recorders would keep collecting
        // the next test's events.
        EventBus.getDefault().unregister(recorder)
        // Stopping Koin lets the next test's application start it again.
        stopKoin()
    }

    /** Runs the main looper until the condition holds; Volley replies arrive there. */
    fun await(what: String = "condition", condition: () -> Boolean) {
        // The ceiling is ten seconds. The condition is checked before pumping, so a condition that
        // already holds returns at once.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // idle() runs the tasks waiting on the paused main looper, where Volley posts replies;
            // the sleep gives network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Lets every request in flight finish. */
    fun settle() {
        // A fixed wait of about 40 × 10 ms = 400 ms with no condition, for tests that must show
        // nothing further happened.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    inline fun <reified T> awaitEvent(): T {
        await(T::class.java.simpleName) { events.any { it is T } }
        // Returns the first matching event, so an earlier event of that type in this test wins
        // over later ones.
        return events.filterIsInstance<T>().first()
    }

    /**
     * setup() carries the activity through create, start and resume, so it is a live screen that
     * can finish or start others.
     */
    fun activity(): Activity = Robolectric.buildActivity(LoginActivityV2::class.java).setup().get()

    /** Signs a new student in through a first social sign-in; returns the stored token. */
    fun signInNewStudent(): String {
        // A random UUID as the social id makes every call a brand-new account.
        AuthRepository(app).socialConnect("Test", "gplus", UUID.randomUUID().toString(), null, Loading())
        await("token") { UserPrefs.getToken() != null }
        return UserPrefs.getToken()
    }

    fun otpFor(mobile: String): String =
        Regex("OTP for $mobile: (\\d{6})").findAll(stdout).last().groupValues[1]

    companion object {
        /**
         * Kept in the companion, so the capture is installed once and shared by every test.
         */
        private val stdout = StringBuffer()

        init {
            val original = System.out
            // Each byte also goes to the old stream, so output still shows; autoflush is on.
            System.setOut(PrintStream(object : OutputStream() {
                override fun write(b: Int) {
                    original.write(b)
                    stdout.append(b.toChar())
                }
            }, true))
        }
    }
}
