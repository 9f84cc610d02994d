package app

import android.widget.TextView
import app.network.ReferralApi
import app.network.TestApi
import app.network.VaultBlogPostApi
import app.prefs.UserPrefs
import app.vault.VaultBlogPostSaver
import com.testbook.tbapp.models.events.EventBlogQuestions
import com.testbook.tbapp.models.events.EventGsonReferralsResponse
import com.testbook.tbapp.models.events.EventReportedQuestions
import com.testbook.tbapp.models.events.EventSuccess
import com.testbook.tbapp.models.events.EventSuccessSimpleGson
import com.testbook.tbapp.models.events.EventSyncBlogPosts
import com.testbook.tbapp.models.events.reported_questions.EventReportedQuestionsList
import com.testbook.tbapp.models.misc.BlogPost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import storage.LocalVaultStore
import java.util.UUID

class VaultTest : AppTest() {

    private val key = UUID.randomUUID().toString()
    private fun post(id: String) = BlogPost().apply { this.id = id; content = "post $id" }

    /** The local store's rows as "id:synced:deleted". */
    private fun rows(): List<String> {
        val cursor = LocalVaultStore(app).readableDatabase.rawQuery("SELECT id, synced, deleted FROM blog_posts ORDER BY id", null)
        return generateSequence { if (cursor.moveToNext()) "${cursor.getString(0)}:${cursor.getInt(1)}:${cursor.getInt(2)}" else null }.toList()
    }

    private fun sync(available: String, deleted: String, silent: Boolean = false) {
        val before = events.size
        VaultBlogPostApi().syncBlogPosts(app, available, deleted, key, 0, 10, silent)
        if (silent) settle() else await("sync") { events.drop(before).any { it is EventSyncBlogPosts } }
    }

    @Test
    fun savedPostsReachTheServerAndASyncRewritesTheLocalVault() {
        VaultBlogPostSaver().saveBlogPost(app, post("p1"), key, true, false)
        VaultBlogPostSaver().saveBlogPost(app, post("p2"), key, true, false)
        await("saved") { events.count { it is EventBlogQuestions } == 2 }
        assertTrue(events[0] is String && events[1] is EventBlogQuestions)
        assertEquals(listOf("p1:1:0", "p2:1:0"), rows())

        LocalVaultStore(app).saveBlogPost(post("stray"))
        sync("p1,p2,p9", "p2")
        val reply = events.filterIsInstance<EventSyncBlogPosts>().single()
        assertEquals(listOf("p1"), reply.data.vaultBlogPosts.map { it.id })
        assertEquals(listOf("p2", "p9"), reply.data.deletedPids.toList())
        assertEquals(listOf("p1:1:0"), rows())

        VaultBlogPostApi().saveBlogPostsList(app, key, arrayListOf(post("p3")))
        await("list saved") { events.count { it is EventBlogQuestions } == 3 }
        assertEquals(listOf("p1:1:0", "p3:1:0"), rows())
        LocalVaultStore(app).clearAll()
        sync("", "", silent = true)
        assertEquals(listOf("p1:1:0", "p3:1:0"), rows())
        assertEquals(1, events.count { it is EventSyncBlogPosts })
    }

    @Test
    fun deletedPostsLeaveTheServerAndAFailedDeleteIsRestored() {
        VaultBlogPostApi().saveBlogPostsList(app, key, arrayListOf(post("p1"), post("p2"), post("p3")))
        await("saved") { events.any { it is EventBlogQuestions } }
        VaultBlogPostApi().saveBlogPosts(app, key, arrayOf(post("p1"), post("p3")), false, false)
        await("deleted") { events.count { it is EventBlogQuestions } == 2 }
        assertTrue(urls.last().contains("pids=p1%2Cp3"))
        sync("p1,p2,p3", "")
        assertEquals(listOf("p1", "p3"), events.filterIsInstance<EventSyncBlogPosts>().single().data.deletedPids.toList())
        assertEquals(listOf("p2:1:0"), rows())

        LocalVaultStore(app).deleteBlogPost("p2")
        assertEquals(listOf("p2:1:1"), rows())
        VaultBlogPostApi().deleteBlogPosts(app, "no/such", "p2", arrayOf("p2"))
        await("restored") { rows() == listOf("p2:1:0") }

        VaultBlogPostApi().syncBlogPosts(app, "p2", "", "no/such", 0, 10, false)
        settle()
        assertEquals(listOf("p2:1:0"), rows())
        assertEquals(1, events.count { it is EventSyncBlogPosts })
    }

    @Test
    fun reportedQuestionsArePostedAndErrorsHandledOnlyWhenAsked() {
        val student = "5f1a00000000000000000001"
        VaultBlogPostApi().fetchReportedQuestions(app, student, 0, 10)
        assertEquals(listOf("q2", "q4"), awaitEvent<EventReportedQuestions>().data.map { it._id })
        VaultBlogPostApi().fetchReportedQuestionIds(app, student)
        assertEquals(listOf("q2", "q4"), awaitEvent<EventReportedQuestionsList>().data)

        val failures = { ShadowLog.getLogsForTag("Crashlytics").count { it.msg.startsWith("/students/no/such/vault: ") } }
        VaultBlogPostApi(false).fetchReportedQuestions(app, "no/such", 0, 10)
        settle()
        assertEquals(0, failures())
        VaultBlogPostApi(true).fetchReportedQuestions(app, "no/such", 0, 10)
        await("handled") { failures() == 1 }
    }

    @Test
    fun savedQuestionsAreReadBackForTheirTest() {
        signInNewStudent()
        val t1 = "5f2b00000000000000000001"
        val saved = { val r = Result<List<String>>(); TestApi(t1).fetchSavedQuestions(app, null, r); await("qids") { r.value != null }; r.value }
        VaultBlogPostSaver().saveQuestion("q1", true, null, "Test", "Mock 1", t1)
        VaultBlogPostSaver().saveQuestion("q5", true, null, "Test", "Mock 1", t1)
        VaultBlogPostSaver().saveQuestion("q9", true, null, "Practice", "Other", "elsewhere")
        await("saved") { saved()?.sorted() == listOf("q1", "q5") }
        VaultBlogPostSaver().removeQuestion("q1")
        await("removed") { saved() == listOf("q5") }
    }

    @Test
    fun referralCodesAreFetchedAndApplied() {
        val referrer = signInNewStudent()
        val expiry = UserPrefs.getTokenExpiry()
        ReferralApi().fetchReferrals(app, Loading())
        val code = awaitEvent<EventGsonReferralsResponse.Data>().code

        UserPrefs.clearToken()
        signInNewStudent()
        val view = TextView(app)
        val applied = Result<EventSuccessSimpleGson>()
        ReferralApi().applyReferralCode(code, app, view, applied)
        assertEquals("Submitting code…", view.text.toString())
        assertFalse(view.isClickable)
        await("applied") { applied.value != null }
        assertTrue(applied.value!!.success)
        assertEquals("Redeem", view.text.toString())
        assertTrue(view.isClickable)

        UserPrefs.saveToken(referrer, expiry)
        val referrals = Result<EventGsonReferralsResponse>()
        ReferralApi().fetchReferralsWithCallback(app, referrals)
        await("referrals") { referrals.value != null }
        assertEquals(1, referrals.value!!.data.referrals.size)

        UserPrefs.clearToken()
        ReferralApi().fetchReferrals(app, Loading())
        await("refused") { events.any { it is EventSuccess && it.type == EventSuccess.TYPE.CANNOT_GET_REFERRALS } }
    }
}
