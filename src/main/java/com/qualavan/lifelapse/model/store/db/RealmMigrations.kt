/*
 * Upgrades stored Realm data step by step from oldVersion. Each block runs when `version` is below
 * its number and then increments it, so a database at version 3 runs the blocks for 4 through 8 in
 * order. Early steps add fields and a ProjectAudio link to the schema. The later steps make audio
 * fields required and rewrite each Project's `audio` through getDefaultAudio, which creates a
 * fresh ProjectAudio object for every project it touches.
 */
package com.qualavan.lifelapse.model.store.db

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.AudioStatus
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmMigration

class RealmMigrations : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var version = oldVersion
        val schema = realm.schema
        // The `?.` lookups mean a missing class skips the change, but the version still advances.
        if (version < 2) {
            schema["Project"]?.addField("isBoomerang", Boolean::class.java)
            version++
        }
        if (version < 3) {
            schema["ProjectItem"]?.addField("isImport", Boolean::class.java)
            version++
        }
        if (version < 4) {
            schema["ProjectAudio"]?.addField("path", String::class.java)?.addField("isExternalAudio", Boolean::class.java)
            version++
        }
        if (version < 5) {
            val projectAudio = schema["ProjectAudio"]
            // `!!` throws if the ProjectAudio class is absent; step 4 already works on that class.
            schema["Project"]?.addRealmObjectField("externalAudio", projectAudio!!)
            version++
        }
        if (version < 6) {
            // Booleans added with addField start as required, so `example` is then made nullable
            // explicitly.
            schema["Project"]?.addField("tiltData", String::class.java)?.addField("adjustmentsData", String::class.java)?.addField("example", Boolean::class.java)?.setNullable("example", true)
            version++
        }
        if (version < 7) {
            schema["ProjectAudio"]?.setNullable("name", false)?.setNullable("path", false)?.setNullable("storeId", false)

            // Projects with an external audio get a new default audio chosen by type. The link is
            // cleared for every such project, including types other than PHOTO and VIDEO, whose
            // audio stays unchanged.
            schema["Project"]?.transform { obj ->
                if (obj.getObject("externalAudio") != null) {
                    val type = obj.getInt("type")
                    if (type == ProjectItemsType.PHOTO.ordinal) {
                        obj.setObject("audio", getDefaultAudio(realm, true))
                    } else if (type == ProjectItemsType.VIDEO.ordinal) {
                        obj.setObject("audio", getDefaultAudio(realm, false))
                    }
                    obj.setNull("externalAudio")
                }
            }
            // Runs after the transform has cleared every externalAudio link, then removes all
            // external audio objects.
            realm.where("ProjectAudio").equalTo("isExternalAudio", true).findAll().deleteAllFromRealm()
            version++
        }
        if (version < 8) {
            // Reset the audio of projects without external audio to the default one
            schema["Project"]?.transform { obj ->
                if (obj.getObject("externalAudio") == null) {
                    // -1 marks a project with no audio object, and those are left untouched. Any
                    // existing audio, whatever its res value, including 0, is replaced by a fresh
                    // default.
                    val audio = obj.getObject("audio")?.getInt("res") ?: -1
                    if (audio != -1) {
                        val type = obj.getInt("type")
                        if (type == ProjectItemsType.PHOTO.ordinal) {
                            obj.setObject("audio", getDefaultAudio(realm, true))
                        } else if (type == ProjectItemsType.VIDEO.ordinal) {
                            obj.setObject("audio", getDefaultAudio(realm, false))
                        }
                    }
                }
            }
        }
    }

    /**
     * Photo projects get "None" with NONE status and others "Original" with ORIGINAL. storeId and
     * path are set to empty strings because step 7 made those fields required.
     */
    private fun getDefaultAudio(realm: DynamicRealm, isPhotoProject: Boolean): DynamicRealmObject {
        val audio = realm.createObject("ProjectAudio")
        audio.apply {
            setInt("imgRes", R.drawable.img_audio_none)
            setBoolean("isExternalAudio", false)
            setString("storeId", "")
            setString("path", "")
            setString("name", if (isPhotoProject) "None" else "Original")
            setInt("status", if (isPhotoProject) AudioStatus.NONE.ordinal else AudioStatus.ORIGINAL.ordinal)
        }
        return audio
    }
}
