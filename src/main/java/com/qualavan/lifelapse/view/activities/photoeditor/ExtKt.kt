/*
 * Runs a one-time spotlight walkthrough over the video editor and photo editor screens, using
 * walkthrough flags stored in AppStore. Each showTips reads the flags, builds one CustomTarget for
 * each step not yet done, and hands the list to SpotlightHelper. Each target's callback marks its
 * own step done. The spotlight's onEnded marks steps 3, 4 and 5 done together. The shared flags
 * mean a step finished on one screen is not shown again on the other.
 */
package com.qualavan.lifelapse.view.activities.photoeditor

import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.target.CustomTarget
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.SpotlightHelper
import com.qualavan.lifelapse.tools.SpotlightHelper.GravityTextType
import com.qualavan.lifelapse.tools.SpotlightHelper.TypeShape
import com.qualavan.lifelapse.view.activities.editor.EditorActivity

fun EditorActivity.showTips(){
    // This snapshot decides which targets are built; the callbacks re-read AppStore so they update
    // the latest flags instead of this copy.
    val walkThroughStepsData = AppStore.walkThroughStepsData
    //tips are only shown once step 1 of the walkthrough is done
    if (!walkThroughStepsData.step1){
        return
    }
    val targetList = ArrayList<CustomTarget>()
    var spotlightHelper = SpotlightHelper(this)
    // Starts null and is assigned only after showTargets returns. The lambdas below capture the
    // variable itself, so by the time a callback runs they see the assigned spotlight.
    var spotlight : Spotlight? = null

    if (!walkThroughStepsData.step3){
        // Built only while step 3 is unfinished. For example, with step 3 done and steps 4 and 5
        // not, the list ends with two targets.
        val target = spotlightHelper.createTarget(findViewById<ImageView>(R.id.videoEditorScreenPlayBtn),  "" , getString(R.string.walkthrought_step3_desc) , TypeShape.Oval , GravityTextType.AnchorBottom , -1f){ b->
            val stepsData = AppStore.walkThroughStepsData
            // The flag is changed on the fetched object and then assigned back, so the change goes
            // through AppStore's property setter.
            stepsData.step3 = true
            AppStore.walkThroughStepsData = stepsData

            // Only when b is true does the callback end the whole spotlight; otherwise it just
            // records the step.
            if (b)
                spotlight?.closeSpotlight()
        }

        targetList += target
    }

    if (!walkThroughStepsData.step4){
        val target = spotlightHelper.createTarget(findViewById<LinearLayout>(R.id.editorBottomMenuContainer),  "" , getString(R.string.walkthrought_step4_desc) , TypeShape.Square , GravityTextType.AnchorUp , -20f){ b ->
            val stepsData = AppStore.walkThroughStepsData
            stepsData.step4 = true
            AppStore.walkThroughStepsData = stepsData
            if (b)
                spotlight?.closeSpotlight()
        }
        targetList += target
    }

    if (!walkThroughStepsData.step5){
        val target = spotlightHelper.createTarget(findViewById<ImageView>(R.id.buttonExport),  "" , getString(R.string.walkthrought_step5_desc) , TypeShape.Square , GravityTextType.AnchorBottom , -20f){ b ->
            val stepsData = AppStore.walkThroughStepsData
            stepsData.step5 = true
            AppStore.walkThroughStepsData = stepsData
            if (b)
                spotlight?.closeSpotlight()
        }
        targetList += target
    }

    // When every step is already done the list is empty and no spotlight is created, so spotlight
    // stays null.
    if (targetList.size != 0){
       // The targets are passed in the order they were added above.
       spotlight =  spotlightHelper.showTargets( *(targetList.toTypedArray()))

            .setOnSpotlightStateListener(
                object : OnSpotlightStateChangedListener{
                    override fun onStarted() {
                    }

                    // Marks steps 3, 4 and 5 done even if only some were shown or the user closed
                    // early. After that, later calls skip those targets.
                    override fun onEnded() {
                        val stepsData = AppStore.walkThroughStepsData
                        stepsData.step3 = true
                        stepsData.step4 = true
                        stepsData.step5 = true
                        AppStore.walkThroughStepsData = stepsData
                    }

                }
            )


    }

}

fun PhotoEditorActivity.showTips(){
    // Same flow as the editor version, with the play button and an extra step 11 target for the
    // adding button.
    val walkThroughStepsData = AppStore.walkThroughStepsData
    //tips are only shown once step 1 of the walkthrough is done
    if (!walkThroughStepsData.step1){
        return
    }
    val targetList = ArrayList<CustomTarget>()
    var spotlightHelper = SpotlightHelper(this)
    // Captured by the callbacks below and assigned after showTargets, as in the editor version.
    var spotlight : Spotlight? = null

    if (!walkThroughStepsData.step3){
        val target = spotlightHelper.createTarget(findViewById<ImageView>(R.id.photoEditorScreenPlayBtn),  "" , getString(R.string.walkthrought_step3_desc) , TypeShape.Oval , GravityTextType.AnchorBottom , -1f){ b->
            val stepsData = AppStore.walkThroughStepsData
            stepsData.step3 = true
            AppStore.walkThroughStepsData = stepsData

            if (b)
                spotlight?.closeSpotlight()
        }

        targetList += target
    }

    // Step 11 is checked between steps 3 and 4, so its target is added in that position in the
    // list.
    if (!walkThroughStepsData.step11){
        val target = spotlightHelper.createTarget(findViewById<FloatingActionButton>(R.id.addingItemButton),  "" , getString(R.string.walkthrought_step11_desc) , TypeShape.Square , GravityTextType.AnchorUp , -20f){ b ->
            val stepsData = AppStore.walkThroughStepsData
            // Only this callback sets step11. The onEnded handler below does not touch it.
            stepsData.step11 = true
            AppStore.walkThroughStepsData = stepsData
            if (b)
                spotlight?.closeSpotlight()
        }
        targetList += target
    }
    if (!walkThroughStepsData.step4){
        val target = spotlightHelper.createTarget(findViewById<EditorMenuView>(R.id.editorMenuView),  "" , getString(R.string.walkthrought_step4_desc) , TypeShape.Square , GravityTextType.AnchorUp , -20f){ b ->
            val stepsData = AppStore.walkThroughStepsData
            stepsData.step4 = true
            AppStore.walkThroughStepsData = stepsData
            if (b)
                spotlight?.closeSpotlight()
        }
        targetList += target
    }

    if (!walkThroughStepsData.step5){
        val target = spotlightHelper.createTarget(findViewById<ImageView>(R.id.buttonExport),  "" , getString(R.string.walkthrought_step5_desc) , TypeShape.Square , GravityTextType.AnchorBottom , -20f){ b ->
            val stepsData = AppStore.walkThroughStepsData
            stepsData.step5 = true
            AppStore.walkThroughStepsData = stepsData
            if (b)
                spotlight?.closeSpotlight()
        }
        targetList += target
    }

    // An empty list means every step here is already done, and nothing is shown.
    if (targetList.size != 0){
       spotlight =  spotlightHelper.showTargets( *(targetList.toTypedArray()))

            .setOnSpotlightStateListener(
                object : OnSpotlightStateChangedListener{
                    override fun onStarted() {
                    }

                    // Marks steps 3, 4 and 5 done together when the spotlight ends.
                    override fun onEnded() {
                        val stepsData = AppStore.walkThroughStepsData
                        stepsData.step3 = true
                        stepsData.step4 = true
                        stepsData.step5 = true
                        AppStore.walkThroughStepsData = stepsData
                    }

                }
            )


    }

}
