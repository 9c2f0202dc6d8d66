/*
 * Shows one coupon's details and lets the tutor share it, change its status, delete it, or edit
 * its limits. onCreate and onNewIntent read the coupon code and editable flag from the intent and
 * ask the injected presenter for details. The presenter answers through showCouponDetails, which
 * fills the screen and sets the status flags, course selection type and coupon type that the click
 * handlers read later. Edits run through three bottom sheets that validate input against the
 * numbers currently on screen before calling the presenter. onEditResult and onCouponStatusResult
 * report the outcome and fetch the details again, so the screen shows the server's latest state.
 */
package co.valmera.app.ui.tutor.couponManagement.coupondetails

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import co.valmera.app.analytics.events.Analytics
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import co.valmera.app.ui.base.ActivityComponent
import app.shared.main.ui.tutor.coupons.details.CouponDetailsPresenter
import app.shared.main.ui.tutor.coupons.details.CouponDetailsView
import app.shared.main.ui.tutor.coupons.models.CouponActionResponse
import app.shared.main.ui.tutor.coupons.models.CouponDetailData
import app.shared.main.ui.tutor.coupons.models.CouponDetailResponse
import app.shared.main.ui.tutor.coupons.models.UsageExhaustedModel
import co.valmera.app.utils.ImageLoader
import app.shared.main.utils.ResourceUtils
import app.shared.core.utils.ShareHelper2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponCountModel
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

/**
 * Implements CouponDetailsView so the presenter can send detail, edit and status results back
 * here. Until the first showCouponDetails call, the status flags stay null and couponType and
 * courseSelectionType stay null, so handlers tapped early either do nothing or take their fallback
 * branch.
 */
class CouponDetails : BaseActivity(), CouponDetailsView {
    /**
     * Amount text from the last detail response; it goes into the share message and the header of
     * each edit sheet.
     */
    var amount: String? = null
    /**
     * Null until details arrive; onDeleteClick ignores taps while it is null.
     */
    var isActive: Boolean? = null
    /**
     * These flags and isActive are set together from the status text; each compares against a
     * different literal, so at most one is true, and all are false for an unrecognised status.
     */
    var isExpiredOrExhausted: Boolean? = null
    var isComingSoon: Boolean? = null
    var isInactive: Boolean? = null
    /**
     * Coupon code that every presenter call and every child screen receives; it is null if the
     * intent carries no code.
     */
    private var codeCoupon: String? = null
    /**
     * Raw text of the fourth count, forwarded to the course screens as the minimum cart value.
     */
    private var minimumOrderValue: String? = null
    /**
     * Comes from the intent and gates the Edit menu item, the delete and status rows, and the
     * three edit sheets.
     */
    private var isEditable = false

    @Inject
    lateinit var presenter: CouponDetailsPresenter<CouponDetailsView>
    /**
     * Always normalised to "Private" or "Public" by showCouponDetails; openStudentDetails branches
     * on "Public".
     */
    var couponType: String? = null
    /**
     * Overwritten only when the response has data, so an earlier value survives a response without
     * data.
     */
    var minimumCartValue: Float = 0f
    /**
     * Either "All" or "Few" after the first response; openCourseDetails picks its target screen
     * from it.
     */
    var courseSelectionType: String? = null
    /**
     * Each sheet is rebuilt every time it opens; the field keeps the latest one so onEditResult
     * can dismiss the sheet that was saved.
     */
    var overallUsageSheet: BottomSheetDialog? = null
    var usagePerStudentSheet: BottomSheetDialog? = null
    var minimumOrderSheet: BottomSheetDialog? = null
    /**
     * Replaced with the coupon URL only when a response carries one.
     */
    private var couponId: String? = ""

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * setContentView must run before any findViewById, and injectDependencies must run before
     * fetchCouponDetails, because presenter is lateinit and accessing it before injection throws.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_details)
        injectDependencies()
        setupToolbar()
        // These extras decide which coupon loads and whether editing controls appear; a missing
        // code is passed on as null.
        codeCoupon = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        presenter.fetchCouponDetails(codeCoupon)
        val tvviewHistory: TextView = findViewById(R.id.tv_viewHistory)
        val llShareWhatsapp: LinearLayout = findViewById(R.id.ll_shareWhatsapp)
        val llShareCoupon: RelativeLayout = findViewById(R.id.ll_shareCoupon)
        val llUnlist: RelativeLayout = findViewById(R.id.ll_makeInactive)
        val tvUsagetilldate: LinearLayout = findViewById(R.id.tv_usageTillDate)
        val tvTotalStudents: LinearLayout = findViewById(R.id.tv_total_students)
        val llAssignedCourses: LinearLayout = findViewById(R.id.ll_assignedcourses)
        val llminimumOrderValue: LinearLayout = findViewById(R.id.ll_minimumOrderValue)
        val llusageLimit: LinearLayout = findViewById(R.id.couponUsageLimit)
        val llusagePerStudent: LinearLayout = findViewById(R.id.usagePerStudent)
        val deleteLayout: LinearLayout = findViewById(R.id.deleteLayout)
        // Each row forwards to a private handler; the ll_shareCoupon row only shows a "Coupon
        // Soon" style toast through onComingSoonClick.
        tvviewHistory.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.openCouponHistory(view)
            }
        })
        llUnlist.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onStatusToggleClick(view)
            }
        })
        llShareCoupon.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onComingSoonClick(view)
            }
        })
        llShareWhatsapp.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onShareClick(view)
            }
        })
        tvUsagetilldate.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.openCouponUsageDetails(view)
            }
        })
        tvTotalStudents.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.openStudentDetails(view)
            }
        })
        llAssignedCourses.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.openCourseDetails(view)
            }
        })
        llminimumOrderValue.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onMinimumOrderClick(view)
            }
        })
        llusagePerStudent.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onUsagePerStudentClick(view)
            }
        })
        llusageLimit.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onCouponUsageLimitClick(view)
            }
        })
        deleteLayout.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.onDeleteClick(view)
            }
        })
    }

    /**
     * A reused instance reloads here with the new code and editable flag; without this it would
     * keep showing the previous coupon.
     */
    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        codeCoupon = intent?.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent?.getBooleanExtra("PARAM_IS_EDITABLE", false) ?: false
        presenter.fetchCouponDetails(codeCoupon)
    }

    /**
     * Deleting is refused while the coupon is active, so the tutor is told to deactivate it first.
     * Any non-active status goes to the confirmation dialog, and a null status does nothing.
     */
    private fun onDeleteClick(view: View) {
        val active = isActive
        if (active != null) {
            if (active) {
                showCannotDeleteDialog()
            } else {
                showDeleteConfirmDialog()
            }
        }
    }

    /**
     * Builds the share text from the app name and the organisation code string resource, then
     * hands it with the amount and coupon code to ShareHelper2.
     */
    private fun onShareClick(view: View) {
        val shareLink: String =
            java.lang.StringBuilder().append(getString(R.string.app_name)).append(" App : http://store.example/app/store?orgCode=").append(
                getString(R.string.valmera_org_code)
            ).toString()
        ShareHelper2.getInstance().shareCoupon(
            this,
            shareLink,
            amount,
            codeCoupon
        )
    }

    /**
     * Injection fills presenter, and onAttach registers this activity as the view that receives
     * presenter callbacks; both must happen before any presenter call.
     */
    fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Coupon Details")
    }

    /**
     * A null response is ignored. A null data object still reaches the view-filling code, where
     * every text becomes null and every status flag becomes false.
     */
    override fun showCouponDetails(response: CouponDetailResponse?) {
        if (response == null) return
        val data: CouponDetailData? = response.getData()
        amount = data?.getAmount()
        val usageExhausted: UsageExhaustedModel? = data?.getUsageExhausted()
        // The exhausted banner is shown only when the response includes it, and it is hidden
        // otherwise so a refetch clears an old banner.
        if (usageExhausted != null) {
            val usageExhaustedLayout: TextView = findViewById(R.id.usageExhaustedLayout)
            usageExhaustedLayout.visibility = View.VISIBLE
            usageExhaustedLayout.text = usageExhausted.getText()
            ImageLoader.applyTextColor(
                usageExhaustedLayout,
                usageExhausted.getColor(),
                "#000000"
            )
        } else {
            findViewById<TextView>(R.id.usageExhaustedLayout).visibility = View.GONE
        }
        if (data != null) {
            minimumCartValue = data.getMinimumCartValue()
        }
        val couponUrl: String? = data?.getCouponUrl()
        if (couponUrl != null) {
            couponId = couponUrl
        }
        findViewById<TextView>(R.id.couponCreatedBy).text = data?.getCreatedBy()
        findViewById<TextView>(R.id.amountLabel).text = data?.getAmount()
        val studentType: TextView = findViewById(R.id.studentType)
        studentType.text = data?.getCouponType()?.getText()
        ImageLoader.applyTextColor(studentType, data?.getCouponType()?.getColor(), "#99000000")
        findViewById<TextView>(R.id.couponStatus).text = data?.getStatus()?.getText()
        // Color.parseColor throws IllegalArgumentException on a malformed colour string; a missing
        // status colour falls back to a fixed default.
        ImageLoader.applyBackgroundColor(
            findViewById<LinearLayout>(R.id.llLabel_couponStatus).background,
            Color.parseColor(data?.getStatus()?.getColor() ?: "#52B062")
        )
        findViewById<TextView>(R.id.couponName).text = data?.getName()
        findViewById<TextView>(R.id.titleCouponCode).text = data?.getCouponCode()?.getLabel() + " : "
        findViewById<TextView>(R.id.couponCode).text = data?.getCouponCode()?.getCode()
        val status: String? = data?.getStatus()?.getText()
        // Status is matched case-sensitively against exact display text. For example, "Active"
        // would leave all four flags false, skip every visibility block below, and leave the rows
        // as they were.
        isActive = status == "ACTIVE"
        isExpiredOrExhausted = status == "EXPIRED" || status == "EXHAUSTED"
        isComingSoon = status == "COMING SOON"
        isInactive = status == "INACTIVE"
        // counts is read by position: 0 usage to date, 1 total students, 2 assigned courses, 3
        // minimum order value, 4 usage limit, 5 usage per student. ArrayList.get throws if the
        // list is shorter than the index read.
        val countList: ArrayList<CouponCountModel>? = data?.getCounts()
        var type: String? = "All"
        // A third count of "All" or "ALL" keeps type "All"; anything else, including "3" or a null
        // list, gives "Few".
        if (countList?.get(2)?.getValue() != "All") {
            if (countList?.get(2)?.getValue() != "ALL") {
                type = "Few"
            }
        }
        courseSelectionType = type
        val couponType: String? = data?.getCouponType()?.getText()
        // Kotlin's nullable equals with ignoreCase is true only for a case-insensitive match, so
        // "PRIVATE" gives Private while null or "Public" give Public.
        this.couponType = if (couponType.equals(
                "Private",
                true
            )
        ) "Private" else "Public"
        // Expired, exhausted and coming-soon coupons cannot be toggled or shared. Only editable
        // ones keep the delete row.
        if (isExpiredOrExhausted == true) {
            if (isEditable) {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }
        if (isComingSoon == true) {
            if (isEditable) {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }

        // An active coupon can be shared by anyone. For an editable one, the toggle row is
        // relabelled Make Inactive with its icon and delete is shown. ll_shareCoupon is not
        // changed in this branch.
        if (isActive == true) {
            if (isEditable) {
                val makeInactive: Drawable? = ResourceUtils.getDrawable(R.drawable.make_inactive, this)
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_makeinactive).background = makeInactive
                findViewById<TextView>(R.id.makeinactive_button).text = "Make Inactive"
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.VISIBLE
        }
        // Inactive mirrors the active branch with the Make Active icon and label, but sharing is
        // hidden.
        if (isInactive == true) {
            if (isEditable) {
                val makeActive: Drawable? = ResourceUtils.getDrawable(R.drawable.make_active, this)
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_makeinactive).background = makeActive
                findViewById<TextView>(R.id.makeinactive_button).text = "Make Active"
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_makeInactive).visibility = View.GONE
                findViewById<LinearLayout>(R.id.deleteLayout).visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_shareWhatsapp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_shareWhatsapp).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_shareCoupon).visibility = View.GONE
        }
        // Timestamps arrive as strings of epoch milliseconds and are formatted by
        // formatDateString.
        val startTimestamp: String? = data?.getStartDate()
        findViewById<TextView>(R.id.startDateTime).text = formatDateString(startTimestamp)
        val endTimestamp: String? = data?.getEndDate()
        // "-1" marks a coupon without an end date
        if (endTimestamp == "-1") {
            findViewById<TextView>(R.id.endDateTime).text = "Unlimited"
        } else {
            findViewById<TextView>(R.id.endDateTime).text = formatDateString(endTimestamp)
        }
        // Labels and values come straight from the server's counts, so wording such as "No Limit"
        // shown here is what the edit sheets and validators later compare against.
        findViewById<TextView>(R.id.usageTillDateText).text = data?.getCounts()?.get(0)?.getLabel()
        findViewById<TextView>(R.id.numberUsageTillDate).text = data?.getCounts()?.get(0)?.getValue()
        findViewById<TextView>(R.id.totalStudentsText).text = data?.getCounts()?.get(1)?.getLabel()
        findViewById<TextView>(R.id.number_totalStudents).text = data?.getCounts()?.get(1)?.getValue()
        findViewById<TextView>(R.id.assignedCoursesText).text = data?.getCounts()?.get(2)?.getLabel()
        findViewById<TextView>(R.id.number_assignedcourses).text = data?.getCounts()?.get(2)?.getValue()
        // Kept as raw text for the course screens; the minimum-order sheet reads the on-screen
        // value instead.
        minimumOrderValue = data?.getCounts()?.get(3)?.getValue()
        findViewById<TextView>(R.id.minOrderValueText).text = data?.getCounts()?.get(3)?.getLabel()
        findViewById<TextView>(R.id.number_minimumOrderValue).text = data?.getCounts()?.get(3)?.getValue()
        findViewById<TextView>(R.id.couponUsageLimitText).text = data?.getCounts()?.get(4)?.getLabel()
        findViewById<TextView>(R.id.number_couponUsageLimit).text = data?.getCounts()?.get(4)?.getValue()
        findViewById<TextView>(R.id.usagePerStudentText).text = data?.getCounts()?.get(5)?.getLabel()
        findViewById<TextView>(R.id.number_usagePerStudent).text = data?.getCounts()?.get(5)?.getValue()
    }

    /**
     * Edit is shown only to tutors who may edit this coupon; every other item is left as inflated.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.option_1)?.setVisible(isEditable)
        return true
    }

    /**
     * Reuses a generic one-item menu and retitles its only item as Edit.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "Edit"
        return true
    }

    /**
     * Home goes through onBackPressed, so it also returns to the listing. Edit opens the creation
     * flow in edit mode for this code.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item.itemId != R.id.option_1) {
            return super.onOptionsItemSelected(item)
        }
        val intent: Intent = Intent(
            this,
            CouponCreateDiscountType::class.java
        )
        intent.putExtra("PARAM_EDIT_COUPON", true)
        intent.putExtra("PARAM_COUPON_CODE", codeCoupon)
        startActivity(intent)
        return true
    }

    /**
     * Back always starts CouponListing and finishes this screen instead of popping to whatever
     * screen opened it.
     */
    public override fun onBackPressed() {
        val intent: Intent = Intent(
            this,
            CouponListing::class.java
        )
        startActivity(intent)
        finish()
    }

    private fun openCouponUsageDetails(view: View) {
        val intent: Intent = Intent(
            this,
            CouponUsageDetails::class.java
        )
        intent.putExtra("PARAM_COUPON_CODE", codeCoupon)
        startActivity(intent)
    }

    /**
     * Public coupons open the student selection screen with only the COUPON_DETAILS_SCREEN flag
     * and no coupon code. Private coupons, and taps before any details arrive, open student
     * details for this code.
     */
    private fun openStudentDetails(view: View) {
        if (couponType == "Public") {
            val intent: Intent = Intent(
                this,
                CouponStudentSelection::class.java
            )
            intent.putExtra("COUPON_DETAILS_SCREEN", true)
            startActivity(intent)
            return
        }
        val intent2: Intent = Intent(
            this,
            CouponStudentDetails::class.java
        )
        intent2.putExtra("PARAM_COUPON_CODE", codeCoupon)
        intent2.putExtra("PARAM_IS_EDITABLE", isEditable)
        startActivity(intent2)
    }

    /**
     * "All" opens the course screen with a screen marker and the minimum cart value. "Few", or
     * null before load, opens the selected-courses screen with the code and editable flag as well.
     */
    private fun openCourseDetails(view: View) {
        if (courseSelectionType == "All") {
            val intent: Intent = Intent(
                this,
                CouponCourseDetails::class.java
            )
            intent.putExtra("PARAM_COUPON_TYPE", "COUPON_DETAILS_SCREEN")
            intent.putExtra("PARAM_MINIMUM_CART_VALUE", minimumOrderValue)
            startActivity(intent)
            return
        }
        val intent2: Intent = Intent(
            this,
            CouponSelectedCourses::class.java
        )
        intent2.putExtra("PARAM_COUPON_CODE", codeCoupon)
        intent2.putExtra("PARAM_IS_EDITABLE", isEditable)
        intent2.putExtra("PARAM_MINIMUM_CART_VALUE", minimumOrderValue)
        startActivity(intent2)
    }

    private fun openCouponHistory(view: View) {
        val intent: Intent = Intent(
            this,
            CouponHistory::class.java
        )
        intent.putExtra("PARAM_COUPON_CODE", codeCoupon)
        startActivity(intent)
    }

    /**
     * Targets the opposite state: active asks to make the coupon inactive, and any other status,
     * including null, asks to make it active.
     */
    private fun onStatusToggleClick(view: View) {
        if (isActive == true) {
            showToggleStatusDialog(false)
        } else {
            showToggleStatusDialog(true)
        }
    }

    private fun onComingSoonClick(view: View) {
        showToast("Coming Soon")
    }

    /**
     * The sheet is rebuilt from the current on-screen values on every tap, so it always opens with
     * the latest data; non-editors get a toast instead.
     */
    private fun onMinimumOrderClick(view: View) {
        if (isEditable) {
            showMinimumOrderBottomSheet(amount)
            minimumOrderSheet?.show()
        }else {
            showToast("This coupon was created by some other tutor!")
        }
    }

    /**
     * Same gating as the minimum-order sheet, applied to the per-student usage sheet.
     */
    private fun onUsagePerStudentClick(view: View) {
        if (isEditable) {
            showUsagePerStudentSheet(amount)
            usagePerStudentSheet?.show()
        } else {
            showToast("This coupon was created by some other tutor!")
        }
    }

    /**
     * Same gating as the minimum-order sheet, applied to the overall usage sheet.
     */
    private fun onCouponUsageLimitClick(view: View) {
        if (isEditable) {
            showOverallUsageSheet(amount)
            overallUsageSheet?.show()
        } else {
            showToast("This coupon was created by some other tutor!")
        }
    }

    /**
     * The pattern gives an abbreviated month, day and 12-hour time with AM/PM marker, with no
     * year, in the default locale and time zone.
     */
    fun formatDate(timestamp: Long): String {
        return SimpleDateFormat(
            "MMM dd, hh:mm aa",
            Locale.getDefault()
        ).format(Date(timestamp))
    }

    /**
     * Null passes through as null text; a non-numeric string makes parseLong throw
     * NumberFormatException.
     */
    fun formatDateString(timestampString: String?): String? {
        return if (timestampString == null) null else formatDate(java.lang.Long.parseLong(timestampString))
    }

    override fun onCouponStatusResult(
        response: CouponActionResponse?,
        active: Boolean?,
        success: Boolean
    ) {
        // When active is true, the response is read as a deletion result: isSuccess true
        // refetches, false reports failure, and a missing result gives a generic error.
        if (active ?: false) {
            val deleted: Boolean? = response?.getResult()?.isSuccess()
            if (deleted != null) {
                if (deleted) {
                    showToast("Coupon code deleted successfully")
                    presenter.fetchCouponDetails(codeCoupon)
                } else {
                    showToast("Something went wrong. please try again")
                }
            } else {
                showToast("Something went wrong!!")
            }
            return
        }
        // For a status change, the presence of result data means success, and the success flag
        // picks the active or inactive wording. For example, success=true with data shows "made
        // active" and refetches.
        if (response?.getResult()?.data() != null) {
            if (success) {
                showToast("Coupon code made active successfully")
            } else {
                showToast("Coupon code made inactive successfully")
            }
            presenter.fetchCouponDetails(codeCoupon)
            return
        }
        showToast("Something went wrong!!")
    }

    /**
     * The peek height is set to the full screen height, so the sheet opens fully expanded instead
     * of half-peeked.
     */
    fun showOverallUsageSheet(overallAmount: String?) {
        overallUsageSheet = BottomSheetDialog(this)
        val dialogView: View = getLayoutInflater().inflate(R.layout.coupon_bottomsheet_editoverallusage, null)
        overallUsageSheet?.setContentView(dialogView)
        val behavior: BottomSheetBehavior<FrameLayout>? = overallUsageSheet?.getBehavior()
        if (behavior != null) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            behavior.setPeekHeight(metrics.heightPixels, false)
        }
        val saveButton: Button = dialogView.findViewById(R.id.tvSave)
        val mEditText: EditText = dialogView.findViewById(R.id.value)
        val amount: TextView = dialogView.findViewById(R.id.amount)
        val couponCode: TextView = dialogView.findViewById(R.id.couponCode)
        val checkBox: CheckBox = dialogView.findViewById(R.id.unlimitedCheckbox)
        val unlimited: TextView = dialogView.findViewById(R.id.tvUnlimited)
        // The prefill mirrors the on-screen limit: "No Limit" becomes a disabled "Unlimited" with
        // the box checked, and the box is checked before its listener is attached, so this initial
        // state does not clear the field.
        if (findViewById<TextView>(R.id.number_couponUsageLimit).text.toString().equals("No Limit", ignoreCase = true)) {
            mEditText.setText("Unlimited")
            disableView(mEditText)
            checkBox.isChecked = true
        } else {
            mEditText.setText(findViewById<TextView>(R.id.number_couponUsageLimit).text.toString())
            enableView(mEditText)
        }
        // Moves the cursor to the end of the prefilled text.
        mEditText.setSelection(mEditText.getText().length)
        unlimited.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.toggleUnlimitedCheckBox(checkBox, view)
            }
        })
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            public override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                this@CouponDetails.onUnlimitedCheckedChangedOverall(mEditText, buttonView, isChecked)
            }
        })
        amount.text = overallAmount
        couponCode.setText(codeCoupon)
        saveButton.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.saveCouponUsageLimit(checkBox, mEditText, view)
            }

        })
        dialogView.findViewById<ImageView>(R.id.tvCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponDetails.dismissOverallUsageSheet(view)
            }
        })
    }

    /**
     * Builds the per-student usage sheet the same way as the overall sheet, with the peek height
     * set to the full screen height.
     */
    fun showUsagePerStudentSheet(studentAmount: String?) {
        usagePerStudentSheet = BottomSheetDialog(this)
        val view: View = getLayoutInflater().inflate(R.layout.coupon_botomsheet_edit_usageperstudent, null)
        usagePerStudentSheet?.setContentView(view)
        val behavior: BottomSheetBehavior<FrameLayout>? = usagePerStudentSheet?.getBehavior()
        if (behavior != null) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            behavior.setPeekHeight(metrics.heightPixels, false)
        }
        val saveButton: Button = view.findViewById(R.id.tvSave)
        val mEditText: EditText = view.findViewById(R.id.value)
        val amount: TextView = view.findViewById(R.id.amount)
        val couponCode: TextView = view.findViewById(R.id.couponCode)
        val checkBox: CheckBox = view.findViewById(R.id.unlimitedCheckbox)
        val unlimited: TextView = view.findViewById(R.id.tvUnlimited)

        amount.text = studentAmount
        couponCode.setText(codeCoupon)
        // Prefilled from the on-screen per-student value before the checkbox listener exists, so
        // checking the box here does not trigger onUnlimitedCheckedChanged.
        if (findViewById<TextView>(R.id.number_usagePerStudent).text.toString().equals("No Limit", ignoreCase = true)) {
            mEditText.setText("Unlimited")
            disableView(mEditText)
            checkBox.isChecked = true
        } else {
            mEditText.setText(findViewById<TextView>(R.id.number_usagePerStudent).text.toString())
            enableView(mEditText)
        }
        unlimited.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.toggleCheckBox(checkBox, view)
            }
        })
        mEditText.setSelection(mEditText.getText().length)
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            public override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                this@CouponDetails.onUnlimitedCheckedChanged(mEditText, buttonView, isChecked)
            }
        })
        saveButton.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.saveUsagePerStudent(checkBox, mEditText, view)
            }
        })
        view.findViewById<ImageView>(R.id.tvCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponDetails.dismissUsagePerStudentSheet(view)
            }
        })
    }

    /**
     * Minimum order has no unlimited option; the field starts with the value currently displayed
     * on the main screen.
     */
    fun showMinimumOrderBottomSheet(orderAmount: String?) {
        minimumOrderSheet = BottomSheetDialog(this)
        val view: View = getLayoutInflater().inflate(R.layout.coupon_botomsheet_edit_minimumordervalue, null)
        minimumOrderSheet?.setContentView(view)
        val behavior: BottomSheetBehavior<FrameLayout>? = minimumOrderSheet?.getBehavior()
        if (behavior != null) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            behavior.setPeekHeight(metrics.heightPixels, false)
        }
        val mEditText: EditText = view.findViewById(R.id.value)
        val amount: TextView = view.findViewById(R.id.amount)
        val couponCode: TextView = view.findViewById(R.id.couponCode)
        val saveButton: Button = view.findViewById(R.id.tvSave)
        amount.text = orderAmount
        couponCode.setText(codeCoupon)
        mEditText.setText(findViewById<TextView>(R.id.number_minimumOrderValue).text.toString())
        mEditText.setSelection(mEditText.getText().length)
        saveButton.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                this@CouponDetails.saveMinimumOrderValue(mEditText, view)
            }
        })
        view.findViewById<ImageView>(R.id.tvCross).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@CouponDetails.dismissMinimumOrderSheet(view)
            }
        })
    }

    private fun dismissOverallUsageSheet(view: View) {
        overallUsageSheet?.dismiss()
    }

    /**
     * When the box is unchecked, non-blank text is parsed with Integer.parseInt on the untrimmed
     * text, which accepts only an optional sign and digits. When it is checked, -1 is sent without
     * running validateUsageLimit.
     */
    private fun saveCouponUsageLimit(checkbox: CheckBox, view: EditText, viw: View) {
        if (!checkbox.isChecked) {
            if (!view.text.toString().trim().isEmpty()) {
                if (validateUsageLimit(Integer.parseInt(view.text.toString()))) {
                    presenter.updateCouponUsageLimit(codeCoupon, Integer.parseInt(view.text.toString()))
                }
            } else {
                showToast("Coupon usage limit should not be empty")
            }
        } else {
            // -1 stands for no limit
            presenter.updateCouponUsageLimit(codeCoupon, -1)
        }
    }

    /**
     * The type is compared with the companion codes. On success, the matching sheet closes and
     * details are refetched; an unknown type still refetches with no toast. On failure, the sheet
     * stays open.
     */
    override fun onEditResult(response: CouponActionResponse?, type: Int) {
        if (response?.getResult()?.data() != null) {
            when (type) {
                TYPE_MINIMUM_ORDER_VALUE -> {
                    minimumOrderSheet?.dismiss()
                    showToast("Minimum order value updated")
                }

                TYPE_COUPON_USAGE_LIMIT -> {
                    overallUsageSheet?.dismiss()
                    showToast("Coupon usage limit updated")
                }
                TYPE_USAGE_PER_USER -> {
                    usagePerStudentSheet?.dismiss()
                    showToast("Usage per student updated")
                }
            }
            presenter.fetchCouponDetails(codeCoupon)
            return
        }
        showToast("Something went wrong!!")
    }

    /**
     * Clearing all four flags stops the EditText from taking focus or keyboard input while it
     * shows "Unlimited".
     */
    fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Restores all four flags that disableView clears, so the field accepts input again.
     */
    fun enableView(view: View) {
        view.isEnabled = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.isClickable = true
    }

    private fun dismissUsagePerStudentSheet(view: View) {
        usagePerStudentSheet?.dismiss()
    }

    private fun dismissMinimumOrderSheet(view: View) {
        minimumOrderSheet?.dismiss()
    }

    /**
     * Setting isChecked fires the checkbox listener, so tapping the label has the same effect as
     * tapping the box.
     */
    private fun toggleCheckBox(checkBox: CheckBox, view: View) {
        checkBox.isChecked = !checkBox.isChecked
    }

    private fun toggleUnlimitedCheckBox(checkBox: CheckBox, view: View) {
        checkBox.isChecked = !checkBox.isChecked
    }

    /**
     * Checking shows "Unlimited" and locks the field. Unchecking empties and unlocks it, so a
     * number must be typed before saving.
     */
    private fun onUnlimitedCheckedChanged(view: EditText, checkBox: CompoundButton, active: Boolean) {
        if (active) {
            view.setText("Unlimited")
            disableView(view)
            return
        }
        view.setText("")
        enableView(view)
    }

    private fun onUnlimitedCheckedChangedOverall(view: EditText, checkBox: CompoundButton, active: Boolean) {
        if (active) {
            view.setText("Unlimited")
            disableView(view)
            return
        }
        view.setText("")
        enableView(view)
    }

    /**
     * An unlimited per-student value is accepted only while the overall limit reads "No Limit",
     * because a finite overall limit would be smaller than unlimited per-student use.
     */
    private fun saveUsagePerStudent(checkbox: CheckBox, view: EditText, viw: View) {
        if (!checkbox.isChecked) {
            if (!view.text.toString().trim().isEmpty()) {
                if (validateUsagePerStudent(Integer.parseInt(view.text.toString()))) {
                    presenter.updateUsagePerStudent(codeCoupon, Integer.parseInt(view.text.toString()))
                }
            } else {
                showToast("Usage per student should not be empty")
            }
        } else if (findViewById<TextView>(R.id.number_couponUsageLimit).text.toString().trim()
                .equals("No Limit", ignoreCase = true)
        ) {
            presenter.updateUsagePerStudent(codeCoupon, -1)
        } else {
            showToast("Usage per student should not be greater than Coupon usage limit")
        }
    }

    /**
     * The text is validated with Integer.parseInt but sent as a Float parsed from the same text,
     * so it must be a whole number to get past validation.
     */
    private fun saveMinimumOrderValue(view: EditText, viw: View) {
        if (!view.text.toString().trim().isBlank()) {
            if (validateMinimumOrder(Integer.parseInt(view.text.toString()))) {
                presenter.updateMinimumOrderValue(codeCoupon, java.lang.Float.parseFloat(view.text.toString()))
            }
        } else {
            showToast("Minimum order value should not be empty")
        }
    }

    /**
     * A per-student value of "No Limit" rejects any finite overall limit, and 0 is rejected.
     * Otherwise the limit must be at least the per-student value: with per-student 3, an amount of
     * 2 fails and 5 passes.
     */
    fun validateUsageLimit(amount: Int): Boolean {
        if (findViewById<TextView>(R.id.number_usagePerStudent).text.toString().trim()
                .equals("No Limit", ignoreCase = true)
        ) {
            showToast("Coupon usage limit should not be lesser than Usage per student")
            return false
        } else if (amount == 0) {
            showToast("Coupon usage limit should not be 0")
            return false
        } else if (Integer.parseInt(findViewById<TextView>(R.id.number_usagePerStudent).text.toString()) <= amount) {
            return true
        } else {
            showToast("Coupon usage limit should not be lesser than Usage per student")
            return false
        }
    }

    /**
     * 0 is rejected, and an overall "No Limit" accepts any amount. Otherwise the amount must not
     * exceed the overall limit: with a limit of 10, 12 fails and 10 passes.
     */
    fun validateUsagePerStudent(amount: Int): Boolean {
        if (amount == 0) {
            showToast("Usage per student should not be 0")
            return false
        }
        val couponLimit: String = findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()
        if (couponLimit.trim().equals("No Limit", ignoreCase = true)) {
            return true
        }
        if (Integer.parseInt(findViewById<TextView>(R.id.number_couponUsageLimit).text.toString()) >= amount) {
            return true
        }
        showToast("Usage per student should not be greater than Coupon usage limit")
        return false
    }

    /**
     * Only zero is rejected; any other integer passes.
     */
    fun validateMinimumOrder(amount: Int): Boolean {
        if (amount != 0) {
            return true
        }
        showToast("Minimum order value should not be 0")
        return false
    }

    /**
     * The dialog cannot be dismissed by tapping outside. The positive button reads "Make ACTIVE"
     * or "Make INACTIVE" and sends the requested state to the presenter through
     * confirmMakeActiveInactive.
     */
    fun showToggleStatusDialog(makeActive: Boolean) {
        val label: String = if (makeActive) "active" else "inactive"
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setMessage("Are you sure you want to make coupon code $codeCoupon $label?")
            .setCancelable(false)
            .setNegativeButton("Cancel") { dialogInterface, i ->
                this@CouponDetails.dismissDialog(
                    dialogInterface,
                    i
                )
            }
            .setPositiveButton("Make " + label.uppercase(Locale.getDefault())) { dialogInterface, i ->
                this@CouponDetails.confirmMakeActiveInactive(
                    makeActive,
                    dialogInterface,
                    i
                )
            }.create()
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the tutor must choose CANCEL or
     * DELETE.
     */
    fun showDeleteConfirmDialog() {
        val alertDialog: AlertDialog = AlertDialog.Builder(this).setMessage("Are you sure you want to delete the coupon code $codeCoupon?").setCancelable(false).setNegativeButton("CANCEL") { dialogInterface, i ->
            this@CouponDetails.dismissDialogOnCancel(
                dialogInterface,
                i
            )
        }.setPositiveButton("DELETE") { dialogInterface, i ->
            this@CouponDetails.confirmDeleteCoupon(
                dialogInterface,
                i
            )
        }.create()
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }

    private fun dismissDialog(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * Both callbacks are empty, so pressing OKAY triggers no further action here.
     */
    class CannotDeleteOkayListener : ConfirmationDialog.ConfirmDialogListener {
        override fun onPositiveClick(dialogId: Int) {
        }

        override fun onNegativeClick(dialogId: Int) {
        }
    }

    /**
     * Dialog id 1 with a single OKAY button; it cannot be cancelled by tapping outside.
     */
    fun showCannotDeleteDialog() {
        val dialog: ConfirmationDialog =
            ConfirmationDialog(
                this,
                1,
                R.drawable.ic_close_cross_red_circle,
                "Cannot delete coupon",
                "Your coupon code is active and visible to students. Please make it inactive and then delete it.",
                "OKAY",
                CannotDeleteOkayListener(),
                false,
                ""
            )
        dialog.setCancelable(false)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Sends the target state, not the current one, then closes the dialog; the outcome comes back
     * through onCouponStatusResult.
     */
    private fun confirmMakeActiveInactive(checked: Boolean, dialogInterface: DialogInterface?, i: Int) {
        presenter.makeCouponActiveInactive(codeCoupon, checked)
        dialogInterface?.dismiss()
    }

    private fun dismissDialogOnCancel(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * Analytics is wrapped so a logging exception cannot stop the delete request that follows.
     */
    private fun confirmDeleteCoupon(dialogInterface: DialogInterface?, i: Int) {
        try{
            val props = HashMap<String, Any>()
            props["ACTION"] = "Coupon code delete"
            props["couponCode"] = codeCoupon.toString()
            Analytics.logStoreBaseEvent(this, props)
        }catch (e: Exception){
            // event logging failures are ignored
        }
        // Starts the listing right after sending the delete, without waiting for
        // onCouponStatusResult, and does not finish this activity.
        presenter.deleteCoupon(codeCoupon)
        val intent: Intent = Intent(
            this,
            CouponListing::class.java
        )
        startActivity(intent)
        dialogInterface?.dismiss()
    }

    /**
     * onEditResult compares its type argument with these codes to decide which sheet to dismiss
     * and which toast to show.
     */
    companion object {
        private const val TYPE_MINIMUM_ORDER_VALUE = 0
        private const val TYPE_COUPON_USAGE_LIMIT = 1
        private const val TYPE_USAGE_PER_USER = 2
    }
}
