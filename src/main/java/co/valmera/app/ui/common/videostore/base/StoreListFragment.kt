/*
 * Base class for tabs that show one server list. A subclass supplies load and label, and this
 * class injects its DataManager, builds a RecyclerView in code and fills items from load. onResume
 * loads until isLoaded is set, so a failed load is retried on the next resume, and calls still
 * running are dropped when the view is destroyed.
 */
package co.valmera.app.ui.common.videostore.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** A course tab that lists rows from the server, loaded when first shown; a tap on a row is handed on. */
abstract class StoreListFragment<T> : BaseFragment() {
    @Inject
    lateinit var dataManager: DataManager

    protected val items = ArrayList<T>()
    private val disposables = CompositeDisposable()
    lateinit var list: RecyclerView

    abstract fun load(): Single<out List<T>>
    abstract fun label(item: T): String?
    open fun onRowClick(item: T) {}
    open fun onLoaded() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection happens in onCreateView, so dataManager can be used from here on, including
        // inside load.
        activityComponent.inject(this)
        list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = object : RecyclerView.Adapter<SimpleRowHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(parent.context)
            override fun getItemCount() = items.size
            override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
                val item = items[position]
                holder.text.text = label(item)
                // A new click listener is set on every bind, so a recycled row acts on its current
                // item.
                holder.onClick { onRowClick(item) }
            }
        }
        return list
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) refreshContent()
    }

    override fun refreshContent() {
        // Without a view, list may not be set yet, so nothing is loaded.
        if (view == null) return
        disposables.add(load().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The rows are replaced rather than added to, so a refresh never duplicates them.
            items.clear()
            items.addAll(it)
            isLoaded = true
            list.adapter?.notifyDataSetChanged()
            onLoaded()
        }, { showMessage(StorePresenter.errorMessage(it)) }))
    }

    /**
     * For subclasses that change items themselves and need the rows redrawn.
     */
    fun changed() = list.adapter?.notifyDataSetChanged()

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the CompositeDisposable usable, so a recreated view can
        // load again.
        disposables.clear()
        super.onDestroyView()
    }
}
