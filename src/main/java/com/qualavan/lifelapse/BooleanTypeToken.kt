/*
 * Captures the generic Boolean type so Gson can deserialize stored JSON into a Boolean.
 */
package com.qualavan.lifelapse

import com.google.gson.reflect.TypeToken

internal class BooleanTypeToken : TypeToken<Boolean>()
