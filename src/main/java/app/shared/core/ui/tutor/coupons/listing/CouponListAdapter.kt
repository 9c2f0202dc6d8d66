/*
 * Holds its own copy of the coupons, which setCoupons replaces and addCoupons extends for the next
 * page, and binds each coupon's code, name, amount, status and type into a card. Each bind wires
 * both the card and its more button to the listener with that card's coupon.
 */
package app.shared.core.ui.tutor.coupons.listing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.utils.ImageLoader
import co.valmera.kic.R

/** The coupon cards: a tap opens the coupon, the menu button its actions. */
class CouponListAdapter(private val listener: Listener) : RecyclerView.Adapter<CouponListAdapter.Holder>() {
    interface Listener {
        fun onCouponCardClick(couponListingModel: CouponListingModel)
        fun showCouponSheet(couponListingModel: CouponListingModel)
    }

    /**
     * This is a private copy, so later changes to a list passed in don't reach the adapter.
     */
    private val coupons = ArrayList<CouponListingModel>()

    fun setCoupons(list: List<CouponListingModel>?) {
        coupons.clear()
        // A null list empties the adapter here. In addCoupons a null list leaves it unchanged.
        list?.let { coupons.addAll(it) }
        notifyDataSetChanged()
    }

    fun addCoupons(list: List<CouponListingModel>?) {
        list?.let { coupons.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = coupons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_card, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = coupons[position]
        holder.code.text = coupon.code?.value
        holder.name.text = coupon.name
        holder.amount.text = coupon.amount?.value
        holder.status.text = coupon.status?.value
        // The status text is coloured from the coupon's status colour, with black passed as the
        // fallback.
        ImageLoader.applyTextColor(holder.status, coupon.status?.color, "#000000")
        holder.type.text = coupon.type?.value
        // Listeners are set on every bind, so a recycled holder reports the coupon it now shows
        // and not the one it held before.
        holder.itemView.setOnClickListener { listener.onCouponCardClick(coupon) }
        holder.more.setOnClickListener { listener.showCouponSheet(coupon) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * With !!, a missing view id fails when the holder is built instead of later, when a field
         * is bound.
         */
        val code: TextView = view.findViewById(R.id.tv_coupon_code)!!
        val name: TextView = view.findViewById(R.id.tv_coupon_name)!!
        val amount: TextView = view.findViewById(R.id.tv_coupon_amount)!!
        val status: TextView = view.findViewById(R.id.tv_coupon_status)!!
        val type: TextView = view.findViewById(R.id.tv_coupon_type)!!
        val more: View = view.findViewById(R.id.iv_coupon_more)!!
    }
}
