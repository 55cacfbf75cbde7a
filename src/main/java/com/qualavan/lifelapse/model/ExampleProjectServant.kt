/*
 * Creates an example project from bundled photos. The zipped resource is copied to internal
 * storage and unzipped into the cache, then its numbered JPEGs are read in parallel, saved as
 * project items, and the project is stored. addExampleProjectIfCan guards this with a stored flag,
 * so it runs once unless forced. All the work runs blocking inside the Single's map, so the thread
 * the caller subscribes on does it.
 */
package com.qualavan.lifelapse.model

import android.content.Context
import com.glidebitmappool.GlideBitmapFactory
import com.qualavan.lifelapse.MainApplication
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.entities.Filter
import com.qualavan.lifelapse.model.entities.OrientationType
import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao
import com.qualavan.lifelapse.tools.ext.copyFiletoInternalStorage
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import ir.mahdi.mzip.zip.ZipArchive
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

class ExampleProjectServant {
    private val context: Context = MainApplication.appComponent.context

    fun addExampleProjectIfCan(force: Boolean = false): Single<Boolean> {
        return if (AppStore.exampleProjectAdded && !force) Single.just(false)
        else ExampleProjectServant().addExampleProject().doOnSuccess {
            AppStore.exampleProjectAdded = true
        }.map { true }
    }

    private fun addExampleProject(): Single<Project> {
        return Single.just(Object()).map {
            val filePath = context.copyFiletoInternalStorage(R.raw.examples, "examples.zip")

            val targetLocation =
                "${context.cacheDir.absolutePath}/examples"
            ZipArchive.unzip(filePath, targetLocation, "")

            val project = Project()
            project.name = "Example project"
            project.example = true
            project.speed = 80
            project.type = ProjectItemsType.PHOTO
            project.filter = Filter.Exposure
            project.isBoomerang = true
            project.audio = ProjectAudio.getDefaultAudios(false)[2]
            project.orientationType = OrientationType.ORIENTATION_PORTRAIT_NORMAL
            val list = File(targetLocation).listFiles()
                ?.filter { file -> file.extension == "jpg" }
                ?.sortedBy { file ->
                    file.name.split("/").last().split(".jpg").first().toInt()
                } ?: listOf()
            runBlocking {
                // Width and height end up as the size of whichever image finished decoding last.
                var imageHeight: Int = 0
                var imageWidth: Int = 0
                coroutineScope {
                    list.map { file ->
                        async {
                            val bitmap = GlideBitmapFactory.decodeFile(file.absolutePath)
                            imageHeight = bitmap.height
                            imageWidth = bitmap.width
                            file.readBytes()
                        }
                    }.awaitAll()
                }.let {
                    var disposable: Disposable? = null
                    // The bytes are passed in list order, because awaitAll keeps the order of the
                    // deferreds.
                    disposable = ProjectItemsDao.saveImagesFileDate(
                        context,
                        project.id,
                        it,
                        intArrayOf(imageWidth, imageHeight),
                        0
                    ).subscribe({
                        disposable?.dispose()

                    }, {
                        disposable?.dispose()

                    })
                }
            }
            // blockingGet waits for the project write, so the project that is emitted is already
            // stored.
            ProjectDao.updateProject(project).blockingGet()
            return@map project
        }
    }
}
