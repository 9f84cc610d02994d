/*
 * Has no fields or methods; it exists only as a type.
 */
package app.network;

public class TestCache {
}
