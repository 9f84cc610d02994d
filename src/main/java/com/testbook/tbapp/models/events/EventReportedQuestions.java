/*
 * Reply whose data is a list of TestQuestion.
 */
package com.testbook.tbapp.models.events;

import com.testbook.tbapp.models.misc.TestQuestion;

import java.util.ArrayList;

public class EventReportedQuestions extends EventGsonResponse<ArrayList<TestQuestion>> {
}
