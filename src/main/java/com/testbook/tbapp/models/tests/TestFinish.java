/*
 * Test-screen event carrying only the inherited activityAddress.
 */
package com.testbook.tbapp.models.tests;

public class TestFinish extends ActivityEvent {
}
