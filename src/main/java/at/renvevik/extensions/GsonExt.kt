/*
 * Deserializes JSON with Gson into a reified type, keeping generic type arguments.
 */
package at.renvevik.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> Gson.fromJson(json: String) = fromJson<T>(json, object: TypeToken<T>(){}.type)
