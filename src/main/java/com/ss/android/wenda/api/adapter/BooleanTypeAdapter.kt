/*
 * Gson adapter that reads a nullable Boolean leniently from JSON booleans, nulls, numbers or
 * strings, and writes it back as a JSON boolean or null.
 */
package com.ss.android.wenda.api.adapter

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class BooleanTypeAdapter : TypeAdapter<Boolean?>() {
    override fun read(`in`: JsonReader): Boolean? {
        return readValue(`in`)
    }

    override fun write(out: JsonWriter, value: Boolean?) {
        writeValue(out, value)
    }

    fun writeValue(out: JsonWriter, value: Boolean?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

    fun readValue(`in`: JsonReader): Boolean? {
        val token = `in`.peek()
        when (token) {
            JsonToken.BOOLEAN -> return `in`.nextBoolean()
            JsonToken.NULL -> {
                `in`.nextNull()
                return null
            }
            // Any integer other than zero gives true; nextInt throws for non-integer values such
            // as 1.5.
            JsonToken.NUMBER -> return `in`.nextInt() != 0
            JsonToken.STRING -> return parseBoolean(`in`.nextString())
            else -> throw JsonParseException("Expected BOOLEAN or NUMBER but was $token")
        }
    }

    /**
     * Null, empty, "false" in any case, or "0" give false; anything else, such as "TRUE", "yes" or
     * "2", gives true.
     */
    private fun parseBoolean(str: String?): Boolean {
        return if (str == null || str.isEmpty()) {
            false
        } else {
            "true".equals(str, ignoreCase = true) || (!"false".equals(str, ignoreCase = true) && "0" != str)
        }
    }
}
