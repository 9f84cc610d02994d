/*
 * Carries only the inherited success flag and message.
 */
package com.testbook.tbapp.models.events;

public class EventBlogQuestions extends EventSuccessSimpleGson {
}
