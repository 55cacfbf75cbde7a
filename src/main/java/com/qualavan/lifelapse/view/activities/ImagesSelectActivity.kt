/*
 * Hosts the Matisse image picker and returns its selection to the activity that started this one.
 * onCreate launches the picker for up to MAX_SELECTABLE_COUNT images. onActivityResult converts
 * the chosen content URIs to strings, returns them under the "images" extra and finishes, so this
 * activity lasts only as long as the picker.
 */
package com.qualavan.lifelapse.view.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.qualavan.lifelapse.base.mvp.BaseActivity2
import com.qualavan.lifelapse.tools.ext.putExtra
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class ImagesSelectActivity: BaseActivity2() {
    private var matisse: Matisse? = null
    companion object{
        private const val REQUEST_CODE_CHOOSE = 12
        private const val MAX_SELECTABLE_COUNT = 100
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        matisse = Matisse.from(this).apply {
            choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(MAX_SELECTABLE_COUNT)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .showSingleMediaType(true)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other outcome, such as the user backing out or a null data intent, finishes without
        // calling setResult, so the caller receives RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {

            val urls = Matisse.obtainResult(data).map { it.toString() }
            setResult(Activity.RESULT_OK, Intent().putExtra("images" to urls))
            finish()
        }else{
            finish()
        }
    }

    override fun onDestroy() {
        matisse = null
        super.onDestroy()
    }

}
