/*
 * Has no fields or methods; TestSeriesProvider.getMyTests returns it.
 */
package com.testbook.tbapp.models.misc;

public class MyTests {
}
