/*
 * Pages through a project's items and offers edit, share and delete for the one on screen. The
 * presenter loads the items into setAdapter, which rebuilds the pager on each load while keeping
 * the current page. updateAdapter asks for a reload after an item changes, and an edited photo
 * returns from the crop screen through onActivityResult. An empty list closes the screen.
 */
package com.qualavan.lifelapse.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.qualavan.lifelapse.R
import com.qualavan.lifelapse.base.mvp.BaseMvpActivity
import com.qualavan.lifelapse.model.entities.ProjectItem
import com.qualavan.lifelapse.model.entities.ProjectItemsType
import com.qualavan.lifelapse.presenter.itemdetails.ProjectItemDetailsPresenter
import com.qualavan.lifelapse.view.adapters.ItemDetailsPagerAdapter

class ProjectItemDetailsActivity : BaseMvpActivity<ProjectItemDetailsPresenter>(), ProjectItemDetailsPresenter.View {

    /**
     * ButterKnife.bind fills these in onCreate, so they cannot be used before that.
     */
    lateinit var viewPager: ViewPager
    lateinit var ivEdit: ImageView

    private var adapter: ItemDetailsPagerAdapter? = null
    /**
     * -1 when the intent carries no project id.
     */
    private var projectId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_item_details)
        ButterKnife.bind(this)
        projectId = intent.getLongExtra(PARAM_PROJECT_ID, -1L)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // On each page change the adapter's stopVideos runs, then the edit button follows
                // the new page's type.
                adapter?.stopVideos()
                updateEditVisibility()
            }
        })
        presenter.getProjectItems(projectId, false)
    }

    override fun setAdapter(items: ArrayList<ProjectItem>, goToLast: Boolean) {
        if (items.isEmpty()) {
            presenter.closeScreenWithResult()
            return
        }
        // The page is the last item when asked for, else the page shown now or, on the first load,
        // the index from the intent, clamped into the new list; e.g., page 5 with 5 items left
        // becomes 4.
        val index = if (goToLast) items.size - 1
        else (adapter?.let { viewPager.currentItem } ?: intent.getIntExtra(PARAM_PROJECT_ITEM_INDEX, 0))
                .coerceIn(0, items.size - 1)
        if (adapter != null) {
            // The old adapter removes its pages, so the new one makes each page from the new list.
            viewPager.adapter = null
            adapter?.clearData()
        }
        adapter = ItemDetailsPagerAdapter(supportFragmentManager, items)
        viewPager.adapter = adapter
        viewPager.currentItem = index
        updateEditVisibility()
    }

    override fun updateAdapter(item: ProjectItem?) {
        item?.let { presenter.updateItem(it) }
        // With no item and the last page showing, the reload goes to the last page; e.g., with 5
        // pages on page 4, 4 >= 4 gives true.
        presenter.getProjectItems(projectId, item == null && viewPager.currentItem >= (adapter?.count ?: 0) - 1)
    }

    /**
     * The item behind the visible page, or null before any adapter exists.
     */
    private fun currentItem(): ProjectItem? = adapter?.getCurrentItem(viewPager.currentItem)

    private fun updateEditVisibility() {
        // Edit is offered only for photos.
        ivEdit.visibility = if (currentItem()?.type == ProjectItemsType.PHOTO) View.VISIBLE else View.GONE
    }

    fun editClicked() {
        val item = currentItem() ?: return
        val intent = Intent(this, EditPhotoActivity::class.java)
        intent.putExtra(PARAM_PROJECT_ITEM, item)
        // The crop screen gets the item, whatever getPenultimateItem returns for it, and the
        // adapter's first item.
        intent.putExtra(PARAM_PROJECT_PREVIOUS_ITEM, adapter?.getPenultimateItem(item))
        intent.putExtra(PARAM_PROJECT_FIRST_ITEM, adapter?.firstItem)
        baseViewStartActivity(intent, REQUEST_CODE_REQUEST_OPEN_EDIT)
    }

    fun shareClicked() {
        val item = currentItem() ?: return
        shareFile(item.filePath, if (item.type == ProjectItemsType.VIDEO) "video/*" else "image/*",
                getString(R.string.app_name) + " " + item.projectId + " " + item.id)
    }

    fun deleteClicked() {
        // Without a current item nothing happens, and the dialog is shown only while the activity
        // is running.
        presenter.createDeleteDialog(this, currentItem() ?: return)
        if (isActivityRunning) presenter.showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_REQUEST_OPEN_EDIT && resultCode == RESULT_OK) {
            // An edited item comes back in the result and goes through updateAdapter, which passes
            // it to presenter.updateItem and reloads the list.
            data?.getParcelableExtra<ProjectItem>(PARAM_PROJECT_ITEM)?.let { updateAdapter(it) }
        }
    }

    override fun onBackPressed() {
        // Back is handed to presenter.closeScreenWithResult instead of the default finish.
        presenter.closeScreenWithResult()
    }

    override fun onDestroy() {
        adapter?.clearData()
        super.onDestroy()
    }
}
