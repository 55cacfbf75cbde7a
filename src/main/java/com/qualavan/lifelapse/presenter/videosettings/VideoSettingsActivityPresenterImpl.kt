/*
 * Loads a project into the video settings view and writes changed orientation and camera choices
 * back to the database. setProjectId must finish loading before saveVideoSettings does anything,
 * because saving returns early while no project is held.
 */
package com.qualavan.lifelapse.presenter.videosettings

import android.app.Activity
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl
import com.qualavan.lifelapse.model.entities.CameraType
import com.qualavan.lifelapse.model.entities.OrientationType
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import io.reactivex.disposables.Disposable

class VideoSettingsActivityPresenterImpl(view: VideoSettingsActivityPresenter.View) :
        BaseActivityPresenterImpl<VideoSettingsActivityPresenter.View>(),
        VideoSettingsActivityPresenter {
    private var project: Project? = null

    init {
        this.view = view
    }

    override fun setProjectId(projectId: Long) {
        // -1 means no project id was passed, so the screen closes as cancelled.
        if (projectId != -1L) {

            var disposable: Disposable? = null
            disposable = ProjectDao.getProjectById(projectId)
                    .subscribe({ project ->
                        this.project = project

                        val orientationType = project.orientationType
                        // Anything that is not landscape counts as portrait, so portrait inverted
                        // also shows as portrait.
                        val portrait = orientationType != OrientationType.ORIENTATION_LANDSCAPE_INVERTED && orientationType != OrientationType.ORIENTATION_LANDSCAPE_NORMAL

                        // Index 0 is landscape and 1 is portrait, matching how saveVideoSettings
                        // maps the value back.
                        view?.setDimensionSelected(if (portrait) 1 else 0)
                        // The camera index is the enum ordinal. saveVideoSettings turns it back
                        // with CameraType.getCameraType.
                        view?.setCameraSelected(project.cameraType.ordinal)
                        disposable?.dispose()
                    }, { throwable ->
                        disposable?.dispose()
                        // A failed load closes the screen as cancelled.
                        view?.closeActivityForResult(Activity.RESULT_CANCELED, null)
                    })




        } else {
            view?.closeActivityForResult(Activity.RESULT_CANCELED, null)
        }

    }


    override fun saveVideoSettings(orientation: Int, camera: Int) {

        // Only 0 means landscape; any other value becomes portrait normal. A stored inverted
        // orientation therefore never compares equal below and is saved as the normal variant.
        val orientationType: OrientationType = if (orientation == 0)
            OrientationType.ORIENTATION_LANDSCAPE_NORMAL
        else
            OrientationType.ORIENTATION_PORTRAIT_NORMAL

        // No project loaded yet, so there is nothing to update
        if (project == null) return

        // Nothing changed, close without updating the project
        if (project?.orientationType === orientationType && project?.cameraType?.ordinal == camera) {
            view?.closeSettings()
            return
        }


        // The loaded project is changed in place before the write. If the update fails, the new
        // values stay in memory and the settings screen stays open.
        project?.orientationType = orientationType
        project?.cameraType = CameraType.getCameraType(camera)


        var disposable: Disposable? = null
        // project is non-null here because of the earlier return.
        disposable = ProjectDao.updateProject(project!!)
                .subscribe({ u ->
                    view?.closeSettings()
                    disposable?.dispose()
                }, { throwable ->
                    disposable?.dispose()
                })


    }

}
