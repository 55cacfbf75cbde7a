/*
 * Lets the user place a photo inside a crop frame by pinching and dragging, then hands the
 * resulting scale and placement to the presenter. After the container's first real layout the
 * frame is sized from it and the photo is requested. setLastImage works out the fit and the zoom
 * limits and centres the photo, and every gesture then rebuilds the matrix through applyMatrix.
 * The zoom in use is fitScale times scale, and imageBounds reads the photo's position back from
 * the matrix.
 */
package com.qualavan.lifelapse.view.activities

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.CropParameters
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.presenter.editphoto.EditPhotoActivityPresenter
import kotlinx.android.synthetic.main.activity_edit_photo.*
import kotlin.math.max
import kotlin.math.min

/**
 * Crops one photo item: the photo is moved and zoomed under a frame of the project's picture size,
 * with the previous (or first) frame shown faintly over it. Save stores the crop on the item and
 * returns it.
 */
class EditPhotoActivity : BaseMvpActivity<EditPhotoActivityPresenter>(), EditPhotoActivityPresenter.View,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Maps photo pixels into the crop frame.
     */
    private val matrix = Matrix()
    private var frameWidth = 0
    private var frameHeight = 0
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Scale at which the photo covers the frame, capped at 1; the user's zoom, scale, multiplies
     * it.
     */
    private var fitScale = 1f
    private var minScale = 1f
    private var maxScale = 1f
    private var scale = 1f
    /**
     * Chooses the overlay: the previous item when true, the first item when false.
     */
    private var showsPrevious = true
    /**
     * Without a first item the overlay toggle stays hidden.
     */
    private var hasFirst = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)

        val first = intent.getParcelableExtra<ProjectItem>(PARAM_PROJECT_FIRST_ITEM)
        hasFirst = first != null
        presenter.setItems(intent.getParcelableExtra(PARAM_PROJECT_ITEM),
                intent.getParcelableExtra(PARAM_PROJECT_PREVIOUS_ITEM), first)

        editPhotoClose.setOnClickListener { finish() }
        editPhotoReset.setOnClickListener { presenter.resetCropParams(this) }
        editPhotoSave.setOnClickListener { saveCrop() }
        editPhotoPreviewType.setOnClickListener {
            showsPrevious = !showsPrevious
            presenter.updatePreviewImage(showsPrevious)
            editPhotoPreviewType.setText(if (showsPrevious) R.string.edit_photo_screen_previous else R.string.edit_photo_screen_first)
        }

        val scaleDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Pinching multiplies the current zoom, clamped to the presenter's limits; e.g.,
                // 1.0 pinched by 1.5 with a maximum of 2 becomes 1.5, and the same pinch again
                // gives 2.
                scale = max(minScale, min(maxScale, scale * detector.scaleFactor))
                applyMatrix(0f, 0f)
                return true
            }
        })
        val moveDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                // Scroll distances point opposite to the finger's movement, so they are negated to
                // move the photo with the finger.
                applyMatrix(-distanceX, -distanceY)
                return true
            }
        })
        // Both detectors see every event, and each event is consumed so the frame keeps receiving
        // the gesture.
        editPhotoCropFrame.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            moveDetector.onTouchEvent(event)
            true
        }
        editPhotoContainer.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        // Passes with zero width are ignored; the listener is removed only once a real size
        // arrives, so the setup runs once.
        if (editPhotoContainer.width == 0) return
        editPhotoContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val w = editPhotoContainer.width
        val h = editPhotoContainer.height
        frameWidth = presenter.getPreviewBgWidth(w, h)
        frameHeight = presenter.getPreviewBgHeight(w, h)
        editPhotoCropFrame.layoutParams = editPhotoCropFrame.layoutParams.apply {
            width = frameWidth
            height = frameHeight
        }
        // The photo is requested only after the frame size is known, because setLastImage scales
        // against it.
        presenter.updateLastImage()
    }

    override fun setLastImage(bm: Bitmap, isFirstItemInList: Boolean, cp: CropParameters?) {
        editPhotoImage.setImageBitmap(bm)
        imageWidth = bm.width
        imageHeight = bm.height
        // Covers the frame in both directions but never enlarges; e.g., a 4000 x 3000 photo in an
        // 800 x 600 frame gives max(0.2, 0.2) = 0.2, while a 400 x 300 photo stays at 1.
        fitScale = min(1f, max(frameWidth / imageWidth.toFloat(), frameHeight / imageHeight.toFloat()))
        minScale = presenter.getMinScale(frameWidth, frameHeight)
        // The upper limit is raised to at least the lower one so the clamp in onScale has a valid
        // range.
        maxScale = max(minScale, presenter.getMaxScale(resources.displayMetrics.density, frameWidth, frameHeight))
        scale = minScale
        val total = fitScale * scale
        matrix.setScale(total, total)
        // Centres the scaled photo in the frame before applyMatrix clamps it.
        matrix.postTranslate((frameWidth - imageWidth * total) / 2, (frameHeight - imageHeight * total) / 2)
        applyMatrix(0f, 0f)
        // For the first item in the list the overlay is hidden.
        if (isFirstItemInList) editPhotoPreviewImage.visibility = View.GONE
    }

    override fun setPreviewImage(bm: Bitmap) {
        editPhotoPreviewImage.setImageBitmap(bm)
    }

    override fun setPreviewTypeVisibility(visibility: Int) {
        // The visibility the presenter asks for applies only when a first item was passed in.
        editPhotoPreviewType.visibility = if (hasFirst) visibility else View.GONE
    }

    override fun showSaveError() {
        showToast(R.string.edit_photo_screen_msg_save_error, Toast.LENGTH_SHORT)
    }

    override fun clearImages() {
        editPhotoImage.setImageDrawable(null)
        editPhotoPreviewImage.setImageDrawable(null)
    }

    /**
     * Sets the matrix to the current zoom around the frame's centre, moved by (dx, dy), and keeps
     * the photo covering the frame wherever it is large enough to.
     */
    private fun applyMatrix(dx: Float, dy: Float) {
        val bounds = imageBounds()
        val total = fitScale * scale
        val cx = frameWidth / 2f
        val cy = frameHeight / 2f
        // Keeps the photo point under the frame's centre in place while the zoom changes, then
        // adds the drag; e.g., bounds left -100 and width 1000, a new width of 1200 and cx 400
        // give 400 - 500 / 1000 * 1200 = -200.
        val left = cx - (cx - bounds.left) / bounds.width() * imageWidth * total + dx
        val top = cy - (cy - bounds.top) / bounds.height() * imageHeight * total + dy
        matrix.setScale(total, total)
        matrix.postTranslate(clamp(left, frameWidth - imageWidth * total), clamp(top, frameHeight - imageHeight * total))
        editPhotoImage.imageMatrix = matrix
    }

    /**
     * When the scaled photo is larger than the frame the limit is negative and the offset stays
     * between it and 0, so no gap shows; otherwise the photo is centred. E.g., frame 800, photo
     * 1000: limit -200, so 50 becomes 0 and -300 becomes -200; a 600 photo gives limit 200 and
     * offset 100.
     */
    private fun clamp(offset: Float, limit: Float): Float = if (limit < 0) max(limit, min(0f, offset)) else limit / 2

    /**
     * The photo's full rectangle mapped through the current matrix, in frame coordinates.
     */
    private fun imageBounds(): RectF = RectF(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat()).also { matrix.mapRect(it) }

    private fun saveCrop() {
        // Nothing is saved before a photo has loaded, or when presenter.isBtnNotClicked returns
        // false.
        if (imageWidth == 0 || !presenter.isBtnNotClicked()) return
        // A copy of the matrix is passed, so later gestures cannot alter what the presenter
        // receives.
        presenter.saveCropParams(this, fitScale * scale, fitScale, imageBounds(), frameWidth, frameHeight,
                frameWidth, frameHeight, imageWidth, imageHeight, Matrix(matrix))
    }
}
