/*
 * Immutable event whose single flag says whether to show the retry state.
 */
package com.testbook.tbapp.models.events;

public class EventShowRetryState {
    public final boolean show;

    public EventShowRetryState(boolean show) {
        this.show = show;
    }
}
