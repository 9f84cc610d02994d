/*
 * A practice question in a list: its model, a bookmark flag and the number that
 * QuestionNumberFormatter shows.
 */
package com.testbook.tbapp.models.course.coursePracticeQuestions;

import java.util.HashMap;

public class CoursePracticeQuestion {
    public QuestionModel questionModel;
    public boolean isBookmarked;
    public int number;

    public static class QuestionModel {
        public String _id;
        public String preferredLanguage;
        public boolean isBookmarked;
        /** The question's HTML by language code. */
        public HashMap<String, String> text = new HashMap<>();
    }
}
