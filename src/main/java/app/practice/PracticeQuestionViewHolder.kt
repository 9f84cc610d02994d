/*
 * Shows one practice question as a RecyclerView row with a formatted number, HTML text and a
 * bookmark toggle. create inflates the data-bound layout without attaching it. bind fills the row
 * and sets two click handlers each time the holder is reused. Tapping the text publishes the
 * question through the view model's questionSelection. Tapping the bookmark saves or removes the
 * question through VaultBlogPostSaver, updates its flags and swaps the icon. updateBookmarkIcon
 * reads question.isBookmarked on every bind, so a toggle shows again correctly when the row is
 * rebound.
 */
package app.practice

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PracticeRevampDrawerQuestionItemBinding
import app.network.QuestionHelper
import app.prefs.UserPrefs
import app.questions.QuestionNumberFormatter
import app.utils.ToastUtils
import app.vault.VaultBlogPostSaver
import com.bumptech.glide.Glide
import com.testbook.tbapp.R
import com.testbook.tbapp.base.AppBase
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeQuestion
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeResponses
import com.testbook.tbapp.models.utils.CoursePracticeQuestionUtil
import com.testbook.tbapp.models.utils.LanguageMapCodeUtil

class PracticeQuestionViewHolder constructor(
    private val context: Context,
    private val binding: PracticeRevampDrawerQuestionItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    private val helper = QuestionHelper(UserPrefs.getInstance())

    fun bind(
        viewModel: PracticeViewModel,
        question: CoursePracticeQuestion,
        util: CoursePracticeQuestionUtil,
        language: String,
        coursePracticeResponses: CoursePracticeResponses,
        savedQuestionsSharedViewModel: VaultBlogPostSaver
    ) {
        binding.apply {
            bindQuestionNumber(this, question, util, language)
            bindQuestionText(this, question, util, language)
            updateBookmarkIcon(question)
            // Listeners are replaced on every bind, so a recycled row acts on the question it now
            // shows and not on an earlier one.
            binding.bookmarkIv.setOnClickListener {
                toggleBookmark(
                    binding,
                    question,
                    coursePracticeResponses,
                    savedQuestionsSharedViewModel
                )
            }
            // Sets the question as the view model's selected value, so observers of
            // questionSelection receive it.
            binding.questionTv.setOnClickListener { viewModel.questionSelection().value = question }
        }
    }

    private fun toggleBookmark(
        binding: PracticeRevampDrawerQuestionItemBinding,
        question: CoursePracticeQuestion,
        coursePracticeResponses: CoursePracticeResponses,
        savedQuestionsSharedViewModel: VaultBlogPostSaver,
    ) {
        // Two flags are kept in step. questionModel.isBookmarked picks the branch below, and the
        // question's own isBookmarked is what updateBookmarkIcon reads on the next bind.
        val questionData = question.questionModel
        // The comparison is case-sensitive, so the model's preferred language becomes "en" only
        // for exactly "english" and "hn" for any other value.
        val isEn = UserPrefs.getSelectedLanguage().equals("english")

        // Practice id and title are passed to the save call so the saved entry records which
        // practice it came from.
        val practiceId = coursePracticeResponses.practiceInfoResponse.data.practice.id
        val practiceName = coursePracticeResponses.practiceInfoResponse.data.practice.title
        question.let {
            questionData.preferredLanguage = if (isEn) "en" else "hn"
            if (!questionData.isBookmarked) {
                // Passes the question id, a true flag, the user id, the label "Practice" and the
                // practice title and id. The toast, flags and icon are then updated right away,
                // without checking any result of this call.
                savedQuestionsSharedViewModel.saveQuestion(questionData._id, true, AppBase.settings().userId(), "Practice", practiceName, practiceId)
                ToastUtils.showMessage(itemView.context,"Question Saved")
                questionData.isBookmarked = true
                it.isBookmarked = true
                Glide.with(itemView.context).load(com.testbook.tbapp.resource_module.R.drawable.ic_bookmark_vault_blue)
                    .into(binding.bookmarkIv)
            } else {
                // Removal uses only the question id.
                savedQuestionsSharedViewModel.removeQuestion(questionData._id)
                ToastUtils.showMessage(itemView.context,"Question Removed")
                it.isBookmarked = false
                questionData.isBookmarked = false
                Glide.with(itemView.context).load(com.testbook.tbapp.resource_module.R.drawable.ic_bookmark)
                    .into(binding.bookmarkIv)
            }

        }
    }

    private fun bindQuestionText(
        binding: PracticeRevampDrawerQuestionItemBinding,
        question: CoursePracticeQuestion,
        util: CoursePracticeQuestionUtil,
        language: String
    ) {
        // The util chooses the HTML for the given language. Legacy mode separates block-level
        // elements with blank lines.
        val htmlValue = util.getHTMLValue(question, language)
        val spanned = HtmlCompat.fromHtml(htmlValue, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.questionTv.text = spanned
    }

    private fun bindQuestionNumber(
        binding: PracticeRevampDrawerQuestionItemBinding,
        question: CoursePracticeQuestion,
        util: CoursePracticeQuestionUtil,
        language: String
    ) {
        // The number is formatted with LanguageMapCodeUtil's default language, not the language
        // argument passed to bind.
        QuestionNumberFormatter.bind(
            context,
            binding.questionNumberTv,
            question,
            LanguageMapCodeUtil.getDefaultlanguage(),
            util
        )
    }

    /**
     * Chooses the filled or plain bookmark icon from the question's isBookmarked flag, so a
     * recycled row does not keep the previous item's icon.
     */
    private fun updateBookmarkIcon(question: CoursePracticeQuestion) {
        if (question.isBookmarked) {
            // Set Bookmark icon
            Glide.with(itemView.context).load(com.testbook.tbapp.resource_module.R.drawable.ic_bookmark_vault_blue).into(binding.bookmarkIv)
            question.isBookmarked = true
        } else {
            Glide.with(itemView.context).load(com.testbook.tbapp.resource_module.R.drawable.ic_bookmark).into(binding.bookmarkIv)
            question.isBookmarked = false
        }
    }

    companion object {

        @LayoutRes
        val layoutRes = R.layout.practice_revamp_drawer_question_item

        fun create(
            context: Context,
            inflater: LayoutInflater,
            viewGroup: ViewGroup
        ): PracticeQuestionViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself. The parent is
            // passed so the root's layout params are resolved against it.
            val binding =
                DataBindingUtil.inflate<PracticeRevampDrawerQuestionItemBinding>(
                    inflater,
                    layoutRes,
                    viewGroup,
                    false
                )
            return PracticeQuestionViewHolder(context, binding)
        }
    }

}
