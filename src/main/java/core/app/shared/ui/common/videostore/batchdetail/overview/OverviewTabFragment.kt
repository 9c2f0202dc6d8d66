/*
 * Builds its views in code in onCreateView, attaches the shared BatchDetailPresenter to the host
 * activity, and loads the overview from onResume until one load has succeeded. refreshContent
 * stores the reply and hands the price, coupon, redemption id, title and flags to the host through
 * Listener and BatchDetailView. Then refreshView draws the stored overview with the state chosen
 * through updateSelectedState. The host activity must implement both interfaces. The views exist
 * only after onCreateView, so refreshContent returns early when there is no view.
 */
package core.app.shared.ui.common.videostore.batchdetail.overview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions.StoreFacultyPermissionActivity
import co.valmera.app.utils.AppConstants
import core.app.shared.ui.common.utils.isTrue
import core.app.shared.ui.common.videostore.batchdetail.BatchDetailPresenter
import core.app.shared.ui.common.videostore.batchdetail.BatchDetailView
import core.app.shared.utils.ShareHelper
import shared.app.core.utils.ErrorLogger
import java.util.Locale
import javax.inject.Inject

/**
 * An online course's first tab: its name, description and price (with its coupon), Buy for a
 * student who hasn't bought it, and its faculties (the owner opens what each may do). It loads the
 * overview and hands it to the screen.
 */
class OverviewTabFragment : BaseFragment() {
    /**
     * Implemented by the host activity; ContentFragment also reads getAmountValue for the price it
     * passes on.
     */
    interface Listener {
        fun onOverviewLoaded(metaData: GetOverviewModel.MetaData, overviewModel: GetOverviewModel.OverViewModel)
        fun setCouponDetails(couponApplied: Int, couponCode: String?)
        fun setRedemptionId(redemptionId: String?)
        fun getAmount(): Long?
        fun getAmountValue(): Long
        fun setBundleRecommended(bundleRecommended: Boolean)
        fun setActionBarTitle(courseName: String?)
        fun setShareFlag(value: Int?)
        fun showStatePicker()
        fun showSocialLinks(socialLinks: GetOverviewModel.SocialLinks?)
        fun trackEvent(eventName: String, hasCouponApplied: Boolean)
        fun reloadOverview()
        fun selectContentTab()
        fun openEditCourse()
        fun showPublishDialog()
        fun showRefreshing()
        fun hideRefreshing()
        fun ensureOverviewLoaded()
    }

    companion object {
        @JvmStatic
        fun newInstance(courseId: Int, purchased: Boolean) = OverviewTabFragment().apply {
            arguments = Bundle().apply {
                putInt("courseId", courseId)
                putBoolean("purchased", purchased)
            }
        }
    }

    /**
     * Injected in onCreateView, so it is unset before then.
     */
    @Inject
    lateinit var presenter: BatchDetailPresenter<BatchDetailView>

    /**
     * The last overview loaded; it stays null until the first success, and refreshView draws
     * nothing until then.
     */
    private var overview: GetOverviewModel? = null
    /**
     * The state the buyer picked, kept across overview reloads.
     */
    private var state: GetOverviewModel.States? = null
    private lateinit var name: TextView
    private lateinit var description: TextView
    private lateinit var price: TextView
    private lateinit var stateText: TextView
    private lateinit var buy: Button
    private lateinit var faculties: LinearLayout

    /**
     * The cast throws if the host activity does not implement Listener.
     */
    private val listener get() = activity as Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection must come before the presenter is used on the next line.
        activityComponent.inject(this)
        // The presenter reports errors and session expiry to the host activity, which must
        // implement BatchDetailView.
        presenter.onAttach(activity as BatchDetailView)
        val context = requireContext()
        name = TextView(context)
        description = TextView(context)
        price = TextView(context)
        stateText = TextView(context)
        buy = Button(context).apply { text = "Buy now" }
        faculties = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        buy.setOnClickListener {
            // The event records whether the loaded price carries a coupon; the state picker's
            // choice comes back through updateSelectedState.
            listener.trackEvent("buy_now_click", overview?.data?.overViewCourseModel?.priceDetails?.couponCode != null)
            listener.showStatePicker()
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
            listOf(name, description, price, stateText, buy, faculties).forEach { addView(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // isLoaded turns true only after a successful load, so each resume retries until one
        // succeeds.
        if (!isLoaded) refreshContent()
    }

    override fun refreshContent() {
        // Without a view, the widgets that refreshView writes to do not exist, so nothing is
        // loaded.
        if (view == null) return
        listener.showRefreshing()
        presenter.loadOverview(requireArguments().getInt("courseId")) { model ->
            isLoaded = true
            overview = model
            listener.hideRefreshing()
            val course = model.data?.overViewCourseModel
            val prices = course?.priceDetails
            listener.setActionBarTitle(course?.details?.name)
            (activity as BatchDetailView).setAmount(prices?.totalPayableAmount ?: 0)
            // couponApplied is YES exactly when a coupon code came back.
            listener.setCouponDetails(if (prices?.couponCode != null) AppConstants.YesNo.YES.value else AppConstants.YesNo.NO.value, prices?.couponCode)
            listener.setRedemptionId(prices?.redeemId)
            // Bundles are suggested only for a preview course (isPreview 1) whose
            // recommended-course flag is 1.
            listener.setBundleRecommended(prices?.isPreview == 1 && course?.metadata?.isRecommendedCourseAvailable.isTrue())
            // The host gets these only when the reply holds both parts.
            if (model.metaData != null && model.data != null) listener.onOverviewLoaded(model.metaData!!, model.data!!)
            listener.setShareFlag(model.metaData?.shareFlag)
            refreshView()
        }
    }

    /** Shows the loaded overview again (after a state pick, or a share flag). */
    fun refreshView() {
        // Nothing is drawn until an overview with course data has loaded.
        val course = overview?.data?.overViewCourseModel ?: return
        name.text = course.details?.name
        description.text = course.details?.description
        val prices = course.priceDetails
        // Locale.US keeps the dot as the decimal separator. For example, 49900 shows as 499.00,
        // followed by " with coupon SAVE10" when the code is SAVE10.
        price.text = String.format(Locale.US, "\u20B9 %.2f", (prices?.totalPayableAmount ?: 0) / 100.0) +
            (prices?.couponCode?.let { " with coupon $it" } ?: "")
        // A null or empty state name leaves the line blank.
        stateText.text = state?.name?.takeIf { it.isNotEmpty() }?.let { "Paying from $it" } ?: ""
        // The course counts as bought if the server says so or if the screen was opened as
        // purchased.
        val purchased = course.metadata?.isPurchased.isTrue() || requireArguments().getBoolean("purchased")
        // Buy shows only for a student who has not bought the course.
        buy.visibility = if (presenter.isStudent() && !purchased) View.VISIBLE else View.GONE
        // Cleared first so that repeated refreshes do not stack faculty rows.
        faculties.removeAllViews()
        course.faculties?.forEach { faculty ->
            faculties.addView(TextView(requireContext()).apply {
                text = "Faculty: ${faculty.name}"
                // Only the course's owner gets rows that open the faculty's permissions.
                if (course.metadata?.isOwn.isTrue()) setOnClickListener {
                    startActivity(Intent(requireContext(), StoreFacultyPermissionActivity::class.java)
                        .putExtra("param_faculty_permission", faculty.facultyPermission))
                }
            })
        }
    }

    fun updateSelectedState(selected: GetOverviewModel.States) {
        state = selected
        // Redraws at once; the overview itself is not reloaded.
        refreshView()
    }

    fun shareCourse(courseName: String?) {
        // Nothing is shared until an overview with a copy link has loaded.
        val url = overview?.data?.overViewCourseModel?.socialLinks?.copyUrl ?: return
        ShareHelper.getInstance().shareText(requireContext(), "$courseName\n$url", null)
    }

    fun copyCourseLink() {
        // Copies the loaded course link through ErrorLogger's clipboard helper.
        ErrorLogger.copyToClipboard(requireContext(), overview?.data?.overViewCourseModel?.socialLinks?.copyUrl)
        showMessage("Link copied")
    }
}
