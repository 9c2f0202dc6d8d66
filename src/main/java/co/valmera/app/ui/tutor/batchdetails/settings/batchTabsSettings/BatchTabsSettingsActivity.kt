/*
 * The settings object fetched in onCreate is the one shared state here. showTabs rebuilds every
 * row from it, each tap reorders its tab list in place, and save rewrites each tab's order on that
 * same object before sending it whole. Nothing is drawn until the fetch succeeds; a failed fetch
 * shows the error text and leaves the list empty.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppConstants
import co.valmera.app.ui.common.videostore.base.StorePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Reorders the tabs of the batch PARAM_BATCH_CODE: a tap on a tab moves it up one place; Save
 * stores the new order (1, 2, 3...) with the server.
 */
class BatchTabsSettingsActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager

    private val disposables = CompositeDisposable()
    private lateinit var list: LinearLayout
    private var settings: BatchTabsOrderSettings? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // A missing PARAM_BATCH_CODE closes the activity and returns from onCreate before any view
        // or request is set up.
        val code = intent.getStringExtra("PARAM_BATCH_CODE") ?: return finish()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(list)
        root.addView(Button(this).apply {
            text = "Save"
            setOnClickListener { save(code) }
        })
        setContentView(root)
        title = "Reorder tabs"
        disposables.add(dataManager.api.getBatchTabSettings(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Sorting in place treats a null order as 0, so for stored orders 3, null and 1
                // the list becomes null, 1, 3.
                it.data.tabs.sortBy { tab -> tab.order ?: 0 }
                settings = it
                showTabs()
            }, { showMessage(StorePresenter.errorMessage(it)) }))
    }

    private fun showTabs() {
        list.removeAllViews()
        // Until the reply arrives settings is null, so the list stays empty.
        val tabs = settings?.data?.tabs ?: return
        tabs.forEachIndexed { i, tab ->
            list.addView(TextView(this).apply {
                // Shows the name of the TabType whose value equals tabType. When no TabType
                // matches, it shows "TAB " followed by the raw value.
                text = AppConstants.TabType.values().firstOrNull { it.value == tab.tabType }?.name ?: "TAB ${tab.tabType}"
                setPadding(32, 32, 32, 32)
                setOnClickListener {
                    // The first row has nowhere to go, so a tap on it does nothing. A tap on index
                    // 2 removes that tab and reinserts it at index 1. Every row is then rebuilt so
                    // that the index each listener captured matches the list again.
                    if (i > 0) {
                        tabs.add(i - 1, tabs.removeAt(i))
                        showTabs()
                    }
                }
            })
        }
    }

    private fun save(code: String) {
        val current = settings ?: return
        // Orders are assigned only here, from list position: the third row gets 3. Leaving without
        // Save sends nothing, though the in-memory list stays reordered.
        current.data.tabs.forEachIndexed { i, tab -> tab.order = i + 1 }
        disposables.add(dataManager.api.updateBatchTabSettings(code, current).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showMessage("Tabs reordered")
                finish()
            }, { showMessage(StorePresenter.errorMessage(it)) }))
    }

    override fun onDestroy() {
        // Drops a pending fetch or save so its reply can't touch the finished activity.
        disposables.clear()
        super.onDestroy()
    }
}
