/*
 * Stateless shared comparator for arrays holding two dimensions at indices 0 and 1.
 */
package com.qualavan.lifelapse.view.activities.editor

import java.util.Comparator

// Orders sizes descending by their longer side, then by their shorter side.
private object SetInitParamsComparator : Comparator<IntArray> {

    /**
     * Example: [1080, 1920] against [1920, 1440] ties at 1920, then 1080 < 1440 gives 1, so the
     * second sorts first.
     */
    override fun compare(o1: IntArray?, o2: IntArray?): Int {
        val o1Max = Math.max(o1!![0], o1[1])
        val o2Max = Math.max(o2!![0], o2[1])
        if (o1Max > o2Max) return -1
        else if (o1Max < o2Max) return 1
        else {
            val o1Min = Math.min(o1[0], o1[1])
            val o2Min = Math.min(o2[0], o2[1])
            if (o1Min > o2Min) return -1
            else if (o1Min < o2Min) return 1
            else return 0
        }
    }
}
