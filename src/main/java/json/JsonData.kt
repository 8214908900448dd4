/*
 * Parses once, then answers every key lookup through org.json's opt getters, which never throw.
 */
package json

import org.json.JSONObject

/** A server's JSON answer read leniently: a missing key or a body that is no JSON object reads as 0 or "". */
class JsonData private constructor(private val json: JSONObject) {
    fun getInt(key: String) = json.optInt(key)

    fun getLong(key: String) = json.optLong(key)

    fun getString(key: String): String = json.optString(key)

    companion object {
        // Parse errors are swallowed here, so bad text reads the same as an empty object.
        @JvmStatic
        fun parse(text: String) = JsonData(runCatching { JSONObject(text) }.getOrDefault(JSONObject()))
    }
}
