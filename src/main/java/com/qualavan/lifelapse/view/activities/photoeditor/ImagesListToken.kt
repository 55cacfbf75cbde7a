/*
 * Gson type token that describes a list of strings for JSON parsing.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.google.gson.reflect.TypeToken

class ImagesListToken : TypeToken<List<String>>()
