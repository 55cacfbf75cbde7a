/*
 * Three constants, Free, Year and Month, with no fields or behavior.
 */
package com.qualavan.lifelapse.view.activities.store

enum class SubType {
    Free, Year, Month
}
