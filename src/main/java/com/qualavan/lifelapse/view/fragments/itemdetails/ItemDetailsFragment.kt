/*
 * Shows one ProjectItem, passed in the arguments, as a still image and, for video items, as a
 * player with a play button over it. After the view is made, onViewCreated asks the presenter to
 * start, and the presenter calls back initView, updatePhotoView and updateVideoPath through the
 * ViewState interface. The imageCreated flag records whether a non-null bitmap has been shown.
 * showPlayUi and the prepare listener read that flag to decide whether the photo covers the
 * stopped video. Pausing the fragment or calling stopVideo brings the play button back, and
 * onDestroyView clears both the bitmap and the flag.
 */
package com.qualavan.lifelapse.view.fragments.itemdetails

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpFragment
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.presenter.itemdetails.ItemDetailsPresenter
import kotlinx.android.synthetic.main.fragment_item_details.view.*

class ItemDetailsFragment : BaseMvpFragment<ItemDetailsPresenter>(), ItemDetailsPresenter.ViewState {
    // Set to true only in updatePhotoView when a non-null bitmap arrives, and reset on a null
    // bitmap and in onDestroyView.
    private var imageCreated = false

    companion object {
        private const val PROJECT_ITEM = "projectItem"

        @JvmStatic
        fun newInstance(item: ProjectItem) =
            ItemDetailsFragment().apply {
                arguments = bundleOf(
                    PROJECT_ITEM to item
                )
            }

        const val TAG = "ItemDetailsFragment"
    }
    // Read once, on first access, from the arguments set by newInstance, and null if the fragment
    // was created without them.
    val item: ProjectItem? by lazy { arguments?.get(PROJECT_ITEM) as ProjectItem? }

    // -------- ЖЦ ВЬЮШКИ -----------------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_details, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This darkening background stays until a bitmap arrives, when updatePhotoView makes the
        // button transparent.
        requireView().itemDetailsScreenPlayBtn.setBackgroundResource(R.drawable.bg_play_blackout)
        presenter.onCreateView()

        // Tapping play starts the video and hides the progress, the photo and the button itself;
        // showPlayUi brings the button and photo back when playback ends or is paused.
        requireView().itemDetailsScreenPlayBtn.setOnClickListener {
            requireView().itemDetailsScreenVideo.start()
            if (requireView().itemDetailsScreenProgress.isVisible) requireView().itemDetailsScreenProgress.isVisible =
                false
            requireView().itemDetailsScreenPhoto.isVisible = false
            requireView().itemDetailsScreenPlayBtn.isVisible = false
        }
    }

    override fun initView(item: ProjectItem, bitmap: Bitmap?) {
        if (item.type == ProjectItemsType.VIDEO) {
            // The player is set up 1500 ms later, and the view?. call skips the setup if the view
            // is gone by then.
            Handler().postDelayed({
                view?.itemDetailsScreenVideo?.apply {
                    setOnCompletionListener { showPlayUi() }
                    setVideoURI(Uri.parse(item.filePath))
                    // Once prepared, the video is paused at 1 ms so its first frame shows under
                    // the play button; the photo is hidden only when no bitmap has arrived, so a
                    // loaded bitmap stays as the cover.
                    setOnPreparedListener {
                        pause()
                        seekTo(1)
                        if (requireView().itemDetailsScreenProgress.isVisible) requireView().itemDetailsScreenProgress.isVisible =
                            false
                        requireView().itemDetailsScreenPlayBtn.isVisible = true
                        if(!imageCreated){
                            requireView().itemDetailsScreenPhoto.isVisible = false
                        }
                    }
                    // Returning true marks the error as handled, so the VideoView does not show
                    // its own error dialog.
                    setOnErrorListener { _, _, _ ->
                        presenter.checkNewPath()
                        true
                    }
                    start()
                }
            }, 1500)

        } else requireView().itemDetailsScreenVideo.isVisible = false
        // The photo is updated for every item type, not only videos.
        updatePhotoView(bitmap)
    }

    override fun onPause() {
        // Only a video that is visible and playing gets paused, which restores the play overlay
        // when the user leaves the screen.
        if (requireView().itemDetailsScreenVideo.isVisible && requireView().itemDetailsScreenVideo.isPlaying) {
            requireView().itemDetailsScreenVideo.pause()
            showPlayUi()
        }

        super.onPause()
    }

    private fun showPlayUi() {
        if (imageCreated) {
            requireView().itemDetailsScreenPhoto?.isVisible = true
        }

        requireView().itemDetailsScreenPlayBtn?.isVisible = true
    }

    override fun onDestroyView() {
        imageCreated = false
        requireView().itemDetailsScreenPhoto.setImageBitmap(null)
        super.onDestroyView()
    }

    // -------- ИНТЕРФЕЙС -----------------------------------------------------
    override fun updatePhotoView(bitmap: Bitmap?) {
        // Skips the update when the view no longer exists, for example when a bitmap arrives after
        // onDestroyView.
        if (view?.itemDetailsScreenPhoto != null && requireView().itemDetailsScreenProgress != null) {
            requireView().itemDetailsScreenPhoto?.setImageBitmap(bitmap)
            if (bitmap != null) {
                imageCreated = true
                // Example: if a bitmap arrives mid-playback, imageCreated becomes true but the
                // photo stays hidden until showPlayUi shows it when playback stops.
                if (!requireView().itemDetailsScreenPhoto.isVisible) {
                    // Keep the photo hidden while the video is playing
                    if (!(requireView().itemDetailsScreenVideo.isVisible && requireView().itemDetailsScreenVideo.isPlaying))
                        requireView().itemDetailsScreenPhoto.isVisible = true
                }

                requireView().itemDetailsScreenPlayBtn.setBackgroundColor(Color.TRANSPARENT)

                requireView().itemDetailsScreenProgress.isVisible = false

            } else imageCreated = false
        }
    }

    // Replaces the video source with the given path and starts playback at once.
    override fun updateVideoPath(path: String) {
        requireView().itemDetailsScreenVideo.apply {
            setVideoURI(Uri.parse(path))
            start()
        }
    }

    fun clearBitmap() {
        presenter.clearBitmap(true)
    }

    // Unlike onPause, this also rewinds to the 1 ms frame, so the video looks the same as just
    // after preparation.
    fun stopVideo(){
        if (view?.itemDetailsScreenVideo != null && requireView().itemDetailsScreenVideo.isVisible && requireView().itemDetailsScreenVideo.isPlaying){
            requireView().itemDetailsScreenVideo.pause()
            requireView().itemDetailsScreenVideo.seekTo(1)
            showPlayUi()
        }
    }
}
