/*
 * Shows a searchable, filterable, paged list of users for a course, lets the user tick recipients,
 * and returns them as the screen's result. `onCreate` reads the intent extras, builds the toolbar,
 * injects and attaches the presenter, and only then wires search, the list and the filter sheet,
 * because those steps call the presenter. User lists come back through `onRecommendUsersLoaded`
 * and are handled only when `type` is 1. Search text, scroll position and applied filters all feed
 * `presenter.getUsers` with the current query and the `selectedFilters` map. `onDoneSelection`
 * sends the adapter's selected users back under the same key used for the incoming extras.
 */
package co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFilterBottomSheet
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import app.core.main.ui.common.videostore.recommend.receipt.RecommendReceiptPresenter
import app.core.main.ui.common.videostore.recommend.receipt.RecommendReceiptView
import app.core.main.ui.common.videostore.recommend.receipt.RecommendUserAdapter
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUserResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_recommend_receipt.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Acts as the presenter's view and as the listener for the generic filter bottom sheet.
 */
class RecommendReceiptActivity : BaseActivity(), RecommendReceiptView,
    GenericFilterBottomSheet.FilterSelectionListener {
    @Inject
    lateinit var presenter: RecommendReceiptPresenter<RecommendReceiptView>
    private var adapter: RecommendUserAdapter? = null
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var selectedItems: ArrayList<RecommendUser> = ArrayList()
    /**
     * Only the value 1 enables loading on search, paging and result display.
     */
    private var type = 1
    /**
     * Holds -1 when the response has no count, which hides the count label.
     */
    private var count: Int? = -1
    private var courseId: Int? = -1
    var filterSheet: GenericFilterBottomSheet? = null
    /**
     * Maps each filter key to a compact text form of its chosen option keys; sent with every user
     * request.
     */
    private val selectedFilters: HashMap<String, String> = hashMapOf()
    val filterItems: ArrayList<FilterItem> = arrayListOf()
    private var recipientTitle: String? = null

    companion object {
        /**
         * The extra keys here must match those read in `readIntentExtras`; the selected list is
         * passed on to pre-select users in the adapter.
         */
        fun createIntent(context: Context, courseId: Int, title: String, extra_type: Int, selectedItem: ArrayList<RecommendUser>): Intent {
            return Intent(context, RecommendReceiptActivity::class.java)
                    .putExtra("extra_type", extra_type)
                    .putExtra("EXTRA_COURSE_ID", courseId)
                    .putExtra("extra_title", title)
                    .putParcelableArrayListExtra("extra_selected_items", selectedItem)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_receipt)
        readIntentExtras()
        setupToolbar()
        injectDependencies()
        setupSearch()
        setupRecyclerView()
        initFilterSheet()
    }

    /**
     * Detaches the view so the presenter stops calling back, then completes the search stream and
     * disposes its subscription so no debounced query reaches a destroyed screen.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
        searchSubject?.onComplete()
        searchDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    fun injectDependencies() {
        activityComponent?.inject(this)
        presenter.attachView(this)
    }

    /**
     * Each field keeps its default when its extra is absent, so `type` stays 1 and `courseId`
     * stays -1.
     */
    fun readIntentExtras() {
        if (intent.hasExtra("extra_type"))
            type = intent.getIntExtra("extra_type", -1)

        if (intent.hasExtra("extra_selected_items")) {
            selectedItems = intent.getParcelableArrayListExtra<RecommendUser>("extra_selected_items")
                    .toCollection(ArrayList<RecommendUser>())
        }
        if (intent.hasExtra("extra_title")) {
            recipientTitle = intent.getStringExtra("extra_title")
        }
        if (intent.hasExtra("EXTRA_COURSE_ID")) {
            courseId = intent.getIntExtra("EXTRA_COURSE_ID", -1)
        }
    }


    /**
     * The sheet reports selections through `onFiltersApplied`; filter definitions arrive later in
     * `onGenericFiltersLoaded`.
     */
    fun initFilterSheet() {
        filterSheet = GenericFilterBottomSheet().apply {
            setFilterListener(this@RecommendReceiptActivity)
        }
        presenter.getFilters()

    }


    /**
     * The subject must exist before the watcher pushes text into it.
     */
    fun setupSearch() {
        searchSubject = PublishSubject.create()
        et_search?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // No Action Required
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchSubject?.onNext(s.toString().trim())
                }

                override fun afterTextChanged(s: Editable?) {
                    // No Action Required
                }
            })
        }


        // Debounce lets through only the last query typed within 750 ms, so typing "abc" quickly
        // sends one search for "abc" rather than three, and results are handled on the main
        // thread.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    handleSearchQuery(it)
                },
                {
                    logError(it)
                }
            )
    }

    /**
     * Search always asks for a refresh, starting the list over for the new query and current
     * filters.
     */
    private fun handleSearchQuery(query: String) {
        if (type == 1) {
            courseId?.let { presenter.getUsers(true, it, query, selectedFilters) }
        }
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    fun setupToolbar() {
        // Falls back to the default title when the extra is missing or empty.
        toolbar.title = if (TextUtils.isEmpty(recipientTitle)) getString(R.string.select_recipients) else recipientTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupRecyclerView() {
        adapter = RecommendUserAdapter(this,true)
        rv_data.layoutManager = LinearLayoutManager(this)
        rv_data.adapter = adapter
        rv_data.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Loads the next page once the last item is visible: with 20 items, a last visible
            // index of 19 gives 19 + 1 == 20 and triggers a request.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // The listener can fire before injection has set `presenter`, and touching an
                // unset lateinit property would throw.
                if (this@RecommendReceiptActivity::presenter.isInitialized) {
                    val adapter = recyclerView.adapter
                    if (adapter != null) {
                        if (lastVisibleItem + 1 == adapter.itemCount) {
                            // The loading and has-more checks stop repeated scroll events from
                            // sending duplicate page requests or requests past the last page.
                            if (!presenter.isLoading() && presenter.hasMore() && type == 1) {
                                courseId?.let { presenter.getUsers(false, it,et_search?.text.toString().trim(),selectedFilters) }
                            }
                        }
                    }
                }
            }
        })

        // The first load uses an empty query and an empty filter map, not the current fields.
        courseId?.let { presenter.getUsers(false, it,"", hashMapOf()) }
        // Marks users passed in through the intent as already selected.
        adapter?.setSelectedUsers(selectedItems)
        tvFilter.setOnClickListener { onFilterTextClicked(it) }
        ivFilter.setOnClickListener { onFilterIconClicked(it) }
        swipe_refresh_layout.setOnRefreshListener { onRefresh() }
        btn_done.setOnClickListener { onDoneClicked() }
    }

    private fun onFilterTextClicked(view: View) {
        filterSheet?.setFilters(filterItems)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    private fun onFilterIconClicked(view: View) {
        filterSheet?.setFilters(filterItems)
        filterSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    /**
     * Setting the text to empty also makes the watcher push an empty query into the search stream,
     * which fires its own debounced search.
     */
    private fun onRefresh() {
        et_search.setText("")
        for (filters in filterItems) {
            // Clearing every filter's options before `updateFilterIndicator` makes it remove each
            // key from `selectedFilters`, so the request below goes out unfiltered.
            filters.selectedOptions.clear()
        }
        updateFilterIndicator(filterItems)
        courseId?.let { presenter.getUsers(true, it,et_search?.text.toString(),selectedFilters) }
        swipe_refresh_layout.isRefreshing = false
        adapter?.refresh()
    }

    private fun onDoneClicked() {
        onDoneSelection()
    }

    override fun showRefreshing() {
        swipe_refresh_layout?.apply {
            if (!isRefreshing) {
                isRefreshing = true
            }
        }
    }

    override fun hideRefreshing() {
        swipe_refresh_layout?.apply {
            if (isRefreshing) {
                isRefreshing = false
            }
        }
    }

    /**
     * Results are ignored unless `type` is 1; the flag given to `setUsers` is the inverse of
     * `isRefresh`.
     */
    override fun onRecommendUsersLoaded(isRefresh: Boolean, recommendUserResponse: RecommendUserResponseModel.RecommendUserResponse?) {
        if (type == 1){
            presenter.setLoading(false)
            if (isRefresh)
                recommendUserResponse?.list?.let { adapter?.setUsers(false, it) }
            else
                recommendUserResponse?.list?.let { adapter?.setUsers(true, it) }
            // A missing response or count becomes -1, which hides the label; otherwise it shows,
            // for example, "Students (42)".
            count = recommendUserResponse?.count ?: -1
            tv_count.apply {
                if (count == -1)
                    visibility = View.GONE
                else {
                    visibility = View.VISIBLE
                    text = String.format(Locale.getDefault(), "Students (%d)", count)
                }
            }
        }
    }

    /**
     * Any presenter error shows the message and then closes the screen.
     */
    override fun onError(msg: String) {
        showMessage(msg)
        onBackPressed()
    }

    /**
     * Definitions are appended to `filterItems`, so each call adds to what is already there.
     */
    override fun onGenericFiltersLoaded(filters: GenericFiltersModel) {
        filters?.data()?.filters()?.let {
            filterItems.addAll(it)
        }
    }

    /**
     * Replaces the local definitions with the sheet's list, rebuilds the filter map, and reloads
     * from the start; a null course id is sent as -1.
     */
    override fun onFiltersApplied(selectedItems: ArrayList<FilterItem>) {
        filterItems.apply {
            clear()
            addAll(selectedItems)
        }
        updateFilterIndicator(filterItems)
        presenter.getUsers(true, courseId ?: -1,et_search?.text.toString(),selectedFilters)
    }

    /**
     * For a standard map, option keys 3 and 7 print as "[3, 7]" and become "[3,7]" once spaces are
     * removed; a filter with no options has its key removed. Any remaining entry tints the icon
     * and shows the dot.
     */
    fun updateFilterIndicator(filterItems: ArrayList<FilterItem>) {
        for (filters in filterItems) {
            if (!filters.selectedOptions.isEmpty()) {
                selectedFilters[filters.key] = filters.selectedOptions.keys.toString().replace(" ", "")
            } else {
                selectedFilters.remove(filters.key)
            }
        }
        if (selectedFilters.size > 0) {
            ivFilter.setColorFilter(
                ContextCompat.getColor(
                    this@RecommendReceiptActivity,
                    R.color.colorPrimary
                )
            )
            dotView.visibility = View.VISIBLE

        } else {
            ivFilter.setColorFilter(
                ContextCompat.getColor(
                    this@RecommendReceiptActivity,
                    R.color.colorSecondaryText
                )
            )
            dotView.visibility = View.INVISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The result is set only when at least one user is selected; otherwise the screen stays open
     * and shows a prompt.
     */
    fun onDoneSelection() {
        val selectedUsers = adapter?.getSelectedUsers()
        if (selectedUsers != null && selectedUsers.isNotEmpty()) {
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("extra_selected_items", selectedUsers)
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            showMessage("Please Select atleast one recipient")
        }
    }
}
