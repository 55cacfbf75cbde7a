/*
 * Holds one feature's text, sort order and active flag.
 */
package com.qualavan.lifelapse.view.activities.store

data class ProgramFeature(val order: Int = 0, val featureText: String, val active: Boolean = true)
