package app

import app.testseries.TestSeriesManager
import com.testbook.tbapp.models.events.EventGsonTestAnswersResponse
import com.testbook.tbapp.models.events.EventGsonTestResponse
import com.testbook.tbapp.models.events.EventGsonTestResponsesResponse
import com.testbook.tbapp.models.events.EventGsonTestStateResponse
import com.testbook.tbapp.models.misc.MyTests
import com.testbook.tbapp.models.misc.ProductBundle
import com.testbook.tbapp.models.misc.TestSpecificExam
import com.testbook.tbapp.models.misc.Tests
import com.testbook.tbapp.models.vault.SavedTest
import com.testbook.tbapp.payment.BasePaymentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import com.testbook.tbapp.models.misc.Test as TbTest

class TestSeriesTest : AppTest() {

    private fun test(id: String, type: String = "test") = TbTest().apply { this.id = id; this.type = type }
    private fun bundle(id: String, vararg items: TbTest) = ProductBundle().apply { this.id = id; this.items = arrayOf(*items) }
    private fun exam(id: String, tests: Array<TbTest>, vararg bundles: ProductBundle) =
        TestSpecificExam().apply { this.id = id; this.tests = tests; this.bundles = arrayOf(*bundles) }

    private fun series() = Tests().apply {
        current_time = 1_700_000_000
        series = arrayListOf(
            exam("ssc", arrayOf(test("t1")), bundle("b1", test("t2"), test("b2", "bundle")), bundle("b2", test("t3"), test("b3", "bundle"))),
            exam("bank", arrayOf(test("t4")), bundle("b3", test("t5"))))
    }

    @Test
    fun aHandedInSeriesIsLoadedAndCollected() {
        val manager = TestSeriesManager(app, null)
        assertFalse(manager.loadTestSeries())
        assertNull(manager.testSeriesData)
        manager.setTestSeries(series(), MyTests(), arrayListOf())
        assertTrue(manager.loadTestSeries())
        // A bundle item inside a bundle is expanded one level only: b2 brings b3 as an item.
        assertEquals(mapOf("ssc" to listOf("t1", "t2", "t3", "b3", "t3", "t5"), "bank" to listOf("t4", "t5")),
            manager.collectTests().mapValues { e -> e.value.map { it.id } })
        assertEquals(listOf("ssc", "bank"), manager.productBundles.keys.toList())
        assertEquals(listOf("b1", "b2"), manager.getBundleTests("ssc").map { it.id })
        assertTrue(manager.getBundleTests("none").isEmpty())
        assertNull(manager.getExamTests("none"))
        assertEquals(setOf("ssc", "bank"), manager.specificExams.keys)

        manager.reset()
        assertTrue(manager.specificExams.isEmpty() && manager.collectTests().isEmpty())
        assertFalse(manager.loadTestSeries())
    }

    @Test
    fun fetchTestsReachesEachCallback() {
        signInNewStudent()
        val responses = Result<EventGsonTestResponsesResponse>()
        val questions = Result<EventGsonTestResponse>()
        val answers = Result<EventGsonTestAnswersResponse>()
        val state = Result<EventGsonTestStateResponse>()
        TestSeriesManager(app, null).fetchTests(responses, questions, answers, state, test("5f2b00000000000000000001"))
        await("four replies") { listOf(responses, questions, answers, state).all { it.value != null } }
        assertEquals(2, questions.value!!.data.sections.size)
        assertEquals(5, answers.value!!.data.size)
    }

    @Test
    fun keysTestIdsAndStoredTestsComeFromTheDevice() {
        app.getSharedPreferences("user", 0).edit().putString("userId", "u1").putString("userKey_u1", "k1").apply()
        app.getSharedPreferences("tests", 0).edit().putStringSet("savedTestIds", setOf("t7"))
            .putStringSet("purchasedTestIds", setOf("t9")).apply()
        val manager = TestSeriesManager(app, "")
        assertEquals("k1", manager.userKey)
        assertEquals("other", TestSeriesManager(app, "other").userKey)
        assertEquals("u1", manager.currentUserKey)
        assertTrue(manager.isTestIdValid("5f2b00000000000000000001"))
        assertFalse(manager.isTestIdValid("5f2b-1"))
        assertTrue(manager.isConnected)
        assertTrue(manager.isTestPurchased(test("t9")))
        assertFalse(manager.isTestPurchased(test("t1")))
        assertEquals(listOf("t7"), manager.savedTestIds)
        assertTrue(manager.isDownloaded(SavedTest().apply { downloaded = true }))
        manager.setReady(true)
        assertTrue(manager.isReady)
    }

    @Test
    fun onlyAPassStillValidIsASubscription() {
        val manager = TestSeriesManager(app, null)
        assertFalse(manager.hasValidSubscription())
        val user = app.getSharedPreferences("user", 0)
        user.edit().putString("pass", """{"validTill": ${System.currentTimeMillis() + 60_000}}""").apply()
        assertTrue(manager.hasValidSubscription())
        user.edit().putString("pass", """{"validTill": ${System.currentTimeMillis() - 60_000}}""").apply()
        assertFalse(manager.hasValidSubscription())
    }

    @Test
    fun paymentAnswersUnpaid() {
        val payment = Robolectric.buildActivity(BasePaymentActivity::class.java).setup().get()
        val manager = TestSeriesManager(payment, null)
        manager.registerTests(test("t9"), arrayOf("TestSeries"))
        assertEquals("Payment is not available", ShadowToast.getTextOfLatestToast())
        assertFalse(manager.isTestPurchased(test("t9")))
    }
}
