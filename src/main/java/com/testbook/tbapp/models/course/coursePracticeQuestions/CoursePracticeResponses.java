/*
 * Nested Gson shape of a practice info reply. Gson leaves any level null when the JSON lacks it,
 * so check each step on the way to practice.
 */
package com.testbook.tbapp.models.course.coursePracticeQuestions;

public class CoursePracticeResponses {
    public PracticeInfoResponse practiceInfoResponse;

    public static class PracticeInfoResponse {
        public Data data;
    }

    public static class Data {
        public Practice practice;
    }

    public static class Practice {
        public String id;
        public String title;
    }
}
