/*
 * Shows a searchable list of batches or courses that the presenter fetches, and records which ones
 * the user picks. It runs in one of two modes, set by an intent flag. As a single-choice picker,
 * items become radio rows, and the done button asks the presenter for a template form, which then
 * opens the video edit screen. Otherwise it is a multi-select list: selected and unselected maps
 * and a select-all state are restored from the intent and returned to the caller as a result. The
 * adapter reports every toggle through a listener that moves the recipient between the two maps,
 * and the count label reads the adapter's filtered list after each search change.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.analytics.logging.EventLogger
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.data.model.notifications.NotificationRecipientsModel
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.RecipientAdapter
import co.valmera.app.ui.tutor.grow.videos.VideoEditFormActivity
import co.valmera.app.utils.AppConstants
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_recipient_details.*
import javax.inject.Inject

class RecipientDetailsActivity : BaseActivity(), RecipientView {

    companion object {
        /**
         * Construct intent for this screen as Picker.
         * @param context the caller's context.
         * @param type is either 'batch' or 'course'
         *
         * @return returns Intent for this activity.
         * */
        fun createIntent(context: Context, templateId: String, type: String, categoryType: String?): Intent {
            // The picker flag is always set to true here. The category type may be null and is
            // only passed on later, when the video edit form is opened.
            return Intent(context, RecipientDetailsActivity::class.java).apply {
                putExtra("IS_USED_AS_PICKER", true)
                putExtra("PARAM_TEMPLATE_ID", templateId)
                putExtra("PARAM_RECIPIENT_TYPE", type)
                putExtra("PARAM_CATEGORY_TYPE", categoryType)
            }
        }
    }

    @Inject
    lateinit var presenter: RecipientPresenter<RecipientView>

    /**
     * A value of 1 means the user chose select-all and 0 means not. It is flipped by the
     * select-all label and returned to the caller in multi-select mode.
     */
    var selectAllState: Int = 0
    private var searchLayout: LinearLayout? = null
    lateinit var adapter: RecipientAdapter
    /**
     * Keyed by each recipient's value field. The private setter means only this class can replace
     * the map, which it does when restoring from the intent.
     */
    var selectedRecipients = hashMapOf<Int, RecipientModel>()
        private set
    var unselectedRecipients = hashMapOf<Int, RecipientModel>()
        private set
    /**
     * In picker mode this holds the value of the row picked last. INVALID means nothing is picked,
     * and submitSelection refuses to continue in that case.
     */
    private var selectedRecipientId = AppConstants.YesNo.INVALID.value
    private var selectedRecipientName: String? = null

    private var isUsedAsPicker: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipient_details)

        // The flag defaults to false, so a launch without it runs in multi-select mode.
        if (intent.hasExtra("IS_USED_AS_PICKER")) {
            isUsedAsPicker = intent?.getBooleanExtra("IS_USED_AS_PICKER", false) ?: false
        }

        // Injection, attaching the presenter and the fetch all depend on a type. Without one, the
        // activity finishes and no views are set up.
        val type: String? = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
        if (type != null) {
            injectDependencies()
            initViews(type)
        }

        if (type == null) {
            finish()
        }
    }

    /**
     * Items come out in HashMap iteration order, not in the order the list was loaded.
     */
    fun toRecipientList(m: HashMap<Int, RecipientModel>): ArrayList<RecipientModel> {
        val list = ArrayList<RecipientModel>()

        for ((_, value) in m) {
            list.add(value)
        }

        return list
    }

    /**
     * If two items share the same value, the later one overwrites the earlier in the map.
     */
    fun toRecipientMap(data: ArrayList<RecipientModel>?): HashMap<Int, RecipientModel> {
        val map = HashMap<Int, RecipientModel>()

        // If datas is null, return a empty map.
        if (data == null) return map

        // If datas is not null, return data array converted to map keyed by each item's value.
        for (value: RecipientModel in data) {
            map[value.value] = value
        }

        return map
    }

    /**
     * In multi-select mode nothing is inflated, but the method still returns true. The picker
     * title is the step string formatted with 1 and 2, styled over its whole length.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isUsedAsPicker) {
            menuInflater.inflate(R.menu.menu_single_option, menu)

            val option1 = menu.findItem(R.id.option_1)
            val stepWord = getString(R.string.step, 1, 2)
            val builder = SpannableString(stepWord).apply {
                setSpan(TextAppearanceSpan(
                        this@RecipientDetailsActivity,
                        R.style.MenuStepNumber
                ), 0, length, 0)
            }

            option1.title = builder
        }
        return true
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Injection must happen first, because the presenter field is only set by the inject call.
     */
    fun injectDependencies() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupSearchView() {
        // The !! throws if the layout has no search_plate view.
        search_view.findViewById<View>(R.id.search_plate)!!.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener { tv_search.visibility = View.GONE }
        // Returning false lets SearchView carry out its default close behaviour after the hint
        // label is shown again.
        search_view.setOnCloseListener {
            tv_search.visibility = View.VISIBLE
            false
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to SearchView; filtering happens only on text
            // change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // The adapter exists only after recipients load, so each call is guarded. Empty text
            // passes null to clear the filter.
            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    if (::adapter.isInitialized) {
                        adapter.setSearchQuery(null)
                    }
                } else if (::adapter.isInitialized) {
                    adapter.setSearchQuery(newText)
                }
                updateCountLabel()
                return true
            }
        })
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)

        // Use string according to type.
        if (isUsedAsPicker) {
            val type: String? = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
            if (type == "batch") {
                toolbar.title = resources.getString(R.string.choose_batch)
            } else if (type == "course") {
                toolbar.title = resources.getString(R.string.choose_course)
            }
        } else {
            // Multi-select mode uses a hard-coded title instead of a string resource.
            toolbar.title = "Select Recipients"
        }

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun initViews(type: String) {
        setupToolbar()
        setupSearchView()

        searchLayout = findViewById(R.id.layout_search)
        if (searchLayout != null) {
            searchLayout?.setOnClickListener {
                onSearchClicked()
            }
        }

        // Results arrive asynchronously in onRecipientsLoaded, which creates the adapter.
        presenter.fetchRecipients(type) // Type is either 'batch' or 'course'

        // Set the 'Add' button text when launched for picking.
        if (isUsedAsPicker) {

            // This shadows the parameter with the same intent extra that onCreate already read.
            val type: String? = intent.getStringExtra("PARAM_RECIPIENT_TYPE")

            // Use string according to type.
            if (type == "batch") {
                b_done.text = getString(R.string.add_batch)
            } else if (type == "course") {
                b_done.text = getString(R.string.add_course)
            }
        }

        // Add click listener for button.
        b_done.setOnClickListener {
            // Passes the non-null type from onCreate, which is echoed back in the multi-select
            // result.
            submitSelection(type)
        }

        if (isUsedAsPicker) {
            tv_recipient_select_all.visibility = View.GONE
        } else {
            tv_recipient_select_all.setOnClickListener {
                // For example, state 0 becomes 1 on a click, the label reads Deselect All and the
                // adapter selects every row; the next click returns to 0.
                selectAllState = if (selectAllState == 1) {
                    0
                } else {
                    1
                }
                val isChecked = selectAllState == 1
                setSelectAllText(isChecked)
                if (::adapter.isInitialized) {
                    adapter.setAllSelected(selectAllState)
                }
            }
        }
    }

    /**
     * If an extra is present, it replaces the current map or state; if absent, the current value
     * is kept.
     */
    override fun onRecipientsLoaded(recipients: NotificationRecipientsModel, type: String) {

        // Restore the selections passed in by the caller.
        if (intent.hasExtra("PARAM_SELECTED_ARRAY")) selectedRecipients =
            toRecipientMap(intent.getParcelableArrayListExtra("PARAM_SELECTED_ARRAY"))

        if (intent.hasExtra("PARAM_UNSELECTED_ARRAY")) unselectedRecipients =
            toRecipientMap(intent.getParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY"))

        if (intent.hasExtra("PARAM_ALL_SELECTED")) selectAllState =
            intent.getIntExtra("PARAM_ALL_SELECTED", 0)

        // Pick the list for the given type.
        val list: ArrayList<RecipientModel> = when (type) {
            "batch" -> {
                // Throws NullPointerException if the response has no list for this type.
                recipients.data?.responseData?.batchData!!
            }

            "course" -> {
                recipients.data?.responseData?.courseData!!
            }

            // If the passed type is not matching to either.
            else -> {
                // An unknown type returns before any adapter is built, so the list, the count
                // label and select-all stay untouched.
                return
            }
        }

        if (isUsedAsPicker) {
            // Picker mode discards restored selections, so a single-choice session starts with
            // nothing selected. Each model's type is set to radio before the adapter is built.
            selectedRecipients.clear()
            for (i in list) {
                i.type = "radio"
            }
        }

        // Mark the previously selected items.
        if (selectedRecipients.size > 0) {
            // Matches by value across both collections, so the cost is selected count times list
            // size; for example, 3 selected and 50 items means 150 comparisons.
            for ((_, selectedData) in selectedRecipients) {
                for ((i, currData) in list.withIndex()) {
                    if (selectedData.value == currData.value) {
                        list[i].isSelected = true
                    }
                }
            }
        }

        // An empty list leaves the adapter uninitialised, so the search and select-all guards skip
        // their adapter calls.
        if (list.size > 0) {
            adapter =
                RecipientAdapter(this, list, object : RecipientAdapter.OnRecipientSelectedListener {
                    // fromSelectAll marks changes caused by the select-all label, so the label is
                    // not rewritten once per row.
                    override fun onRecipientSelected(recipient: RecipientModel, fromSelectAll: Boolean) {
                        if (recipient.isSelected) {
                            if (isUsedAsPicker){
                                // update a variable to contain ID of the selected item.
                                selectedRecipientId = recipient.value
                                selectedRecipientName = recipient.name
                            }
                            unselectedRecipients.remove(recipient.value)
                            selectedRecipients[recipient.value] = recipient
                            // Checking the last unchecked row by hand makes the adapter report all
                            // selected, so the state flips to 1 to match.
                            if (adapter.isAllSelected() && !fromSelectAll) {
                                selectAllState = 1
                                setSelectAllText(true)
                            }
                        } else {
                            // The picked id is cleared only when the row being deselected is the
                            // current pick; unchecking another row keeps it.
                            if (
                                !recipient.isSelected &&
                                selectedRecipientId == recipient.value
                            ) {
                                selectedRecipientId = AppConstants.YesNo.INVALID.value
                                selectedRecipientName = null
                            }
                            selectedRecipients.remove(recipient.value)
                            unselectedRecipients[recipient.value] = recipient
                            // Only the label changes here; selectAllState keeps its previous
                            // value.
                            if (!fromSelectAll) {
                                setSelectAllText(false)
                            }
                        }
                    }


                })
            adapter.setFromSelectAll(false)
            rv_all_recipients.layoutManager = LinearLayoutManager(this)
            rv_all_recipients.adapter = adapter
            // Makes the label match whatever selection was restored before the adapter was built.
            if (adapter.isAllSelected()) {
                setSelectAllText(true)
            } else {
                setSelectAllText(false)
            }

            updateCountLabel()
        }
    }

    /**
     * Picker mode hides the select-all label, so there is nothing to update.
     */
    private fun setSelectAllText(isChecked: Boolean) {
        if (isUsedAsPicker) {
            return
        }
        if (isChecked) {
            tv_recipient_select_all.text = "Deselect All"
        } else {
            tv_recipient_select_all.text = "Select All"
        }
    }

    /**
     * Counts the filtered list, so a query matching 4 of 20 batches shows Batches (4). Any other
     * type leaves the label as it is.
     */
    private fun updateCountLabel() {
        if (!::adapter.isInitialized) return
        val type: String? = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
        if (type == "batch") {
            tv_batches_label.text = "Batches (" + adapter.getFilteredList().size + ")"
        } else if (type == "course") {
            tv_batches_label.text = "Courses (" + adapter.getFilteredList().size + ")"
        }
    }

    /**
     * The presenter calls this after fetchTemplateForm. A null form shows a generic error instead
     * of navigating.
     */
    override fun openVideoEditForm(form: TemplateForm?) {
        if(form != null) {
            val formIntent = VideoEditFormActivity.createIntent(this, form, true, intent.getStringExtra("PARAM_CATEGORY_TYPE"))
            startActivity(formIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        } else {
            showError(getString(R.string.something_went_wrong))
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Tapping the search row expands the SearchView only when it is collapsed, and hides the hint
     * label at the same time.
     */
    fun onSearchClicked() {
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    /**
     * Picker mode needs both a non-empty map and a valid picked id. The batch id goes in the third
     * fetchTemplateForm argument and the course id in the second.
     */
    fun submitSelection(type: String) {
        if (isUsedAsPicker) {

            val templateId = intent.getStringExtra("PARAM_TEMPLATE_ID")
            val type: String? = intent.getStringExtra("PARAM_RECIPIENT_TYPE")
            if (type == "batch") {
                if (selectedRecipients.size == 0 || selectedRecipientId == AppConstants.YesNo.INVALID.value) {
                    showToast(R.string.request_choose_batch)
                } else {
                    templateId?.let {
                        presenter.fetchTemplateForm(
                            it,
                            null,
                            selectedRecipientId.toString(),
                        )
                    }
                    // In the batch branch, tracking sits outside the templateId check; in the
                    // course branch, it runs only when templateId is present.
                    selectedRecipientName?.let { trackSelection("Batch selected", selectedRecipientName) }
                }
            } else if (type == "course") {
                if (selectedRecipients.size == 0 || selectedRecipientId == AppConstants.YesNo.INVALID.value) {
                    showToast(R.string.request_choose_course)
                } else {
                    templateId?.let {
                        presenter.fetchTemplateForm(
                            it,
                            selectedRecipientId.toString(),
                            null
                        )
                        selectedRecipientName?.let { trackSelection("Course selected", selectedRecipientName) }
                    }
                }
            }
        } else {
            // Multi-select mode returns both maps as lists, the select-all state and the type,
            // using result code 143, then closes.
            val dataOut: Intent = Intent().apply {
                putExtra("PARAM_ALL_SELECTED", selectAllState)
                putParcelableArrayListExtra("PARAM_SELECTED_ARRAY", toRecipientList(selectedRecipients))
                putParcelableArrayListExtra("PARAM_UNSELECTED_ARRAY", toRecipientList(unselectedRecipients))
                putExtra("PARAM_RECIPIENT_TYPE", type)
            }

            setResult(143, dataOut)
            finish()
        }
    }

    /**
     * The name key depends on the action. Any action other than the two handled here logs nothing.
     */
    fun trackSelection(action: String, name: String?) {
        val eventMap: HashMap<String, Any?> = HashMap<String, Any?>()
        eventMap["ACTION"] = action
        when (action) {
            "Batch selected" -> {
                eventMap["Batch name"] = name
                EventLogger.logEvent(eventMap, this)
            }
            "Course selected" -> {
                eventMap["Course name"] = name
                EventLogger.logEvent(eventMap, this)
            }
        }
    }
}
