/*
 * Models a project soundtrack choice stored through Realm: a bundled raw-resource track, a
 * placeholder choice, or audio picked from a file path. The status is kept as an Int id and
 * converted to and from AudioStatus by the get and set pair, which the constructors also use.
 * Equality and hashing rely on status and res alone. The companion builds placeholder instances
 * and assembles the default catalogue.
 */
package com.qualavan.lifelapse.model.entities

import com.qualavan.lifelapse.R
import io.realm.RealmObject

open class ProjectAudio : RealmObject {

    var storeId = ""
    var name = ""
    var path = ""
    var imgRes = -1
    var res = -1
    var isExternalAudio = false

    // Stored as the id of the AudioStatus
    private var status: Int = 0

    /**
     * Converts the stored id back to the enum on every call; nothing is cached.
     */
    fun getStatus(): AudioStatus = AudioStatus.getAudioStatus(status)

    fun setStatus(status: AudioStatus) {
        this.status = AudioStatus.getAudioStatusId(status.name)
    }

    constructor() : super()

    constructor(res: Int, name: String, imgRes: Int, status: AudioStatus) : super() {
        this.res = res
        this.name = name
        this.imgRes = imgRes
        setStatus(status)
    }

    constructor(res: Int, name: String, imgRes: Int, status: AudioStatus, storeId: String) : super() {
        this.res = res
        this.name = name
        this.imgRes = imgRes
        setStatus(status)
        this.storeId = storeId
    }

    /**
     * Marks the entry as external, leaves res at -1 and sets ADD status, so under equals it
     * matches the add placeholder and every other external entry whatever its path.
     */
    constructor(path: String, name: String?) : super() {
        this.path = path
        this.name = name ?: ""
        this.isExternalAudio = true
        this.imgRes = R.drawable.img_audio_none
        setStatus(AudioStatus.ADD)
    }

    /**
     * Entries built from a raw resource keep an empty path, so they get only the scheme prefix.
     */
    fun getFullPath(): String = "file://$path"

    /**
     * Name, path and storeId play no part; arguments that are not ProjectAudio go to the
     * superclass comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ProjectAudio) {
            return super.equals(other)
        } else {
            return other.getStatus() == this.getStatus() && other.res == this.res
        }

    }

    /**
     * Uses the same two fields as equals, so equal objects share a hash.
     */
    override fun hashCode(): Int {
        var result = getStatus().hashCode()
        result = 31 * result + res
        return result
    }

    companion object {

        /**
         * Each read of these properties constructs a new instance rather than returning a shared
         * one.
         */
        @JvmStatic
        val original: ProjectAudio
            get() = ProjectAudio(-1, "Original", R.drawable.img_audio_none, AudioStatus.ORIGINAL)

        @JvmStatic
        val none: ProjectAudio
            get() = ProjectAudio(-1, "None", R.drawable.img_audio_none, AudioStatus.NONE)

        val add: ProjectAudio
            get() = ProjectAudio(-1, "Add", R.drawable.img_audio_add, AudioStatus.ADD)

        /**
         * Adds add, then original only when requested, then none, then ten paid tracks, so the
         * list holds 13 entries with the original choice and 12 without it.
         */
        fun getDefaultAudios(withOriginal: Boolean): ArrayList<ProjectAudio> {
            val returnedAudios = ArrayList<ProjectAudio>()
            returnedAudios.add(add)
            if (withOriginal) {
                returnedAudios.add(original)
            }
            returnedAudios.add(none)
            returnedAudios.addAll(arrayListOf(
                    ProjectAudio(R.raw.full_golden_skies_2_0179, "Electric 1", R.drawable.img_audio_golden, AudioStatus.PAID, "purchase_audio_electric_1"),
                    ProjectAudio(R.raw.full_the_cove_0164, "Pop 3", R.drawable.img_audio_tofino, AudioStatus.PAID, "purchase_audio_pop_3"),
                    ProjectAudio(R.raw.full_we_re_taking_off_0155, "Pop 4", R.drawable.img_audio_mavic, AudioStatus.PAID, "purchase_audio_pop_4"),
                    ProjectAudio(R.raw.full_double_shots_0160, "Rock 2", R.drawable.img_audio_beaufort, AudioStatus.PAID, "purchase_audio_rock_2"),
                    ProjectAudio(R.raw.full_the_wood_traveler_0146, "Folk", R.drawable.img_audio_boland, AudioStatus.PAID, "purchase_audio_folk"),
                    ProjectAudio(R.raw.full_home_organ_0159, "Indie Rock", R.drawable.img_audio_whitby, AudioStatus.PAID, "purchase_audio_indie_rock"),
                    ProjectAudio(R.raw.full_a_day_in_the_sun_0190, "Piano 2", R.drawable.img_audio_gilbert, AudioStatus.PAID, "purchase_audio_piano_2"),
                    ProjectAudio(R.raw.full_it_ain_t_enough_0136, "Rock 3", R.drawable.img_audio_aint, AudioStatus.PAID, "purchase_audio_rock_3"),
                    ProjectAudio(R.raw.full_truth_to_tell_0144, "Piano 3", R.drawable.img_audio_murphy, AudioStatus.PAID, "purchase_audio_piano_3"),
                    ProjectAudio(R.raw.full_different_futures_0178, "Pop 5", R.drawable.img_audio_kiwanda, AudioStatus.PAID, "purchase_audio_pop_5")
            ))
            return returnedAudios
        }
    }
}
