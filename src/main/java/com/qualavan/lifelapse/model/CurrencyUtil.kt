/*
 * Builds a currency-to-locale map once, when the object is first used, and strips a formatted
 * price down to its symbol.
 */
package com.qualavan.lifelapse.model

import java.util.Currency
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap

object CurrencyUtil {
    //  Maps each currency to a locale that uses it, sorted by currency code:
    var currencyLocaleMap: SortedMap<Currency, Locale> =
        TreeMap(Comparator<Currency> { c1, c2 -> c1.currencyCode.compareTo(c2.currencyCode) })

    init {
        for (locale in Locale.getAvailableLocales()) {
            try {
                // Locales whose currency lookup fails are skipped. A later locale that shares a
                // currency replaces the earlier entry.
                val currency = Currency.getInstance(locale)
                currencyLocaleMap[currency] = locale
            } catch (e: Exception) {
            }
        }
    }

    fun extractCurrencySymbol(price: String): String {
        // For "$1,234.50" this leaves "$"; spaces and any other characters stay.
        return price.replace(Regex("[0-9]"), "")
            .replace(".", "")
            .replace(",", "")
    }
}
