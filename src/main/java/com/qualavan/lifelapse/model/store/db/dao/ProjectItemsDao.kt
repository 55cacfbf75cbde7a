/*
 * Stores, reads, copies and deletes project items (photos and videos) through RealmHelp, keeping
 * each item's media file in step with its database record. Each public call returns an RxJava
 * Single, Observable or Completable that does its work on an io or new thread and delivers results
 * on the Android main thread. Nothing runs until the caller subscribes. A shared read-write lock
 * makes range reads wait while a single captured photo or video is being written. Removal also
 * deletes the item's file, and resets the project type once the project has no items left.
 */
package com.qualavan.lifelapse.model.store.db.dao

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap.CompressFormat
import android.net.Uri

import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.store.files.MediaFiles
import com.qualavan.lifelapse.tools.heavy_tools.BitmapTools

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Singleton whose only state is the lock below; every other value is passed in per call.
 */
object ProjectItemsDao {

    /**
     * Taken as a write lock by saveImageFileDate and saveVideoFileDate, and as a read lock by
     * getAllProjectItemsRange, so a range query cannot run in the middle of one of those saves.
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * Writes the item synchronously on an io thread, then emits the same instance it was given.
     */
    fun updateItem(projectItem: ProjectItem): Single<ProjectItem> = Single.create<ProjectItem> {
        RealmHelp.addObjSync(projectItem)
        it.onSuccess(projectItem)
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Batch form of updateItem: writes the whole list in one call and emits the same list back.
     */
    fun updateItems(projectItems: List<ProjectItem>): Single<List<ProjectItem>> = Single.create<List<ProjectItem>> {
        RealmHelp.addObjsSync(projectItems)
        it.onSuccess(projectItems)
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Copies each listed item into projectId, emitting each copy as it is stored and completing
     * after the last id.
     */
    fun duplicateItems(context: Context, fileDir: String, projectId: Long, idList: ArrayList<Long>) = Observable.create<ProjectItem> {
        var projectItem: ProjectItem?
        var newItem: ProjectItem
        idList.forEach { id ->
            if (!it.isDisposed) {
                // A missing id yields null, so the first !! below throws; the catch then skips
                // that id and the copy continues.
                projectItem = RealmHelp.getObjectById(ProjectItem::class.java, id)
                try {
                    newItem = ProjectItem(projectId, projectItem!!.isImport)
                    newItem.type = projectItem!!.type
                    newItem.cropParam = projectItem!!.cropParam

                    // Photos are re-encoded at JPEG quality 100 into a new random file under
                    // fileDir. Videos are copied by MediaFiles.saveVideo. Any other type keeps no
                    // file path.
                    if (projectItem!!.type == ProjectItemsType.PHOTO) {
                        val bitmap = projectItem!!.getImage(true)
                        val imgName = UUID.randomUUID().toString()
                        val saveTo = "$fileDir/$imgName"

                        newItem.filePath = MediaFiles.saveImage(saveTo, bitmap,
                                CompressFormat.JPEG, 100)
                        // Recycled only after saveImage has written it, since the pixels are still
                        // needed until then.
                        bitmap.recycle()
                    } else if (projectItem!!.type == ProjectItemsType.VIDEO) {
                        newItem.filePath = MediaFiles.saveVideo(context, projectItem!!.file)
                    }

                    // The record is stored only after its file exists, so a failed file write
                    // leaves no half-made copy.
                    RealmHelp.addObjSync(newItem)

                    it.onNext(newItem)
                } catch (e: Exception) {
                    // Failures are printed and the id is skipped; they never reach onError.
                    e.printStackTrace()
                }
            } else
                return@forEach
        }
        it.onComplete()
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * *** PHOTO ITEM ***
     */

    fun saveImageItem(projectId: Long) = Single.create<ProjectItem> {
        // Emits a new photo item that has a record but no file yet; saveImageFileDate fills in the
        // file later.
        it.onSuccess(saveImageToDb(projectId))
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Creates a non-imported item (false) for the project and stores it right away, so it can be
     * returned as a stored record.
     */
    private fun saveImageToDb(projectId: Long): ProjectItem {
        val item = ProjectItem(projectId, false)
        RealmHelp.addObjSync(item)

        return item
    }

    /**
     * Decodes raw camera bytes into a bitmap and saves it twice: as a JPEG at quality 50 in app
     * storage, and again in the DCIM camera folder.
     */
    @JvmStatic
    fun saveImageFileDate(context: Context, item: ProjectItem, data: ByteArray,
                          size: IntArray, rotationDegree: Int) = Single.create<ProjectItem> {
        lock.writeLock().lock()
        try {
            // size must hold at least two entries; size[0] and size[1] are passed as the target
            // dimensions.
            val bitmap = BitmapTools.decodeBitmap(data, size[0], size[1], rotationDegree,
                    false, false)

            val imgName = UUID.randomUUID().toString()
            val saveTo = "${context.filesDir}/$imgName"

            // The file is written before the record is updated, so the stored path always points
            // to an existing file.
            item.filePath = MediaFiles.saveImage(saveTo, bitmap, CompressFormat.JPEG, 50)
            RealmHelp.addObjSync(item)

            // save to camera dir
            MediaFiles.savePhotoToDCIMCamera(context, bitmap, "${item.projectId}_$imgName")

            // Recycled only after both the app copy and the DCIM copy have used it.
            bitmap.recycle()

            it.onSuccess(item)
        } finally {
            // Unlocked in finally, so a decode or write error cannot leave range readers blocked.
            lock.writeLock().unlock()
        }
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Multi-shot version of saveImageFileDate. Each byte array becomes a new item stored twice:
     * first with no path, then again after its JPEG is written. This does not take the lock.
     */
    fun saveImagesFileDate(context: Context, projectId: Long,
                           data: List<ByteArray>, size: IntArray,
                           rotationDegree: Int) = Single.create<List<ProjectItem>> {
        val retList = mutableListOf<ProjectItem>()

        data.forEach { byteArray ->
            val bitmap = BitmapTools.decodeBitmap(byteArray, size[0], size[1], rotationDegree,
                    false, false)
            val item = saveImageToDb(projectId)

            val imgName = UUID.randomUUID().toString()
            val saveTo = "${context.filesDir}/$imgName"

            item.filePath = MediaFiles.saveImage(saveTo, bitmap, CompressFormat.JPEG, 50)
            RealmHelp.addObjSync(item)

            // save to camera dir
            MediaFiles.savePhotoToDCIMCamera(context, bitmap, "${item.projectId}_$imgName")

            bitmap.recycle()
            retList.add(item)
        }

        // Emitted only after every array has been processed, so one throw fails the whole batch.
        it.onSuccess(retList)
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Imports gallery images. Each stored item is emitted; for an image rejected as too small,
     * false is emitted instead, which is why the element type is Any.
     */
    fun saveImageItems(resolver: ContentResolver, fileDir: String,
                       projectId: Long, uris: ArrayList<Uri>) = Observable.create<Any> {
        var typeSet = false
        uris.forEachIndexed { i, uri ->
            if (!it.isDisposed) {
                try {
                    val bitmap = BitmapTools.decodeUri(resolver, uri)
                    // Both sides must be at least 150 px. For example, 200x100 fails because of
                    // its height and yields false.
                    if (bitmap.width >= 150 && bitmap.height >= 150) {
                        val item = ProjectItem(projectId, true)

                        val imgName = UUID.randomUUID().toString()
                        val saveTo = "$fileDir/$imgName"
                        item.filePath = MediaFiles.saveImage(saveTo, bitmap,
                                CompressFormat.JPEG, 50)
                        bitmap.recycle()

                        RealmHelp.addObjSync(item)

                        // the first imported item sets the project type
                        if (!typeSet) {
                            ProjectDao.updateProjectTypeByIdSync(projectId, ProjectItemsType.PHOTO)
                            typeSet = true
                        }

                        it.onNext(item)
                    } else
                        it.onNext(false)
                } catch (e: Exception) {
                    // A URI that cannot be decoded or saved emits nothing and is skipped.
                    e.printStackTrace()
                }
            } else
                return@create
        }
        it.onComplete()
    }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * *** VIDEO ITEM ***
     */

    @JvmStatic
    fun saveVideoItem(projectId: Long, path: String) = Single.create<ProjectItem> {
        // Builds the item from an existing path and stores it; the file itself is not touched.
        val item = ProjectItem(projectId, path)

        RealmHelp.addObjSync(item)

        it.onSuccess(item)
    }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Moves a recorded temporary video into app storage, stores the item with the new path, then
     * copies it to the DCIM camera folder.
     */
    @JvmStatic
    fun saveVideoFileDate(context: Context, item: ProjectItem,
                          tmpFile: File) = Single.create<ProjectItem> {
        lock.writeLock().lock()
        try {
            val path = MediaFiles.saveVideo(context, tmpFile)
            item.filePath = path
            RealmHelp.addObjSync(item)

            // save to camera dir
            MediaFiles.saveVideoToDCIMCamera(context, tmpFile, File(path).nameWithoutExtension, false)

            it.onSuccess(item)
        } finally {
            lock.writeLock().unlock()
        }
    }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * With withPreviews set, each item's preview is made on the query thread before the list
     * reaches the main thread.
     */
    @JvmStatic
    fun getAllProjectItems(projectId: Long, withPreviews: Boolean, width: Int,
                           height: Int): Single<ArrayList<ProjectItem>> {
        var retSingle = Single.create<ArrayList<ProjectItem>> {
            if (it.isDisposed) return@create
            it.onSuccess(RealmHelp.getAllEqualsTo(ProjectItem::class.java, "projectId", projectId))
        }.subscribeOn(Schedulers.newThread())

        if (withPreviews) retSingle = retSingle.map { items ->
            Observable.fromArray(*items.toTypedArray())
                    .forEach { item ->
                        // generate preview
                        item.getPreview(true, width, height, true)
                    }
            items
        }

        return retSingle.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits the last element of the query result. With no items the index is -1, so the call
     * throws and the Single errors.
     */
    @JvmStatic
    fun getLastProjectItems(projectId: Long) = Single.create<ProjectItem> {
        val items = RealmHelp.getAllEqualsTo(ProjectItem::class.java, "projectId", projectId)

        it.onSuccess(items[items.size - 1])
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same as getAllProjectItems, but the items are selected by id.
     */
    fun getAllItemsByIds(ids: Array<Long>, withPreviews: Boolean,
                         width: Int, height: Int): Single<ArrayList<ProjectItem>> {
        var retSingle = Single.create<ArrayList<ProjectItem>> {
            if (it.isDisposed) return@create
            it.onSuccess(RealmHelp.getObjectsByIds(ProjectItem::class.java, ids))
        }.subscribeOn(Schedulers.newThread())

        if (withPreviews)
            retSingle = retSingle.map { items ->
                Observable.fromArray(*items.toTypedArray())
                        .forEach { item ->
                            item.getPreview(true, width, height, true)
                        }
                items
            }

        return retSingle.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Previews are always generated here, with false as the last flag, unlike the other two list
     * queries.
     */
    fun getAllProjectItemsRange(minId: Long, maxId: Long, width: Int, height: Int) =
            Single.create<ArrayList<ProjectItem>> {
                // The read lock covers only the query; preview generation in the map runs without
                // it.
                lock.readLock().lock()
                try {
                    it.onSuccess(RealmHelp.getAllBetweenIds(ProjectItem::class.java, minId, maxId))
                } finally {
                    lock.readLock().unlock()
                }
            }.map { data ->
                Observable.fromArray(*data.toTypedArray())
                        .forEach { item -> item.getPreview(true, width, height, false) }
                data
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits whatever getObjectById returns for the id.
     */
    fun getProjectItemById(id: Long) = Single.create<ProjectItem> {
        it.onSuccess(RealmHelp.getObjectById(ProjectItem::class.java, id))
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getProjectItemsCount(projectId: Long) = Single.create<Long> {
        it.onSuccess(RealmHelp.getCountEqualsToSync(ProjectItem::class.java, "projectId", projectId, false))
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The record is read before it is deleted because the file path is only known from it. After
     * deletion, a count of zero resets the project type.
     */
    @JvmStatic
    fun removeProjectItemById(itemId: Long, projectId: Long) = Completable.create {
        RealmHelp.getObjectById(ProjectItem::class.java, itemId)?.file?.let { file ->
            if (file.exists()) file.delete()
        }
        RealmHelp.removeOneByIdSync(itemId, ProjectItem::class.java)

        if (RealmHelp.getCountEqualsToSync(ProjectItem::class.java, "projectId", projectId, false) <= 0) {
            ProjectDao.resetProjectType(projectId)
        }

        it.onComplete()
    }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Each id is emitted before its file and record are removed, so subscribers see progress as
     * the removal runs.
     */
    fun removeProjectItemsById(itemIdList: ArrayList<Long>, projectId: Long) = Observable.create<Long> {
        itemIdList.forEach { id ->
            it.onNext(id)
            RealmHelp.getObjectById(ProjectItem::class.java, id)?.file?.let { file ->
                if (file.exists()) file.delete()
            }
            RealmHelp.removeOneByIdSync(id, ProjectItem::class.java)
        }

        // Checked once after the whole batch, not per id.
        if (RealmHelp.getCountEqualsToSync(ProjectItem::class.java, "projectId",
                        projectId, false) <= 0)
            ProjectDao.resetProjectType(projectId)
        it.onComplete()
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Removes the project's item records only; unlike the removals above, it deletes no files and
     * leaves the project type unchanged.
     */
    fun removeProjectItemsByProject(projectId: Long) = Completable.fromAction {
        RealmHelp.removeEqualsToSync(ProjectItem::class.java, "projectId", projectId)
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
