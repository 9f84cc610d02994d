/*
 * A question's text and options. stripAll trims the text and each option in place and skips nulls,
 * so options {" A ", null} become {"A", null}.
 */
package com.testbook.tbapp.models.misc;

public class TestQuestion {
    public String _id;
    public String value;
    public String[] options;
    /** One-based, within its section; set by the client. */
    public int position;

    public void stripAll() {
        if (value != null) value = value.trim();
        if (options != null)
            for (int i = 0; i < options.length; i++)
                if (options[i] != null) options[i] = options[i].trim();
    }
}
