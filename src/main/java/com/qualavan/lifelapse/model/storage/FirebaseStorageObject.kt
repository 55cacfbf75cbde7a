/*
 * Builds a Firebase Storage reference once, when the object is first accessed, by taking the
 * default instance's root reference and going into the child folder named by TUTORIAL_JPGS_FOLDER,
 * which is exposed as fiveStepsFolder.
 */
package com.qualavan.lifelapse.model.storage

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

object FirebaseStorageObject {

    private const val TUTORIAL_JPGS_FOLDER = "Academy_Steps"

    private val fbStorageInstance: FirebaseStorage = FirebaseStorage.getInstance()
    private val mainStorageRef: StorageReference = fbStorageInstance.reference

    val fiveStepsFolder: StorageReference = mainStorageRef.child(TUTORIAL_JPGS_FOLDER)

}
