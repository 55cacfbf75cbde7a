/*
 * Checks the store unlock state at once, then again after a delay of 1000.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import com.qualavan.lifelapse.tools.ext.postDelay

class ResumeStoreCheck(private val activity: PhotoEditorActivity) : () -> Unit {

    override fun invoke() {
        activity.presenter.checkStoreIsUnlock()
        activity.postDelay(1000) { activity.presenter.checkStoreIsUnlock() }
    }
}
