/*
 * Exposes the selected practice question as a MutableLiveData that callers both observe and set.
 * The value lives as long as the ViewModel does, so it survives configuration changes.
 */
package app.practice

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeQuestion

class PracticeViewModel : ViewModel() {

    private val selection = MutableLiveData<CoursePracticeQuestion>()

    fun questionSelection(): MutableLiveData<CoursePracticeQuestion> = selection
}
