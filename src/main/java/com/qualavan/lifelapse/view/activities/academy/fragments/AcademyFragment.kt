/*
 * Shows the academy screen, with a header image, tutorial and social buttons, a two-column grid of
 * gifs loaded from the Firebase store, and a horizontal row of learning topics. Both adapters are
 * built in onCreate, so the gifs fetched there survive when the view is recreated, and
 * onViewCreated attaches them to their lists. Every user action goes out through the host
 * activity, which must implement OnFragmentInteractionListener. The host is stored in onAttach and
 * cleared in onDetach.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpFragment
import com.qualavan.lifelapse.model.entities.LearnType
import com.qualavan.lifelapse.model.store.db.FirebaseStoreObject
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.view.activities.academy.vm.AcademyPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AcademyFragment : BaseMvpFragment<AcademyPresenter>(), AcademyPresenter.ViewState {
    private lateinit var gifsAdapter: AcademyGifsAdapter
    private lateinit var learnAdapter: AcademyLearnAdapter

    /**
     * Holds the click subscriptions made in onViewCreated. onDestroyView calls clear() rather than
     * dispose(), so the same container can take new subscriptions when the view is created again.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Every call goes through ?., so a click or callback that arrives after onDetach does nothing.
     */
    private var listener: OnFragmentInteractionListener? = null

    companion object {
        private const val TUTORIAL_VIDEO_ID_FIRST = "FOh6WFTngWQ"
        private const val TUTORIAL_VIDEO_ID_SECOND = "1LL1gzO__Ow"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The item width comes from screenWidth(). For example, a 1080 px wide display gives 270.
        // This call needs the activity, which is already attached when onCreate runs.
        gifsAdapter = AcademyGifsAdapter(screenWidth()) { listener?.showVideo(it) }
        learnAdapter = AcademyLearnAdapter(this) { onSelectLearnItem(it) }
        var disposable: Disposable? = null
        // The fetch runs on the io scheduler and delivers on the main thread. doFinally disposes
        // the subscription once the stream ends; the lambda reads the var, which has been assigned
        // by then. Errors are only printed.
        disposable = FirebaseStoreObject.getAcademyGifs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally { disposable?.dispose() }.subscribe(
            { gifsAdapter.addAll(it) },
            Throwable::printStackTrace
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_academy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Glide.with(requireContext()).load(R.drawable.academy_new_gif_top_header).centerCrop().into(requireView().findViewById<ImageView>(R.id.titleBackgroundIV))
        requireView().findViewById<ImageView>(R.id.tutorialFirstIV).safeClick(compositeDisposable) {
            listener?.showVideo(TUTORIAL_VIDEO_ID_FIRST)
        }
        requireView().findViewById<ImageView>(R.id.tutorialSecondIV).safeClick(compositeDisposable) {
            listener?.showVideo(TUTORIAL_VIDEO_ID_SECOND)
        }
        requireView().findViewById<TextView>(R.id.questionTV).safeClick(compositeDisposable) {
            listener?.onQuestionClicked()
        }
        requireView().findViewById<TextView>(R.id.instagramTV).safeClick(compositeDisposable) {
            listener?.onInstagramClicked()
        }
        requireView().findViewById<TextView>(R.id.facebookTV).safeClick(compositeDisposable) {
            listener?.onFacebookClicked()
        }
        // Gifs are laid out in two columns, and MultipleColumnsGridSpaceDecorator is given 4 and 4
        // as its spacing arguments.
        requireView().findViewById<RecyclerView>(R.id.listAcademyGifs).layoutManager = GridLayoutManager(context, 2).apply { orientation = GridLayoutManager.VERTICAL }
        requireView().findViewById<RecyclerView>(R.id.listAcademyGifs).adapter = gifsAdapter
        requireView().findViewById<RecyclerView>(R.id.listAcademyGifs).addItemDecoration(MultipleColumnsGridSpaceDecorator(4, 4))

        requireView().findViewById<RecyclerView>(R.id.listLearnItems).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.listLearnItems).adapter = learnAdapter

        // updateIsPro(Boolean) below is the ViewState callback, and it sets the pro flag on the
        // gifs adapter.
        presenter.updateIsPro()
    }

    // Item width for the gifs grid: a quarter of the screen width
    @Suppress("DEPRECATION")
    private fun screenWidth(): Int {
        // The !! throws if the fragment has no activity, so this is only valid while attached.
        val display = activity?.windowManager?.defaultDisplay!!
        val size = Point()
        display.getSize(size)
        return size.x / 4
    }

    override fun updateIsPro(isPro: Boolean) { gifsAdapter.isPro = isPro }

    override fun onAttach(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // A host that does not implement the listener fails at attach time rather than at the
            // first click.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        // The listener is set before super.onAttach runs, so it exists before any later lifecycle
        // step.
        super.onAttach(context)
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Each pause asks the host to clear Glide's memory cache. Images are then reloaded when
        // the screen returns.
        listener?.clearGlideMemoryCache()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // The adapters are released from both lists. view may already be null here, so the ?.
        // calls are needed.
        view?.findViewById<RecyclerView>(R.id.listAcademyGifs)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.listLearnItems)?.adapter = null
    }

    interface OnFragmentInteractionListener {
        fun onQuestionClicked()
        fun showModal(modal: BottomSheetDialogFragment)
        fun showVideo(path: String)
        fun onInstagramClicked()
        fun onFacebookClicked()
        fun clearGlideMemoryCache()
        fun onToolsClicked(webIntent: Intent)
    }

    /**
     * Three topics open a bottom sheet through the host, and TOOLS builds a VIEW intent for the
     * host to start. Only the lighting sheet gets a callback, which forwards a chosen video to
     * showVideo. Any other type only prints to stdout.
     */
    private fun onSelectLearnItem(type: LearnType) {
        when (type) {
            LearnType.LIGHTING -> listener?.showModal(LightingModalFragment { listener?.showVideo(it) })
            LearnType.ANIMATION -> listener?.showModal(AnimationIdeasModalFragment())
            LearnType.TRIPOD -> listener?.showModal(TripodHacksModalFragment())
            LearnType.TOOLS -> {
                // The target address is read from the shop_page_url string resource.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.shop_page_url)))
                listener?.onToolsClicked(intent)
            }
            else -> print("preparing")
        }
    }
}
