/*
 * Shows the list of projects. The presenter's loading flag drives a spinner, and its item list is
 * debounced before it reaches a ProjectsAdapter. Empty-state views appear only when the list is
 * empty and nothing is loading. One RecyclerSwipeTools instance handles swiping as an
 * ItemTouchHelper callback and also draws the delete buttons as an item decoration. Delete taps
 * and scroll-closing touch events are routed through the presenter. Project and Instagram clicks
 * go to the host activity, which must implement OnFragmentInteractionListener.
 */
package com.qualavan.lifelapse.view.activities.academy.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.emoji.text.EmojiCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.shopify.livedataktx.debounce
import com.takusemba.spotlight.Spotlight
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpFragment
import com.qualavan.lifelapse.model.store.AppStore
import com.qualavan.lifelapse.tools.SpotlightHelper
import com.qualavan.lifelapse.tools.ext.postDelay
import com.qualavan.lifelapse.tools.ext.safeClick
import com.qualavan.lifelapse.tools.heavy_tools.EmojiHelper
import com.qualavan.lifelapse.tools.view_tools.RecyclerSwipeTools
import com.qualavan.lifelapse.view.activities.WebViewActivity
import com.qualavan.lifelapse.view.activities.academy.HomeActivity
import com.qualavan.lifelapse.view.activities.academy.vm.ProjectsPresenter
import com.qualavan.lifelapse.view.adapters.ProjectsAdapter

import io.reactivex.disposables.CompositeDisposable

class ProjectsFragment : BaseMvpFragment<ProjectsPresenter>(), ProjectsPresenter.View,
        RecyclerSwipeTools.OnDeleteClickListener, NestedScrollView.OnScrollChangeListener {

    /**
     * Set in onAttach from the host context and cleared in onDetach, so clicks arriving after
     * detach are dropped by the safe calls.
     */
    private var fragmentListener: OnFragmentInteractionListener? = null
    /**
     * Created in onViewCreated; deleteClicked, cardHeight, cardWidth and showTips read it, so
     * calling them before the view exists throws an uninitialized lateinit error.
     */
    private lateinit var adapter: ProjectsAdapter

    private lateinit var swipeController: RecyclerSwipeTools

    /**
     * Collects the safeClick subscriptions; onDetach clears it rather than disposing it, so the
     * same container can take new subscriptions.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, its presenter and its disposable across activity recreation, while
        // the views are rebuilt and onViewCreated runs again.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_projects, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a retained instance does not pile up observers on old views.
        presenter.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            requireView().findViewById<ProgressBar>(R.id.progressBarProjectListLoading)
                    .visibility = if (isLoading) View.VISIBLE else View.GONE
        })
        // Values set within 700 ms of each other collapse into the latest one, so a burst of
        // reloads renders once, at least 700 ms after the last change.
        presenter.items
                .debounce(700)
                .observe(viewLifecycleOwner, Observer {
                    adapter.setItems(it)
                    // An empty list hides the RecyclerView and hands the empty-state decision to
                    // setListVisibility.
                    setListVisibility(it.count() > 0)
                })

        (activity as? AppCompatActivity)?.setSupportActionBar(requireView().findViewById(R.id.toolbarProjectList))

        requireView().findViewById<ImageView>(R.id.imageViewInstagram)
                .safeClick(compositeDisposable) {
                    fragmentListener?.onInstagramClicked()
                }
        requireView().findViewById<ImageView>(R.id.imageViewTutorial)
                .safeClick(compositeDisposable) {
                    // restart the walkthrough from the first step
                    val walkThroughStepsData = AppStore.walkThroughStepsData
                    // All ten steps are rewritten so that only step1 is true, whatever steps were
                    // done before.
                    walkThroughStepsData.step1 = true
                    walkThroughStepsData.step2 = false
                    walkThroughStepsData.step3 = false
                    walkThroughStepsData.step4 = false
                    walkThroughStepsData.step5 = false
                    walkThroughStepsData.step6 = false
                    walkThroughStepsData.step7 = false
                    walkThroughStepsData.step8 = false
                    walkThroughStepsData.step9 = false
                    walkThroughStepsData.step10 = false
                    // Assigns the changed object back through AppStore's setter after every field
                    // has been set.
                    AppStore.walkThroughStepsData = walkThroughStepsData
                    // After 100 ms HomeActivity is asked to show tips; under any other host the
                    // cast yields null and nothing happens.
                    postDelay(100) {
                        (activity as? HomeActivity)?.showTips(true)
                    }
                }

        requireView().findViewById<RecyclerView>(R.id.listProjects).layoutManager = LinearLayoutManager(activity)

        // Passes the adapter's click data straight to the host; while detached the listener is
        // null and the click is ignored.
        adapter = ProjectsAdapter(requireContext(), object : ProjectsAdapter.OnProjectClickListener {
            override fun projectClicked(context: Context, itemId: Long, name: String, isPhotoProject: Boolean) {
                fragmentListener?.onProjectItemClicked(context, itemId, name, isPhotoProject)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.listProjects).adapter = adapter

        // The label is the string resource followed by the emoji built from code point 0x1F62B.
        requireView().findViewById<TextView>(R.id.notProject).text = getString(R.string.projects_screen_do_not_project) + EmojiHelper.getEmojiByUnicode(0x1F62B)
        requireView().findViewById<TextView>(R.id.notProject).text = getString(R.string.projects_screen_do_not_project) + EmojiHelper.getEmojiByUnicode(0x1F62B)

        // This fragment is the OnDeleteClickListener, so the delete button's item position arrives
        // in deleteClicked.
        swipeController = RecyclerSwipeTools(activity, this)
        requireView().findViewById<RecyclerView>(R.id.listProjects)
                .addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun onDraw(c: Canvas, parent: RecyclerView,
                                        state: RecyclerView.State) {
                        // ItemDecoration.onDraw paints before the item views, so the swipe
                        // controller draws its buttons beneath the cards on every redraw.
                        swipeController.onDraw(c)
                    }
                })

        // Nested scrolling is off, so the outer NestedScrollView does the scrolling and
        // onScrollChange listens there.
        requireView().findViewById<RecyclerView>(R.id.listProjects).isNestedScrollingEnabled = false
        requireView().findViewById<NestedScrollView>(R.id.scrollViewProjectList)
                .setOnScrollChangeListener(this)

        // The same swipeController serves as touch callback and painter, so its isButtonShowing
        // state matches what is drawn.
        val itemTouchHelper = ItemTouchHelper(swipeController)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.listProjects))
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts, so the list reloads whenever the screen comes back
        // into view.
        presenter.reloadItems()
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBarProjectListLoading)
                .visibility = View.GONE
    }

    private fun setListVisibility(visible: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.listProjects)
                .visibility = if (visible) View.VISIBLE else View.GONE
        // A null loading value counts as not loading. For example, visible false with isLoading
        // true keeps all four empty-state views gone while the spinner shows.
        val isLoading = presenter.isLoading.value ?: false
        val showNoProjectsTextView = !visible && !isLoading
        requireView().findViewById<TextView>(R.id.notProject).visibility = if (showNoProjectsTextView)
            View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.notProjectTap).visibility = if (showNoProjectsTextView)
            View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.notProjectTapImage).visibility = if (showNoProjectsTextView)
            View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.notProjectTapRightText).visibility = if (showNoProjectsTextView)
            View.VISIBLE else View.GONE
    }

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Acts only on a vertical change while a delete button is open; horizontal movement or no
        // open button does nothing.
        if (scrollY != oldScrollY && swipeController.isButtonShowing) {
            requireView().findViewById<RecyclerView>(R.id.listProjects)
                    .dispatchTouchEvent(presenter.getCloseDeletingEvent()) //close the button when scrolling.
        }
    }

    companion object {
        fun newInstance(): ProjectsFragment = ProjectsFragment()
    }

    /**
     * Maps the swiped position to a project id through the adapter, then builds the dialog before
     * showing it, since showDialog shows the dialog just built.
     */
    override fun deleteClicked(position: Int) {
        presenter.createDeleteDialog(requireContext(), position, adapter.getProjectId(position))
        presenter.showDialog()
    }

    /**
     * Lets the presenter push a touch event into the list, the same way onScrollChange closes an
     * open delete button.
     */
    override fun dispatchListTouchEvent(closeDeletingEvent: MotionEvent?) {
        requireView().findViewById<RecyclerView>(R.id.listProjects).dispatchTouchEvent(closeDeletingEvent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            fragmentListener = context
        } else {
            // A host that does not implement the listener makes attaching fail at once.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        fragmentListener = null
        // clear() disposes the current click subscriptions but keeps the container usable for the
        // next onViewCreated.
        compositeDisposable.clear()
    }

    override fun showFeedbackDialog() {
        presenter.createFeedbackDialog(requireContext())
        presenter.showDialog()
    }

    /**
     * Sends the URL and the title resource id as extras under these two string keys.
     */
    override fun openWebView(string: String, webViewScreenNameFeedback: Int) {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("WebViewActivityOpeningUrl", string)
        intent.putExtra("WebViewActivityScreenTitleRes", webViewScreenNameFeedback)
        startActivity(intent)
    }

    /**
     * Both card sizes come from the adapter, so they are available only after onViewCreated.
     */
    override val cardHeight: Int
        get() = adapter.cardHeight

    override val cardWidth: Int
        get() = adapter.cardWidth

    /**
     * Returns null when the adapter has no first item view, for example with an empty list, so
     * callers must handle a missing Spotlight.
     */
    fun showTips(spotlightHelper: SpotlightHelper): Spotlight? {
        var spotlight: Spotlight? = null
        // create spotlight
        val firstView = adapter.firstView()
        if (firstView != null) {
            // Multiplying by 0 makes this 0, so the outer view scrolls to the top and the first
            // card is in view.
            requireView().findViewById<NestedScrollView>(R.id.scrollViewProjectList).scrollY = 0 * firstView.itemView.height
            // The target's callback marks step1 done and, when it is the last target, closes the
            // spotlight.
            val target1 = spotlightHelper.createTarget(
                    view = firstView.itemView,
                    title = "",
                    desc = EmojiCompat.get().process(getString(R.string.walkthrought_step1_desc)).toString(),
                    shape = SpotlightHelper.TypeShape.Square,
                    gravityText = SpotlightHelper.GravityTextType.Floating,
                    padding = -20f) { isLast ->
                val walkThroughStepsData = AppStore.walkThroughStepsData
                walkThroughStepsData.step1 = true
                AppStore.walkThroughStepsData = walkThroughStepsData
                if (isLast) {
                    spotlight?.closeSpotlight()
                }
            }
            spotlight = spotlightHelper.showTargets(target1)
        }
        return spotlight
    }

    // call activity
    interface OnFragmentInteractionListener {
        /**
         * Receives the item id, name and photo flag exactly as the adapter reported them.
         */
        fun onProjectItemClicked(context: Context, itemId: Long, name: String, isPhotoProject: Boolean)
        fun onInstagramClicked()
        fun onFaqClicked()
    }
}
