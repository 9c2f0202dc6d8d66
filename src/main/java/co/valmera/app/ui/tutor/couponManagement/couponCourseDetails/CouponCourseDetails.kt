/*
 * Shows the course list for a coupon that is being created, edited or viewed, with paging, search
 * and filters, and then either asks CouponPresenter to create the coupon or update its courses, or
 * passes the coupon model on to CouponStudentSelection. onCreate reads the coupon model and flags
 * from the intent extras and sets up the views for the coupon type. It then wires up the adapter,
 * the filter sheet and the search, and each of these calls presenter.fetchCourses with the shared
 * searchTerm, tabParams and appliedFilters. Each filter, search, check, select-all and submit
 * action is added as a JSON event to filtersArray, which is attached to the coupon model or sent
 * with the course update. The presenter reports back through the CouponView callbacks.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.analytics.events.Analytics
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import co.valmera.app.data.model.videostore.course.CourseListModel
import co.valmera.app.event.coupon.CouponCreatedEvent
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFilterBottomSheet
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.kic.R
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.coupon_course_details.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Serves as both the presenter's view and the adapter's listener, so course fetches, check toggles
 * and coupon results all come back here.
 */
class CouponCourseDetails : BaseActivity(), CourseListAdapter.CourseListAdapterListener,
    CouponView {

    /**
     * Injected in attachPresenter, which onCreate calls before any setup step uses the presenter.
     */
    @Inject
    lateinit var presenter: CouponPresenter<CouponView>
    /**
     * Parsed from the PARAM_COUPON_BUNDLE JSON extra and null when that extra is missing; every
     * later use of it is null-safe.
     */
    private var couponCreateModel: CouponCreateModel? = null
    /**
     * Holds the model most recently handed to CouponStudentSelection and is set just before each
     * hand-off.
     */
    var bundleCouponCourseDetails: CouponCreateModel? = null
    /**
     * Sent with every fetchCourses call; onCreate sets tabCategoryId to "1" and filterId to an
     * empty string before the first fetch.
     */
    private var tabParams = HashMap<String, String>()
    val gson = Gson()
    /**
     * tabCategoryId, tabCategoryName and tabQueryParam are read only for the search analytics
     * event, and a null name is left out of it.
     */
    private var tabCategoryId: Int? = -1
    private var tabCategoryName: String? = null
    private var tabQueryParam = ""
    /**
     * Maps a filter key to a bracketed value such as "[499,2000000]" or "[3,7]"; sendFilterMap
     * strips the brackets, and the map itself goes to every fetchCourses call.
     */
    private var appliedFilters = HashMap<String, String>()
    /**
     * Filter definitions from onFiltersFetched, replaced by the sheet's selections whenever
     * filters are applied.
     */
    private var filterItems = ArrayList<FilterItem>()
    /**
     * Empty when the extra is absent, and an empty type matches no setup branch and no button
     * case.
     */
    private var couponTypeIntent = ""
    /**
     * Works as an event log that is only appended to: nothing in this class removes entries, so it
     * holds every event since the screen was created.
     */
    private val filtersArray = JsonArray()
    private var courseListAdapter: CourseListAdapter? = null
    /**
     * Search text flows through this subject, and the matching disposable is released in
     * onDestroy.
     */
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    private var filterBottomSheet: GenericFilterBottomSheet? = null
    /**
     * Read by setupCourseAdapter, so configureForCouponType has to set it first; it is true only
     * for the specific-course and course-edit types.
     */
    var isCourseSelectable: Boolean = false
    private var isEditMode: Boolean = false
    private var isCourseEdit: Boolean = false
    private var editMinCartValue: Float? = null
    private var editCouponCode: String? = null

    /**
     * Kept from onCreateOptionsMenu, while its visibility is decided in onPrepareOptionsMenu.
     */
    private var skipMenuItem: MenuItem? = null

    /**
     * Whole-number string used as the lower price bound; it stays "0" when neither the model nor
     * an extra supplies one.
     */
    private var minCartValue = "0"
    /**
     * Upper price bound for appliedFilters; onFiltersFetched may replace it, but priceRange
     * entries built earlier keep the value they had then.
     */
    private var maxPriceRange = "2000000"
    /**
     * Last debounced search text, reused by paging and filter refetches; it is null until the user
     * searches.
     */
    var searchTerm: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_course_details)
        // The presenter has to be injected and attached before setupCourseAdapter and
        // setupFilterSheet call it.
        attachPresenter()
        setupToolbar()
        couponCreateModel =
            gson.fromJson(
                intent.getStringExtra(PARAM_COUPON_BUNDLE),
                CouponCreateModel::class.java
            )
        couponTypeIntent = intent.getStringExtra(PARAM_COUPON_TYPE) ?: ""
        couponCreateModel?.let {
            //setup the min cart value
            minCartValue = it.getMinimumCartValueAllowed().toInt().toString()
            // toInt truncates, so a minimum of 499.9 gives "499" and the entry "[499,2000000]",
            // which is also logged to filtersArray as a FILTER event.
            appliedFilters["priceRange"] = "[$minCartValue,$maxPriceRange]"
            sendPriceFilter(minCartValue)
        }
        isEditMode = intent.getBooleanExtra(PARAM_EDIT_COUPON, false)
        // When both flags are set, the course edit title below replaces this one.
        if (isEditMode == true)
            supportActionBar?.title = "Edit Coupon Code"

        isCourseEdit = intent.getBooleanExtra(PARAM_COUPON_COURSE_EDIT, false)
        if (isCourseEdit == true) {
            supportActionBar?.title = "Edit Course List"
            // The extra is a String (as CouponDetails sends it); 0.0f when it is missing.
            // setupCourseAdapter uses this value instead of the model's minimum.
            editMinCartValue = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE)?.toFloatOrNull() ?: 0.0f
            editCouponCode = intent.getStringExtra(PARAM_COUPON_CODE)
        }
        // Must run before setupCourseAdapter because it sets isCourseSelectable; for the details
        // screen and course edit it also resets appliedFilters to the price range from the extra.
        configureForCouponType(couponTypeIntent)
        tabParams["tabCategoryId"] = "1"
        tabParams["filterId"] = ""
        // The first course fetch happens here, with no search term and the price range set above.
        setupCourseAdapter()
        setupFilterButton()
        setupSearch()
        setupFilterSheet()

        // Matches the type exactly, whereas configureForCouponType matches by prefix; the details
        // screen has no case here, and its button container is hidden.
        button.setOnClickListener {
            when (couponTypeIntent) {
                PUBLIC_STUDENT_SPECIFIC_COURSES -> {
                    // Both public types create the coupon directly, or update it in edit mode;
                    // couponCourseDetailsBundle adds SUBMIT and attaches the whole event log.
                    presenter.createCoupon(couponCourseDetailsBundle(), isEditMode)
                }
                PUBLIC_STUDENT_ALL_COURSES -> {
                    presenter.createCoupon(couponCourseDetailsBundle(), isEditMode)
                }
                PRIVATE_STUDENT_SPECIFIC_COURSES -> {
                    // The private types hand the model and its event log to student selection as
                    // JSON, and the presenter is not called here.
                    val intent = Intent(this, CouponStudentSelection::class.java)
                    bundleCouponCourseDetails = couponCourseDetailsBundle()
                    intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(bundleCouponCourseDetails))
                    intent.putExtra(PARAM_EDIT_COUPON, isEditMode)
                    startActivity(intent)
                }
                PRIVATE_STUDENT_ALL_COURSES -> {
                    val intent = Intent(this, CouponStudentSelection::class.java)
                    bundleCouponCourseDetails = couponCourseDetailsBundle()
                    intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(bundleCouponCourseDetails))
                    intent.putExtra(PARAM_EDIT_COUPON, isEditMode)
                    startActivity(intent)
                }
                SPECIFIC_COURSE_EDIT -> {
                    // Without a coupon code the click does nothing; otherwise the log, ending with
                    // SUBMIT, is sent as the course selection for that code.
                    val couponCode = editCouponCode ?: return@setOnClickListener
                    sendFilterEvent("SUBMIT", "true")
                    presenter.updateCouponCourses(filtersArray, couponCode)
                }
            }
        }
    }

    override fun onDestroy() {

        // Stops the debounced search so that no fetch starts after the screen is gone.
        searchDisposable?.run {
            if (!isDisposed) dispose()
        }
        super.onDestroy()
    }

    /**
     * Runs after onCreateOptionsMenu; Skip is shown only for the two specific-course types, the
     * types where courses can be checked.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val skip = menu?.findItem(R.id.option_1)
        if (couponTypeIntent == PRIVATE_STUDENT_SPECIFIC_COURSES ||
            couponTypeIntent == PUBLIC_STUDENT_SPECIFIC_COURSES
        ) {
            skip?.isVisible = true
        } else {
            skip?.isVisible = false
        }
        return true
    }

    /**
     * Reuses the shared single-option menu and renames its item to Skip.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        skipMenuItem = menu.findItem(R.id.option_1)
        skipMenuItem?.run {
            title = "Skip"
        }
        return true
    }


    /**
     * Home goes back, and the Skip item asks for confirmation before going on without courses.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                showSkipCoursesDialog(couponTypeIntent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * "ASSIGN COURSES" only closes the dialog. "SKIP, ANYWAY" builds the model with clearFilters
     * set to true, so no SUBMIT is logged and the course filters are set to null, and then follows
     * the same private or public path as the main button.
     */
    private fun showSkipCoursesDialog(couponType: String) {
        val dialog = AlertDialog.Builder(this).setMessage(getString(R.string.coupon_skip_courses))
            .setCancelable(false)
            .setPositiveButton("ASSIGN COURSES") { dialog, _ -> dialog?.dismiss() }
            .setNegativeButton("SKIP, ANYWAY"
            ) { dialog, _ ->
                if (couponType.contentEquals(PRIVATE_STUDENT_SPECIFIC_COURSES)) {
                    // Analytics failures are swallowed so that they cannot block the skip.
                    try {
                        Analytics.logStoreBaseEvent(
                            this, hashMapOf<String, Any>(
                                Pair(
                                    "ACTION",
                                    "Coupon code private course skip click"
                                )
                            )
                        )
                    } catch (e: Exception) {
                    }

                    val intent = Intent(this, CouponStudentSelection::class.java)

                    bundleCouponCourseDetails = couponCourseDetailsBundle(true)
                    intent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(bundleCouponCourseDetails))
                    intent.putExtra(PARAM_EDIT_COUPON, isEditMode)
                    startActivity(intent)
                } else {
                    try {
                        Analytics.logStoreBaseEvent(
                            this, hashMapOf<String, Any>(
                                Pair(
                                    "ACTION",
                                    "Coupon code public course skip click"
                                )
                            )
                        )
                    } catch (e: Exception) {
                    }
                    // Reached for the public specific type, the only other type that shows Skip.
                    presenter.createCoupon(couponCourseDetailsBundle(true), isEditMode)
                }
                dialog?.dismiss()
            }
            .create()
        if (!dialog.isShowing) dialog.show()
    }

    /**
     * Takes the first type that is a prefix of couponType, so a type string with a suffix still
     * matches; an empty string matches nothing and leaves the layout as inflated.
     */
    private fun configureForCouponType(couponType: String) {
        when {
            // Read-only list of eligible courses: the button, selection bar and tag are hidden,
            // and courses cannot be checked.
            couponType.startsWith(COUPON_DETAILS_SCREEN) -> {
                button_container.visibility = View.GONE
                ll_courseSelection.visibility = View.GONE
                tag.visibility = View.GONE
                isCourseSelectable = false
                supportActionBar?.title = "Eligible Courses"

                // Here the minimum cart value comes from a String extra, as in course edit.
                minCartValue = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE) ?: "0"
                // Clearing drops the entry onCreate built from the model, so only the minimum from
                // the extra filters the list.
                appliedFilters.clear()
                appliedFilters["priceRange"] = "[$minCartValue,$maxPriceRange]"
                sendPriceFilter(minCartValue)
            }
            couponType.startsWith(PUBLIC_STUDENT_ALL_COURSES) -> {
                button.text = "Finish"
                ll_courseSelection.visibility = View.GONE
                isCourseSelectable = false
            }
            couponType.startsWith(SPECIFIC_COURSE_EDIT) -> {
                button.text = "Finish"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                minCartValue = intent.getStringExtra(PARAM_MINIMUM_CART_VALUE) ?: "0"
                // The button label stores the toggle state. "Select All" selects every course and
                // logs SELECT_ALL; any other label resets the count to 0, clears the selection and
                // logs DESELECT_ALL. onCoursesFetched sets the label back on each refresh.
                selectDeselectCourses.setOnClickListener {
                    val text: String = selectDeselectCourses.text.toString()
                    if (text.contentEquals("Select All")) {
                        sendFilterEvent("SELECT_ALL", "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseListAdapter?.selectAll()
                    } else {
                        sendFilterEvent("DESELECT_ALL", "true")
                        selectDeselectCourses.text = "Select All"
                        courseListAdapter?.setSelectedCount(0)
                        courseListAdapter?.clearSelections()
                    }
                }
                isCourseSelectable = true
                // The price range is rebuilt from the extra and logged as a FILTER event before
                // the first fetch.
                appliedFilters.clear()
                appliedFilters["priceRange"] = "[$minCartValue,$maxPriceRange]"
                sendPriceFilter(minCartValue)
            }
            // The private all-courses type shows no selection bar, and its button moves on to
            // student selection.
            couponType.startsWith(PRIVATE_STUDENT_ALL_COURSES) -> {
                button.text = "Next"
                ll_courseSelection.visibility = View.GONE
                isCourseSelectable = false
            }
            // The public specific type allows checking courses and finishes from this screen.
            couponType.startsWith(PUBLIC_STUDENT_SPECIFIC_COURSES) -> {
                button.text = "Finish"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                selectDeselectCourses.setOnClickListener {
                    val text: String = selectDeselectCourses.text.toString()
                    if (text.contentEquals("Select All")) {
                        sendFilterEvent("SELECT_ALL", "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseListAdapter?.selectAll()
                    } else {
                        sendFilterEvent("DESELECT_ALL", "true")
                        selectDeselectCourses.text = "Select All"
                        courseListAdapter?.setSelectedCount(0)
                        courseListAdapter?.clearSelections()
                    }
                }
                isCourseSelectable = true
            }
            // The private specific type allows checking courses, and its button moves on to
            // student selection.
            couponType.startsWith(PRIVATE_STUDENT_SPECIFIC_COURSES) -> {
                button.text = "Next"
                selectedCourses.text = "ALL COURSES"
                ll_course_details.visibility = View.GONE
                selectDeselectCourses.setOnClickListener {
                    val text: String = selectDeselectCourses.text.toString()
                    if (text.contentEquals("Select All")) {
                        sendFilterEvent("SELECT_ALL", "true")
                        selectDeselectCourses.text = "Deselect All"
                        courseListAdapter?.selectAll()
                    } else {
                        sendFilterEvent("DESELECT_ALL", "true")
                        selectDeselectCourses.text = "Select All"
                        courseListAdapter?.setSelectedCount(0)
                        courseListAdapter?.clearSelections()
                    }
                }
                isCourseSelectable = true
            }
            else -> {
            }
        }
    }

    /**
     * Logs a FILTER event whose data is a JSON string, not a nested object. For example, minPrice
     * "499" gives data {"tabCategoryId":"1","priceRange":"[499,2000000]"}. The upper bound is the
     * literal 2000000, not maxPriceRange.
     */
    private fun sendPriceFilter(minPrice: String) {
        val filtersObj = JsonObject()
        filtersObj.addProperty("event", "FILTER")
        val filterDataObj = JsonObject()
        filterDataObj.addProperty("tabCategoryId", "1")
        filterDataObj.addProperty("priceRange", "[$minPrice,2000000]")
        filtersObj.addProperty("data", filterDataObj.toString())
        filtersArray.add(filtersObj)
    }

    /**
     * Logs the whole appliedFilters map as one FILTER event, again with its data serialized to a
     * string, so every key is written, not only the changed ones.
     */
    private fun sendFilterMap(appliedFilters: HashMap<String, String>?) {
        val filtersObj = JsonObject()
        filtersObj.addProperty("event", "FILTER")
        val filterDataObj = JsonObject()
        filterDataObj.addProperty("tabCategoryId", "1")
        appliedFilters?.let {
            for (key in it.entries) {
                // drop the surrounding brackets of the stored value
                val value = key.value.substring(1, key.value.length - 1)
                // For example, "[3,7]" becomes "3,7" and "[500,5000]" becomes "500,5000".
                filterDataObj.addProperty(key.key, value)
            }
        }
        filtersObj.addProperty("data", filterDataObj.toString())
        filtersArray.add(filtersObj)
    }

    /**
     * Logs a bare event whose data is a plain string, such as a course id for CHECK or the search
     * text for SEARCH.
     */
    private fun sendFilterEvent(eventType: String, data: String) {
        val dataObj = JsonObject()
        dataObj.addProperty("event", eventType)
        dataObj.addProperty("data", data)
        filtersArray.add(dataObj)
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * With clearFilters, the model's course filters are set to null and nothing is logged;
     * otherwise SUBMIT is added and the whole log is attached. The same model object is changed
     * and returned on each call.
     */
    private fun couponCourseDetailsBundle(clearFilters: Boolean = false): CouponCreateModel? {
        if (clearFilters) {
            couponCreateModel?.setAppliedFiltersCourses(null)
        } else {
            sendFilterEvent("SUBMIT", "true")
            couponCreateModel?.setAppliedFiltersCourses(filtersArray)
        }
        return couponCreateModel
    }

    private fun setupFilterButton() {
        // The sheet receives the current items, so it opens with the last applied selections.
        tvFilter.setOnClickListener {
            filterBottomSheet?.setFilters(filterItems)
            filterBottomSheet?.show(supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
        }
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Applying filters rebuilds appliedFilters, logs it and refetches from the first page with the
     * current search term. The filter definitions are requested once here and arrive in
     * onFiltersFetched.
     */
    private fun setupFilterSheet() {
        filterBottomSheet = GenericFilterBottomSheet()
        filterBottomSheet?.setFilterListener(object : GenericFilterBottomSheet.FilterSelectionListener {
            override fun onFiltersApplied(filters: ArrayList<FilterItem>) {
                filterItems.clear()
                filterItems.addAll(filters)
                applyFilterItems(filterItems)
                sendFilterMap(appliedFilters)
                presenter.fetchCourses(true, searchTerm, tabParams, appliedFilters, null)
            }
        })
        presenter.fetchFilters(FILTER_TYPE_COUPON)
    }

    /**
     * Updates appliedFilters from the filterItems field and tints the filter icon while any filter
     * is selected.
     */
    private fun applyFilterItems(filterList: ArrayList<FilterItem>) {
        var selectedFilters = false
        for (it in filterItems) {
            if (it.selectedOptions.isNotEmpty()) {
                // Option keys become a bracketed list without spaces, so keys "3" and "7" give
                // "[3,7]"; the HashSet decides their order.
                appliedFilters[it.key] = it.selectedOptions.keys.toHashSet().toString()
                        .replace(" ", "")
                selectedFilters = true
            } else if (it.type.equals("range", true)) {
                if (it.selectedMax == 0) {
                    appliedFilters.remove(it.key)
                    continue
                } else if (it.selectedMin == it.min && it.selectedMax == it.max) {
                    appliedFilters.remove(it.key)
                    continue
                }
                selectedFilters = true
                // For example, min 0, max 5000 and a selection of 500..5000 give "[500,5000]".
                val filterRange = "[" + it.selectedMin + "," + it.selectedMax + "]"
                appliedFilters[it.key] = filterRange
            } else {
                // Items with neither selected options nor a set range are removed, so a cleared
                // filter no longer narrows the fetch.
                appliedFilters.remove(it.key)
            }
        }
        // The dot and the primary tint show that at least one filter is active.
        if (selectedFilters) {
            iv_filter.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            dot_view.visibility = View.VISIBLE
        } else {
            iv_filter.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorSecondaryText
                )
            )
            dot_view.visibility = View.INVISIBLE
        }
    }

    private fun setupSearch() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke pushes the trimmed text, and the debounce below turns a burst of
                // keystrokes into a single search.
                searchSubject?.onNext(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
        searchSubject = PublishSubject.create()
        // A term passes only after 750 ms with no further keystroke. Each such term logs a SEARCH
        // event and an analytics event and then refetches from the first page; an empty term
        // passes and refetches too.
        searchDisposable = searchSubject
            ?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val analyticHashMap = HashMap<String, String>()
                analyticHashMap["ACTION"] = "Courses Search"
                analyticHashMap["searchTerm"] = it
                // Stored so that paging and filter refetches keep the search.
                searchTerm = it
                sendFilterEvent("SEARCH", it)
                tabCategoryId?.let { it1 -> analyticHashMap["tabCategoryId"] = it1.toString() }
                tabCategoryName?.let { analyticHashMap["tabCategoryName"] = it }
                analyticHashMap["tabQueryParam"] = tabQueryParam
                try {
                    Analytics.logStoreBaseEvent(
                        this@CouponCourseDetails, HashMap<String, Any>(analyticHashMap)
                    )
                } catch (e: Exception) {
                }
                presenter.fetchCourses(true, it, tabParams, appliedFilters, null)
            }, {
                // An error ends the subscription, so later typing no longer triggers a search.
                it.printStackTrace()
            })
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Default title; onCreate replaces it in edit and course-edit modes, and
        // configureForCouponType replaces it for the details screen.
        supportActionBar?.title = "Create Coupon Code"
    }

    /**
     * A null model counts as failure. On success, after analytics and a toast, a
     * CouponCreatedEvent is sent on the application's event bus and the coupon's details screen
     * opens as editable, while this screen stays open.
     */
    override fun onCouponCreated(model: CouponBaseModel?) {
        if (model != null) {
            if (isEditMode == true) {
                try {
                    Analytics.logStoreBaseEvent(
                        this, hashMapOf<String, Any>(
                            Pair(
                                "ACTION",
                                "Coupon code edit done"
                            ),
                            Pair("couponCode", couponCreateModel?.getCode().toString())
                        )
                    )
                } catch (e: Exception) {
                }
                showToast("Coupon code updated successfully")
            } else {
                try {
                    Analytics.logStoreBaseEvent(
                        this, hashMapOf<String, Any>(
                            Pair(
                                "ACTION",
                                "Coupon code created"
                            )
                        )
                    )
                } catch (e: java.lang.Exception) {
                }
                showToast("Coupon code created successfully")
            }
            (applicationContext as ValmeraApplication).getRoomEventBusPrimary().send(CouponCreatedEvent())
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra(PARAM_COUPON_CODE, couponCreateModel?.getCode().toString())
            intent.putExtra(PARAM_IS_EDITABLE, true)
            startActivity(intent)
        } else {
            showToast("Something went wrong")
        }
    }

    /**
     * Result of updateCouponCourses; it opens the details for editCouponCode, the code the update
     * was sent for.
     */
    override fun onCouponCoursesUpdated(model: CouponBaseModel?) {
        if (model != null) {
            showToast("Coupon courses updated successfully")
            val intent = Intent(this, CouponDetails::class.java)
            intent.putExtra(PARAM_COUPON_CODE, editCouponCode)
            intent.putExtra(PARAM_IS_EDITABLE, true)
            startActivity(intent)
        } else {
            showToast("Something went wrong")
        }
    }

    /**
     * Creates the adapter, which calls back into this class for clicks and checks, and runs the
     * first refresh fetch.
     */
    private fun setupCourseAdapter() {
        courseListAdapter = CourseListAdapter(this, ArrayList(), this)
        courseListAdapter?.setSelectable(isCourseSelectable)
        // Course edit takes the minimum from the String extra; the other modes use the model's
        // minimum, which is null when there is no model.
        if (isCourseEdit == true)
            editMinCartValue?.let { courseListAdapter?.setMinimumCartValue(it) }
        else
            courseListAdapter?.setMinimumCartValue(couponCreateModel?.getMinimumCartValueAllowed())
        presenter.fetchCourses(true, searchTerm, tabParams, appliedFilters, null)
        // The scroll listener handles paging. When the last item is visible and the presenter is
        // idle with more to load, it fetches the next page with the same search and filters. With
        // 20 items, last visible position 19 gives 19 + 1 == 20, which triggers the fetch.
        rvCourses?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = courseListAdapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val lin = recyclerView.layoutManager as LinearLayoutManager
                    val pos = lin.findLastVisibleItemPosition()
                    val numItems = recyclerView.adapter?.itemCount
                    if (numItems != null) {
                        if ((pos + 1) == numItems) {
                            if (!presenter.isLoading() && presenter.hasMoreItems()) {
                                presenter.fetchCourses(
                                    false,
                                    searchTerm,
                                    tabParams,
                                    appliedFilters,
                                    null
                                )
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Opens the course's detail screen, identified by its name and id.
     */
    override fun onCourseClicked(courseBaseModel: CourseBaseModel) {
        startActivity(
            Intent(this, OnlineBatchDetailActivity::class.java)
                .putExtra(PARAM_COURSE_NAME, courseBaseModel.getName())
                .putExtra(PARAM_COURSE_ID, courseBaseModel.getId())
        )
    }

    /**
     * Each check or uncheck is logged with the course id, so the log records the selection as a
     * series of changes rather than a final list.
     */
    override fun onCourseChecked(id: String) {
        sendFilterEvent("CHECK", id)
    }

    override fun onCourseUnchecked(id: String) {
        sendFilterEvent("UNCHECK", id)
    }

    /**
     * A refresh replaces the list and resets the toggle label, while a null course list leaves the
     * views unchanged; paging appends instead.
     */
    override fun onCoursesFetched(isRefresh: Boolean, response: CourseListModel) {
        if (isRefresh) {
            selectDeselectCourses.text = "Select All"
            val courseList = response.getCourseList().getCourses()
            courseList?.run {
                if (this.size > 0) {
                    rvCourses.visibility = View.VISIBLE
                    ll_no_content.visibility = View.GONE
                    courseListAdapter?.setCourses(this)
                } else {
                    rvCourses.visibility = View.GONE
                    ll_no_content.visibility = View.VISIBLE
                }
            }
        } else {
            courseListAdapter?.addCourses(response.getCourseList().getCourses())
        }
    }

    /**
     * Replaces filterItems with the fetched definitions and reads the upper price bound from the
     * price range filter.
     */
    override fun onFiltersFetched(genericFiltersModel: GenericFiltersModel) {
        filterItems.clear()
        val courseFilters: GenericFiltersModel.Filters? = genericFiltersModel.filters
        courseFilters?.run {
            val courseFilterList: ArrayList<FilterItem>? = this.filterList
            courseFilterList?.run {
                if (this.size > 0) {
                    filterItems.addAll(this)
                }
                try {
                    // the upper price bound is the last value of the last price range option
                    this.firstOrNull { it.title.equals("PRICE RANGE", true) }?.run {
                        // A missing options list returns from the whole method and leaves
                        // maxPriceRange unchanged.
                        val filterOptions = this.options ?: return
                        val rangeText = filterOptions[filterOptions.lastIndex].getName()
                        val rangeNumbers = rangeText.split(",")
                        // If the last option's name is "5000,10000", split gives ["5000","10000"]
                        // and maxPriceRange becomes "10000".
                        maxPriceRange = rangeNumbers[rangeNumbers.lastIndex]
                    }
                } catch (e: Exception) {
                    // Any failure while reading, such as an empty options list, falls back to the
                    // default.
                    maxPriceRange = "2000000"
                }
            }
        }
    }

    /**
     * Intent extra keys and coupon type values shared with the screens that start this one and the
     * screens it starts.
     */
    companion object {
        const val PARAM_COUPON_BUNDLE = "PARAM_COUPON_BUNDLE"
        const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
        const val PARAM_EDIT_COUPON = "PARAM_EDIT_COUPON"
        const val PARAM_COUPON_COURSE_EDIT = "PARAM_COUPON_COURSE_EDIT"
        const val PARAM_MINIMUM_CART_VALUE = "PARAM_MINIMUM_CART_VALUE"
        const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        const val PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE"
        const val PARAM_COURSE_NAME = "PARAM_COURSE_NAME"
        const val PARAM_COURSE_ID = "PARAM_COURSE_ID"
        const val COUPON_DETAILS_SCREEN = "COUPON_DETAILS_SCREEN"
        const val PUBLIC_STUDENT_ALL_COURSES = "PUBLIC_STUDENT_ALL_COURSES"
        const val PUBLIC_STUDENT_SPECIFIC_COURSES = "PUBLIC_STUDENT_SPECIFIC_COURSES"
        const val PRIVATE_STUDENT_ALL_COURSES = "PRIVATE_STUDENT_ALL_COURSES"
        const val PRIVATE_STUDENT_SPECIFIC_COURSES = "PRIVATE_STUDENT_SPECIFIC_COURSES"
        const val SPECIFIC_COURSE_EDIT = "SPECIFIC_COURSE_EDIT"
        /**
         * Filter type passed to presenter.fetchFilters.
         */
        const val FILTER_TYPE_COUPON = 1
    }
}
