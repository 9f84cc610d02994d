/*
 * Supplies the fallback language code used when a question's requested language is missing.
 */
package com.testbook.tbapp.models.utils;

public class LanguageMapCodeUtil {

    public static String getDefaultlanguage() {
        return "en";
    }
}
