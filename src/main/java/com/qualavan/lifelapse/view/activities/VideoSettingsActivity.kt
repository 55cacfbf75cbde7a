/*
 * Configures a new video by letting the user pick an output dimension and a camera option, then
 * import images for it. onCreate passes the project id to the presenter and fills both segment
 * controls from string arrays; the presenter can later preselect them through setDimensionSelected
 * and setCameraSelected. Tapping Next requests storage permission, opens ImagesSelectActivity,
 * decodes the returned JSON path list and hands it to processImportedImages. A non-empty list is
 * returned to the caller with RESULT_OK and the chosen options are saved; an empty list leaves
 * through closeSettings.
 */
package com.qualavan.lifelapse.view.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.presenter.videosettings.VideoSettingsActivityPresenter
import com.qualavan.lifelapse.tools.ext.putExtra
import com.qualavan.lifelapse.view.widgets.SegmentControlView
import io.reactivex.disposables.Disposable
import rx_activity_result2.RxActivityResult

class VideoSettingsActivity : BaseMvpActivity<VideoSettingsActivityPresenter>(), VideoSettingsActivityPresenter.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra yields -1L, which is passed on to the presenter unchanged.
        presenter.setProjectId(intent.getLongExtra("BaseActivityProjectId", -1L))

        this.findViewById<SegmentControlView>(R.id.videoSettingsDimensionControl).setContent(layoutInflater,
                resources.getStringArray(R.array.video_settings_screen_dimension))
        this.findViewById<SegmentControlView>(R.id.videoSettingsCameraControl).setContent(layoutInflater,
                resources.getStringArray(R.array.video_settings_screen_camera))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_video_settings, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the Next item starts the import, and only while the presenter's isBtnNotClicked
        // returns true; every item still falls through to super.
        if (this.presenter.isBtnNotClicked() && menuItem.itemId == R.id.videoSettingsMenuNext) {
            // Declared before assignment so the success and error lambdas can dispose of this same
            // subscription once it finishes.
            var disposable: Disposable? = null
            // A denied permission emits false, which the filter drops, so the picker never opens
            // and nothing else happens.
            disposable = RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .filter { aBoolean -> aBoolean }
                    .flatMap {
                        val intent = Intent(this@VideoSettingsActivity, ImagesSelectActivity::class.java)
                        intent.putExtra("multyMode", true)
                        RxActivityResult.on(this)
                                .startIntent(intent)
                    }
                    .map { result ->
                        // The selected images come back as a JSON array of paths
                        val imagesStr: String? = result.data()?.extras?.get("images") as String?
                        val images: List<String> = imagesStr?.let {
                            // TypeToken keeps the List<String> element type for Gson; a JSON array
                            // of two paths becomes a two-item list, and a missing "images" extra
                            // gives an empty list.
                            Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                        } ?: ArrayList()
                        // The result travels with the paths so the subscriber can call back
                        // through result.targetUI().
                        result to images
                    }
                    .subscribe({ pair ->
                        (pair.first.targetUI() as? VideoSettingsActivity)?.processImportedImages(pair.second)
                        // Both the success and the error branch dispose, so each tap leaves no
                        // live subscription behind.
                        disposable?.dispose()
                    }) { disposable?.dispose() }
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Builds the reply intent first, but it is only set as the result when at least one path was
     * picked.
     */
    internal fun processImportedImages(imagesPath: List<String>) {
        val intent = Intent().putExtra("images" to imagesPath)
        if (imagesPath.isNotEmpty()) {
            setResult(Activity.RESULT_OK, intent)

            val dims = this.findViewById<SegmentControlView>(R.id.videoSettingsDimensionControl).selectedItems
            val cams = this.findViewById<SegmentControlView>(R.id.videoSettingsCameraControl).selectedItems
            // Settings are saved only when both controls have a selection, and only their first
            // items are used; with dims [1] and cams [] nothing is saved, yet the activity still
            // finishes with RESULT_OK.
            if (dims.isNotEmpty()) {
                if (cams.isNotEmpty()) {
                    presenter.saveVideoSettings(dims[0], cams[0])
                }
            }

            this@VideoSettingsActivity.finish()
        } else {
            closeSettings()
        }
    }

    /**
     * The presenter passes an index that is forwarded unchanged to
     * SegmentControlView.setSelection.
     */
    override fun setCameraSelected(type: Int) {
        this.findViewById<SegmentControlView>(R.id.videoSettingsCameraControl).setSelection(type)
    }

    override fun setDimensionSelected(type: Int) {
        this.findViewById<SegmentControlView>(R.id.videoSettingsDimensionControl).setSelection(type)
    }

    /**
     * Leaves through back handling, so no result is set here.
     */
    override fun closeSettings() {
        onBackPressed()
    }
}
