/*
 * Declares a single contract for supplying a prefix source name string.
 */
package com.qualavan.lifelapse.base

@Deprecated(message = "Do not use this class. It will be removed soon. Stick to MVP")
interface CacheLiveDataDelegate {
    fun getPrefixSourceName(): String
}
