package com.qualavan.lifelapse.view.activities.photoeditor

import java.util.Comparator

// Orders sizes from largest to smallest: by longer side, then by shorter side.
private object SizeComparator : Comparator<IntArray> {

    /**
     * Each array needs two sides; for example, [1920,1080] precedes [720,1280], and [1920,1080]
     * precedes [1920,720].
     */
    override fun compare(o1: IntArray, o2: IntArray): Int {
        var max1 = Math.max(o1[0], o1[1])
        var max2 = Math.max(o2[0], o2[1])
        return if (max1 > max2) {
            -1
        } else if (max1 < max2) {
            1
        } else {
            max1 = Math.min(o1[0], o1[1])
            max2 = Math.min(o2[0], o2[1])
            // Arguments are reversed so the shorter side also sorts descending.
            max2.compareTo(max1)
        }
    }
}
