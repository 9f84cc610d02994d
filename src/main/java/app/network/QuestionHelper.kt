/*
 * Holds a UserPrefs instance given at construction and has no members of its own.
 */
package app.network

import app.prefs.UserPrefs

class QuestionHelper(private val userPrefs: UserPrefs)
