/*
 * A single-choice list of name-id items for a batch. onCreate reads the option type and sets up an
 * ArrayAdapter of names. It takes `items` from the intent, or calls load() when that list is empty
 * or missing. show() fills the adapter from `items` in the same order, so a tapped row's position
 * indexes `items`. A tap returns RESULT_OK and back returns RESULT_CANCELED. Both go through
 * result(), so the caller always gets back the type and whatever list was loaded.
 */
package co.valmera.app.ui.tutor.createbatch.selectitem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Picks one subject or faculty member (param_add_option_type) of a batch. The list comes in
 * param_selectable_list, or from the server when empty: a batch's subjects (its course's,
 * PARAM_COURSE_KEY, and its own, param_add_option_id, the batch id), a batch's faculty
 * (param_add_option_id, the batch code). The result carries the type, the list and, when one
 * was picked, param_selected_item.
 */
class SelectActivity : BaseActivity() {
    private val disposables = CompositeDisposable()
    private var items = ArrayList<NameId>()
    private lateinit var type: AppConstants.ADD_OPTION_TYPE
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type extra is required; without it the cast fails.
        type = intent.getSerializableExtra("param_add_option_type") as AppConstants.ADD_OPTION_TYPE
        // The enum constant's name becomes the title, e.g. "Select Subject".
        title = "Select " + type.name
        val list = ListView(this)
        setContentView(list)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, result().putExtra("param_selected_item", items[position]))
            finish()
        }
        // An empty list and a missing one both lead to a server load.
        items = intent.getParcelableArrayListExtra("param_selectable_list") ?: arrayListOf()
        if (items.isEmpty()) load() else show()
    }

    private fun load() {
        val api = (application as ValmeraApplication).userPrefs.api
        // Any type other than Subject loads faculty. The same id extra is read as an Int for
        // subjects and as a String for faculty, with -1 or an empty string when it is missing.
        val call: Single<ArrayList<NameId>> = if (type == AppConstants.ADD_OPTION_TYPE.Subject)
            api.getSubjects(intent.getIntExtra("PARAM_COURSE_KEY", -1), intent.getIntExtra("param_add_option_id", -1)).map { it.data }
        else
            api.getBatchFaculty(intent.getStringExtra("param_add_option_id") ?: "")
        // On success the reply replaces `items` and redraws the list; on failure the message is
        // shown and the list stays as it was.
        disposables.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items = it; show() }, { showMessage(it.message) }))
    }

    private fun show() {
        // The adapter is cleared first so a reload never appends to old names.
        adapter.clear()
        adapter.addAll(items.map { it.name })
    }

    private fun result() = Intent().putExtra("param_add_option_type", type).putParcelableArrayListExtra("param_selectable_list", items)

    @Deprecated("The result is set before the screen goes back")
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, result())
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancels a pending load so its callback cannot touch the adapter after destroy.
        disposables.clear()
        super.onDestroy()
    }
}
