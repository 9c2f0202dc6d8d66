/*
 * The topic step of test creation: a searchable, single-choice list of the chapter's topics with a
 * Next button. Topics come from the arguments, or are fetched by chapter id and the search text.
 * Every later edit of the search box reports the query to the host and fetches again. Loaded
 * lists, picks and the query all go to the host through TopicSelectionListener, which the hosting
 * context must implement, so newInstance can rebuild the step. Next stores the picked topic's id
 * as the test's only topic and passes the test to onTestSelected.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.Selectable
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The topic step: the chapter's topics, searchable; the picked topic goes into the test. */
class SelectTopicFragment : Fragment() {
    /**
     * setSelectedTopics receives a one-item list on each tap, and setTopicQuery receives every
     * edit of the search text.
     */
    interface TopicSelectionListener {
        fun onTestSelected(test: TestBaseModel)
        fun setTopics(topics: ArrayList<Topic>?)
        fun setSelectedTopics(listTopics: ArrayList<Topic>?)
        fun setSelectedTopic(topic: Selectable?)
        fun setTopicQuery(topicQuery: String?)
    }

    companion object {
        const val TAG = "SelectTopicFragment"

        /**
         * A null topics list makes the step fetch; the query restores the search box's text.
         */
        fun newInstance(test: TestBaseModel?, topics: ArrayList<Topic>?, selectedTopics: ArrayList<Topic>?, selectedTopic: Selectable?,
                        query: String?) = SelectTopicFragment().apply {
            arguments = Bundle().apply {
                putParcelable("test", test)
                putParcelableArrayList("topics", topics)
                putParcelableArrayList("selectedTopics", selectedTopics)
                putParcelable("selected", selectedTopic)
                putString("query", query)
            }
        }
    }

    private lateinit var listener: TopicSelectionListener
    private var topics: ArrayList<Topic> = arrayListOf()
    private var selected: Selectable? = null
    private var loading: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as TopicSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_list, container, false)
        val test = requireArguments().getParcelable<TestBaseModel>("test")!!
        selected = requireArguments().getParcelable("selected")
        val list = view.findViewById<ListView>(R.id.lv_items)!!
        // The position indexes `topics`, which show() keeps in step with the adapter.
        list.setOnItemClickListener { _, _, position, _ ->
            selected = topics[position]
            listener.setSelectedTopic(selected)
            listener.setSelectedTopics(arrayListOf(topics[position]))
        }
        val search = view.findViewById<EditText>(R.id.et_search)!!
        // The text is set before the watcher is added, so restoring the query starts no second
        // fetch.
        search.setText(requireArguments().getString("query"))
        val given = requireArguments().getParcelableArrayList<Topic>("topics")
        // A given list is shown without a fetch, even with a restored query; otherwise the
        // restored text is used for the first fetch.
        if (given != null) show(list, given) else load(list, test.chapterId, search.text.toString())
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(text: Editable?) {
                listener.setTopicQuery(text.toString())
                // Every keystroke starts a new fetch, and load() cancels the one before it.
                load(list, test.chapterId, text.toString())
            }
        })
        view.findViewById<View>(R.id.btn_next)!!.setOnClickListener {
            val topic = selected
            if (topic == null) {
                Toast.makeText(context, "Please Select Topic", Toast.LENGTH_SHORT).show()
            } else {
                // The test gets a one-element topic list made from the pick's id.
                test.topicIds = arrayListOf(topic.getItemId().toInt())
                listener.onTestSelected(test)
            }
        }
        return view
    }

    private fun load(list: ListView, chapterId: Int, query: String) {
        // Disposing the previous fetch keeps a slow reply for an older query from replacing the
        // list of a newer one.
        loading?.dispose()
        loading = ValmeraApplication.getInstance().userPrefs.api.getTopics(chapterId, query)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val loaded = reply.data ?: arrayListOf()
                // The host gets each loaded list before it is drawn.
                listener.setTopics(loaded)
                show(list, loaded)
            }, { Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() })
    }

    private fun show(list: ListView, loaded: ArrayList<Topic>) {
        topics = loaded
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, loaded.map { it.getItemName() })
        // A pick made under an earlier query stays checked only if its id is in the new list.
        val index = loaded.indexOfFirst { it.getItemId() == selected?.getItemId() }
        if (index >= 0) list.setItemChecked(index, true)
    }

    override fun onDestroyView() {
        // The callback writes into this view's list, so it is cancelled with the view.
        loading?.dispose()
        super.onDestroyView()
    }
}
