/*
 * Binds one practice-question row through PracticeQuestionViewHolder and checks its text, its
 * layout and its bookmark toggle. The bookmark icon's colour is read from the centre pixel of the
 * loaded bitmap. After each click, the saved list is fetched back through TestApi, so both the
 * local flags and the server's state are checked.
 */
package app

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import app.databinding.PracticeRevampDrawerQuestionItemBinding
import app.network.TestApi
import app.practice.PracticeQuestionViewHolder
import app.practice.PracticeViewModel
import app.vault.VaultBlogPostSaver
import com.bumptech.glide.Glide
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeQuestion
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeResponses
import com.testbook.tbapp.models.utils.CoursePracticeQuestionUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class PracticeTest : AppTest() {

    /**
     * Kotlin reads these literals as Long; toInt() gives the signed ARGB Int that Bitmap.getPixel
     * returns.
     */
    private val grey = 0xFF9E9E9E.toInt()
    private val blue = 0xFF1E63D6.toInt()

    @After
    fun tearDownGlide() = Glide.tearDown()

    /**
     * Null until the icon holds a BitmapDrawable, so an await on it just keeps looping.
     */
    private fun color(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }

    private fun saved(practiceId: String): List<String>? {
        val result = Result<List<String>>()
        // Called repeatedly inside await, each call being a fresh request.
        TestApi(practiceId).fetchSavedQuestions(app, null, result)
        await("saved questions") { result.value != null }
        return result.value
    }

    @Test
    fun rowShowsTheQuestionAndTogglesItsBookmark() {
        signInNewStudent()
        val screen = activity()
        val holder = PracticeQuestionViewHolder.create(screen, LayoutInflater.from(screen), FrameLayout(screen))
        val binding = DataBindingUtil.getBinding<PracticeRevampDrawerQuestionItemBinding>(holder.itemView)!!
        val question = CoursePracticeQuestion().apply {
            number = 3
            questionModel = CoursePracticeQuestion.QuestionModel().apply {
                _id = "q7"
                text["en"] = "<p>What is <b>2 + 2</b>?</p>"
                text["hn"] = "<p>2 + 2 kitna hai?</p>"
            }
        }
        val practice = CoursePracticeResponses().apply {
            practiceInfoResponse = CoursePracticeResponses.PracticeInfoResponse().apply {
                data = CoursePracticeResponses.Data().apply {
                    // nanoTime makes the practice id new on every run, so its saved list on the
                    // server starts empty.
                    this.practice = CoursePracticeResponses.Practice().apply { id = "pr-${System.nanoTime()}"; title = "Algebra" }
                }
            }
        }
        val viewModel = PracticeViewModel()
        // "hn" selects the Hindi text, and the markup must be stripped from what the TextView
        // shows.
        holder.bind(viewModel, question, CoursePracticeQuestionUtil(), "hn", practice, VaultBlogPostSaver())
        assertEquals("Q. 3", binding.questionNumberTv.text.toString())
        assertEquals("2 + 2 kitna hai?", binding.questionTv.text.toString().trim())
        // An exact width of 720 and an unbounded height lay the row out, so the text's left edge
        // can be compared with the number's right edge.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        holder.itemView.layout(0, 0, 720, holder.itemView.measuredHeight)
        assertTrue(binding.questionTv.left > binding.questionNumberTv.right)
        await("grey icon") { color(binding.bookmarkIv) == grey }

        binding.bookmarkIv.performClick()
        assertEquals("Question Saved", ShadowToast.getTextOfLatestToast())
        // Both flags are set at once, before the server has answered.
        assertTrue(question.isBookmarked && question.questionModel.isBookmarked)
        // The row was bound in "hn", yet the bookmarked question's preferred language is "en".
        assertEquals("en", question.questionModel.preferredLanguage)
        await("blue icon") { color(binding.bookmarkIv) == blue }
        val practiceId = practice.practiceInfoResponse.data.practice.id
        // Saving reaches the server asynchronously, so the list is polled until it equals ["q7"].
        await("saved on the server") { saved(practiceId) == listOf("q7") }

        binding.bookmarkIv.performClick()
        assertEquals("Question Removed", ShadowToast.getTextOfLatestToast())
        assertFalse(question.isBookmarked || question.questionModel.isBookmarked)
        await("grey again") { color(binding.bookmarkIv) == grey }
        await("removed on the server") { saved(practiceId) == emptyList<String>() }

        binding.questionTv.performClick()
        // Tapping the text publishes the very question object, not a copy.
        assertSame(question, viewModel.questionSelection().value)
    }
}
