/*
 * Enumerates five fixed learning categories, declared in this order.
 */
package com.qualavan.lifelapse.model.entities

enum class LearnType {
    LIGHTING,
    ANIMATION,
    TRIPOD,
    TOOLS,
    PREPARING
}
