/*
 * Shows a paged, searchable list of a tutor's batches, in either an all-batches mode or an
 * archived mode chosen by an intent extra. The presenter is injected and attached before the views
 * are set up. After that, every reload goes through presenter.fetchBatches with the current query,
 * sort key and batch type. Results come back through onBatchesLoaded, and loading state is
 * mirrored in the swipe-refresh spinner, which isRefreshIdle reads back. Opened screens report
 * changes through request code 1011 and result 12322, which trigger a first-page reload.
 */
package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.batchV2.BatchesListingModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity
import co.valmera.kic.R
import shared.app.core.databinding.ActivityAllBatchesBinding
import shared.app.core.databinding.ActivityLayoutBatchBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.utils.ViewUtils
import shared.app.core.ui.tutor.home.batcheslist.BatchesPresenter
import shared.app.core.ui.tutor.home.batcheslist.BatchesView
import shared.app.core.ui.tutor.home.batcheslist.adapter.BatchesAdapter
import shared.app.core.utils.events.BackPressedEvent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

//NOTE: This class is being reused to show all and archived both...
class AllBatchesActivity : BaseActivity(), BatchesView {

    companion object Launcher {
        /**
         * Builds the launch intent; a type of 1 opens the archived mode, as used by the
         * archived-count link.
         */
        fun createIntent(context: Context, type:Int): Intent {
            return Intent(context, AllBatchesActivity::class.java)
                .putExtra("PARAM_TYPE", type)
        }
    }

    /**
     * Subscription to the debounced search stream; it is disposed in onDestroy.
     */
    private var searchDisposable: Disposable? = null
    private var adapter: BatchesAdapter? = null
    private var sortMenu: PopupMenu? = null
    /**
     * Carries each query text change into the debounced pipeline built in setupSearch.
     */
    private var searchSubject: io.reactivex.subjects.PublishSubject<String>? = null
    @Inject
    lateinit var presenter: BatchesPresenter<BatchesView>

    private lateinit var binding: ActivityAllBatchesBinding
    private lateinit var layoutBatch: ActivityLayoutBatchBinding
    /**
     * Replaced in setupViews by the intent extra before any fetch uses it.
     */
    private var batchType = 1

    /**
     * Sort key sent to the presenter: "createdAt" or "batchName" in all-batches mode, and the
     * empty string in archived mode.
     */
    private var sortBy = ""

    /**
     * The binding must be inflated before injection and setup, because setupViews reads
     * layoutBatch. Injection must come before setup, because setupViews calls the lateinit
     * presenter, which would throw if it were still unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllBatchesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        layoutBatch = binding.layoutBatch
        injectDependencies()
        setupViews()
    }

    override fun onDestroy() {
        // Disposing first drops any query still waiting in the debounce, so it cannot reach the
        // presenter after onDetach.
        searchDisposable?.dispose()
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so it also sends the back-pressed
            // event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        // A missing extra defaults to 0, so the screen then shows all batches; 1 shows archived ones.
        batchType = intent.getIntExtra("PARAM_TYPE",0)
        setupToolbar()
        setupSearch()
        // Archived mode hides the sort control and never builds sortMenu, so onSortButtonClicked
        // does nothing there.
        val isForArchived = batchType == 1
        layoutBatch.llSort.visibility = ViewUtils.toVisibility(!isForArchived)

        if (isForArchived) {
            sortBy = ""
        } else {
            sortBy = "createdAt"
            setupSortMenu()
            if (sortBy == "batchName")
                layoutBatch.tvSortBy.text = getString(R.string.sort_by_batch_name)
            else
                layoutBatch.tvSortBy.text = getString(R.string.sort_by_recently_added)
        }

        layoutBatch.rvBatches.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = BatchesAdapter(arrayListOf(), object : BatchesAdapter.OnItemClickListener {
            override fun onItemClick(batch: BatchesListingModel.BatchNew) {
                val intent = Intent(this@AllBatchesActivity, BatchDetailsActivity::class.java).putExtra("PARAM_BATCH_CODE", batch.batchCode)
                // Request code 1011 is shared with the archived-list launch, and onActivityResult
                // handles both the same way.
                startActivityForResult(intent, 1011)
            }

        })

        layoutBatch.rvBatches.adapter = adapter

        // Loads the first page with an empty query.
        presenter.fetchBatches(true, "", sortBy,batchType)

        layoutBatch.rvBatches.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Fires when the last item becomes visible. For example, with 20 items, a last
                // visible position of 19 gives 19 + 1 == 20, and the next page is requested with
                // the current query, unless a load is running or the presenter reports no more
                // data.
                if (layoutManager.findLastVisibleItemPosition() + 1 == recyclerView.adapter!!.itemCount &&
                        !presenter.isLoading() && presenter.hasMoreData()) {
                    presenter.fetchBatches(false, layoutBatch.searchView.query.toString(), sortBy,batchType)
                }
            }
        })

        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        layoutBatch.llSort.setOnClickListener { v -> onSortButtonClicked(v) }

        // This replaces the searchButton listener set earlier in setupSearch; both handlers make
        // the same iconified check.
        layoutBatch.searchButton.setOnClickListener { v -> onSearchButtonClicked(v) }

        if(batchType == 1){
            layoutBatch.tvNoBatches.text = "No archived batch(s)."
            layoutBatch.noBatchesAction.visibility = View.GONE
        } else {
            // Opens this same screen in archived mode under request 1011, so a change made there
            // reloads this list.
            layoutBatch.tvArchivedCount.setOnClickListener { startActivityForResult(createIntent(this, 1), 1011) }
        }
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        // The title is set before setSupportActionBar; after that call the support action bar
        // exists, so the !! below holds.
        binding.toolbar.title = (if (batchType == 1) "Archived Batches" else "All Batches")
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    private fun setupSearch() {
        val searchPlate = layoutBatch.searchView.findViewById<View>(R.id.search_plate)
        // The !! throws if the SearchView layout has no search_plate view.
        searchPlate!!.setBackgroundColor(resources.getColor(R.color.white))

        searchSubject = io.reactivex.subjects.PublishSubject.create<String>()
        // Typing "a", "ab", "abc" within 750 ms of each other emits only "abc", after 750 ms of
        // quiet. Results are observed on the main thread, so the presenter and views are touched
        // there.
        searchDisposable = searchSubject!!
                .debounce(750, TimeUnit.MILLISECONDS) // Add delay for debounce
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { s -> onSearchQuery(s) }, Consumer<Throwable> { throwable -> onSearchError(throwable) })

        layoutBatch.searchView.setOnSearchClickListener { v -> onSearchOpened(v) }

        layoutBatch.searchView.setOnCloseListener { onSearchClosed() }

        layoutBatch.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchSubject?.onNext(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves the submit to SearchView's default handling; the text has
                // already reached the subject through onQueryTextChange.
                return false
            }
        })

        layoutBatch.searchButton.setOnClickListener { v -> onSearchIconClicked(v) }
    }

    private fun onSearchQuery(query: String) {
        // True requests the first page, so each new query restarts paging.
        presenter.fetchBatches(true, query, sortBy, batchType)
    }

    private fun onSearchError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun setupSortMenu() {
        sortMenu = PopupMenu(this, layoutBatch.llSort)
        val menuInflater = sortMenu!!.menuInflater
        menuInflater?.inflate(R.menu.menu_batches_sort, sortMenu!!.menu)
        sortMenu!!.setOnMenuItemClickListener { item -> onSortMenuItemClicked(item) }
    }

    /**
     * The label is updated on every pick, but a refetch happens only when the sort key actually
     * changes.
     */
    private fun onSortMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_option_recently_added -> {
                layoutBatch.tvSortBy.text = getString(R.string.sort_by_recently_added)
                if (sortBy != "createdAt") {
                    sortBy = "createdAt"
                    presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
                }
                return true
            }
            R.id.sort_option_batch_name -> {
                layoutBatch.tvSortBy.text = getString(R.string.sort_by_batch_name)
                if (sortBy != "batchName") {
                    sortBy = "batchName"
                    presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
                }
                return true
            }
            else -> return false
        }
    }

    private fun onSearchOpened(v: View) {
        layoutBatch.searchLabel.visibility = View.GONE
    }

    private fun onSearchClosed(): Boolean {
        layoutBatch.searchLabel.visibility = View.VISIBLE
        return false
    }

    private fun onSearchIconClicked(v: View) {
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.searchLabel.visibility = View.GONE
            layoutBatch.searchView.isIconified = false
        }
    }

    private fun onRefresh() {
        // SwipeRefreshLayout is already refreshing when it calls its listener, so a user swipe
        // passes this check.
        if (!isRefreshIdle()) {
            // A refresh resets all-batches mode to the "recently added" sort; archived mode keeps
            // the empty key.
            if(batchType != 1){
                layoutBatch.tvSortBy.text = getString(R.string.sort_by_recently_added)
                sortBy = "createdAt"
            }
            // If a query is kept while the search view is collapsed, the view is expanded so the
            // filter behind the reload stays visible.
            if (!TextUtils.isEmpty(layoutBatch.searchView.query) && layoutBatch.searchView.isIconified) {
                layoutBatch.searchLabel.visibility = View.GONE
                layoutBatch.searchView.isIconified = false
            }
            presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
        }
    }

    private fun onSortButtonClicked(v: View) {
        sortMenu?.show()
    }

    private fun onSearchButtonClicked(v: View) {
        onSearchClicked()
    }

    override fun isRefreshIdle(): Boolean {
        // Because showLoading sets the spinner, this reports false for the whole of any presenter
        // load, not only for swipes.
        return !binding.swipeRefreshLayout.isRefreshing()
    }

    override fun onBatchesLoaded(totalBatches: BatchesListingModel.TotalBatchesNew, isFirstPage: Boolean) {
        // The isFirstPage flag is passed to the adapter together with the list.
        adapter?.updateList(totalBatches.batchList, isFirstPage)
        // The archived count must be non-null, or the !! throws.
        updateArchivedCount(totalBatches.archivedBatchesCount!!)
        // The list area is shown only when the adapter holds at least one item.
        layoutBatch.llBatches.visibility = ViewUtils.toVisibility(!ViewUtils.isEqual(adapter?.itemCount,0))
        // itemCount is null only when adapter is null, so this shows the container whenever an
        // adapter exists.
        if(adapter?.itemCount != null)
            layoutBatch.batchesContainer.visibility =  View.VISIBLE
    }


    override fun showLoading() {
        showProgress()
        binding.swipeRefreshLayout.setRefreshing(true)
    }

    override fun hideLoading() {
        hideProgress()
        binding.swipeRefreshLayout.setRefreshing(false)
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    fun onSearchClicked() {
        if (layoutBatch.searchView.isIconified) {
            layoutBatch.searchLabel.visibility = View.GONE
            layoutBatch.searchView.isIconified = false
        }
    }

    fun updateArchivedCount(count: Int) {
        // A count of -1 leaves the text unchanged. Otherwise 1 gives "1 ARCHIVED BATCH" and 3
        // gives "3 ARCHIVED BATCHES". Locale.ENGLISH fixes the digit formatting whatever the
        // device locale is.
        layoutBatch.tvArchivedCount.visibility  = ViewUtils.toVisibility(ViewUtils.toBoolean(count))
        if(count != -1){
            if (count == 1)
                layoutBatch.tvArchivedCount.text = String.format(Locale.ENGLISH,"%d ARCHIVED BATCH", count)
            else
                layoutBatch.tvArchivedCount.text = String.format(Locale.ENGLISH,"%d ARCHIVED BATCHES", count)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result 12322 from a 1011 launch triggers a reload; other results are ignored.
        if (requestCode == 1011 && resultCode == 12322) {
            // The all-batches list that opened this archived list reloads too.
            setResult(resultCode)
            // The reload keeps the current query and sort and starts from the first page.
            presenter.fetchBatches(true, layoutBatch.searchView.query.toString(), sortBy, batchType)
        }
    }
    override fun onBackPressed() {
        val valmeraApplication: ValmeraApplication = application as ValmeraApplication
        // The event is sent on the application's chat event bus before the activity finishes.
        // super.onBackPressed is not called, so finish() alone closes the screen.
        valmeraApplication.getChatEventBus().send(BackPressedEvent())
        finish()
    }
}
