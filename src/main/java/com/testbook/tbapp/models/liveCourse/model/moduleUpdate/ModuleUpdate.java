/*
 * Carries only the inherited success flag and message.
 */
package com.testbook.tbapp.models.liveCourse.model.moduleUpdate;

import com.testbook.tbapp.models.events.EventSuccessSimpleGson;

public class ModuleUpdate extends EventSuccessSimpleGson {
}
