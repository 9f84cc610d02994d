/*
 * Sets a drawer question's number label directly on the TextView from question.number. A number
 * that was never set shows as "Q. 0".
 */
package app.questions

import android.content.Context
import android.widget.TextView
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeQuestion
import com.testbook.tbapp.models.utils.CoursePracticeQuestionUtil

object QuestionNumberFormatter {

    /** Writes the question's number, e.g. "Q. 3". */
    fun bind(
        context: Context,
        textView: TextView,
        question: CoursePracticeQuestion,
        language: String,
        util: CoursePracticeQuestionUtil
    ) {
        textView.text = "Q. ${question.number}"
    }
}
