/*
 * Defines the paid audio tracks as shop entries, each pairing a purchase id with an artwork
 * drawable. The companion builds ten fixed entries and passes them as one list to StoreManager to
 * form paidAudios. getPaidSong maps an id back to its entry and runs the same check on a one-item
 * list.
 */
package com.qualavan.lifelapse.model.entities

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.managers.StoreManager

/**
 * All fields are mutable. Title, description, price and type default to empty strings, so the
 * entries below set only id and artwork, and status starts as LOCK.
 */
data class ShopItem(var id: String,
                    var imgRes: Int,
                    var title: String = "",
                    var description: String = "",
                    var price: String = "",
                    var type: String = "",
                    var status: StoreStatus = StoreStatus.LOCK){

    companion object {
        /**
         * These must be declared above paidAudios, because companion initializers run top to
         * bottom and the list reads them.
         */
        private val electric = ShopItem("purchase_audio_electric_1", R.drawable.img_audio_golden)
        private val popThird = ShopItem("purchase_audio_pop_3", R.drawable.img_audio_tofino)
        private val popFour = ShopItem("purchase_audio_pop_4", R.drawable.img_audio_mavic)
        private val rockTwo = ShopItem("purchase_audio_rock_2", R.drawable.img_audio_beaufort)
        private val folk = ShopItem("purchase_audio_folk", R.drawable.img_audio_boland)
        private val rock = ShopItem("purchase_audio_indie_rock", R.drawable.img_audio_whitby)
        private val pianoTwo = ShopItem("purchase_audio_piano_2", R.drawable.img_audio_gilbert)
        private val rockThird = ShopItem("purchase_audio_rock_3", R.drawable.img_audio_aint)
        private val pianoThird = ShopItem("purchase_audio_piano_3", R.drawable.img_audio_murphy)
        private val popFive = ShopItem("purchase_audio_pop_5", R.drawable.img_audio_kiwanda)

        val paidAudios = StoreManager.checkAudioShopItemsAreUnlocked(arrayListOf(electric,
                popThird,
                popFour,
                rockTwo,
                folk,
                rock,
                pianoTwo,
                rockThird,
                pianoThird,
                popFive))

        /**
         * A null or unknown id falls to else and yields null. A known id returns the shared
         * companion instance rather than a new object.
         */
        fun getPaidSong(id: String?): ShopItem? {
            val song = when (id) {
                "purchase_audio_electric_1" -> electric
                "purchase_audio_pop_3" -> popThird
                "purchase_audio_pop_4" -> popFour
                "purchase_audio_rock_2" -> rockTwo
                "purchase_audio_folk" -> folk
                "purchase_audio_indie_rock" -> rock
                "purchase_audio_piano_2" -> pianoTwo
                "purchase_audio_rock_3" -> rockThird
                "purchase_audio_piano_3" -> pianoThird
                "purchase_audio_pop_5" -> popFive
                else -> null
            }
            var returnSong: ShopItem? = null
            if(song != null) {
                val array = arrayListOf(song)
                StoreManager.checkAudioShopItemsAreUnlocked(array)
                // The check's return value is unused here; the result is whatever the list holds
                // at index 0 after the call.
                returnSong = array[0]
            }

            return returnSong
        }
    }
}
