/*
 * Sync reply carrying remT; data is null when the JSON has none.
 */
package com.testbook.tbapp.models.events;

public class EventTestSyncResponse extends EventGsonResponse<EventTestSyncResponse.Data> {

    public static class Data {
        /** Seconds left of the test; below 0 once its time has run out. */
        public long remT;
    }
}
