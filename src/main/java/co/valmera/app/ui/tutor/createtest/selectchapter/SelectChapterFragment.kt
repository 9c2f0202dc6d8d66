/*
 * The chapter step of test creation: a single-choice list of the test subject's chapters with a
 * Next button. The chapters come from the arguments when the host already holds them. Otherwise
 * they are fetched by subject id and passed to the host through setChapters, so a later
 * newInstance can skip the fetch. Each tap reports the pick through setSelectedChapter. Next
 * writes the chapter's id and name into the test and passes it to onChapterSelected. The hosting
 * context must implement ChapterSelectionListener.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.ui.base.Selectable
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The chapter step: the test subject's chapters (loaded once, kept by the host); one is picked. */
class SelectChapterFragment : Fragment() {
    /**
     * The host stores the chapters and the current pick from these calls and can pass them back
     * into newInstance.
     */
    interface ChapterSelectionListener {
        fun onChapterSelected(test: TestBaseModel)
        fun setChapters(chapters: ArrayList<NameId>?)
        fun setSelectedChapter(selectedChapter: Selectable?)
    }

    companion object {
        const val TAG = "SelectChapterFragment"

        /**
         * A null chapters list means "fetch from the server"; a null selection leaves every row
         * unchecked.
         */
        fun newInstance(test: TestBaseModel?, chapters: ArrayList<NameId>?, selected: Selectable?) = SelectChapterFragment().apply {
            arguments = Bundle().apply {
                putParcelable("test", test)
                putParcelableArrayList("chapters", chapters)
                putParcelable("selected", selected)
            }
        }
    }

    private lateinit var listener: ChapterSelectionListener
    private var chapters: ArrayList<NameId> = arrayListOf()
    private var selected: Selectable? = null
    private var loading: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast fails if the host does not implement the listener.
        listener = context as ChapterSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_list, container, false)
        // The test argument is required; the !! throws without it.
        val test = requireArguments().getParcelable<TestBaseModel>("test")!!
        selected = requireArguments().getParcelable("selected")
        // This step reuses the shared list layout but has no search, so the field is hidden.
        view.findViewById<View>(R.id.et_search)!!.visibility = View.GONE
        val list = view.findViewById<ListView>(R.id.lv_items)!!
        // The position indexes `chapters`, which show() sets to the same list the adapter was
        // built from.
        list.setOnItemClickListener { _, _, position, _ ->
            selected = chapters[position]
            listener.setSelectedChapter(selected)
        }
        val given = requireArguments().getParcelableArrayList<NameId>("chapters")
        // An empty, non-null list is shown as is, with no fetch.
        if (given != null) show(list, given) else {
            loading = ValmeraApplication.getInstance().userPrefs.api.getChapters(test.subjectId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    val loaded = reply.data ?: arrayListOf()
                    // The host gets the loaded list before it is drawn, even when it is empty.
                    listener.setChapters(loaded)
                    show(list, loaded)
                }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
        }
        view.findViewById<View>(R.id.btn_next)!!.setOnClickListener {
            val chapter = selected
            if (chapter == null) {
                Toast.makeText(context, "Please Select Chapter", Toast.LENGTH_SHORT).show()
            } else {
                // The item id is narrowed with toInt() to fit the test's chapter field.
                test.chapterId = chapter.getItemId().toInt()
                test.chapterName = chapter.getItemName()
                listener.onChapterSelected(test)
            }
        }
        return view
    }

    private fun show(list: ListView, loaded: ArrayList<NameId>) {
        chapters = loaded
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, loaded.map { it.getItemName() })
        // Re-checks the row whose id matches the stored pick. If there is no pick or no match,
        // indexOfFirst gives -1 and nothing is checked.
        val index = loaded.indexOfFirst { it.getItemId() == selected?.getItemId() }
        if (index >= 0) list.setItemChecked(index, true)
    }

    override fun onDestroyView() {
        // The fetch's callback writes into this view's list, so it is disposed with the view.
        loading?.dispose()
        super.onDestroyView()
    }
}
