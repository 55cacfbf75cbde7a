/*
 * Wraps Realm access for projects, through RealmHelp, in RxJava singles that run on the io
 * scheduler and deliver results on the Android main thread. The two internal methods instead run
 * synchronously on the caller's thread. A project's type can only be set while it is NONE, and
 * resetProjectType returns it to NONE so that a type can be chosen again. Removing a project also
 * deletes the files of its items and then their records.
 */
package com.qualavan.lifelapse.model.store.db.dao

import com.qualavan.lifelapse.model.entities.Project
import com.qualavan.lifelapse.model.entities.ProjectAudio
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.model.entities.ProjectNotificationType

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object ProjectDao {
    /**
     * The map runs on every subscription, so each subscriber gets a fresh query result rather than
     * a cached list.
     */
    @JvmStatic var allProjects:Single<ArrayList<Project>> = Single.just("")
        .map { it -> RealmHelp.getAll(Project::class.java) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The query compares the stored notificationType with the ordinal of NO, so reordering the
     * enum changes which projects are counted.
     */
    @JvmStatic var projectsWithNotificationCount: Single<Long> = Single.just("")
            .map { it -> RealmHelp.getCountEqualsToSync(Project::class.java, "notificationType", ProjectNotificationType.NO.ordinal.toLong(), true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    @JvmStatic fun getProjectById(projectId: Long?): Single<Project> {
        // A null id fails at the !! and a missing record fails explicitly; both reach the
        // subscriber as onError.
        return Single.create<Project> { it ->
            val obj = RealmHelp.getObjectById(Project::class.java, projectId!!)
            if(obj != null)
                it.onSuccess(obj)
            else
                it.onError(NullPointerException("Got null Something"))
        }.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
    }

    fun updateProjectNameById(projectId: Long, name: String): Single<Project> {
        // Emits the same object that was loaded and then saved with the new name.
        return Single.create<Project> { emmiter ->
            var obj = RealmHelp.getObjectById(Project::class.java, projectId)
            obj?.name = name
            RealmHelp.addObjSync(obj)
            emmiter.onSuccess(obj)
        }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
     }

    internal fun updateProjectTypeByIdSync(projectId: Long, type: ProjectItemsType): Project {
            var project = RealmHelp.getObjectById(Project::class.java, projectId)
            // Types other than NONE are left as they are, so a second call with a different type
            // has no effect. For example, a NONE project given VIDEO gets original audio, and a
            // NONE project given any other type gets none.
            if(project?.type == ProjectItemsType.NONE) {
                project.type = type
                project.audio = if( type == ProjectItemsType.VIDEO) ProjectAudio.original else ProjectAudio.none
                RealmHelp.addObjSync(project)
            }
            return project
    }

    @JvmStatic fun createProject():Single<Project> {
        return Single.create<Project> { emitter ->
            var project = Project()
            // The id is one above the current maximum, so a table whose highest id is 7 gives the
            // new project 8.
            project.id = RealmHelp.getCurMaxId(Project::class.java) + 1
            RealmHelp.addObjSync(project)
            emitter.onSuccess(project)
        }.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic fun updateProject(project: Project):Single<Project> {
        return Single.create<Project> { emitter ->
            RealmHelp.addObjSync(project)
            emitter.onSuccess(project)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic fun removeProject(projectId: Long):Completable {
        return Completable.create { it ->
            RealmHelp.removeOneByIdSync(projectId, Project::class.java)
            // The item files are deleted from disk before their records are removed, and null
            // items or files that do not exist are skipped.
            var projectItems = RealmHelp.getAllEqualsTo(ProjectItem::class.java, "projectId", projectId)
            if(projectItems.size > 0) {
                projectItems.forEach { i ->
                    if(i != null) {
                        val file = i.file
                        if(file != null && file.exists())
                            file.delete()
                    }
                }
            }
            RealmHelp.removeEqualsToSync(ProjectItem::class.java, "projectId", projectId)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
    }

    internal fun resetProjectType(projectId: Long) {
        var project = RealmHelp.getObjectById(Project::class.java, projectId)
        // An id with no stored project is ignored.
        if(project != null) {
            project.type = ProjectItemsType.NONE
            project.audio = ProjectAudio.none
            RealmHelp.addObjSync(project)
        }
    }
}
