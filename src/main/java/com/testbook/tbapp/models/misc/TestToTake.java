/*
 * A test made of sections, each holding its own questions.
 */
package com.testbook.tbapp.models.misc;

import java.util.ArrayList;

public class TestToTake {
    public ArrayList<Section> sections;
}
