/*
 * Reply whose data is a plain list of strings.
 */
package com.testbook.tbapp.models.events.reported_questions;

import com.testbook.tbapp.models.events.EventGsonResponse;

import java.util.ArrayList;

public class EventReportedQuestionsList extends EventGsonResponse<ArrayList<String>> {
}
