/*
 * Lists the states a shop item's status can take; ShopItem starts at LOCK.
 */
package com.qualavan.lifelapse.model.entities

enum class StoreStatus{
    LOCK,
    UNLOCK,
    PURCHASED,
    FREE,
    CANCELLED
}
