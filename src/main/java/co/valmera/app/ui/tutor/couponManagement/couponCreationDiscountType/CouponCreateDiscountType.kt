/*
 * Collects the discount part of a coupon (flat amount or percentage, optional maximum discount,
 * minimum order value, and a start and end date-time or lifetime validity) and hands it on to
 * CreateCoupon as JSON. Every change in a watched field runs validateForm, which sets buttonState
 * and the button background. The button's click handler then either marks missing fields or
 * compares the dates and moves on. A date and time are picked in two steps: a date picker whose
 * listener opens showTimePicker, whose listener stores the result in startCalendar and
 * startDateInMillis or in endDateInMillis. In edit mode the presenter fetches the coupon,
 * onCouponFetched fills the form through populateEditForm and the discount type is locked, while
 * percentage discounts are checked by the presenter with the answer arriving in
 * onPercentageValidated.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import co.valmera.kic.R

import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.dialog.picker.DatePickerFragment
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment
import co.valmera.app.ui.teacher.coupon.discount.CouponCreatePresenter
import co.valmera.app.ui.teacher.coupon.discount.CouponCreateView
import co.valmera.app.utils.DateUtils2
import co.valmera.app.utils.ImageLoader

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlin.math.roundToInt

/**
 * Implements CouponCreateView so the presenter can report the fetched coupon and the result of the
 * percentage check back to this screen.
 */
class CouponCreateDiscountType : BaseActivity(), CouponCreateView {

    /**
     * Starts at 0, then validateForm sets it to 1 when a required field is missing or zero and to
     * 2 when the form is complete; the click handler branches on 1 versus anything else.
     */
    private var buttonState: Int = 0

    @SuppressLint("SimpleDateFormat")
    private var sdf: SimpleDateFormat? = null
    private var startDateString: String? = null
    private var endDateString: String? = null
    private var endDateSet: Boolean = false
    /**
     * Start of validity in epoch milliseconds; set to now by setupDateFields and by the mode
     * setters, and overwritten by onStartTimeSet and populateEditForm.
     */
    private var startDateInMillis: Long = 0
    /**
     * End of validity in epoch milliseconds, with 0 meaning lifetime; buildCouponModel sends any
     * value not above 0 as "-1", and populateEditForm turns "-1" back into a ticked lifetime box.
     */
    private var endDateInMillis: Long = 0
    /**
     * The coupon loaded in edit mode, forwarded as JSON by openCreateCoupon.
     */
    private var editCoupon: CouponListModel? = null
    private var isEdit: Boolean = false
    /**
     * Kept as a field so populateEditForm can detach it while ticking the box and attach it again
     * afterwards.
     */
    private lateinit var lifetimeListener: CompoundButton.OnCheckedChangeListener


    @Inject
    lateinit var presenter : CouponCreatePresenter<CouponCreateView>
    /**
     * Replaced by a new instance on each buildCouponModel call.
     */
    var couponCreateModel: CouponCreateModel? = null

    /**
     * Injected and reused for every start pick, while each end pick creates its own picker.
     */
    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment
    private var bottomDialog: BottomSheetDialog? = null
    /**
     * The chosen start date-time; showEndDatePicker takes its initial date from it, and
     * showTimePicker opens the end time one minute after it.
     */
    private var startCalendar: Calendar = Calendar.getInstance()

    /**
     * One Gson instance serialises both the new model and the edited coupon.
     */
    private val gson = Gson()

    /**
     * Active flag copied into the model; stays true for new coupons and takes the fetched coupon's
     * value in edit mode, with null treated as true.
     */
    var active = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_create0step)
        // Injection must run before presenter.onAttach because the presenter is an injected field.
        activityComponent.inject(this)
        presenter.onAttach(this)

        setupToolbar()

        // Edit mode is chosen only by this extra, and an absent extra means create.
        isEdit = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)

        if (isEdit) {
            // Set after setupToolbar so it replaces the create title written there.
            supportActionBar?.title = "Edit Coupon Code"
            // The code from the launching intent, or an empty string when it is absent, is what
            // the presenter fetches; the form is filled later, when onCouponFetched is called.
            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
            presenter.fetchCouponCode(couponCode ?: "")
        }

        setupBottomDialog()

        initDateFormat()

        setupDateFields()

        // One watcher serves all five fields, and its afterTextChanged revalidates the whole form,
        // so any setText on these fields, including those in the mode setters and
        // populateEditForm, also updates buttonState.
        findViewById<EditText>(R.id.startDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.endDateTime).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.minOrderValue).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.discountAmount).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.maximumDiscountUpto).addTextChangedListener(textWatcher)
        // Runs once so the button reflects the prefilled start date and the empty end date before
        // the user types anything.
        validateForm()

        // The screen starts in the flat layout: the percentage extras are hidden and the discount
        // is limited to nine characters.
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        applyDiscountLengthFilter(true)


        findViewById<RadioButton>(R.id.flatDiscount).setOnClickListener {
            setFlatDiscountMode()
        }

        findViewById<RadioButton>(R.id.percentageDisc).setOnClickListener {
            setPercentageDiscountMode()
        }

        // The info icon opens the bottom sheet built in setupBottomDialog.
        findViewById<ImageView>(R.id.ivMinimumOrderInfo).setOnClickListener {
            bottomDialog?.show()
        }

        // Tapping anywhere on the discount row focuses the amount field and asks for the soft
        // keyboard.
        findViewById<LinearLayout>(R.id.discountLL).setOnClickListener {
            findViewById<EditText>(R.id.discountAmount).requestFocus()
            val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imgr.showSoftInput(findViewById<EditText>(R.id.discountAmount), InputMethodManager.SHOW_IMPLICIT)
        }

        // Ticking lifetime writes "Unlimited" into the end field and zeroes endDateInMillis, which
        // buildCouponModel later sends as "-1"; unticking empties the field, so validateForm
        // treats the end as missing again. The end picker icon is disabled while the box is
        // ticked, and the end field's own click listener also checks the box.
        lifetimeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = false
                findViewById<EditText>(R.id.endDateTime).setText("Unlimited")
                Toast.makeText(this, "Validity set to Lifetime!", Toast.LENGTH_SHORT).show()
                endDateInMillis = 0
            } else {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = true
                findViewById<EditText>(R.id.endDateTime).setText("")
            }
            findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        }

        findViewById<CheckBox>(R.id.checkbox1)
                .setOnCheckedChangeListener(lifetimeListener)

        // The label toggles the box, which fires lifetimeListener just like a direct tap.
        findViewById<TextView>(R.id.tv_checkbox).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox1).apply {
                isChecked = !isChecked
            }
        }

        // buttonState 1 means validateForm found a gap. The button is not disabled in that state,
        // so a click marks each failing field and shows a general message instead of proceeding.
        findViewById<Button>(R.id.button).setOnClickListener {
            if (buttonState == 1) {
                if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty()) {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountError).text = "*This field is required"
                } else if ((findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.discountAmount).text.toString().toInt() == 0)) {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountError).text = "*Discount amount should be greater than 0"
                } else {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                }
                // Maximum discount and minimum order are optional: an empty entry is accepted and
                // only an explicit 0 is flagged.
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().toInt() == 0) {
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.maximumDiscountUptoError).text = "*Maximum discount amount should be greater than 0"
                    } else {
                        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty()) {
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()) {
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                }
                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.minOrderValue).text.toString().toInt() == 0) {
                        findViewById<TextView>(R.id.minOrderValueError).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.minOrderValueError).text = "*Minimum order value should be greater than 0"
                    } else {
                        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
                showMessage("Enter all compulsory fields")
            } else {
                // The dates are compared only here. Unless the end reads "Unlimited", an end at or
                // before the start blocks progress, for example a start and an end both at 10:30
                // on the same day.
                var canCheck = true
                if (!findViewById<EditText>(R.id.endDateTime).text.toString().equals("Unlimited", true)) {
                    if (endDateInMillis <= startDateInMillis) {
                        showError("End time should be after start time")
                        canCheck = false
                    }
                }
                if (canCheck) {
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                    findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE

                    // Flat amounts go straight on; a percentage is first sent to the presenter,
                    // whose answer arrives in onPercentageValidated.
                    if (findViewById<RadioButton>(R.id.flatDiscount).isChecked)
                        openCreateCoupon()
                    else
                        presenter.validatePercentage(findViewById<EditText>(R.id.discountAmount).text.toString().toInt())
                }
            }
        }

    }

    /**
     * A null anywhere along model, data or coupon leaves the form untouched and shows a generic
     * error.
     */
    override fun onCouponFetched(couponBaseModel: CouponBaseModel?) {
        couponBaseModel?.data?.coupon?.let {
            populateEditForm(it)
        } ?: showMessage("Something went wrong!!")
    }

    /**
     * Only true opens the next screen; false reports an invalid percentage and null shows a
     * generic error.
     */
    override fun onPercentageValidated(isValid: Boolean?) {
        isValid?.let {
            if (it)
                openCreateCoupon()
            else
                showError("Invalid percentage discount amount!")
        } ?: showMessage("Something went wrong!")
    }

    /**
     * The toolbar up arrow acts as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Create Coupon Code"
    }

    /**
     * Builds the information sheet once; the info icon shows it and its apply button only
     * dismisses it.
     */
    private fun setupBottomDialog() {
        bottomDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.coupon_bottom_create0, null)
        view.findViewById<Button>(R.id.tv_apply).setOnClickListener {
            bottomDialog?.dismiss()
        }
        bottomDialog?.setContentView(view)
    }

    /**
     * English-locale formatter that turns the picked start and end dates into startDateString and
     * endDateString.
     */
    private fun initDateFormat() {
        sdf = SimpleDateFormat(getString(R.string.date_format), Locale.ENGLISH)
    }

    /**
     * Prefills the start with the current time, in both the field and startDateInMillis, and wires
     * the pickers; opening the start picker from the field or its icon also sets endDateSet.
     */
    private fun setupDateFields() {
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils2.formatDate(Calendar.getInstance().time, resources.getString(R.string.date_format_date_month_year_time)))
        startDateInMillis = System.currentTimeMillis()

        // The end date can only be picked while the validity is not set to lifetime
        findViewById<EditText>(R.id.endDateTime).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked)
                showEndDatePicker()
        }
        findViewById<ImageView>(R.id.ivEndDateTimePicker).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked)
                showEndDatePicker()
        }

        findViewById<EditText>(R.id.startDateTime).setOnClickListener {
            endDateSet = true
            showStartDatePicker()
        }
        findViewById<ImageView>(R.id.ivStartDateTimePicker).setOnClickListener {
            endDateSet = true
            showStartDatePicker()
        }
    }

    /**
     * Switching to flat resets the form. The discount, maximum discount and end date are cleared,
     * lifetime is unticked, minimum order goes back to 1 and the start goes back to now.
     */
    private fun setFlatDiscountMode() {
        // Flat amounts allow up to nine characters, against two for percentages.
        applyDiscountLengthFilter(true)

        findViewById<TextView>(R.id.typeOfDiscount).text = "FLAT DISCOUNT AMOUNT *"
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        findViewById<EditText>(R.id.discountAmount).apply {
            text.clear()
            setHint("Enter discount Amount")
        }
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        // Clearing the end field and unticking the box pass through the watcher or
        // lifetimeListener, so the button falls back to the incomplete state.
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).apply {
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        // A fresh calendar replaces any earlier start choice, so the end picker's initial date and
        // minimum date also restart from now.
        startCalendar = Calendar.getInstance()
        startDateInMillis = startCalendar.timeInMillis
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils2.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))
    }

    /**
     * Mirrors setFlatDiscountMode, but with the two-character discount limit, the percentage row
     * shown and the percentage labels.
     */
    private fun setPercentageDiscountMode() {
        // Two characters cap an all-digit percentage at 99 before the presenter's own check.
        applyDiscountLengthFilter(false)

        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.typeOfDiscount).text = "DISCOUNT % *"
        findViewById<EditText>(R.id.discountAmount).apply {
            text.clear()
            setHint("Enter discount %")
        }
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).apply {
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        startCalendar = Calendar.getInstance()
        startDateInMillis = startCalendar.timeInMillis
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils2.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))
    }

    /**
     * Offers dates from the start onwards and opens on the start's date. The chosen day goes into
     * a calendar created now, so its seconds and milliseconds come from the current time, and then
     * on to the end time picker.
     */
    private fun showEndDatePicker() {

        val endCalendar = Calendar.getInstance()


        // A new picker each time, unlike the start picker, which reuses the injected fragment.
        val datePicker = DatePickerFragment()
        datePicker.setTitle("End Date")
        datePicker.setInitialDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH))
        datePicker.setMinDate(startDateInMillis)
        datePicker.setOnDateSetListener { year, month, day ->

            endCalendar.set(Calendar.YEAR, year)
            endCalendar.set(Calendar.MONTH, month)
            endCalendar.set(Calendar.DAY_OF_MONTH, day)
            endDateString = sdf?.format(endCalendar.time)
            showTimePicker(false, endCalendar)
        }

        datePicker.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Checks run in order and stop at the first failure, which sets buttonState to 1 and greys the
     * button. Only when every check passes does it set 2, enable the button and apply the primary
     * background. The percentage branch also rejects an explicit zero maximum discount, which the
     * flat branch never looks at.
     */
    private fun validateForm() {
        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() == 0) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) {
                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() == 0) {
                    buttonState = 1
                    findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                    return
                }
            }
        }
        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() == 0) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) {
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().toInt() == 0) {
                    buttonState = 1
                    findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                    return
                }
            }
            if (findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
            if (findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }

        // Applies whichever radio is checked, including when neither is.
        if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) {
            if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() == 0) {
                buttonState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                return
            }
        }
        buttonState = 2
        findViewById<Button>(R.id.button).isEnabled = true
        findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
    }

    /**
     * Shared by the five watched fields.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            validateForm()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        // The handler finds which field changed by comparing the changed text with each field's
        // own text. The discount field is checked first.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Non-blank text swaps the hint for the currency or percent symbol that matches the
            // mode; blank text restores a mode-specific hint and hides both symbols. The error
            // line is hidden in every case.
            if (findViewById<EditText>(R.id.discountAmount).text === charSequence) {
                if (charSequence.isNotBlank() && findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                    findViewById<EditText>(R.id.discountAmount).hint = ""
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else if (charSequence.isNotBlank() && findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
                    findViewById<EditText>(R.id.discountAmount).hint = ""
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else {
                    if (findViewById<RadioButton>(R.id.flatDiscount).isChecked)
                        findViewById<EditText>(R.id.discountAmount).hint = "Enter discount amount"
                    else
                        findViewById<EditText>(R.id.discountAmount).hint = "Enter percentage discount amount"
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.maximumDiscountUpto).text === charSequence) {
                if (charSequence.isNotBlank()) {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.minOrderValue).text === charSequence) {
                if (charSequence.isNotBlank()) {
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
            }
        }

    }

    /**
     * Reuses the injected picker. New coupons open on today with today as the minimum; in edit
     * mode the picker opens on the stored start, and that start is the minimum.
     */
    private fun showStartDatePicker() {
        datePickerDialogFragment.setTitle("Start Date")

        val startDate: Calendar = if (isEdit) {
            startCalendar
        } else
            Calendar.getInstance()

        // The chosen date goes into this fresh calendar, which shadows the field; it becomes the
        // field startCalendar only once onStartTimeSet accepts a time.
        val startCalendar = Calendar.getInstance()
        datePickerDialogFragment.setInitialDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH))
        datePickerDialogFragment.setMinDate(startDate.timeInMillis)
        datePickerDialogFragment.setOnDateSetListener { year, month, day ->
            startCalendar.set(Calendar.YEAR, year)
            startCalendar.set(Calendar.MONTH, month)
            startCalendar.set(Calendar.DAY_OF_MONTH, day)

            startDateString = sdf?.format(startCalendar.time)
            showTimePicker(true, startCalendar)
        }
        datePickerDialogFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Fills the model only if discount, start and end are all non-empty; otherwise the returned
     * model carries just isActive. An empty minimum order becomes 1.
     */
    private fun buildCouponModel() : CouponCreateModel {
        couponCreateModel = CouponCreateModel()
        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() &&
                    findViewById<EditText>(R.id.startDateTime).text.toString().trim().isNotEmpty() &&
                    findViewById<EditText>(R.id.endDateTime).text.toString().trim().isNotEmpty()) {

                couponCreateModel?.discountType = "FLAT"
                couponCreateModel?.creditMode = "DISCOUNT"
                // The text is parsed as a Float, so for example "250" becomes 250.0.
                couponCreateModel?.setAmount(findViewById<EditText>(R.id.discountAmount).text.toString().toFloat())
                couponCreateModel?.startDateTime = startDateInMillis.toString()
                // Lifetime leaves endDateInMillis at 0, which is sent as "-1".
                if (endDateInMillis > 0)
                    couponCreateModel?.endDateTime = endDateInMillis.toString()
                else
                    couponCreateModel?.endDateTime = "-1"

                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotBlank()) {
                    couponCreateModel?.minimumCartValueAllowed = findViewById<EditText>(R.id.minOrderValue).text.toString().toFloat()
                } else {
                    couponCreateModel?.minimumCartValueAllowed = 1f
                }
            }
        }
        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() &&
                    findViewById<EditText>(R.id.startDateTime).text.toString().trim().isNotEmpty() &&
                    findViewById<EditText>(R.id.endDateTime).text.toString().trim().isNotEmpty()) {

                couponCreateModel?.discountType = "PERCENTAGE"
                couponCreateModel?.creditMode = "DISCOUNT"
                couponCreateModel?.setAmount(findViewById<EditText>(R.id.discountAmount).text.toString().toFloat())
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) {
                    couponCreateModel?.setMaxAmount(findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().toFloat())
                } else {
                    // An empty maximum is sent as -1, which populateEditForm shows as an empty
                    // field.
                    couponCreateModel?.maxAmount = -1f
                }
                couponCreateModel?.startDateTime = startDateInMillis.toString()

                if (endDateInMillis > 0)
                    couponCreateModel?.endDateTime = endDateInMillis.toString()
                else
                    couponCreateModel?.endDateTime = "-1"

                if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) {
                    couponCreateModel?.minimumCartValueAllowed = findViewById<EditText>(R.id.minOrderValue).text.toString().toFloat()
                } else {
                    couponCreateModel?.minimumCartValueAllowed = 1f
                }
            }
        }
        // Set in both modes, even when the fields above were incomplete.
        couponCreateModel?.isActive = active
        return couponCreateModel!!
    }

    /**
     * Locks a view against edits, focus and taps; used for the discount type and amount in edit
     * mode.
     */
    private fun disableView(v: View) {
        v.isEnabled = false
        v.isFocusable = false
        v.isFocusableInTouchMode = false
        v.isClickable = false
    }

    @SuppressLint("SetTextI18n")
    @Suppress("DEPRECATION")
    private fun populateEditForm(couponListModel: CouponListModel) {
        editCoupon = couponListModel

        when (couponListModel.discountType) {
            "FLAT" -> {
                // Both mode setters clear the discount, maximum discount and end date fields,
                // reset minimum order to "1" and reset the start to now. So the mode must be
                // applied before any saved values are written below, or it would wipe them.
                findViewById<RadioButton>(R.id.flatDiscount).isChecked = true
                setFlatDiscountMode()
            }
            "PERCENTAGE" -> {
                findViewById<RadioButton>(R.id.percentageDisc).isChecked = true
                setPercentageDiscountMode()
            }
        }

        // The discount type cannot be changed while editing.
        findViewById<RadioButton>(R.id.percentageDisc).also {
            disableView(it)
        }
        findViewById<RadioButton>(R.id.flatDiscount).also {
            disableView(it)
        }

        active = couponListModel.active ?: true

        // The stored amount is rounded for display (for example 12.6 shows as 13), locked, and its
        // symbol is tinted grey to match the locked field.
        couponListModel.discountAmount?.apply {
            findViewById<EditText>(R.id.discountAmount).setText(this.toFloat().roundToInt().toString())
            findViewById<EditText>(R.id.discountAmount).also {
                disableView(it)
            }

            if (findViewById<RadioButton>(R.id.flatDiscount).isChecked)
                ImageLoader.tintView(findViewById<TextView>(R.id.discountAmountSymbol), "#9e9e9e", "#9e9e9e")
            else
                ImageLoader.tintView(findViewById<TextView>(R.id.percentageiscountAmountSymbol), "#9e9e9e", "#9e9e9e")
        }

        // A missing start falls back to 0 milliseconds.
        val finalStartTime = couponListModel.startDateTime?.toLong() ?: 0L
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = finalStartTime
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils2.formatDate(startCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))

        val finalEndTime = couponListModel.endDateTime?.toLong() ?: 0L
        Log.d("endTime","check : $finalEndTime")

        // -1 marks lifetime. The listener is detached while the box is ticked so its toast does
        // not appear during loading, and its other effects are applied by hand on the next lines.
        if (finalEndTime == -1L) {
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            findViewById<EditText>(R.id.endDateTime).setText("Unlimited")
            findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(lifetimeListener)
            endDateInMillis = 0
        } else {
            // Any other value is an epoch-millisecond end, shown in the same format as the start.
            val endCalendar = Calendar.getInstance()
            endCalendar.timeInMillis = finalEndTime
            findViewById<EditText>(R.id.endDateTime).setText(DateUtils2.formatDate(endCalendar.time, resources.getString(R.string.date_format_date_month_year_time)))

            endDateInMillis = endCalendar.timeInMillis
        }

        // Rounded the same way as the discount, with the cursor moved to the end of the text.
        couponListModel.minimumOrderValue?.apply {
            val minimumOrderValue = this.toFloat()
            findViewById<EditText>(R.id.minOrderValue).setText(minimumOrderValue.roundToInt().toString())
            findViewById<EditText>(R.id.minOrderValue).setSelection(findViewById<EditText>(R.id.minOrderValue).text.toString().length)
        }

        couponListModel.maxDiscountUpto?.apply {
            val maxDiscount = this.toFloat()
            // -1 is the no-maximum marker written by buildCouponModel and leaves the field empty.
            if (maxDiscount.roundToInt() == -1) {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText("")
            } else {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText(maxDiscount.roundToInt().toString())
                findViewById<EditText>(R.id.maximumDiscountUpto).setSelection(findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().length)
            }
        }

        startDateInMillis = startCalendar.timeInMillis
        // The this@ label is needed because the local startCalendar shadows the field.
        this@CouponCreateDiscountType.startCalendar = startCalendar
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    /**
     * Serialises the model with Gson for CreateCoupon. In edit mode the fetched coupon goes along
     * as JSON under PARAM_COUPON_CODE, the same key that carried a plain code into this screen.
     */
    private fun openCreateCoupon() {
        val intent = Intent(this, CreateCoupon::class.java)
        val couponModel = buildCouponModel()
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(couponModel))
        intent.putExtra("PARAM_EDIT_COUPON", isEdit)
        if (isEdit)
            intent.putExtra("PARAM_COUPON_CODE", gson.toJson(editCoupon))
        startActivity(intent)
    }

    /**
     * Replaces all input filters on the discount field: nine characters for flat amounts, two for
     * percentages.
     */
    private fun applyDiscountLengthFilter(flat: Boolean) {
        if (flat) {
            findViewById<EditText>(R.id.discountAmount).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
        } else {
            findViewById<EditText>(R.id.discountAmount).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2))
        }
    }

    /**
     * The start time opens at the calendar's own time, while the end time opens one minute after
     * the stored start; for example, a 10:30 start opens the end picker at 10:31.
     */
    private fun showTimePicker(isFromStartTime: Boolean, calendar: Calendar) {
        val timePicker = TimePickerFragment()

        if (isFromStartTime) {
            timePicker.setInitialTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
            timePicker.setOnTimeSetListener { hour, minute ->
                onStartTimeSet(calendar, isFromStartTime, hour, minute)
            }

        } else {
            val startTime = Calendar.getInstance()
            // 60 * 1000 is one minute in milliseconds.
            startTime.timeInMillis = startCalendar.timeInMillis + 60 * 1000
            timePicker.setInitialTime(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), false)
            timePicker.setOnTimeSetListener { hour, minute ->
                onEndTimeSet(calendar, isFromStartTime, hour, minute)
            }
        }
        timePicker.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * New coupons must start after the current time, as checked by the presenter, while edit mode
     * skips that check. On failure the picker reopens with the same calendar, keeping the chosen
     * date.
     */
    private fun onStartTimeSet(calendar: Calendar, isFromStartTime: Boolean, hour: Int, minute: Int) {
        if (!isEdit && presenter.isBeforeCurrentTime(calendar, hour, minute)) {
            showMessage("Start time should be after current time !!")
            showTimePicker(isFromStartTime, calendar)
            return
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils2.formatDate(calendar.time, resources.getString(R.string.date_format_date_month_year_time)))
        // The picked calendar now becomes the start used by the end pickers and by
        // presenter.isEndBeforeStart.
        startCalendar = calendar
        findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
        startDateInMillis = calendar.timeInMillis
    }

    /**
     * The presenter compares the picked time with the stored start; a rejected time reopens the
     * picker with the same date.
     */
    private fun onEndTimeSet(calendar: Calendar, isFromStartTime: Boolean, hour: Int, minute: Int) {
        if (presenter.isEndBeforeStart(calendar, startCalendar, hour, minute)) {
            showMessage("End time should be after Start time !!")
            showTimePicker(isFromStartTime, calendar)
            return
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        findViewById<EditText>(R.id.endDateTime).setText(DateUtils2.formatDate(calendar.time, resources.getString(R.string.date_format_date_month_year_time)))
        // A later change of the start does not revisit this value; the button handler compares the
        // two again before moving on.
        endDateInMillis = calendar.timeInMillis
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
    }

    companion object

}
