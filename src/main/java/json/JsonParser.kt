/*
 * Holds one shared Gson instance, created once when the object is first used.
 */
package json

import com.google.gson.Gson

object JsonParser {
    val gson = Gson()
}
