/*
 * A test's id and type, plus the encoder for the current-question string that TestState and sync
 * requests carry.
 */
package com.testbook.tbapp.models.misc;

public class Test {
    public String id;
    /** "test" for a test; any other type names a bundle by its id. */
    public String type;

    /** For example section 1 and question 3 give "s~1~q~3". */
    public static String encodeCurrentQuestion(int section, int question) {
        return "s~" + section + "~q~" + question;
    }
}
