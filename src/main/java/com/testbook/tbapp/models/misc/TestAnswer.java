/*
 * Correct option and solution; stripAll trims both in place and leaves null fields null.
 */
package com.testbook.tbapp.models.misc;

public class TestAnswer {
    public String correctOption;
    public String solution;

    public void stripAll() {
        if (correctOption != null) correctOption = correctOption.trim();
        if (solution != null) solution = solution.trim();
    }
}
