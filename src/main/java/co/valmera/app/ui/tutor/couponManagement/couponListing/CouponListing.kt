/*
 * Shows a tutor's coupon codes and lets them search, page through, create, edit, share, activate,
 * deactivate or delete them. The injected presenter fetches pages and reports back through
 * onCouponsLoaded, which either replaces or appends the adapter's list and picks one of three
 * views: the list, the empty state with a create prompt, or a no-results view. When
 * showCouponSheet is called, one reused bottom sheet is rebuilt for that coupon's status and type,
 * and its rows lead to confirmation dialogs, presenter calls or other screens. Search text is
 * debounced through a PublishSubject into first-page fetches, while scrolling to the last row
 * fetches the next page with the current query.
 */
package co.valmera.app.ui.tutor.couponManagement.couponListing

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.analytics.events.Analytics
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import app.shared.main.ui.tutor.coupons.models.CouponActionResponse
import app.shared.core.ui.tutor.coupons.listing.CouponListAdapter
import app.shared.core.ui.tutor.coupons.listing.CouponListingView
import app.shared.core.ui.tutor.coupons.listing.CouponPresenter
import app.shared.core.utils.DeeplinkHandler
import app.shared.core.utils.ShareHelper2
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListingModel
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails
import co.valmera.app.ui.tutor.home.HomeActivity
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.coupon_listing.*

class CouponListing : BaseActivity(), CouponListingView, CouponListAdapter.Listener {

    // Action rows inside the bottom sheet, null until setupBottomSheet inflates it;
    // bindCouponActions rewrites their visibility and click listeners each time a coupon's sheet
    // is opened.
    private var shareLayout: LinearLayout? = null
    private var shareCouponLayout: LinearLayout? = null
    private var editLayout: LinearLayout? = null
    private var makeInactiveLayout: LinearLayout? = null
    private var makeActiveLayout: LinearLayout? = null
    private var viewHistoryLayout: LinearLayout? = null
    private var deleteLayout: LinearLayout? = null

    // Set by injectDependencies and attached there; it must be ready before setupRecyclerView,
    // which issues the first fetch.
    @Inject
    lateinit var presenter: CouponPresenter<CouponListingView>

    // Created once in setupBottomSheet and reused for every coupon; dismissed after most actions
    // and after a successful delete or status change.
    var bottomSheet: BottomSheetDialog? = null
    // Number of first-page loads whose total was nonzero. It is never reset, so once coupons were
    // seen, an empty result counts as a search miss unless the query is null or empty.
    private var couponCount = 0

    // Created in setupSearch; every text change is pushed here and only a value left unchanged for
    // 750 ms reaches onSearchQuery.
    private lateinit var searchSubject: PublishSubject<String>
    // Kept so onDestroy can end the debounced subscription.
    private var searchDisposable: Disposable? = null
    // Assigned in setupRecyclerView; onCouponsLoaded replaces its contents on first-page loads and
    // appends to them on later pages.
    private lateinit var couponAdapter: CouponListAdapter

    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity in the task,
    // and finish() closes this screen in any case.
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    override fun provideActivityComponent(): ActivityComponent? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_listing)
        // Runs after setContentView so the synthetic view references resolve, and before
        // setupRecyclerView because that method calls presenter.fetchCoupons.
        injectDependencies()
        setupToolbar()
        setupRecyclerView()
        setupBottomSheet()
        setupSearch()

        empty_button.setOnClickListener { onEmptyStateCreateClick() }
        fabIcon.setOnClickListener { onFabCreateClick() }
        swipe_refresh_layout.setOnRefreshListener { onRefresh() }
    }

    // Turns the single menu option into the help entry; returning true makes the menu show.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_single_option, menu)
        val menuItem = menu.findItem(R.id.option_1)
        menuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_info_help)
        menuItem.title = "Help"
        return true
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so no debounced query reaches onSearchQuery and the
        // presenter after the screen is gone.
        if (searchDisposable != null && searchDisposable?.isDisposed == false)
            searchDisposable?.dispose()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        // A new intent for this instance reloads the first page with a null query, whatever
        // searchQuery holds.
        presenter.fetchCoupons(true, null)
        super.onNewIntent(intent)
    }

    // The toolbar up arrow goes through onBackPressed, so it also returns to HomeActivity.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        return when (id) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.option_1 -> {
                DeeplinkHandler.openDeeplink(this, buildHelpDeeplink())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        // Collapsing on stop means the screen comes back with the search field closed and the
        // label shown; searchQuery itself keeps its value.
        super.onStop()
        tv_search.visibility = View.VISIBLE
        search_view.onActionViewCollapsed()
    }

    fun setupToolbar() {
        listingToolbar.apply {
            // setSupportActionBar has to run before supportActionBar is read, otherwise that
            // property is null and the calls below do nothing.
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Coupon Code")
    }

    fun showCannotDeleteDialog() {
        // Used in place of the delete confirmation when the coupon's status is "ACTIVE"; it is not
        // cancelable, so only its button closes it.
        val dialog = ConfirmationDialog(this, 1, R.drawable.ic_close_cross_red_circle,
                "Cannot delete coupon", "Your coupon code is active and visible to students. " +
                "Please make it inactive and then delete it.",
                "OKAY", OkayListener(), false, "", false)
        dialog.setCancelable(false)
        if (!dialog.isShowing) dialog.show()
    }

    // Builds a deeplink for the UTIL_WEBVIEW screen with the help page address in paramOne; the
    // help menu option passes it to DeeplinkHandler.
    fun buildHelpDeeplink(): DeeplinkModel {
        val deeplink = DeeplinkModel()
        try {
            deeplink.screen = "UTIL_WEBVIEW"
            deeplink.paramOne = "http://couponhelp.example/"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deeplink
    }

    override fun showProgress() {
        // The swipe-refresh spinner serves as the presenter's progress indicator.
        swipe_refresh_layout.isRefreshing = true
    }

    override fun hideProgress() {
        swipe_refresh_layout.isRefreshing = false
    }

    // Both callbacks do nothing, so the cannot-delete dialog starts no further action.
    class OkayListener : ConfirmationDialog.ConfirmDialogListener {
        override fun onPositiveClick(value: Int) {}
        override fun onNegativeClick(value: Int) {}
    }

    // Handles the presenter's answer to a delete or status change. For a delete, data.deleted true
    // closes the sheet and refetches the first page with the current query, false shows a retry
    // toast, and a missing response or field shows a generic error. For a status change, any
    // non-null statusUpdate counts as success, and isActive picks the toast.
    override fun onCouponActionResult(response: CouponActionResponse?, isDelete: Boolean?, isActive: Boolean) {
        if(isDelete == true){
           val result = response?.data?.deleted
            when{
                result != null -> {
                    when{
                   result ->  { showToast("Coupon code deleted successfully")
                       bottomSheet?.dismiss()
                       presenter.fetchCoupons(true, searchQuery) }
                   !result ->  showToast("Something went wrong. please try again") }
                }
                else ->  showToast("Something went wrong!!")
            }
        }else{
            val result = response?.data?.statusUpdate
            when{
                result != null -> {
                        bottomSheet?.dismiss()
                        if (isActive)  showToast("Coupon code made active successfully")
                        else  showToast("Coupon code made inactive successfully")
                        presenter.fetchCoupons(true, searchQuery)
                }
                else ->  showToast("Something went wrong!!")
            }
        }
    }


    // refresh means a first-page load: it sets the view state and replaces the adapter's list. Any
    // other call is a later page and is appended.
    override fun onCouponsLoaded(refresh: Boolean, response: CouponListingBaseModel?, searchQuery: String?) {
        when {
            refresh == true -> {
                // A null response, null data or null totalCount all count as 0 and lead to one of
                // the empty branches.
                val count = response?.data?.totalCount ?: 0
                when {
                    count != 0 -> {
                        couponContent.visibility = View.VISIBLE
                        recyclerViewContent.visibility = View.VISIBLE
                        layout_search.visibility = View.VISIBLE
                        fabIcon.show()
                        ll_empty_state.visibility = View.GONE
                        // The header shows totalCount from the response, not the size of the
                        // coupons list in this page.
                        tv_description.text = "YOUR COUPON CODES ($count)"
                        ll_no_content.visibility = View.GONE
                        couponCount++
                    }
                    // No load has ever returned coupons, so the create prompt shows whatever the
                    // query is.
                    count == 0 && couponCount == 0 -> {
                        couponContent.visibility = View.GONE
                        fabIcon.hide()
                        ll_empty_state.visibility = View.VISIBLE
                    }
                    // Only a non-empty query reaches this branch after coupons were seen, so it
                    // shows the no-results view, not the empty state. Example: a
                    // load with total 5 sets couponCount to 1; a later search for "abc" with total
                    // 0 lands here and keeps the search bar visible.
                    count == 0 && couponCount != 0 && !searchQuery.isNullOrEmpty() -> {
                        couponContent.visibility = View.VISIBLE
                        recyclerViewContent.visibility = View.GONE
                        fabIcon.show()
                        ll_no_content.visibility = View.VISIBLE
                        ll_empty_state.visibility = View.GONE
                    }
                    // The query is null or empty and nothing matched, so the empty
                    // state with the create prompt comes back.
                    count == 0 && couponCount != 0 && searchQuery.isNullOrEmpty() -> {
                        couponContent.visibility = View.GONE
                        fabIcon.hide()
                        ll_empty_state.visibility = View.VISIBLE
                    }
                }
                val list = response?.data?.coupons
                // The list is replaced even when an empty view is shown, so no rows from an
                // earlier load remain behind it.
                couponAdapter.setCoupons(list)
                // Clears the pull-to-refresh spinner on every first-page load; appended pages
                // leave it as it is.
                swipe_refresh_layout.isRefreshing = false
            }
           else -> {
               val list = response?.data?.coupons
               // Later pages are appended to the rows already shown.
               couponAdapter.addCoupons(list)
            }
       }
    }

    // True only when the layout exists and its refresh indicator is not showing
    override fun isRefreshing(): Boolean {
        return swipe_refresh_layout?.isRefreshing == false
    }

    override fun showCouponSheet(couponListingModel: CouponListingModel) {
        // Binds the rows first so the sheet opens with this coupon's actions and listeners, not
        // those of the coupon shown before.
        bindCouponActions(couponListingModel)
        bottomSheet?.show()
    }

    // The last trimmed search text. onQueryTextChange sets it at once, and onSearchQuery sets it
    // again after the debounce, so paging and refreshes after an action use the typed text even
    // before the debounced fetch runs.
    private var searchQuery: String? = null

    fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        couponAdapter = CouponListAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = couponAdapter
        // The first page is requested with no query as soon as the adapter is attached.
        presenter.fetchCoupons(true, null)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires when the last row is visible. Example: 10 items with the last visible
                // position 9 gives 9 + 1 == 10, so the next page is requested.
                if (pastVisibleItems + 1 == recyclerView.adapter?.itemCount) {
                    // onScrolled fires many times per gesture, and the isLoading check stops the
                    // same page being requested twice; hasMoreCoupons stops requests after the
                    // last page.
                    if (!presenter.isLoading() && presenter.hasMoreCoupons()) {
                        presenter.fetchCoupons(false, searchQuery)
                    }
                }
            }
        })
        // Tapping anywhere on the search bar opens the search field through onSearchLayoutClick.
        layout_search.setOnClickListener { onSearchLayoutClick() }
    }

    fun setupBottomSheet() {
        bottomSheet = BottomSheetDialog(this)
        // Inflated once with no parent because the dialog owns the content; the row references are
        // then looked up in this view.
        val dialogView = layoutInflater.inflate(R.layout.coupon_bottomsheet_listingscreen, null)
        bottomSheet?.setContentView(dialogView)
        shareLayout = dialogView.findViewById(R.id.llshare)
        shareCouponLayout = dialogView.findViewById(R.id.ll_sharecoupon)
        editLayout = dialogView.findViewById(R.id.ll_edit_coupon)
        makeInactiveLayout = dialogView.findViewById(R.id.ll_make_inactive)
        makeActiveLayout = dialogView.findViewById(R.id.ll_make_active)
        viewHistoryLayout = dialogView.findViewById(R.id.ll_view_edit_history)
        deleteLayout = dialogView.findViewById(R.id.ll_delete)
        dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {onBottomSheetCancelClick()
        }
    }

    fun injectDependencies() {
        // Injection has to happen first, because presenter is a lateinit property and onAttach is
        // called on it right away.
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupSearch() {
        // search_plate is the SearchView's inner query field container; it is given a white
        // background.
        val searchPlate: View = search_view.findViewById(R.id.search_plate)
        searchPlate.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        search_view.setOnSearchClickListener {
          onSearchOpened()
        }

        search_view.setOnCloseListener {
          onSearchClosed()
        }

        searchSubject = PublishSubject.create()

        // Only the last value in a burst is emitted. Example: typing "a", "ab", "abc" less than
        // 750 ms apart fetches only "abc", 750 ms after the last keystroke. observeOn moves
        // delivery to the main thread, where onSearchQuery updates state and calls the presenter.
        searchDisposable = searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ query ->
                    onSearchQuery(query)
                }, {
                    // Errors are only printed.
                    it.printStackTrace()
                })

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit handling to the SearchView; fetching is driven by
                // text changes.
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Trimming makes "abc " and "abc" one query. Clearing the field sends "", which
                // onCouponsLoaded treats like no query through isNullOrEmpty.
                searchQuery = newText.trim()
                searchSubject.onNext(newText.trim())
                return true
            }
        })
    }

    override fun onCouponCardClick(couponListingModel: CouponListingModel) {

        // Analytics failures are swallowed so the details screen still opens.
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code card click"
            attr["couponCode"] = "${couponListingModel.code?.value}"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }

        // PARAM_IS_EDITABLE is true only when isEditable equals 1; null or any other value opens
        // the details read-only.
        startActivity(Intent(this, CouponDetails::class.java).putExtra("PARAM_COUPON_CODE", couponListingModel.code?.value)
                .putExtra("PARAM_IS_EDITABLE", couponListingModel.isEditable == 1))
    }


    private fun onActivateClick(couponCode: String?) {
        // Opens the confirmation in the activating direction; onDeactivateClick uses the same
        // dialog with false.
        showStatusDialog(couponCode, true)
    }

    private fun onDeactivateClick(couponCode: String?) {
        showStatusDialog(couponCode, false)
    }

    private fun onDeleteOrStatusClick(status: String?, couponCode: String?) {
        // Only an exact "ACTIVE" status blocks deletion; any other status, null included, goes to
        // the delete confirmation.
        if (status == "ACTIVE")
            showCannotDeleteDialog()
        else
            showDeleteDialog(couponCode)
    }
    private fun onShareClick(couponCode: String?) {

        // Logs the share event, shows a placeholder toast and closes the sheet.
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code share click"
            attr["couponCode"] = "$couponCode"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }

        showToast("Coming Soon")
        bottomSheet?.dismiss()
    }

    private fun onHistoryClick(couponCode: String?) {
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code history click"
            attr["couponCode"] = "$couponCode"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        // The sheet is dismissed before CouponHistory opens, so it is closed when the user comes
        // back.
        bottomSheet?.dismiss()
        val intent = Intent(this, CouponHistory::class.java)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    private fun onWhatsAppShareClick(couponCode: String?, imageUrl: String?) {

        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code WhatsApp share click"
            attr["couponCode"] = "$couponCode"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        // The message is built from the app name and organisation code in resources; ShareHelper2
        // receives it together with the coupon image URL and code. The sheet stays open here.
        val whatsappShareMessage = "${getString(R.string.app_name)} App : http://appstore.example/app/store?orgCode=${getString(R.string.valmera_org_code)}"
        ShareHelper2.getInstance().shareOnWhatsApp(this, whatsappShareMessage, imageUrl, couponCode)
    }

    private fun onDismissDialog(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }
    // Logs an event for the chosen direction, then asks the presenter to change the status. The
    // result comes back through onCouponActionResult, which closes the sheet and refreshes the
    // list.
    private fun onStatusConfirmed(isActivate: Boolean, couponCode: String?, dialog: DialogInterface?, which: Int) {
        try {
            if (isActivate) {
                val attr: HashMap<String, Any> = HashMap()
                attr["ACTION"] = "Coupon code active done"
                attr["couponCode"] = "$couponCode"
                Analytics.logStoreBaseEvent(this, attr)
            }

            else {
                val attr: HashMap<String, Any> = HashMap()
                attr["ACTION"] = "Coupon code inactive done"
                attr["couponCode"] = "$couponCode"
                Analytics.logStoreBaseEvent(this, attr)
            }
        } catch (e: Exception) { }
        presenter.makeCouponActiveInactive(couponCode, isActivate)
        dialog?.dismiss()
    }

    // tv_search is a label shown only while the search field is collapsed.
    private fun onSearchOpened() { tv_search.visibility = View.GONE }
    private fun onSearchClosed() : Boolean {
        tv_search.visibility = View.VISIBLE
        search_view.visibility = View.VISIBLE
        // Returning false lets the SearchView run its own close handling, which clears the text
        // and collapses the field.
        return false
    }

    private fun onRefresh() {
        if (!isRefreshing()) {
            swipe_refresh_layout.isRefreshing = true
            // Reloads the first page with the current search text, so a refresh during a search
            // stays filtered.
            presenter.fetchCoupons(true, searchQuery)
        }
    }

    private fun onEmptyStateCreateClick() {
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon Code create click"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        // Opens the creation screen with no extras, the same as the floating button in
        // onFabCreateClick.
        startActivity(Intent(this, CouponCreateDiscountType::class.java))
    }

    private fun onEditClick(couponCode: String?) {
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code edit click"
            attr["couponCode"] = "$couponCode"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        bottomSheet?.dismiss()
        val intent = Intent(this, CouponCreateDiscountType::class.java)
        // The same creation screen is reused for editing; the edit flag and coupon code separate
        // it from a new coupon.
        intent.putExtra("PARAM_EDIT_COUPON", true)
        intent.putExtra("PARAM_COUPON_CODE", couponCode)
        startActivity(intent)
    }

    // Rebuilds the shared sheet for one coupon. Rows appear only for the statuses INACTIVE,
    // EXPIRED, EXHAUSTED, COMING SOON, and ACTIVE with type Public or Private; any other status,
    // or ACTIVE with another type, leaves every row hidden.
    fun bindCouponActions(couponListingModel: CouponListingModel) {
        val status = couponListingModel.status?.value
        val couponType = couponListingModel.type?.value
        val couponCode = couponListingModel.code?.value
        val image = couponListingModel.image
        val editable = couponListingModel.isEditable == 1

        // Every row is hidden first so nothing from the previously shown coupon stays visible.
        shareLayout?.visibility = View.GONE
        shareCouponLayout?.visibility = View.GONE
        makeInactiveLayout?.visibility = View.GONE
        makeActiveLayout?.visibility = View.GONE
        editLayout?.visibility = View.GONE
        viewHistoryLayout?.visibility = View.GONE
        deleteLayout?.visibility = View.GONE

        when {
            // Example: an editable INACTIVE coupon shows edit, make active, delete and history; a
            // non-editable one shows only history.
            status == "INACTIVE" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    makeActiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }
            status == "EXPIRED" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }
            status == "EXHAUSTED" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }
            status == "COMING SOON" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                viewHistoryLayout?.visibility = View.VISIBLE
            }
            // For an ACTIVE Public or Private coupon, the WhatsApp share row and history always
            // show; edit, make inactive and delete are added only when editable.
            status == "ACTIVE" && couponType == "Public" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                shareLayout?.visibility = View.VISIBLE
                shareCouponLayout?.visibility = View.GONE
                viewHistoryLayout?.visibility = View.VISIBLE
            }
            status == "ACTIVE" && couponType == "Private" -> {
                if (editable) {
                    editLayout?.visibility = View.VISIBLE
                    makeInactiveLayout?.visibility = View.VISIBLE
                    deleteLayout?.visibility = View.VISIBLE
                }
                shareLayout?.visibility = View.VISIBLE
                shareCouponLayout?.visibility = View.GONE
                viewHistoryLayout?.visibility = View.VISIBLE
            }
        }

        // Listeners are set again on each call and capture this coupon's values, replacing the
        // handlers left by the previous coupon.
        shareLayout?.setOnClickListener { onWhatsAppShareClick(couponCode, image) }
        // For an ACTIVE coupon this row opens the cannot-delete dialog instead of the delete
        // confirmation.
        deleteLayout?.setOnClickListener { onDeleteOrStatusClick(status, couponCode) }
        makeActiveLayout?.setOnClickListener { onActivateClick(couponCode) }
        makeInactiveLayout?.setOnClickListener { onDeactivateClick(couponCode) }
        editLayout?.setOnClickListener { onEditClick(couponCode) }
        shareCouponLayout?.setOnClickListener { onShareClick(couponCode) }
        viewHistoryLayout?.setOnClickListener { onHistoryClick(couponCode) }
    }

    // Example: coupon "SAVE10" with isActivate false asks to make SAVE10 inactive, with a "Make
    // INACTIVE" button. The dialog is not cancelable, so the user has to pick a button.
    fun showStatusDialog(couponCode: String?, isActivate: Boolean) {
        val statusText = if (isActivate) "active" else "inactive"
        val dialog = AlertDialog.Builder(this)
                .setMessage("Are you sure you want to make coupon code $couponCode $statusText?")
                .setCancelable(false)
                .setNegativeButton("Cancel") { dialog, which -> onDismissDialog(dialog, which) }
                .setPositiveButton("Make ${statusText.uppercase()}") { dialog, which -> onStatusConfirmed( isActivate, couponCode, dialog, which) }
                .create()
        if (!dialog.isShowing) dialog.show()
    }

    // Asks before deleting; DELETE goes to onDeleteConfirmed and CANCEL only closes the dialog.
    fun showDeleteDialog(couponCode: String?) {
        val deleteDialog = AlertDialog.Builder(this)
                .setMessage("Are you sure you want to delete the coupon code $couponCode?")
                .setCancelable(false)
                .setNegativeButton("CANCEL") { dialog, which -> onDeleteCancelled(dialog, which) }
                .setPositiveButton("DELETE") { dialog, which -> onDeleteConfirmed(couponCode, dialog, which) }
                .create()
        if (!deleteDialog.isShowing) deleteDialog.show()
    }

    private fun onFabCreateClick() {
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon Code create click"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        startActivity(Intent(this, CouponCreateDiscountType::class.java))
    }

    private fun onBottomSheetCancelClick() { bottomSheet?.dismiss() }

    private fun onDeleteCancelled(dialog: DialogInterface?, which: Int) { dialog?.dismiss() }

    private fun onSearchLayoutClick() {
        // Acts only while the field is collapsed: it hides the label and expands the SearchView. A
        // tap on an open field does nothing.
        if (search_view.isIconified) {
            tv_search.visibility = View.GONE
            search_view.isIconified = false
        }
    }

    // Logs the event and asks the presenter to delete. The result arrives in onCouponActionResult
    // with isDelete true, which refreshes the list on success.
    private fun onDeleteConfirmed(couponCode: String?, dialog: DialogInterface?, which: Int) {
        try {
            val attr: HashMap<String, Any> = HashMap()
            attr["ACTION"] = "Coupon code list delete done"
            attr["couponCode"] ="$couponCode"
            Analytics.logStoreBaseEvent(this, attr)

        } catch (e: Exception) { }
        presenter.deleteCoupon(couponCode)
        dialog?.dismiss()
    }

    // Receives the debounced text, saves it as the current query and reloads the first page with
    // it.
    private fun onSearchQuery(query: String?) {
        searchQuery = query
        presenter.fetchCoupons(true, query)
    }


}
