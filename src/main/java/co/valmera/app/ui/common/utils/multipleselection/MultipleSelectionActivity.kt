/*
 * Lets the user pick several Selectable items from a searchable list and returns the choice to the
 * launching screen. onCreate reads the full list and the preselected items from the launching
 * Intent and hands both to a SelectableAdapter. It then shows or hides the header, the empty view
 * and the done button from the adapter's selection count. Typed search text is pushed into a
 * PublishSubject, which debounces it and calls the adapter's filter on the main thread. The done
 * button copies the adapter's selection into selectedItems and finishes with both lists in a
 * RESULT_OK Intent, and onDestroy disposes the search subscription.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.kic.R
import co.valmera.kic.R.id as ViewIds
import co.valmera.app.ui.base.ActivityComponent
import app.main.core.feature.ui.selection.adapter.SelectableAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class MultipleSelectionActivity: BaseActivity() {

    /**
     * Starts empty, so without the extra the adapter shows no rows; it is replaced by a copy of
     * the Intent's list.
     */
    private var selectableItems = ArrayList<Selectable>()
    /**
     * Holds the items preselected by the caller until the done button overwrites them with the
     * adapter's current selection.
     */
    private var selectedItems = ArrayList<Selectable>()
    private var searchField: EditText? = null
    /**
     * Stays null until it is created in onCreate after the text listener is attached; the listener
     * uses a safe call, so edits made before then are not emitted.
     */
    private var searchSubject: PublishSubject<String>? = null
    /**
     * Kept so that onDestroy can end the debounced search subscription.
     */
    private var searchDisposable: Disposable? = null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multiple_selection)

        // Header and empty-view visibility here depend only on the size of the passed list, so
        // three items show "BATCHES (3)". Without this extra the views keep their layout defaults.
        if (intent.hasExtra("extra_selectable_items")) {
            selectableItems = ArrayList(intent.getParcelableArrayListExtra("extra_selectable_items"))
            if (selectableItems.isNotEmpty()) {
                findViewById<TextView>(ViewIds.tv_header)!!.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_header)!!.text = "BATCHES (${selectableItems.size})"
                findViewById<LinearLayout>(ViewIds.ll_no_chat)!!.visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ll_btn_done)!!.visibility = View.VISIBLE
                // Only for this type does the button read as done and the filters row get hidden.
                if (intent.hasExtra("extra_type") && intent.getStringExtra("extra_type") == "TYPE_MULTI_ANNOUNCEMENT") {
                    findViewById<Button>(ViewIds.btn_create_batch_announcement)!!.text = getString(R.string.done)
                    findViewById<LinearLayout>(ViewIds.filters_layout)!!.visibility = View.GONE
                }
            }
            else {
                findViewById<TextView>(ViewIds.tv_header)!!.visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ll_no_chat)!!.visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ll_btn_done)!!.visibility = View.GONE
            }
        }

        if (intent.hasExtra("extra_selected_items")) {
            selectedItems = ArrayList(intent.getParcelableArrayListExtra("extra_selected_items"))
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.let {
            it.setTitle("Select Batches")
            it.setDisplayHomeAsUpEnabled(true)
        }

        // The adapter receives the same list instance as selectableItems, so the list returned on
        // done is that instance.
        val selectableAdapter = SelectableAdapter(selectableItems)
        selectableAdapter.setSelectedItems(selectedItems)
        // From here on the header counts selected items rather than all items, so "BATCHES (3)"
        // can become "BATCHES (1)" after a change. At zero the button hides, so an empty selection
        // cannot be submitted.
        selectableAdapter.setOnSelectionChangedListener(object : SelectableAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged(selectedCount: Int) {
                if(selectedCount > 0) {
                    findViewById<TextView>(ViewIds.tv_header)!!.visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tv_header)!!.text = "BATCHES (${selectedCount})"
                    findViewById<LinearLayout>(ViewIds.ll_no_chat)!!.visibility = View.GONE
                    findViewById<Button>(ViewIds.btn_create_batch_announcement)!!.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(ViewIds.tv_header)!!.visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.ll_no_chat)!!.visibility = View.VISIBLE
                    findViewById<Button>(ViewIds.btn_create_batch_announcement)!!.visibility = View.GONE
                }
            }
        })

        findViewById<RecyclerView>(ViewIds.rv_list)!!.adapter = selectableAdapter
        findViewById<RecyclerView>(ViewIds.rv_list)!!.layoutManager = LinearLayoutManager(this)

        //region Search filters handling
        searchField = findViewById(R.id.et_search)
        searchField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun afterTextChanged(s: Editable?) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The text is emitted trimmed; clearing the field emits "", which shows every item
                // again.
                searchSubject?.onNext(text.toString().trim())
            }
        })

        searchSubject = PublishSubject.create<String>()

        // Filters the list 750 ms after the last search input
        searchDisposable = searchSubject?.debounce(750, TimeUnit.MILLISECONDS)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { text ->
                    selectableAdapter.filter(text)
                },
                { throwable ->
                    throwable.printStackTrace()
                })

        //region Done button click listener
        findViewById<Button>(ViewIds.btn_create_batch_announcement)!!.setOnClickListener {
            // The list is cleared and refilled so the result holds only the adapter's selection at
            // click time, not the preselection.
            selectedItems.clear()
            // Only the second component of each entry is kept.
            for((_, item) in selectableAdapter.getSelectedItems()){
                selectedItems.add(item)
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("extra_selectable_items", selectableItems)
            intent.putParcelableArrayListExtra("extra_selected_items", selectedItems)
            // This is the only path that returns RESULT_OK; leaving by back or up yields the
            // default cancelled result.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        searchField?.setOnClickListener {
            searchField?.isEnabled = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing stops the debounced stream, so a pending search value is not delivered after
        // the activity is destroyed.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Returns null, so this activity supplies no ActivityComponent.
     */
    override fun provideActivityComponent(): ActivityComponent? = null

    companion object
}
