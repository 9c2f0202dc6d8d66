/*
 * Lets the user pick chat recipients in a mode taken from the "extra_type" intent string: a
 * one-to-one conversation, a broadcast, a new group or added group participants. Intent extras
 * supply the mode and any preselected users. The presenter is asked for users and filters and
 * answers through onUsersLoaded and onFiltersLoaded, which fill the RecipientAdapter and build the
 * filter sheet. Debounced search text, end-of-list scrolling and filter changes all refetch users
 * with the ids held in the four filter maps. The bottom button checks the selection, then opens
 * the broadcast or group screen for a result or asks the presenter to update the group.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import shared.app.core.data.tracking.ChatNavigator
import co.valmera.app.ui.base.ActivityComponent
import app.core.shared.ui.common.chat.filters.FilterBottomSheet
import app.core.shared.ui.common.chatv2.recipients.RecipientAdapter
import app.core.shared.ui.common.chatv2.recipients.SelectRecipientPresenter
import app.core.shared.ui.common.chatv2.recipients.SelectRecipientView
import co.valmera.app.utils.AppConstants
import co.valmera.app.data.model.chat.DbParticipant
import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.AppDownloads
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity
import co.valmera.app.ui.common.chatV2.createBroadcast.CreateBroadcastActivity
import co.valmera.app.ui.common.chatV2.createGroup.CreateGroupActivity
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_multiple_selection.*
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SelectRecipientActivity : BaseActivity(), SelectRecipientView {

    private var screenTitle: String? = null
    private var filtersLoaded = false
    private var searchEditText: EditText? = null
    private var filterSheet: FilterBottomSheet? = null
    private var selectAllItem: MenuItem? = null
    /**
     * Select-all state that drives behaviour: it is sent to the broadcast screen and the adapter,
     * and it picks how the broadcast count is computed.
     */
    private var isAllSelected = false
    /**
     * Select-all state as last reported by the adapter through onAllSelectedChanged; only the menu
     * title and the next toggle read it.
     */
    private var areAllSelected = false
    private var isCourseChat = false

    @Inject
    lateinit var presenter: SelectRecipientPresenter<SelectRecipientView>

    private var appDownloads: AppDownloads? = null

    private var disposable: Disposable? = null
    private var searchSubject: PublishSubject<String>? = null

    private var adapter: RecipientAdapter? = null
    /**
     * Read from the intent before setupRecyclerView runs, so the adapter receives it as its
     * preselection.
     */
    private var selectedUsers = ArrayList<ChatUser>()
    private var conversationId: Int = -1
    private var recipientTypes: ArrayList<UserType> = ArrayList()
    private var batchTypes: ArrayList<UserType> = ArrayList()
    private var courseTypes: ArrayList<UserType> = ArrayList()
    private var appDownloadTypes : ArrayList<UserType> = ArrayList()
    /**
     * Each filter map is keyed by filter id, and each fetch sends a HashSet copy of its keys. The
     * same map instances are handed to FilterBottomSheet, and restoreFilterData swaps them for new
     * ones.
     */
    private var recipientsMap = HashMap<Int, UserType>()
    private var batchesMap = HashMap<Int, UserType>()
    private var coursesMap = HashMap<Int, UserType>()
    private var appDownloadsMap = HashMap<Int, UserType>()
    private var type = "start_a_conversation"
    private var groupName: String? = ""
    /**
     * Holds the total count from the last user load, and stays -1 until the first load. The
     * broadcast count uses it when everything is selected.
     */
    private var selectedCount = -1
    /**
     * A value of -1 means no participant cap. Any other value is shown in the headers and enforced
     * for new groups.
     */
    private var maxParticipants = -1
    private var attachments: ArrayList<Attachment>? = ArrayList()
    private var message: String? = ""

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)
        // Must run before anything below touches the lateinit presenter.
        injectDependencies()

        if (intent.hasExtra("extra_selected_items"))
            selectedUsers = ArrayList<ChatUser>(intent.getParcelableArrayListExtra<ChatUser>("extra_selected_items"))
        if (intent.hasExtra("extra_message"))
            message = intent.getStringExtra("extra_message")
        if (intent.hasExtra("extra_attachment"))
            attachments = intent.getParcelableArrayListExtra("extra_attachment")
        if (intent.hasExtra("PARAM_CONVERSATION_ID"))
            conversationId = intent.getIntExtra("PARAM_CONVERSATION_ID",-1)
        if (intent.hasExtra("extra_title"))
            screenTitle = intent.getStringExtra("extra_title")
        if (intent.hasExtra("extra_type"))
            // A null extra becomes "", which falls through to the else branch of the title choice
            // below.
            type = intent.getStringExtra("extra_type")?:""
        if (intent.hasExtra("extra_is_course_chat")) {
            isCourseChat = intent.getBooleanExtra("extra_is_course_chat", false)
        }
        // Every mode except a one-to-one conversation shows a selection counter, starting at zero.
        if (type != "start_a_conversation"){
            tv_header.visibility = View.VISIBLE
            tv_header.text = String.format(Locale.getDefault(), "SELECTED (0)")
        }
        // This replaces any title read from "extra_title", so the toolbar title depends only on
        // type.
        screenTitle = when (type) {
            "broadcast" -> {
                "Select Recipients"
            }
            "start_group_chat" -> {
                "Add Participants"
            }
            "update_group_chat" -> {
                "Add Participants"
            }
            "start_a_conversation" -> {
                "Select Recipient"
            }
            else -> {
                getString(R.string.select_recipients)
            }
        }
        setupToolbar()
        // Created before setupSearchField installs the watcher, so the first keystroke already has
        // a subject to reach.
        searchSubject = PublishSubject.create<String>()

        showNoChatView(false)
        // The adapter must exist before preselectBroadcastUsers and before any load callback
        // arrives.
        setupRecyclerView()
        setupSearchField()
        setupBottomButtons()
        // Only text that stays unchanged for 750 ms triggers a fetch, so typing "ab" quickly sends
        // one request for "ab". The fetch uses the current filter ids, and scroll paging passes
        // false where this passes true.
        disposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                presenter.fetchUsers(conversationId, true, it, HashSet(batchesMap.keys),
                    HashSet(coursesMap.keys), HashSet(appDownloadsMap.keys),
                    HashSet(recipientsMap.keys))
            }, {
                it.printStackTrace()
            })
        if(!filtersLoaded)
            // onFiltersLoaded sets filtersLoaded, so filters are requested here once per creation.
            presenter.fetchFilters(false, null, null)
        // The first load sends no filter ids.
        presenter.fetchUsers(conversationId,true,searchEditText?.text.toString(),HashSet(),
                HashSet(), HashSet(),
                HashSet())

        if (intent.hasExtra("broadcast_deeplink"))
            preselectBroadcastUsers()
    }

    /**
     * Rebuilds the adapter's selection from the intent's users, keyed by userId, so duplicate ids
     * collapse to the last one. The same map is set as both the selected and the checked users.
     */
    fun preselectBroadcastUsers() {
        val tempMap = HashMap<Int, ChatUser>()
        val selectedUsersList = ArrayList<ChatUser>(intent.getParcelableArrayListExtra<ChatUser>("extra_selected_items"))

        if (intent.hasExtra("extra_message"))
            message = intent.getStringExtra("extra_message")

        selectedUsersList.forEach {
            tempMap[it.userId] = it
        }
        adapter?.setSelectedUsers(tempMap)
        adapter?.setCheckedUsers(tempMap)
        adapter?.setAllSelected(isAllSelected)
        adapter?.notifyDataSetChanged()
    }

    fun setupBottomButtons() {
        // Filters are hidden when the presenter disables them or when this is a course chat.
        if (!presenter.isFilterEnabled())
            filters_layout.visibility = View.GONE
        if (isCourseChat){
            filters_layout.visibility = View.GONE
        }
        filters_layout.setOnClickListener {
            // A tap before filters arrive only requests them, because onFiltersLoaded builds the
            // sheet without showing it. A later tap opens the sheet.
            if(!filtersLoaded)
                presenter.fetchFilters(false, null, null)
            else
                showFilterSheet()
        }

        btn_create_batch_announcement.text = if (type != "update_group_chat"){
            getText(R.string.label_next)
        }else{
            "Done"
        }
        btn_create_batch_announcement.setOnClickListener {
            // Broadcast skips the non-empty check, because its count is worked out below from the
            // checked and unchecked users.
            if (adapter!!.getSelectedUsers().size>0 || type == "broadcast") {

                if (type == "broadcast") {
                    // If everything is selected, the count is the total minus the unchecked users:
                    // a total of 120 with 5 unchecked gives 115. Otherwise it is checked minus
                    // unchecked: 8 checked and 2 unchecked gives 6.
                    val groupSelectedCount: Int = if (isAllSelected) {
                        selectedCount - (adapter?.getUncheckedUsers()?.size ?: 0)
                    } else{
                        (adapter?.getCheckedUsers()?.size
                                ?: 0) - (adapter?.getUncheckedUsers()?.size ?: 0) //Total selected minus total unselected
                    }
                    if (groupSelectedCount > 0) {

                        val intent = Intent(this, CreateBroadcastActivity::class.java)
                        val selectedList = ArrayList<ChatUser>()
                        // When everything is selected the selected list stays empty. The next
                        // screen then gets the all-selected flag, the unselected users and the
                        // filter ids.
                        if (!isAllSelected)
                            adapter?.getCheckedUsers()?.forEach { (_, user) ->
                                selectedList.add(user)
                            }
                        val unselectedList = ArrayList<ChatUser>()
                        adapter?.getUncheckedUsers()?.forEach { (_, user) ->
                            unselectedList.add(user)
                        }
                        // Passes the active filter ids to the broadcast screen.
                        val batchesList = ArrayList<Int>()
                        batchesMap.forEach { (id, _) ->
                            batchesList.add(id)
                        }
                        val coursesList = ArrayList<Int>()
                        coursesMap.forEach { (id, _) ->
                            coursesList.add(id)
                        }

                        val usersList = ArrayList<Int>()
                        recipientsMap.forEach { (id, _) ->
                            usersList.add(id)
                        }

                        val appDownloadsList = ArrayList<Int>()
                        appDownloadsMap.forEach{(id,_) ->
                            appDownloadsList.add(id)
                        }
                        intent.putExtra("PARAM_SELECTED_LIST", selectedList)
                        intent.putExtra("PARAM_UNSELECTED_LIST", unselectedList)
                        intent.putExtra("PARAM_IS_ALL_SELECTED", isAllSelected)
                        intent.putExtra("PARAM_SELECTED_COUNT", groupSelectedCount)
                        intent.putExtra("PARAM_BATCH_IDS", batchesList)
                        intent.putExtra("PARAM_COURSE_IDS", coursesList)
                        intent.putExtra("PARAM_USER_IDS", usersList)
                        intent.putExtra("PARAM_APPDOWNLOADS_IDS",appDownloadsList)
                        intent.putExtra("extra_message",message)
                        intent.putExtra("extra_attachment",attachments)
                        // Request code 101 is handled in onActivityResult.
                        startActivityForResult(intent, 101)
                    } else {
                        Toast.makeText(this, getString(R.string.select_recipients), Toast.LENGTH_LONG).show()
                    }
                } else if(type == "start_group_chat") {

                    // Under the presenter's minimum rule, fewer than two selected users stops
                    // here.
                    if (presenter.requiresMinimumParticipants()){
                        if ((adapter?.getSelectedUsers()?.size ?: 0) < 2){
                            showToast("We need atleast 3 participants in this group")
                            return@setOnClickListener
                        }
                    }

                    // With a cap of 10, selecting 11 users shows this toast and nothing is
                    // launched.
                    if (maxParticipants != -1 && (adapter?.getSelectedUsers()?.size ?: 0) > maxParticipants){
                        showToast("Maximum $maxParticipants participants in a group :(")
                        return@setOnClickListener
                    }
                    val intent = Intent(this, CreateGroupActivity::class.java)
                    intent.putExtra("PARAM_UI_TYPE", 1)
                    intent.putExtra("PARAM_PARTICIPANT_LIST", adapter?.getSelectedUsers() ?: null)
                    intent.putExtra("PARAM_GROUP_NAME", groupName)
                    // Request code 100 is handled in onActivityResult.
                    startActivityForResult(intent, 100)
                }else if (type == "update_group_chat"){
                    // No screen opens for this mode; the selected users go straight to the
                    // presenter.
                    presenter.updateGroupParticipants(conversationId,adapter?.getSelectedUsers()?: null,AppConstants.YesNo.YES.value)
                }
            } else
                Toast.makeText(this, getString(R.string.select_recipients), Toast.LENGTH_LONG).show()
        }
    }

    fun injectDependencies() {
        val activityComponent = getActivityComponent()
        if (activityComponent != null)
            activityComponent.inject(this)
        // The presenter is lateinit, so this call needs the injection above to have set it.
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(screenTitle)
    }

    fun showNoChatView(show: Boolean) {
        if (show)
            ll_no_chat.visibility = View.VISIBLE
        else
            ll_no_chat.visibility = View.GONE
    }

    /**
     * Takes the replacement filter lists and maps, then refetches with the new ids and an extra
     * trailing true. Each list must really be an ArrayList, or the cast throws ClassCastException.
     */
    fun restoreFilterData(recipientsList:List<UserType>,batchesList: List<UserType>,coursesList: List<UserType>,appDownloadsList: List<UserType>,
    recipientsHash:HashMap<Int, UserType>,batchesHash:HashMap<Int, UserType>,coursesHash:HashMap<Int, UserType>,appDownloadsHash: HashMap<Int, UserType>) {
        recipientTypes = recipientsList as ArrayList
        batchTypes = batchesList as ArrayList
        courseTypes = coursesList as ArrayList
        recipientsMap=recipientsHash
        batchesMap=batchesHash
        coursesMap=coursesHash
        appDownloadTypes=appDownloadsList as ArrayList<UserType>
        appDownloadsMap = appDownloadsHash
        presenter.fetchUsers(conversationId,true,searchEditText?.text.toString(),HashSet(batchesMap.keys),
                HashSet(coursesMap.keys), HashSet(appDownloadsMap.keys),HashSet(recipientsMap.keys), true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The broadcast screen returns either an edited selection or a signal to close this
            // screen too.
            101 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    when {
                        data.hasExtra("extra_selected_items") -> {
                            val tempMap = HashMap<Int, ChatUser>()
                            val tempUnselectedMap = HashMap<Int, ChatUser>()
                            // If the selected list is present, the unselected list must be present
                            // as well, or the cast of null throws.
                            val selectedUsersList = data.getParcelableArrayListExtra<ChatUser>("extra_selected_items") as ArrayList<ChatUser>
                            val unselectedUsersList = data.getParcelableArrayListExtra<ChatUser>("extra_unselected_items") as ArrayList<ChatUser>
                            isAllSelected = data.getBooleanExtra("extra_is_all_selected", false)
                            if (data.hasExtra("extra_message"))
                                message = data.getStringExtra("extra_message")
                            if (data.hasExtra("extra_attachment"))
                                attachments = data.getParcelableArrayListExtra("extra_attachment")
                            // Both lists are keyed by userId, and the adapter's maps are replaced
                            // wholesale.
                            selectedUsersList.forEach {
                                tempMap[it.userId] = it
                            }
                            unselectedUsersList.forEach {
                                tempUnselectedMap[it.userId] = it
                            }
                            adapter?.setSelectedUsers(tempMap)
                            adapter?.setCheckedUsers(tempMap)
                            adapter?.setUncheckedUsers(tempUnselectedMap)
                            adapter?.setAllSelected(isAllSelected)
                            adapter?.notifyDataSetChanged()
                        }
                        data.hasExtra("extra_result_intent") -> {
                            finishWithResult()
                        }
                    }
                }
            }
            // The group screen returns a HashMap of selected users and possibly a new group name.
            // Only the adapter's selected map is replaced here.
            100 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    when {
                        data.hasExtra("extra_selected_items") -> {
                            adapter?.setSelectedUsers(data.getSerializableExtra("extra_selected_items") as HashMap<Int, ChatUser>)
                            if (data.hasExtra("PARAM_GROUP_NAME"))
                                groupName = data.getStringExtra("PARAM_GROUP_NAME")
                            adapter?.notifyDataSetChanged()
                        }
                        data.hasExtra("extra_result_intent") -> {
                            finishWithResult()
                        }
                    }
                }
            }
        }
        // The filter sheet receives every result after this screen's own handling.
        filterSheet?.onActivityResult(requestCode, resultCode, data)
    }

    fun setupSearchField() {
        searchEditText = findViewById<EditText>(R.id.et_search)
        searchEditText?.hint = getString(R.string.search_by_name_or_number)
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit is trimmed and pushed; the debounce set up in onCreate decides when a
                // fetch happens.
                searchSubject?.onNext(s.toString().trim())
            }
        })
    }

    fun setupRecyclerView() {
        // Multi-select is on for every mode except "start_a_conversation", compared
        // case-insensitively.
        adapter = RecipientAdapter(this, !type.equals("start_a_conversation", true),type)
        adapter?.addPreselectedUsers(selectedUsers)
        adapter?.setItemListener(object : RecipientAdapter.ItemListener {
            override fun onUserClicked(user: ChatUser) {
                // Every click logs the event, whether or not permissions are granted.
                ChatNavigator.logEvent(this@SelectRecipientActivity,ChatNavigator.chatEventName(),null,user.conversationId)
                // The chat opens only when both permissions are held. Otherwise permissions are
                // requested with code 1, and the user must tap again.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
                    val dbParticipant = DbParticipant()
                    dbParticipant.name = user.name
                    dbParticipant.userId = user.userId
                    dbParticipant.imageUrl = user.imageUrl
                    val intent = Intent(this@SelectRecipientActivity, ChatWindowActivity::class.java)
                    intent.putExtra("Participant_Parcel", dbParticipant)
                    intent.putExtra("PARAM_CONVERSATION_ID", user.conversationId)
                    startActivity(intent)
                    // Finishing removes this picker from the back stack once the chat is open.
                    finish()
                } else {
                    askPermissions(1, *presenter.getPermissionRequests(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE))
                }
            }

            override fun onSelectionCountChanged(number: Int) {
                if (type != "start_a_conversation") {
                    if (maxParticipants != -1) {
                        // With 3 selected and a cap of 10 this reads "SELECTED (3/10)"; with no
                        // cap it reads "SELECTED (3)".
                        tv_header.text = String.format(Locale.getDefault(), "SELECTED (%d/%d)", number, maxParticipants)
                    }else {
                        tv_header.text = String.format(Locale.getDefault(), "SELECTED (%d)", number)
                    }
                }
            }

            override fun onAllSelectedChanged(isAllSelected: Boolean) {
                areAllSelected = isAllSelected
                // Rebuilds the menu so onCreateOptionsMenu picks the title that matches
                // areAllSelected.
                invalidateOptionsMenu()
            }
        })
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                var endOfList = false
                // The end is reached when the last visible position plus one equals the item
                // count, for example position 19 of 20 items.
                if (recyclerView.adapter != null && lastVisibleItemPos + 1 == recyclerView.adapter!!.itemCount)
                    endOfList = true
                // A next page is requested only when no load is running and the presenter reports
                // more results.
                if (endOfList && !presenter.isLoading() && presenter.hasMore()){
                    presenter.fetchUsers(conversationId,false,searchEditText?.text.toString(),HashSet(batchesMap.keys),
                            HashSet(coursesMap.keys), HashSet(appDownloadsMap.keys),
                            HashSet(recipientsMap.keys))
                }
            }
        })
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The select-all option is shown only in broadcast mode.
        menu?.findItem(R.id.option_1)?.isVisible = type.equals("broadcast", true)
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        selectAllItem = menu.findItem(R.id.option_1)
        if (areAllSelected) {
            selectAllItem?.title = "UNSELECT ALL"
        } else {
            selectAllItem?.title = "SELECT ALL"
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Completing the subject and disposing the subscription stop a pending debounced fetch
        // from reaching the detached presenter.
        searchSubject?.onComplete()
        disposable?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        presenter.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.option_1 -> {
                onSelectAllClick()
                true
            }
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * In search mode only the adapter toggles, based on areAllSelected, and isAllSelected is left
     * alone. Otherwise isAllSelected is flipped and passed on to the adapter.
     */
    fun onSelectAllClick() {
        if (adapter?.isSearchMode() == true) {
            adapter?.selectAll(!areAllSelected)
        } else {
            isAllSelected = !areAllSelected
            refreshSelectAllTitle(isAllSelected)
        }
    }

    override fun onUsersLoaded(append: Boolean, users: ArrayList<ChatUser>, totalCount: Int, maxParticipants : Int,shouldClear:Boolean) {
        // Cached so the broadcast count and the headers can use the latest total.
        selectedCount = totalCount
        this@SelectRecipientActivity.maxParticipants = maxParticipants

        // Search mode is on whenever the trimmed search text is non-empty.
        adapter?.setSearchMode(!TextUtils.isEmpty(searchEditText?.text.toString().trim()))

        val tempList = ArrayList<ChatUser>()
        // The first load in a selection mode reveals the done bar and, when a cap exists, a banner
        // with a "SELECTED (0/cap)" header.
        if (ll_btn_done.visibility == View.GONE && !type.equals("start_a_conversation", true)){
            ll_btn_done.visibility = View.VISIBLE
            if (maxParticipants != -1) {
                tvHeaderTitle.visibility = View.VISIBLE
                tvHeaderTitle.text = "Maximum $maxParticipants participants in a group"
                tv_header.text = String.format(Locale.getDefault(), "SELECTED (%d/%d)", 0, maxParticipants)
            }else {
                tvHeaderTitle.visibility = View.GONE
            }
        }else if (type == "start_a_conversation"){

            // A conversation shows the user count only after a total has arrived: "USERS (40/50)"
            // with a cap of 50, otherwise "USERS (40)".
            if(selectedCount!=-1) {
                tv_header.visibility = View.VISIBLE
                if (maxParticipants != -1) {
                    tv_header.text = String.format(Locale.getDefault(), "USERS (%d/%d)", totalCount, maxParticipants)
                }else {
                    tvHeaderTitle.visibility = View.GONE
                    tv_header.text = String.format(Locale.getDefault(), "USERS (%d)", totalCount)
                }
            }
        }

        // Users flagged isAdded are left out of the list.
        for (item in users) {
            if (!item.isAdded)
                tempList.add(item)
        }
        adapter?.addUsers(append, tempList)
        // This parses as (itemCount ?: 0) <= 0, so a missing or empty adapter shows the empty
        // view.
        showNoChatView(adapter?.itemCount ?: 0 <= 0)
        if (adapter?.itemCount == 0){
            ll_btn_done.visibility = View.GONE
        }

        // A fresh load, not a page, refreshes the list; shouldClear also resets both select-all
        // flags and the menu.
        if (!append) {
            if (type.equals("broadcast", true))
                tv_header.text = String.format(Locale.getDefault(), "USERS (%d)", totalCount)
            adapter?.onListRefreshed()
            if (shouldClear) {
                adapter?.clearSelection()
                areAllSelected = false
                isAllSelected = false
                invalidateOptionsMenu()
            }
        }


    }

    /**
     * The title follows areAllSelected, not the argument; the argument only goes to the adapter.
     * This needs option_1 to have been inflated, or findItem returns null and the title assignment
     * throws.
     */
    fun refreshSelectAllTitle(value: Boolean) {
        if (areAllSelected) {
            toolbar.menu.findItem(R.id.option_1).title = "UNSELECT ALL"
        } else {
            toolbar.menu.findItem(R.id.option_1).title = "SELECT ALL"
        }
        adapter?.selectAll(value)
    }

    fun showFilterSheet(){

        // Does nothing until onFiltersLoaded has built the sheet.
        filterSheet?.show(supportFragmentManager, "FILTER_BOTTOM_SHEET")
    }

    override fun finishWithResult() {
        // Returns RESULT_OK with an empty intent, so the caller gets no extras.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * The lists are cleared and refilled in place; appDownloadTypes is left untouched and
     * fetchSuccess is not read.
     */
    override fun onFiltersLoaded(fetchSuccess: Boolean, response: FiltersData) {

        filtersLoaded = true

        recipientTypes.clear()
        batchTypes.clear()
        courseTypes.clear()
        recipientTypes.addAll(response.data.userType.userTypeList)
        batchTypes.addAll(response.data.batchData.batchesList)
        courseTypes.addAll(response.data.courseData.coursesList)
        appDownloads = response.data.appDownloads

        // A new sheet is built on each load and handed the same map instances this screen sends
        // with its fetches.
        filterSheet = FilterBottomSheet(recipientTypes, batchTypes, courseTypes, appDownloads,recipientsMap,batchesMap,coursesMap,appDownloadsMap)

    }

    companion object
}
