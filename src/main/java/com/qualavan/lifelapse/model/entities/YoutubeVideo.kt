/*
 * Holds a video's id, title and time as read-only text, each empty by default.
 */
package com.qualavan.lifelapse.model.entities

data class YoutubeVideo(val id: String = "", val title: String = "", val time: String = "")
