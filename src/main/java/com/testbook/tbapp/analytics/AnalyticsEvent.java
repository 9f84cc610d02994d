/*
 * Immutable event of four strings. toString joins them as name [category] action label; for
 * example, ("signin", "otp", "method=otp", "") prints "signin [otp] method=otp " with a trailing
 * space.
 */
package com.testbook.tbapp.analytics;

public class AnalyticsEvent {
    public final String name;
    public final String category;
    public final String action;
    public final String label;

    public AnalyticsEvent(String name, String category, String action, String label) {
        this.name = name;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String toString() {
        return name + " [" + category + "] " + action + " " + label;
    }
}
