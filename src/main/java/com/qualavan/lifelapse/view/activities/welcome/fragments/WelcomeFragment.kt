/*
 * Shows one welcome page from a parcelable WelcomeData that newInstance stores in the fragment
 * arguments. Once the view exists, the title and description come from that data. When showButton
 * is true, the continue button is shown and wired through safeClick. A click marks the welcome
 * step as done in AppStore, opens HomeActivity and finishes the host activity. Click subscriptions
 * collect in compositeDisposable until onDestroy.
 */
package com.qualavan.lifelapse.view.activities.welcome.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.ext.startActivityReorderedToFront
import com.qualavan.lifelapse.view.activities.academy.HomeActivity

import dagger.android.support.DaggerFragment

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_welcome.view.*

class WelcomeFragment : DaggerFragment() {

    private val compositeDisposable = CompositeDisposable()

    // Read on first use in onViewCreated; the fragment needs the arguments from newInstance,
    // because the non-null cast throws when the key is absent.
    private val item: WelcomeData by lazy {
        (arguments?.get(KEY_WELCOME_DATA) as WelcomeData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().tutorialTitle.text = item.title
        requireView().tutorialDescription.text = item.desc
        if (item.showButton) {
            requireView().btn_continue_welcome.visibility =
                if (item.showButton) View.VISIBLE else View.GONE
            requireView().btn_continue_welcome.safeClick(compositeDisposable) {
                // mark that we've shown welcome message
                AppStore.isWelcomeStepProceeded = true
                // transfer to home
                context?.startActivityReorderedToFront(HomeActivity::class.java)
                // Finishing the host activity removes the welcome screen, so back from home does
                // not return to it.
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onDestroy() {
        // Disposing in onDestroy ends the click subscriptions; anything added to the container
        // afterwards is disposed at once.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    // Parcelable so the data can sit in the arguments Bundle and be restored when the fragment is
    // recreated.
    @Parcelize
    data class WelcomeData(
        val title: String,
        val desc: String,
        var showButton: Boolean
    ) : Parcelable

    companion object {
        const val KEY_WELCOME_DATA = "KEY_WELCOME_DATA"

        /**
         * The one place the arguments are filled; with the lazy item above, this is how the
         * fragment should be created.
         */
        fun newInstance(item: WelcomeData) = WelcomeFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_WELCOME_DATA, item)
            }
        }
    }

}
