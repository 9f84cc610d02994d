/*
 * Reply model for saved questions: Data carries the list of question ids, and getData hands back
 * the data field inherited from EventGsonResponse.
 */
package com.testbook.tbapp.models.tests.solutions.questionsResponse.saved;

import com.testbook.tbapp.models.events.EventGsonResponse;

import java.util.List;

public class SavedQuestionsListResponse extends EventGsonResponse<SavedQuestionsListResponse.Data> {

    public static class Data {
        private List<String> qids;

        public List<String> getQids() {
            return qids;
        }
    }

    public Data getData() {
        return data;
    }
}
