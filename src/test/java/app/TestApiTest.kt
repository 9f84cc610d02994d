/*
 * Runs TestApi against the server for three fixed test ids. It covers fetching a test, its
 * answers, state and responses, and syncing answers, pausing, submitting and resuming. Calls
 * report either to a Result callback, awaited through fetch, or to the EventBus, awaited by type.
 * Recorded URLs show which query parameters were sent and whether a call sent anything at all.
 */
package app

import app.network.ResponseCallback
import app.network.TestApi
import com.android.volley.NetworkDispatcher
import com.testbook.tbapp.models.events.EventGsonTestAnswersResponse
import com.testbook.tbapp.models.events.EventGsonTestResponse
import com.testbook.tbapp.models.events.EventGsonTestResponsesResponse
import com.testbook.tbapp.models.events.EventGsonTestStateResponse
import com.testbook.tbapp.models.events.EventSuccess
import com.testbook.tbapp.models.events.EventSuccess.TYPE
import com.testbook.tbapp.models.misc.TestAnswer
import com.testbook.tbapp.models.misc.TestResponse
import com.testbook.tbapp.models.misc.TestState
import com.testbook.tbapp.models.misc.TestToTake
import com.testbook.tbapp.models.tests.TestFinish
import com.testbook.tbapp.models.tests.TestPause
import com.testbook.tbapp.models.tests.TestSubmitted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

private const val T1 = "5f2b00000000000000000001"
private const val T2 = "5f2b00000000000000000002"
private const val T3 = "5f2b00000000000000000003"

/** Collects what a ResponseCallback receives. */
class Result<T> : ResponseCallback<T> {
    /**
     * Stays null until onSuccess; error holds the code and message given to onError.
     */
    var value: T? = null
    var error: Pair<Int, String>? = null
    override fun onSuccess(result: T) { value = result }
    override fun onError(errorCode: Int, errMessage: String) { error = errorCode to errMessage }
}

class TestApiTest : AppTest() {

    private val loading = Loading()
    private fun types() = events.filterIsInstance<EventSuccess>().map { it.type }

    /**
     * Waits for either outcome, then returns the value or fails with the error pair, for example
     * "error (401, …)".
     */
    private fun <T> fetch(call: (Result<T>) -> Unit): T {
        val result = Result<T>()
        call(result)
        await("reply") { result.value != null || result.error != null }
        return result.value ?: throw AssertionError("error ${result.error}")
    }

    /**
     * The answers stored for this test, keyed by question id.
     */
    private fun responses(api: TestApi) = fetch<HashMap<String, TestResponse>> { api.fetchSyncedResponses(app, null, it) }

    @Test
    fun fetchTestNumbersEachSectionFromOneAndStripsTheTexts() {
        signInNewStudent()
        TestApi(T1).fetchTest(app, "English", null, loading)
        val reply = awaitEvent<EventGsonTestResponse>()
        assertEquals(T1, reply.id)
        // Positions restart at 1 in every section: three questions, then two, give [[1, 2, 3], [1,
        // 2]].
        assertEquals(listOf(listOf(1, 2, 3), listOf(1, 2)), reply.data.sections.map { s -> s.questions.map { it.position } })
        val first = reply.data.sections[0].questions[0]
        assertEquals("Which number comes next: 2, 4, 8?", first.value)
        assertEquals("10", first.options[0])
        assertEquals(listOf("start", "end"), loading.calls)
        // A test with no questions still replies with its own id.
        val noQuestions = fetch<EventGsonTestResponse> { TestApi(T3).fetchTestResponsesWithLoading(app, it) }
        assertEquals(T3, noQuestions.id)
    }

    @Test
    fun cacheClearingFetchesStartNoFurtherQueueThreads() {
        signInNewStudent()
        val api = TestApi(T1)
        // A started Volley RequestQueue runs its own NetworkDispatcher threads, so an unchanged
        // count shows that these fetches started no further queue.
        fun dispatchers() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }
        val before = dispatchers()
        fetch<List<String>> { api.fetchSavedQuestions(app, null, it) }
        fetch<HashMap<String, TestAnswer>> { api.fetchAnswersForLanguage(app, "English", null, it) }
        fetch<EventGsonTestResponsesResponse> { api.fetchTestResponsesOnly(app, it) }
        assertEquals(before, dispatchers())
    }

    @Test
    fun answersAreSyncedAndAPausePostsTestPause() {
        signInNewStudent()
        val api = TestApi(T1)
        api.addResponseToSyncList(app, 0, 0, "q1", TestResponse("2"), 7, null)
        api.addResponseToSyncList(app, 0, 1, "q2", TestResponse("1"), 7, null)
        // Syncing is asynchronous, so the stored responses are polled until both answers are
        // there.
        await("two answers") { responses(api).size == 2 }
        assertEquals("1", responses(api)["q2"]!!.marked)
        api.pauseTest(app, 1, 0, "q4", TestResponse("2"), loading, 7, null)
        // The activity address given to pauseTest comes back on TestPause.
        assertEquals(7, awaitEvent<TestPause>().activityAddress)
        // A pause also stores its own answer, so q4 joins q1 and q2.
        assertEquals(setOf("q1", "q2", "q4"), responses(api).keys)
        val state = fetch<TestState> { api.fetchTestState(app, "English", null, it) }
        // Section 1, question 0 from the pause is written one-based: s~2~q~1.
        assertEquals("s~2~q~1", state.currentQuestion)
        assertTrue(events.none { it is TestFinish })
    }

    @Test
    fun aNegativeRemainingTimeFinishesTheTest() {
        signInNewStudent()
        val api = TestApi(T2)
        api.pauseTest(app, 0, 0, "q6", TestResponse("1"), loading, 3, null)
        awaitEvent<TestPause>()
        // The sleep makes time pass between the two pauses; the second pause must post TestFinish
        // carrying address 3.
        Thread.sleep(5)
        api.pauseTest(app, 0, 0, "q6", TestResponse("2"), loading, 3, null)
        assertEquals(3, awaitEvent<TestFinish>().activityAddress)
    }

    @Test
    fun everyFifthFailedSyncToasts() {
        signInNewStudent()
        val api = TestApi("000000000000000000000bad")
        repeat(4) { api.addResponseToSyncList(app, 0, it, "q$it", TestResponse("1"), 1, null) }
        settle()
        // Four failed syncs must stay silent; only the fifth shows the toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        api.addResponseToSyncList(app, 0, 4, "q4", TestResponse("1"), 1, null)
        await("toast") { ShadowToast.getTextOfLatestToast() == "We have been unable to sync your responses" }
    }

    @Test
    fun submitSendsEveryPendingAnswerAndThenNothingMore() {
        signInNewStudent()
        val api = TestApi(T1)
        api.pauseTest(app, 0, 0, "q1", TestResponse("2"), loading, 9, null)
        awaitEvent<TestPause>()
        api.submitTest(app, loading, "q3", TestResponse("1"), 9, "timer", 10, 100, true, "English", null, null, "L1")
        assertEquals(9, awaitEvent<TestSubmitted>().activityAddress)
        val submitUrl = urls.last { "submit_source" in it }
        // The submit URL must carry the language and the timer, and no lessonId.
        assertTrue("testLang=English" in submitUrl && "app_timer=10" in submitUrl && "lessonId" !in submitUrl)
        assertEquals(setOf("q1", "q3"), responses(api).keys)
        assertTrue(fetch<TestState> { api.fetchTestState(app, "English", null, it) }.submitted)

        val sent = urls.size
        api.addResponseToSyncList(app, 0, 1, "q2", TestResponse("1"), 9, null)
        api.pauseTest(app, 0, 1, "q2", TestResponse("1"), loading, 9, null)
        api.submitTest(app, loading, "q2", TestResponse("1"), 9, null, 0, 0, false, "English", null, null, null)
        // After submitting, syncing, pausing and submitting again are all turned away without
        // queuing a request, so the URL count stays the same.
        assertEquals(sent, urls.size)

        val again = TestApi(T1)
        // A fresh TestApi for the same test still sends its submit, which comes back refused;
        // lessonId and parentType go along with it.
        again.submitTest(app, loading, "q2", TestResponse("1"), 9, null, 0, 0, false, "English", "course", "c1", "L1")
        await("refused") { TYPE.CANNOT_SUBMIT_TEST in types() }
        assertTrue(urls.last().contains("lessonId=L1") && urls.last().contains("parentType=course"))
        again.submitTest(app, loading, "q2", TestResponse("1"), 9, null, 0, 0, false, "English", null, null, null)
        // Each refused attempt posts its own CANNOT_SUBMIT_TEST.
        await("refused twice") { types().count { it == TYPE.CANNOT_SUBMIT_TEST } == 2 }
    }

    @Test
    fun resumeSucceedsOnlyForAStartedTest() {
        signInNewStudent()
        val api = TestApi(T1)
        api.resumeTest(null, loading)
        // Resuming before any pause fails; after a pause has started the test, it succeeds.
        await("error") { TYPE.TEST_RESUME_ERROR in types() }
        api.pauseTest(app, 0, 0, "q1", TestResponse("2"), loading, 1, null)
        awaitEvent<TestPause>()
        api.resumeTest(null, loading)
        await("success") { TYPE.TEST_RESUME_SUCCESS in types() }
    }

    @Test
    fun answersAndStateReachTheirCallbacksAndTheBus() {
        signInNewStudent()
        val api = TestApi(T1)
        val answers = fetch<HashMap<String, TestAnswer>> { api.fetchAnswersForLanguage(app, "English", null, it) }
        assertEquals("Each term doubles.", answers["q1"]!!.solution)
        assertEquals(T1, awaitEvent<EventGsonTestAnswersResponse>().id)
        // T1 has 3 + 2 = 5 questions, hence five answers.
        assertEquals(5, fetch<EventGsonTestAnswersResponse> { api.fetchTestAnswers(app, it) }.data.size)
        val state = fetch<EventGsonTestStateResponse> { api.fetchTestStateOnly(app, it) }
        assertEquals(3600L, state.data.remT)
        // A state-only fetch adds no query parameter besides client.
        assertTrue(urls.last().endsWith("/state?client=android"))
        fetch<TestState> { api.fetchTestState(app, "Hindi", "L1", it) }
        // The language name Hindi goes out as the code hn.
        assertTrue("testLang=hn" in urls.last() && "lessonId=L1" in urls.last())
        api.fetchTestResponses(app, null, loading)
        // Loading opens and closes exactly once for the responses fetch.
        await("loading ended") { loading.calls == listOf("start", "end") }
    }

    @Test
    fun anErrorReachesOnErrorWithTheHttpCode() {
        // Nobody is signed in, so the 401 and its message reach onError, and a failed event still
        // reaches the bus.
        val result = Result<TestState>()
        TestApi(T1).fetchTestState(app, "English", null, result)
        await("error") { result.error != null }
        assertEquals(401 to "Your session has expired, please sign in again", result.error)
        assertFalse(awaitEvent<EventGsonTestStateResponse>().success)
    }

    @Test
    fun parentParametersAreSentWhenEitherIsSet() {
        signInNewStudent()
        fetch<TestToTake> { TestApi(T1, "p1", null).fetchTestDetails(app, "English", "L1", it) }
        // Setting only the parent id still sends parentType, as the text null.
        assertTrue(urls.last().contains("parentId=p1") && urls.last().contains("parentType=null") && urls.last().contains("lessonId=L1"))
        fetch<TestToTake> { TestApi(T1).fetchTestDetails(app, "English", null, it) }
        // With neither set, no parent parameter appears.
        assertFalse(urls.last().contains("parent"))
    }

    @Test
    fun languageNamesMapToCodes() {
        val api = TestApi(T1)
        // Matching is case-sensitive: "hindi" and "" both fall back to "en".
        assertEquals(listOf("hn", "brx", "or", "en", "en"), listOf("Hindi", "Bodo", "Oria", "hindi", "").map(api::languageCode))
    }
}
