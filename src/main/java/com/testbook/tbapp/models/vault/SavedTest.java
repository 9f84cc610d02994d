/*
 * Plain record of a saved test's id and whether it is downloaded.
 */
package com.testbook.tbapp.models.vault;

public class SavedTest {
    public String id;
    public boolean downloaded;
}
