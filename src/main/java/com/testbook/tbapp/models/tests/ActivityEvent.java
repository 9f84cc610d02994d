/*
 * Base of test-screen events; activityAddress is 0 until it is set.
 */
package com.testbook.tbapp.models.tests;

/**
 * An event for the test screen that sent the request, named by its address.
 */
public abstract class ActivityEvent {
    private int activityAddress;

    public int getActivityAddress() {
        return activityAddress;
    }

    public void setActivityAddress(int activityAddress) {
        this.activityAddress = activityAddress;
    }
}
