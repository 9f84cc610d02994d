/*
 * Reply whose data carries a code and a list of names; either is null when the JSON omits it.
 */
package com.testbook.tbapp.models.events;

import java.util.ArrayList;

public class EventGsonReferralsResponse extends EventGsonResponse<EventGsonReferralsResponse.Data> {

    public static class Data {
        public String code;
        /** The names of the students who registered or applied with the code. */
        public ArrayList<String> referrals;
    }
}
