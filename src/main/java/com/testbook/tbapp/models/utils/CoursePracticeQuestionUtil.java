/*
 * Picks a practice question's HTML text by language code, trying the requested code first and then
 * the default one.
 */
package com.testbook.tbapp.models.utils;

import com.testbook.tbapp.models.course.coursePracticeQuestions.CoursePracticeQuestion;

public class CoursePracticeQuestionUtil {

    /**
     * The question's HTML in the given language, else in the default language, else "".
     */
    public String getHTMLValue(CoursePracticeQuestion question, String language) {
        String html = question.questionModel.text.get(language);
        // Example: text holds only "en", so a request for "hn" misses and the "en" HTML is
        // returned.
        if (html == null)
            html = question.questionModel.text.get(LanguageMapCodeUtil.getDefaultlanguage());
        return html == null ? "" : html;
    }
}
