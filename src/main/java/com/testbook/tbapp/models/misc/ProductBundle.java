/*
 * A bundle's id and the tests it contains.
 */
package com.testbook.tbapp.models.misc;

public class ProductBundle {
    public String id;
    public Test[] items;
}
