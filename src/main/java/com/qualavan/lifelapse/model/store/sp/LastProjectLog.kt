/*
 * Keeps a record of the most recent project's settings and results in Hawk key-value storage, one
 * key per field. Each property reads or writes its key on every access, with no cached copy, so
 * values persist and toString shows what is currently stored. A key that was never written reads
 * back as null. clear() nulls the project fields but leaves the pro status and last-checking time
 * as they are. Hawk has to be built before any property is touched.
 */
package com.qualavan.lifelapse.model.store.sp

import com.orhanobut.hawk.Hawk

object LastProjectLog {
    /**
     * Properties look values up only by these exact strings, so renaming a key makes anything
     * already stored under the old name unreachable.
     */
    private val KEY_IS_NEW_PROJECT = "last_project_is_new_project"
    private val KEY_IS_GALLERY_IMPORT = "last_project_is_gallery_import"
    private val KEY_IS_CAMERA_IMPORT = "last_project_is_camera_import"
    private val KEY_IS_PHOTO_PROJECT = "last_project_is_photo_project"
    private val KEY_COUNT_ADDED_ITEMS = "last_project_count_added_items"
    private val KEY_IS_FIRST_RENDER_SUCCESS = "last_project_is_first_render_success"
    private val KEY_COUNT_REPEATED_TIMES = "last_project_count_repeated_times"
    private val KEY_DURATION = "last_project_duration"
    private val KEY_ADDED_MUSIC = "last_project_added_music"
    private val KEY_SPEED_SETTING = "last_project_speed_setting"
    private val KEY_IS_BOOMERANG_ENABLED = "last_project_is_boomerang_enabled"
    private val KEY_SELECTED_FILTER = "last_project_selected_filter"
    private val KEY_IS_EXPORT_SELECTED_AS_GIF = "last_project_is_export_selected_as_gif"
    private val KEY_IS_SECOND_RENDER_SUCCESS = "last_project_is_second_render_success"
    private val KEY_IS_APPLYING_EFFECTS_SUCCESS = "last_project_is_applying_effects_success"
    private val KEY_IS_WATERMARK_APPLIED = "last_project_is_watermark_applied"
    private val KEY_IS_AVAILABLE_PRO_STATUS = "last_project_is_available_pro_status"
    private val KEY_TIME_LAST_CHECKING = "last_project_time_last_checking"

    /**
     * Labels each value with the key it is stored under. Every interpolated property does its own
     * Hawk read, so one call performs 18 reads.
     */
    override fun toString(): String {

        // isFirstRenderRun, isSecondRenderRun and isApplyingEffectsRun appear under the keys
        // ending in _success because those are the keys they are stored under.
        return "###############################\n" +
                "\n" +
                "Last project log:\n" +
                " - $KEY_IS_NEW_PROJECT: ${isNewProject}\n" +
                " - $KEY_IS_GALLERY_IMPORT: ${isGalleryImport}\n" +
                " - $KEY_IS_CAMERA_IMPORT: ${isCameraImport}\n" +
                " - $KEY_IS_PHOTO_PROJECT: ${isPhotoProject}\n" +
                " - $KEY_COUNT_ADDED_ITEMS: $countAddedItems\n" +
                " - $KEY_IS_FIRST_RENDER_SUCCESS: $isFirstRenderRun\n" +
                " - $KEY_COUNT_REPEATED_TIMES: $countRepeatedTimes\n" +
                " - $KEY_DURATION: $duration\n" +
                " - $KEY_ADDED_MUSIC: $addedMusic\n" +
                " - $KEY_SPEED_SETTING: $speedSetting\n" +
                " - $KEY_IS_BOOMERANG_ENABLED: $isBoomerangEnabled\n" +
                " - $KEY_SELECTED_FILTER: $selectedFilter\n" +
                " - $KEY_IS_EXPORT_SELECTED_AS_GIF: $isExportSelectedAsGif\n" +
                " - $KEY_IS_SECOND_RENDER_SUCCESS: $isSecondRenderRun\n" +
                " - $KEY_IS_APPLYING_EFFECTS_SUCCESS: $isApplyingEffectsRun\n" +
                " - $KEY_IS_WATERMARK_APPLIED: $isWaterMarkApplied\n" +
                " - $KEY_IS_AVAILABLE_PRO_STATUS: $isAvailableLastProStatus\n" +
                " - $KEY_TIME_LAST_CHECKING: $timeLastChecking\n" +
                "\n" +
                "\n" +
                "###############################\n" +
                "\n" +
                "\n" +
                "\n"
    }

    /**
     * Resets 16 project fields to null. isAvailableLastProStatus and timeLastChecking are not
     * reset, so they carry over from one project to the next.
     */
    fun clear() {
        // A bare null has type Nothing?, which can be assigned to every Boolean?, Int? or String?
        // property below, so this one value serves all the assignments.
        val nulled = null
        isNewProject = nulled
        isGalleryImport = nulled
        isCameraImport = nulled
        isPhotoProject = nulled
        countAddedItems = nulled
        isFirstRenderRun = nulled
        countRepeatedTimes = nulled
        duration = nulled
        addedMusic = nulled
        speedSetting = nulled
        isBoomerangEnabled = nulled
        selectedFilter = nulled
        isExportSelectedAsGif = nulled
        isSecondRenderRun = nulled
        isApplyingEffectsRun = nulled
        isWaterMarkApplied = nulled
    }

    /**
     * Each property's type is inferred from the cast default in its getter, here Boolean?.
     * Hawk.get returns that null when the key is absent.
     */
    var isNewProject
        get() = Hawk.get(KEY_IS_NEW_PROJECT, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_NEW_PROJECT, value)
        }
    var isGalleryImport
        get() = Hawk.get(KEY_IS_GALLERY_IMPORT, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_GALLERY_IMPORT, value)
        }
    var isCameraImport
        get() = Hawk.get(KEY_IS_CAMERA_IMPORT, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_CAMERA_IMPORT, value)
        }
    var isPhotoProject
        get() = Hawk.get(KEY_IS_PHOTO_PROJECT, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_PHOTO_PROJECT, value)
        }
    /**
     * Int? value: null means nothing was recorded, which is different from a stored 0.
     */
    var countAddedItems
        get() = Hawk.get(KEY_COUNT_ADDED_ITEMS, null as Int?)
        set(value) {
            Hawk.put(KEY_COUNT_ADDED_ITEMS, value)
        }
    var isFirstRenderRun
        get() = Hawk.get(KEY_IS_FIRST_RENDER_SUCCESS, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_FIRST_RENDER_SUCCESS, value)
        }
    /**
     * Held as String?, unlike countAddedItems which is Int?, so any number stored here must be
     * written as text. duration, addedMusic and selectedFilter are String? as well.
     */
    var countRepeatedTimes
        get() = Hawk.get(KEY_COUNT_REPEATED_TIMES, null as String?)
        set(value) {
            Hawk.put(KEY_COUNT_REPEATED_TIMES, value)
        }
    var duration
        get() = Hawk.get(KEY_DURATION, null as String?)
        set(value) {
            Hawk.put(KEY_DURATION, value)
        }
    var addedMusic
        get() = Hawk.get(KEY_ADDED_MUSIC, null as String?)
        set(value) {
            Hawk.put(KEY_ADDED_MUSIC, value)
        }
    var speedSetting
        get() = Hawk.get(KEY_SPEED_SETTING, null as Int?)
        set(value) {
            Hawk.put(KEY_SPEED_SETTING, value)
        }
    var isBoomerangEnabled
        get() = Hawk.get(KEY_IS_BOOMERANG_ENABLED, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_BOOMERANG_ENABLED, value)
        }
    var selectedFilter
        get() = Hawk.get(KEY_SELECTED_FILTER, null as String?)
        set(value) {
            Hawk.put(KEY_SELECTED_FILTER, value)
        }
    var isExportSelectedAsGif
        get() = Hawk.get(KEY_IS_EXPORT_SELECTED_AS_GIF, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_EXPORT_SELECTED_AS_GIF, value)
        }
    var isSecondRenderRun
        get() = Hawk.get(KEY_IS_SECOND_RENDER_SUCCESS, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_SECOND_RENDER_SUCCESS, value)
        }
    var isApplyingEffectsRun
        get() = Hawk.get(KEY_IS_APPLYING_EFFECTS_SUCCESS, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_APPLYING_EFFECTS_SUCCESS, value)
        }
    var isWaterMarkApplied
        get() = Hawk.get(KEY_IS_WATERMARK_APPLIED, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_WATERMARK_APPLIED, value)
        }
    /**
     * clear() leaves this untouched, together with timeLastChecking.
     */
    var isAvailableLastProStatus
        get() = Hawk.get(KEY_IS_AVAILABLE_PRO_STATUS, null as Boolean?)
        set(value) {
            Hawk.put(KEY_IS_AVAILABLE_PRO_STATUS, value)
        }
    /**
     * Long? value. The object only stores the number, so the caller decides what it measures.
     */
    var timeLastChecking
        get() = Hawk.get(KEY_TIME_LAST_CHECKING, null as Long?)
        set(value) {
            Hawk.put(KEY_TIME_LAST_CHECKING, value)
        }
}
