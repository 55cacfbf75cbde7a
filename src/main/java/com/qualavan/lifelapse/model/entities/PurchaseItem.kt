/*
 * Holds one store product's sku, display price parts, price in micros and a StoreStatus that
 * starts as LOCK, with equality keyed on a non-empty sku.
 */
package com.qualavan.lifelapse.model.entities

class PurchaseItem {

    var sku: String? = ""
    var price = ""
    var priceSymbol = ""
    var status = StoreStatus.LOCK
    var priceMicros: Long = 0

    constructor(sku: String, status: StoreStatus) : super() {
        this.sku = sku
        this.status = status
    }

    constructor(sku: String, priceSymbol: String, price: String, priceMicros: Long, status: StoreStatus) : super() {
        this.sku = sku
        this.price = price
        this.priceSymbol = priceSymbol
        this.priceMicros = priceMicros
        this.status = status
    }

    override fun equals(other: Any?): Boolean {
        if (other is PurchaseItem) {
            val otherSku = other.sku
            val ownSku = this.sku
            // Both skus must be non-null and non-empty to match, so two items with empty skus
            // never compare equal.
            return otherSku != null && ownSku != null && otherSku.isNotEmpty() && ownSku.isNotEmpty() && otherSku == ownSku
        }
        return super.equals(other)
    }

    /**
     * A null sku hashes to 0.
     */
    override fun hashCode(): Int = sku?.hashCode() ?: 0
}
