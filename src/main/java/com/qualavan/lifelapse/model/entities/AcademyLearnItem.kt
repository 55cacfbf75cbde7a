/*
 * Data holder for one learn entry; every field except type may be null.
 */
package com.qualavan.lifelapse.model.entities

data class AcademyLearnItem(
    val type: LearnType,
    val title: String? = null,
    val lesson: String? = null,
    val time: String? = null,
    val imageResource: Int? = null
)
