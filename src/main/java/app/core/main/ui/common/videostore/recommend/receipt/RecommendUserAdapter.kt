package app.core.main.ui.common.videostore.recommend.receipt

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.recommendCourse.RecommendUser
import co.valmera.app.ui.common.videostore.base.SimpleRowHolder

/** Students to pick as recipients: a check box each; one or many can be picked. */
class RecommendUserAdapter(private val context: Context, private val multiSelect: Boolean) :
    RecyclerView.Adapter<SimpleRowHolder>() {
    private val users = ArrayList<RecommendUser>()
    private var selected = ArrayList<RecommendUser>()

    /** Appends a page, or replaces the list when append is false. */
    fun setUsers(append: Boolean, list: List<RecommendUser>) {
        if (!append) users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedUsers(list: ArrayList<RecommendUser>) {
        selected = ArrayList(list)
        notifyDataSetChanged()
    }

    fun getSelectedUsers(): ArrayList<RecommendUser> = selected

    /** Empties the list until the next page arrives. */
    fun refresh() {
        users.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SimpleRowHolder.create(context, true)

    override fun onBindViewHolder(holder: SimpleRowHolder, position: Int) {
        val user = users[position]
        holder.check.text = user.name
        holder.check.isChecked = user in selected
        holder.check.setOnClickListener {
            if (user in selected) selected.remove(user) else {
                if (!multiSelect) selected.clear()
                selected.add(user)
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = users.size
}
