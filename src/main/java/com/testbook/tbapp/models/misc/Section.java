/*
 * A titled section of a TestToTake, with its questions in order.
 */
package com.testbook.tbapp.models.misc;

import java.util.ArrayList;

public class Section {
    public String title;
    public ArrayList<TestQuestion> questions;
}
