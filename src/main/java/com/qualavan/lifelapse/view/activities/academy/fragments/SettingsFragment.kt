/*
 * Shows the settings screen. When the view is created, the three switches are set from
 * OptionsSharedPreferences, and all three are written back together in onPause, so a change is
 * stored only once the fragment pauses. Taps on the link rows are passed to the host activity
 * through OnFragmentInteractionListener, and onAttach requires the host to implement it. The click
 * subscriptions are kept in compositeDisposable and cleared when the view is destroyed and when
 * the fragment detaches.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.store.sp.OptionsSharedPreferences
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable

class SettingsFragment : DaggerFragment() {

    /**
     * Set to the host context in onAttach and nulled in onDetach. A click that arrives after
     * detach reaches the safe call and does nothing.
     */
    private var fragmentListener: OnFragmentInteractionListener? = null
    /**
     * Holds every subscription that safeClick creates in initListeners.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity?)?.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.optionsToolbar))

        // The boolean argument picks the setting to read: true for photos here, false for videos
        // on the next line.
        requireView().findViewById<SwitchCompat>(R.id.optionsScreenSavePhotosSwitch).isChecked = OptionsSharedPreferences.getSaveToCameraSettings(activity, true)
        requireView().findViewById<SwitchCompat>(R.id.optionsScreenSaveVideosSwitch).isChecked = OptionsSharedPreferences.getSaveToCameraSettings(activity, false)
        requireView().findViewById<SwitchCompat>(R.id.optionsScreenLoopSwitch).isChecked = OptionsSharedPreferences.getLoopOption(activity)
        // Appends to the review label the emoji that EmojiHelper builds from this code point.
        requireView().findViewById<TextView>(R.id.optionsScreenReview).text = getString(R.string.options_screen_leave_review) + EmojiHelper.getEmojiByUnicode(0x1F495)

        // Must run after the view exists, because initListeners looks up every row through
        // requireView.
        initListeners()
    }

    /**
     * Maps each of the seven rows to its own listener callback.
     */
    private fun initListeners() {
        // Each safeClick subscription is added to compositeDisposable, which onDestroyView and onDetach clear.
        requireView().findViewById<TextView>(R.id.optionsScreenStorePro).safeClick(compositeDisposable) {
            fragmentListener?.onStoreClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenReview).safeClick(compositeDisposable) {
            fragmentListener?.onReviewClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenFollowInsta).safeClick(compositeDisposable) {
            fragmentListener?.onInstagramClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenFacebook).safeClick(compositeDisposable) {
            fragmentListener?.onFacebookClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenTos).safeClick(compositeDisposable) {
            fragmentListener?.onTosClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenTutorialsFaq).safeClick(compositeDisposable) {
            fragmentListener?.onFaqClicked()
        }

        requireView().findViewById<TextView>(R.id.optionsScreenSendFeedback).safeClick(compositeDisposable) {
            fragmentListener?.onFeedbackClicked()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance and its fields survive configuration changes, and onAttach runs
        // again with the new activity.
        retainInstance = true
    }

    override fun onPause() {
        // Saves photos, videos and loop in that argument order. This runs before super.onPause,
        // while requireView still returns the view.
        OptionsSharedPreferences.setSaveToCameraSettings(
                activity,
                requireView().findViewById<SwitchCompat>(R.id.optionsScreenSavePhotosSwitch).isChecked,
                requireView().findViewById<SwitchCompat>(R.id.optionsScreenSaveVideosSwitch).isChecked,
                requireView().findViewById<SwitchCompat>(R.id.optionsScreenLoopSwitch).isChecked
        )
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the interface makes attach fail with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            fragmentListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        // Clearing disposes the subscriptions tied to the destroyed views but leaves the container
        // usable for the next onViewCreated.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        fragmentListener = null
        // Clearing disposes the current subscriptions but keeps the container usable when reattached.
        compositeDisposable.clear()
    }

    /**
     * Implemented by the host activity, with one method for each tappable row.
     */
    interface OnFragmentInteractionListener {
        fun onStoreClicked()
        fun onReviewClicked()
        fun onInstagramClicked()
        fun onFacebookClicked()
        fun onFaqClicked()
        fun onTosClicked()
        fun onFeedbackClicked()
    }

    companion object {

        /**
         * Takes no arguments, so no Bundle is set.
         */
        fun newInstance() = SettingsFragment()
    }
}
