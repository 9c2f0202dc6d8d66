/*
 * Lets a tutor pick the students a coupon applies to, in one of three modes set by intent extras
 * in onCreate: new or edited coupon, student-list edit for an existing coupon code, or a read-only
 * eligible-students view. The injected presenter delivers filter definitions and paged student
 * lists through the CouponSelectionView callbacks. Search text (debounced) and the filter sheet
 * both reload page one using searchText and selectedFilters. Every user action is appended as an
 * event object to appliedFilters. On submit that log is sent either inside the CouponCreateModel
 * to createCoupon or with the coupon code to updateCouponStudents, and success opens
 * CouponDetails.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentSelection

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import co.valmera.app.analytics.events.Analytics
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.filters.generic.GenericFilterBottomSheet
import co.valmera.app.ui.common.filters.generic.FilterItem
import co.valmera.app.ui.common.filters.generic.GenericFiltersModel
import core.app.shared.ui.tutor.coupons.selection.CouponSelectionModel
import core.app.shared.ui.tutor.coupons.selection.CouponSelectionPresenter
import core.app.shared.ui.tutor.coupons.selection.CouponSelectionView
import core.app.shared.ui.tutor.coupons.selection.CouponStudentAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.android.synthetic.main.coupon_student_selection.*

class CouponStudentSelection : BaseActivity(), CouponSelectionView, CouponStudentAdapter.Listener {
    @Inject
    lateinit var presenter: CouponSelectionPresenter<CouponSelectionView>
    private lateinit var filterSheet: GenericFilterBottomSheet
    private var searchSubject: PublishSubject<String>? = null
    private var searchDisposable: Disposable? = null
    // Filter definitions shown in the bottom sheet; refilled from the server in onFiltersFetched
    // and replaced by the user's choices when filters are applied.
    private var filterItems: ArrayList<FilterItem> = ArrayList()
    private lateinit var studentAdapter: CouponStudentAdapter
    // Maps a filter key to a bracketed, space-free value list such as "[c1,c2]" or a range
    // "[10,50]"; passed unchanged to every fetchStudents call.
    private var selectedFilters = hashMapOf<String, String>()
    private val gson = Gson()
    // Ordered log of events ({"event": ..., "data": ...}) such as FILTER, SEARCH, CHECK, UNCHECK,
    // SELECT_ALL, DESELECT_ALL and SUBMIT; it is only appended to, never cleared, and is what gets
    // submitted.
    private var appliedFilters = JsonArray()
    private var couponCreateModel: CouponCreateModel? = null
    private var searchText: String? = null
    private var isEdit: Boolean = false
    private var isCourseEdit: Boolean = false
    private var couponCode: String? = null
    private var isDetailsScreen: Boolean = false
    private var showCheckboxes: Boolean = true
    private lateinit var studentDialog: BottomSheetDialog
    // totalEligible is set once by the first page-one load, while selectedBase is overwritten by
    // each page-one load; both feed the select-all count arithmetic.
    private var totalEligible: Int = 0
    private var selectedBase = 0
    private var loadCount = 0

    override fun onFiltersFetched(genericFiltersModel: GenericFiltersModel) {
        // A null or empty server list leaves filterItems empty rather than keeping the previous
        // definitions.
        filterItems.apply {
            clear()
            genericFiltersModel.data()?.filters()?.let {
                if (it.size > 0)
                    addAll(it)
            }
        }
    }

    override fun onStudentsFetched(loadFirstTime: Boolean, model: CouponSelectionModel) {
        val models = model.data()
        if (loadFirstTime) {
            // The eligible total is fixed by the very first load; every first-page load resets the base count
            val studentCount = models?.totalCount() ?: 0
            if (loadCount == 0) {
                loadCount++
                totalEligible = studentCount
            }
            selectedBase = studentCount
            studentAdapter.selectedCount()
            studentAdapter.setStudents(models?.students())
            selectdeselectStudent.text = "Select All"
            selectedStudents.text = "Eligible Students"
            if (isDetailsScreen) {
                title_eligible.text = "Student List (${totalEligible})"
            }
        } else
            studentAdapter.addStudents(models?.students())
    }

    override fun onStatusCode(code: Int) {
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onStudentChecked(studentId: String) {
        addEvent("CHECK", studentId)
    }

    override fun onStudentUnchecked(studentId: String) {
        addEvent("UNCHECK", studentId)
    }

    // With isSkipClick the model is sent with no user event log; otherwise a SUBMIT event is
    // logged first and the whole log is attached. Returns null when no coupon bundle was passed in
    // the intent.
    fun couponStudentSelectionBundle(isSkipClick: Boolean = false): CouponCreateModel? {
        if (isSkipClick)
            couponCreateModel?.appliedFiltersUsers = null
        else {
            addEvent("SUBMIT", "true")
            couponCreateModel?.appliedFiltersUsers = appliedFilters
        }
        return couponCreateModel
    }

    override fun onCouponStudentsUpdated(couponDetailHead: CouponBaseModel?) {
        if (couponDetailHead == null) {
            showToast("Something went wrong")
        } else {
            showToast("Coupon students updated successfully")
            val launchCouponDetailsActivity = Intent(this, CouponDetails::class.java)
            launchCouponDetailsActivity.putExtra("PARAM_COUPON_CODE", couponCode)
            launchCouponDetailsActivity.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(launchCouponDetailsActivity)
        }
    }
    // Records one FILTER event whose data is the serialized JSON text of an object, for example
    // courseId "[c1,c2]" becomes courses ["c1","c2"] plus the appDownloads value.
    private fun recordFilterEvent(selectedFilters: HashMap<String, String>?) {
        if (selectedFilters != null) {
            val appliedCourses = parseIdArray(selectedFilters["courseId"])
            val appliedBatches = parseIdArray(selectedFilters["batchId"])
            val appliedApps = parseIdArray(selectedFilters["appDownloadId"])

            val filterEvent = JsonObject()

            val appDownloads = JsonObject()
            appDownloads.addProperty("appDownloads", appDownloadsValue(appliedApps))

            appDownloads.add("courses", appliedCourses)

            appDownloads.add("batches", appliedBatches)

            filterEvent.addProperty("event", "FILTER")
            filterEvent.addProperty("data", appDownloads.toString())
            appliedFilters.add(filterEvent)
        }
    }

    private fun addEvent(event: String, data: String) {
        val filterEvent = JsonObject()
        filterEvent.addProperty("event", event)
        filterEvent.addProperty("data", data)
        appliedFilters.add(filterEvent)
    }

    // Turns a bracketed list such as "[1,2]" into a JSON array of its items
    private fun parseIdArray(dataArray: String?): JsonArray {
        val courseIdsJsonArray = JsonArray()
        if (!dataArray.isNullOrEmpty()) {
            // Drops the first and last characters and splits on commas without trimming, so "[1,
            // 2]" would keep a leading space on "2"; updateSelectedFilters strips spaces before
            // values reach here.
            val array = dataArray.substring(1, dataArray.length - 1).split(",").toTypedArray()
            array.forEach { courseIdsJsonArray.add(it) }
        }
        return courseIdsJsonArray
    }

    // The last selected app download id decides the value; "2" means new app downloads
    private fun appDownloadsValue(appliedApps: JsonArray?): String {
        var data = "APP_DOWNLOADS"
        // With null input, as from addDefaultFilter, the loop does not run and the result is
        // APP_DOWNLOADS.
        appliedApps?.forEach {
            // A JSON string element prints with its quotes, so cutting the first and last
            // characters gives the raw id; for ["1","2"] data ends as "2", giving
            // NEW_APP_DOWNLOADS.
            data = it.toString().substring(1, it.toString().length - 1)
        }
        return if (data == "2") 
            "NEW_APP_DOWNLOADS" 
        else 
            "APP_DOWNLOADS"

    }

    // Puts a baseline FILTER event with APP_DOWNLOADS into the log during onCreate, before any
    // user action.
    private fun addDefaultFilter() {
        val filterEvent = JsonObject()
        val appDownloads = JsonObject()
        appDownloads.addProperty("appDownloads", appDownloadsValue(null))
        filterEvent.addProperty("event", "FILTER")
        filterEvent.addProperty("data", appDownloads.toString())
        appliedFilters.add(filterEvent)
    }

    private fun loadStudents() {
        presenter.fetchStudents(true, searchText, selectedFilters)
    }

    private fun setupFilterButton() {
        val filterButton = findViewById<TextView>(R.id.tvFilter)
        filterButton.setOnClickListener { onFilterClick() }
    }

    private fun setupStudentList() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The lambda runs when a student row asks for details and opens the bottom sheet that
        // reads the adapter's selected student.
        studentAdapter = CouponStudentAdapter(this) { showStudentsDialog() }
        studentAdapter.setCheckboxesVisible(showCheckboxes)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = studentAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager!! as LinearLayoutManager
                // Loads the next page only when the last row is on screen and the presenter is
                // neither mid-request nor out of pages, so repeated scroll callbacks do not start
                // duplicate fetches.
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == (recyclerView.adapter?.itemCount)
                    && !presenter.isLoading()
                    && presenter.hasMorePages()
                )
                    presenter.fetchStudents(false, searchText, selectedFilters)
            }
        })
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupFilterSheet() {
        filterSheet = GenericFilterBottomSheet()
        // Filter definitions arrive asynchronously through onFiltersFetched; until then the sheet
        // opens with whatever filterItems holds.
        presenter.fetchFilters()
        filterSheet.setFilterListener(object : GenericFilterBottomSheet.FilterSelectionListener {
            override fun onFiltersApplied(filters: ArrayList<FilterItem>) {
                filterItems.clear()
                filterItems.addAll(filters)
                // Order matters: selectedFilters must be rebuilt before it is logged and before
                // the page-one reload uses it.
                updateSelectedFilters(filterItems)
                recordFilterEvent(selectedFilters)
                presenter.fetchStudents(true, searchText, selectedFilters)
            }
        }
        )
    }

    private fun updateSelectedFilters(filters: ArrayList<FilterItem>) {
        // Reads the filterItems field, which the caller has just refilled with the applied
        // filters.
        for (filterItem in filterItems) {
            if (filterItem.selectedOptions.isNotEmpty()) {
                val setValues = HashSet(filterItem.selectedOptions.keys)
                // A set of option keys prints as "[a, b]"; removing spaces gives "[a,b]", the form
                // parseIdArray expects.
                selectedFilters[filterItem.key] = setValues.asIterable().toString().replace(" ", "")
            } else if (filterItem.type.equals("range", ignoreCase = true)) {
                // A range counts only if selectedMax is non-zero and differs from the full bounds;
                // with min 0, max 100 and a selection of 10 to 50 the value is "[10,50]", while 0
                // to 100 removes the key.
                if (filterItem.selectedMax != 0 && (filterItem.selectedMin != filterItem.min ||
                            filterItem.selectedMax != filterItem.max)) {
                    val range = "[" + filterItem.selectedMin + "," + filterItem.selectedMax + "]"
                    selectedFilters[filterItem.key] = range
                } else
                    selectedFilters.remove(filterItem.key)
            } else
                selectedFilters.remove(filterItem.key)
        }
    }

    private fun setupSearch() {
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The safe call tolerates text changes that happen before the subject is created
                // below.
                searchSubject?.onNext(charSequence.toString().trim())
            }

            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        searchSubject = PublishSubject.create()
        // Each keystroke emits trimmed text, but only a value followed by 750 ms without further
        // input reaches onSearchTextChanged, on the main thread.
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { text -> onSearchTextChanged(text) },
                { e -> onSearchError(e) })
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Create Coupon Code")
    }

    override fun onCouponSaved(couponDetailHead: CouponBaseModel?) {
        if (couponDetailHead != null) {
            if (isEdit) {
                // Analytics failures are swallowed so the toast and navigation still happen.
                try {
                    val cleverTapEventData = HashMap<String, Any>()
                    cleverTapEventData["ACTION"] = "Coupon code edit done"
                    cleverTapEventData["couponCode"] = couponCreateModel?.code.toString()
                    Analytics.logStoreBaseEvent(this, cleverTapEventData)
                } catch (ignored: Exception) {
                }
                showToast("Coupon code updated successfully")
            } else {
                try {
                    val cleverTapEventData = HashMap<String, Any>()
                    cleverTapEventData["ACTION"] = "Coupon code created"
                    Analytics.logStoreBaseEvent(this, cleverTapEventData)
                } catch (ignored: Exception) {
                }
                showToast("Coupon code created successfully")
            }
            val launchCouponDetailsActivity = Intent(this, CouponDetails::class.java)
            // The details screen is opened with the code from the coupon model that was submitted.
            launchCouponDetailsActivity.putExtra("PARAM_COUPON_CODE", couponCreateModel?.code.toString())
            launchCouponDetailsActivity.putExtra("PARAM_IS_EDITABLE", true)
            startActivity(launchCouponDetailsActivity)
        } else {
            showToast("Something went wrong")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1)?.title = "Skip"
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.option_1 -> {
                showSkipDialog()
                return true
            }
        }
        super.onOptionsItemSelected(menuItem)
        return super.onOptionsItemSelected(menuItem)
    }

    private fun showSkipDialog() {
        // The positive button only closes the dialog so the user can keep selecting; the negative
        // button creates the coupon without the event log.
        val dialog: Dialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.coupon_skip_students))
            .setCancelable(false)
            .setPositiveButton("SELECT STUDENTS") { dialogInterface, _ ->
                dismissDialog(
                    dialogInterface
                )
            }
            .setNegativeButton("SKIP, ANYWAY") { dialogInterface, _ ->
                skipStudentsConfirmed(
                    dialogInterface
                )
            }
            .create()
        if (!dialog.isShowing)
            dialog.show()
    }

    private fun onSelectAllClick() {
        // The button label doubles as the toggle state, so it must match the literal set in
        // onStudentsFetched and here.
        if (selectdeselectStudent.text.toString() == "Select All") {
            addEvent("SELECT_ALL", "true")
            selectdeselectStudent.text = "Deselect All"
            studentAdapter.selectAll()
            // The count is computed from selectedBase plus the adapter's count, capped at
            // totalEligible.
            studentAdapter.updateSelectedCount(selectAllCount())
        }
        else {
            addEvent("DESELECT_ALL", "true")
            selectdeselectStudent.text = "Select All"
            // The count is taken before deselectAll is called.
            studentAdapter.updateSelectedCount(unselectedCount())
            studentAdapter.deselectAll()
        }
    }

    private fun onSubmitClick() {
        if (isCourseEdit)
            // If no coupon code was passed in the intent, nothing is submitted in course-edit
            // mode.
            couponCode?.apply {
                addEvent("SUBMIT", "true")
                presenter.updateCouponStudents(appliedFilters, this)
            }
        else
            presenter.createCoupon(couponStudentSelectionBundle(), isEdit)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val skipStudentOption = menu?.findItem(R.id.option_1)
        // Skip is offered only when creating or editing a whole coupon, not in course edit or the
        // read-only view.
        skipStudentOption?.isVisible = !isCourseEdit && !isDetailsScreen
        return true
    }

    private fun onFilterClick() {
        filterSheet.setFilters(filterItems)
        filterSheet.show(this@CouponStudentSelection.supportFragmentManager, "GENERIC_FILTER_BOTTOM_SHEET")
    }

    private fun onSearchTextChanged(text: String) {
        searchText = text
        // Each settled search term is logged and replaces the list with page one of matching
        // students.
        addEvent("SEARCH", text)
        presenter.fetchStudents(true, searchText, selectedFilters)
    }

    private fun onSearchError(e: Throwable) {
        e.printStackTrace()
    }

    private fun dismissDialog(dialogInterface: DialogInterface?) {
        dialogInterface?.dismiss()
    }

    private fun skipStudentsConfirmed(dialogInterface: DialogInterface?) {
        try {
            val cleverTapEventData = HashMap<String, Any>()
            cleverTapEventData["ACTION"] = "Coupon code private student skip click"
            Analytics.logStoreBaseEvent(this, cleverTapEventData)
        } catch (ignored: Exception) {
        }
        presenter.createCoupon(couponStudentSelectionBundle(true), isEdit)
        dialogInterface?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_student_selection)
        injectDependencies()
        setupToolbar()
        // Requests page one before the adapter exists; onStudentsFetched uses studentAdapter,
        // which setupStudentList creates further down.
        loadStudents()
        addDefaultFilter()
        setupFilterButton()
        setupSearch()
        setupFilterSheet()
        // The coupon being built arrives as JSON text; an absent extra leaves couponCreateModel
        // null, and couponStudentSelectionBundle then returns null.
        couponCreateModel = gson.fromJson(intent.getStringExtra("PARAM_COUPON_BUNDLE"),
            CouponCreateModel::class.java)
        isEdit = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        isDetailsScreen = intent.getBooleanExtra("COUPON_DETAILS_SCREEN", false)

        if (isEdit)
            supportActionBar?.setTitle("Edit coupon code")
        isCourseEdit = intent.getBooleanExtra("PARAM_COUPON_COURSE_EDIT", false)
        if (isCourseEdit) {
            supportActionBar?.setTitle("Edit Student List")
            selectedStudents.text = "Select Students"
            couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        }
        if (isDetailsScreen) {
            // Read-only mode hides the submit buttons, the selection labels and the checkboxes.
            button_container.visibility = View.GONE
            title_eligible.visibility = View.VISIBLE
            title_eligible.text = "Student List"
            selectStudentsTag.visibility = View.GONE
            countSelectedLayout.visibility = View.GONE
            // Must be set before setupStudentList, which passes showCheckboxes to the adapter
            // once.
            showCheckboxes = false
            supportActionBar?.setTitle("Eligible Students")
        }
        // Creates studentAdapter, which onStudentsFetched and the select-all and dialog handlers
        // depend on.
        setupStudentList()
        selectdeselectStudent.setOnClickListener { onSelectAllClick() }
        button.setOnClickListener { onSubmitClick() }
    }

    override fun onDestroy() {
        // Stops the debounced search subscription so no callback reaches a destroyed activity.
        if (searchDisposable != null && !searchDisposable!!.isDisposed)
            searchDisposable!!.dispose()
        super.onDestroy()
    }

    private fun closeStudentDialog() {
        studentDialog.dismiss()
    }

    private fun unselectedCount(): Int {
        // Example: with a base of 40 and an adapter count of 40 the result is 0; abs keeps the
        // result non-negative if the adapter count exceeds the base.
        return abs(selectedBase - (studentAdapter.selectedCount()))
    }

    private fun selectAllCount(): Int {
        val selectedCount = selectedBase + (studentAdapter.selectedCount())
        // Example: with totalEligible 120, base 40 and adapter count 10 the result is 50; with
        // base 100 and count 30 it is capped at 120.
        return if (selectedCount > totalEligible) totalEligible else selectedCount
    }
    private fun showStudentsDialog() {
        // A new sheet is built on every call, and studentDialog keeps only the latest one for
        // closeStudentDialog.
        studentDialog = BottomSheetDialog(this)
        val dialogContent = layoutInflater.inflate(R.layout.coupon_about_student, null)
        studentDialog.setContentView(dialogContent)
        val closeIcon: Button = dialogContent.findViewById(R.id.cancel)
        val studentName: TextView = dialogContent.findViewById(R.id.studentName)
        val courses: TextView = dialogContent.findViewById(R.id.courses)
        val batches: TextView = dialogContent.findViewById(R.id.batches)
        studentName.text = studentAdapter.selectedStudentName()
        courses.text = joinNames(studentAdapter.selectedStudentCourses())
        batches.text = joinNames(studentAdapter.selectedStudentBatches())
        closeIcon.setOnClickListener { closeStudentDialog() }
        studentDialog.show()
    }
    private fun joinNames(names: ArrayList<String>?): String {
        // Null or empty input gives ""; a single entry is returned as it is.
        var names = names ?: return ""
        if (names.size == 0)
            return ""
        if (names.size == 1)
            return names[0] ?: ""
        var result = ""
        var idx = 0
        if (names.size >= 2)
            // Appends every name except the last with ", ", then the last is added bare, so
            // ["Math","Physics","Art"] becomes "Math, Physics, Art".
            for (i in idx..names.size - 2) {
                result += (names[i] + ", ")
            }
        result += names[names.size - 1]
        return result
    }

    companion object
}
