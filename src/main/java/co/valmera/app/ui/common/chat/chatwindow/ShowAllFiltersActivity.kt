/*
 * Lets the user pick batches or courses from a paged, searchable checkbox list and returns those
 * picks to the caller. The filter type and the current selection map arrive in the Intent. The
 * presenter fetches pages, and onFiltersLoaded appends them to the recipients list that the
 * adapter displays. Checkbox callbacks edit selectedUsers, which is keyed by item id and handed
 * back as the result when Done is pressed. initPresenter must run before any fetch, because the
 * presenter is injected there.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.chatV2.ChatUser
import co.valmera.app.data.model.chatV2.filters.FiltersData
import co.valmera.app.data.model.chatV2.filters.UserType
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R

import kotlinx.android.synthetic.main.activity_show_all_filters.*

import co.valmera.app.ui.base.ActivityComponent
import app.core.shared.ui.common.chat.filters.FilterBottomSheet
import app.core.shared.ui.common.chatv2.recipients.SelectRecipientPresenter
import app.core.shared.ui.common.chatv2.recipients.SelectRecipientView

import javax.inject.Inject

class ShowAllFiltersActivity : BaseActivity(), FilterCheckboxAdapter.Listener, SelectRecipientView {
    @Inject
    lateinit var presenter: SelectRecipientPresenter<SelectRecipientView>
    private var adapter: FilterCheckboxAdapter? = null
    private val recipients: ArrayList<UserType> = ArrayList()
    /**
     * Holds the selections keyed by UserType id. onCreate replaces it with the map from the
     * Intent, so earlier picks appear already checked.
     */
    private var selectedUsers: HashMap<Int, UserType> = HashMap()
    private var type: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_all_filters)
        // A missing extra yields 0, which onFiltersLoaded treats like any type other than 1 and
        // fills with courses.
        type = intent.getIntExtra(FilterBottomSheet.PARAM_FILTER_TYPE, 0)
        selectedUsers = intent.getSerializableExtra(FilterBottomSheet.PARAM_SELECTED_FILTERS) as HashMap<Int, UserType>

        initPresenter()
        setupToolbar()
        setupRecyclerView()
        // The initial load passes true with no query, the same call the search listener makes when
        // the text is cleared.
        presenter.fetchFilters(true,type.toString(),null)
        setupSearchView()
        setupDoneButton()

        tv_batches_label.text = "${getString(R.string.batches_selected,selectedUsers.size)}"


    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
        {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recipients_recyclerview.layoutManager = layoutManager
        adapter = FilterCheckboxAdapter(this, recipients,0,true, this,{ alwaysTrue()})
        recipients_recyclerview.adapter = adapter
        recipients_recyclerview.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // With 20 rows loaded, a last visible index of 19 makes lastPosition + 1 equal
                // itemCount and triggers the next page.
                val lastPosition = layoutManager.findLastVisibleItemPosition()

                // Load the next page once the last item is visible
                if (recyclerView.adapter != null && lastPosition + 1 == recyclerView.adapter!!.itemCount) {
                    // Skipping while a request is in flight or when no pages remain stops repeated
                    // scroll events from issuing duplicate fetches. The next page keeps the
                    // current search text.
                    if (!presenter.isLoading() && presenter.hasMore()) {
                         presenter.fetchFilters(false,type.toString(),search_view.query.toString())
                    }
                }

            }
        })
    }

    fun setupToolbar() {
        toolbar!!.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar!!.title = "Select Batches"
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun setupSearchView() {
        search_view.findViewById<View>(R.id.search_plate)!!.setBackgroundColor(resources.getColor(R.color.white))
        search_view.setOnSearchClickListener {
            onSearchClicked(it)
        }
        search_view.setOnCloseListener {
            onSearchClosed()
        }
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text reloads the unfiltered list, while any other text starts a
                // fresh search with that query.
                if (TextUtils.isEmpty(newText)) {
                    if (adapter != null) {
                        presenter.fetchFilters(true,type.toString(),null)
                    }
                } else {
                    presenter.fetchFilters(true,type.toString(),newText)
                }
                return true
            }

            // Returning false leaves submit handling to the SearchView, since queries are already
            // sent on every text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
    }
    fun setupDoneButton() {
        done_button.setOnClickListener { onDoneClicked(it) }
    }
    private fun onSearchClosed(): Boolean {
        tv_search.visibility = View.VISIBLE
        return false
    }

    private fun onSearchClicked(it: View?) {
        tv_search.visibility = View.GONE
    }

    /**
     * Hands the whole selection map back to the caller under the same key it arrived with.
     */
    private fun onDoneClicked(view: View) {
        val intent = Intent()
        intent.putExtra(FilterBottomSheet.PARAM_SELECTED_FILTERS,selectedUsers)
        setResult(RESULT_OK,intent)
        finish()
    }

    fun initPresenter() {
        getActivityComponent()?.inject(this)
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun onRecipientsReset() {

    }

    override fun onUsersLoaded(refresh: Boolean, users: ArrayList<ChatUser>, page: Int, total: Int, hasMore: Boolean) {

    }

    /**
     * position indexes recipients, so the adapter must be showing that same list. Checking an id
     * that is already present just replaces its entry, and the label count is refreshed either
     * way.
     */
    override fun onItemChecked(position: Int, itemId: Int, checked: Boolean) {
        if(checked){
             selectedUsers[recipients[position].id] = recipients[position]
        }else{
             selectedUsers.remove(recipients[position].id)

        }
      tv_batches_label.text =   "${getString(R.string.batches_selected,selectedUsers.size)}"
    }

    override fun provideActivityComponent(): ActivityComponent? = null

    fun alwaysTrue():Boolean{
        return true
    }

    /**
     * When clear is false, new items are appended for paging. Type 1 takes batches and every other
     * type takes courses. The selection map is pushed to the adapter again so that reloaded rows
     * show their checked state.
     */
    override fun onFiltersLoaded(clear: Boolean, data: FiltersData) {
        if(clear){
           recipients.clear()
        }
        if(type ==1){
            recipients.addAll(data.data.batchData.batchesList)
        }
        else{
            recipients.addAll(data.data.courseData.coursesList)

        }
        this.adapter!!.setSelectedItems(selectedUsers)
        this.adapter!!.notifyDataSetChanged()

    }
}
