/*
 * Lists the selectable frame aspect ratios as display label plus width and height parts, and picks
 * either a single one by position or the set offered for an orientation.
 */
package com.qualavan.lifelapse.model.entities

enum class AspectRatio(
    val viewName: String,
    val aspectX: Int,
    val aspectY: Int
) {
    /**
     * The 0 by 0 parts mark this entry as having no fixed ratio.
     */
    original("Original", 0, 0),
    _9to16("9:16", 9, 16),
    _10to16("10:16", 10, 16),
    _3to4("3:4", 3, 4),
    _1to1("1:1", 1, 1),
    _4to3("4:3", 4, 3),
    _16to10("16:10", 16, 10),
    _16to9("16:9", 16, 9);

    companion object {
        /**
         * Looks the entry up by declaration position, so id 1 gives _9to16, and any id outside 0
         * to 7 throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun getAspectRatioType(id: Int) = values()[id]

        /**
         * The result always starts with 1:1 and never holds original; true adds 3:4, 9:16, 10:16
         * and false adds 4:3, 16:9, 16:10.
         */
        @JvmStatic
        fun getAspectRatios(forHorizontal: Boolean): List<AspectRatio> {
            val aspects = mutableListOf<AspectRatio>()
            aspects.add(_1to1)
            if (forHorizontal) {
                aspects.add(_3to4)
                aspects.add(_9to16)
                aspects.add(_10to16)
            } else {
                aspects.add(_4to3)
                aspects.add(_16to9)
                aspects.add(_16to10)
            }
            return aspects
        }
    }
}
