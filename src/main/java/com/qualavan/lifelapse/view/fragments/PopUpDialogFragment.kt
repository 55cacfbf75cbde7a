/*
 * Shows a dialog with a title and a body text read from its arguments, plus an optional looping
 * clip from a raw resource. newInstance stores the three resource ids in the bundle, and
 * onViewCreated reads each one back with a cast to Int. When the video id is non-zero,
 * onViewCreated creates the player and onDestroyView releases it. The host activity must implement
 * OnDismissListener, because it is cast to that type when OK is tapped and again on detach.
 */
package com.qualavan.lifelapse.view.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.qualavan.lifelapse.R

class PopUpDialogFragment : DialogFragment() {

    /**
     * enableView runs when OK is tapped and again in onDetach, so one dismissal through OK calls
     * it twice.
     */
    interface OnDismissListener {
        fun enableView()
    }

    private var videoPlayer: SimpleExoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dialog = requireDialog()
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Window.requestFeature must be called before the window gets its content view, so it runs
        // here, before the layout is returned.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.view_dialog_popup, container, false)
    }

    /**
     * The activity cast fails with ClassCastException if the host does not implement
     * OnDismissListener.
     */
    override fun onDetach() {
        (activity as OnDismissListener).enableView()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(R.id.btn_popup_ok).setOnClickListener {
            (activity as OnDismissListener).enableView()
            requireDialog().dismiss()
        }
        // All three argument keys must be present; a missing key or a missing bundle makes the Int
        // cast throw.
        requireView().findViewById<AppCompatTextView>(R.id.tv_popup_dialog_title).text =
            getString(arguments?.get(KEY_POPUP_TITLE) as Int)
        requireView().findViewById<AppCompatTextView>(R.id.tv_popup_dialog_content).text =
            getString(arguments?.get(KEY_POPUP_CONTENT) as Int)

        // A video id of 0 means no video: no player is built, and the frame keeps the visibility
        // its layout gives it.
        if ((arguments?.get(KEY_POPUP_VIDEO) as Int) != 0) {
            val activity = this.requireActivity()
            val context = activity.applicationContext ?: requireContext()
            val player = SimpleExoPlayer.Builder(context).build()
            videoPlayer = player
            requireView().findViewById<SimpleExoPlayerView>(R.id.video_frame).apply {
                this.player = player
            }
            val userAgent = Util.getUserAgent(context, "simpleExoPlayer")
            val videoSource = ProgressiveMediaSource.Factory(
                DefaultDataSourceFactory(activity, userAgent))
                .createMediaSource(RawResourceDataSource.buildRawResourceUri(arguments?.get(
                    KEY_POPUP_VIDEO) as Int))
            // LoopingMediaSource replays the clip without end, and playWhenReady starts playback
            // once media is buffered.
            player.prepare(LoopingMediaSource(videoSource))
            requireView().findViewById<SimpleExoPlayerView>(R.id.video_frame).apply {
                visibility = View.VISIBLE
            }
            player.playWhenReady = true
        }
    }

    override fun onDestroyView() {
        // The view lets go of the player before it is released, and the field is cleared so no
        // released player is kept.
        view?.findViewById<SimpleExoPlayerView>(R.id.video_frame)?.player = null
        videoPlayer?.release()
        videoPlayer = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // On every resume the window is set to full width, content height, and centred.
        val params = requireDialog().window?.attributes
        params?.width = LinearLayout.LayoutParams.MATCH_PARENT
        params?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        requireDialog().window?.attributes = params
        requireDialog().window?.setGravity(Gravity.CENTER)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies the enter and exit animations from DialogAnimation to the dialog window.
        requireDialog().window?.attributes?.windowAnimations = R.style.DialogAnimation
    }


    companion object {

        const val TAG = "PopUpDialogFragment"

        private const val KEY_POPUP_TITLE = "title"
        private const val KEY_POPUP_CONTENT = "content"
        private const val KEY_POPUP_VIDEO = "video"

        /**
         * title and content are passed to getString, so both must be string resource ids.
         * videoResource is a raw resource id, or 0 for no video. Keeping the ids in the arguments
         * bundle lets them survive when the fragment is recreated.
         */
        fun newInstance(@StringRes title: Int, content: Int, videoResource: Int) =
            PopUpDialogFragment().apply {
                arguments = bundleOf(
                    KEY_POPUP_TITLE to title,
                    KEY_POPUP_CONTENT to content,
                    KEY_POPUP_VIDEO to videoResource
                )
            }
    }
}
