/*
 * Shows a coupon's redemptions in an adapter-owned list, one row per redemption with the student's
 * name and the course's name. setRedemptions replaces the list for a first page and addRedemptions
 * appends later pages; both treat null as empty and redraw everything. Rows reuse the
 * coupon-student layout with its check view hidden.
 */
package shared.app.core.ui.tutor.coupon.usage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponRedemptionModel
import co.valmera.kic.R

/** A coupon's redemptions: who used it on which course; a tap shows the amounts. */
class RedemptionListAdapter(private val context: Context, private val listener: RedemptionListener) :
    RecyclerView.Adapter<RedemptionListAdapter.Holder>() {
    interface RedemptionListener {
        /**
         * The parameter is nullable, though the adapter always passes the row's object.
         */
        fun showRedemptionDetails(model: CouponRedemptionModel?)
    }

    private val redemptions = ArrayList<CouponRedemptionModel>()

    /**
     * Replaces the contents, so a first page starts clean.
     */
    fun setRedemptions(list: List<CouponRedemptionModel>?) {
        redemptions.clear()
        list?.let { redemptions.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Appends without a duplicate check.
     */
    fun addRedemptions(list: List<CouponRedemptionModel>?) {
        list?.let { redemptions.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = redemptions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon_student, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val redemption = redemptions[position]
        holder.name.text = redemption.studentName
        holder.detail.text = redemption.courseName
        holder.check.visibility = View.GONE
        // The tap hands over the object captured at bind time; rebinding replaces the listener.
        holder.itemView.setOnClickListener { listener.showRedemptionDetails(redemption) }
    }

    /**
     * The same ids as StudentListAdapter's holder, since both inflate one layout; missing ids make
     * the !! throw.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_student_name)!!
        val detail: TextView = view.findViewById(R.id.tv_student_detail)!!
        val check: View = view.findViewById(R.id.cb_student)!!
    }
}
