/*
 * Builds a WritableNativeMap from key-value pairs, choosing the put call by each value's runtime
 * type: nested maps, strings, ints, booleans and null. A Long, Double or any other type throws
 * IllegalArgumentException naming the class.
 */
package com.galridex.util

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

object ReactNativeExtensions {
    fun writableMapOf(vararg pairs: Pair<String, Any?>): WritableMap {
        val map = WritableNativeMap()
        for ((key, value) in pairs) {
            when (value) {
                is ReadableMap -> map.putMap(key, value)
                is String -> map.putString(key, value)
                is Int -> map.putInt(key, value)
                is Boolean -> map.putBoolean(key, value)
                null -> map.putNull(key)
                else -> throw IllegalArgumentException("Unsupported value type ${value.javaClass.name}")
            }
        }
        return map
    }
}
