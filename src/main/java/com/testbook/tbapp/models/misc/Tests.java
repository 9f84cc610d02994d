/*
 * A list of exam series, together with the server's current_time.
 */
package com.testbook.tbapp.models.misc;

import java.util.ArrayList;

public class Tests {
    /** The server's time, in seconds. */
    public long current_time;
    public ArrayList<TestSpecificExam> series;
}
