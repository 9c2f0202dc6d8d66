/*
 * Runs a form screen for creating or editing a coupon: name, code, total and per-student usage
 * limits, public or private type, all or specific courses, and visibility. Text watchers recompute
 * formState and the submit button's look on every edit. In create mode, a code longer than four
 * characters is pushed through a PublishSubject to the presenter, whose answer comes back through
 * onCouponCodeValid or onCouponCodeUnavailable and sets isCouponCodeAvailable. A valid submit
 * fills the CouponCreateModel received in the intent, serializes it with Gson and opens
 * CouponCourseDetails with a type string. In edit mode the form is filled from a CouponListModel,
 * with the type and code locked and no availability check.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.kic.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.coupon_creation.*

class CreateCoupon : BaseActivity(), CouponView {

    // 1 while the form is incomplete, 2 once all fields are valid
    private var formState = 0
    // Created only by setupCouponCodeWatcher, so it stays null in edit mode and the safe-call
    // onNext in the code watcher does nothing there.
    private var couponCodeSubject: PublishSubject<String>? = null
    // Kept so onDestroy can stop debounced callbacks from touching views after the activity is
    // gone.
    private var couponCodeDisposable: Disposable? = null
    // Points to the same instance as couponCreateModel once openCourseDetails has run, because
    // buildCouponModel returns that object rather than a new one.
    private var pendingModel: CouponCreateModel? = null
    // Starts true. It turns false as soon as a code longer than four characters is typed and stays
    // false until the presenter confirms the code. Short codes set it back to true, so only the
    // length error applies. It gates both button.isEnabled and the final step of onSubmitClick.
    private var isCouponCodeAvailable = true

    // Parsed from the PARAM_COUPON_BUNDLE extra in onCreate; buildCouponModel writes the form
    // values into this instance in place.
    private var couponCreateModel: CouponCreateModel? = null
    private var editCouponListModel: CouponListModel? = null
    private var isEditCoupon = false
    // Both listeners are kept in fields so populateEditForm can detach and reattach them around
    // programmatic isChecked changes.
    private var perStudentCheckListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedCheckListener: CompoundButton.OnCheckedChangeListener? = null

    // Injected in onCreate by getActivityComponent().inject(this), which has to run before
    // presenter.onAttach.
    @Inject
    lateinit var presenter: MvpPresenter<CouponView>

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var bottomSheetView: View? = null
    // The two keys only select which text set getBottomSheetTexts returns for the shared bottom
    // sheet.
    private var couponTypeKey = "COUPON_TYPE_INFO"
    private var couponMinimumKey = "COUPON_MINIMUM_INFO"
    // Used both to parse the incoming extras and to serialize the model sent to
    // CouponCourseDetails.
    private val gson = Gson()

    // One watcher instance is shared by four fields. onTextChanged only shows or hides per-field
    // errors, while afterTextChanged recomputes formState for whichever field changed.
    private val validationWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            // Find out which field changed by comparing its text with the changed sequence
            when {
                // The identity check (===) picks the field by its Editable object, so two fields
                // holding equal text are never confused.
                s === couponName.text -> {
                    // The length here is untrimmed, unlike updateButtonState: "ab " hides the
                    // error here, yet formState stays 1 because the trimmed "ab" has only 2
                    // characters.
                    if (s.toString().length < 3) {
                        couponNameError.visibility = View.VISIBLE
                        couponNameError.text = "*Offer name should have atleast 3 characters"
                    } else {
                        couponNameError.visibility = View.GONE
                        couponNameError.text = "*This field is required"
                    }
                }

                // Typing in either limit field only hides its error; the zero and empty checks are
                // re-shown only by onSubmitClick.
                s === editCodeMaximum.text -> {
                    editCodeMaximumError.visibility = View.GONE
                }

                s === editStudentMaximum.text -> {
                    editStudentMaximumError.visibility = View.GONE
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            updateButtonState()
        }
    }

    // Whatever isChecked is, the per-student field is unlocked first and chk_per_student is
    // cleared, so both branches start from an editable per-student state.
    private fun onCouponUnlimitedChecked(buttonView: CompoundButton, isChecked: Boolean) {
        editStudentMaximum.isFocusable = true
        editStudentMaximum.isFocusableInTouchMode = true
        editStudentMaximum.isClickable = true
        // This fires onPerStudentChecked only if the box was checked; that call writes "1" into
        // editStudentMaximum and unlocks it.
        chk_per_student.isChecked = false

        couponName.clearFocus()
        couponCode.clearFocus()
        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()

        if (isChecked) {
            // "Unlimited" is a sentinel text that every validator skips before calling toInt,
            // case-insensitively. buildCouponModel reads the checkbox, not this text, when it
            // writes -1.
            editCodeMaximum.setText("Unlimited")
            Toast.makeText(this, "Usage set to unlimited!", Toast.LENGTH_SHORT).show()
            // The per-student checkbox row is shown only while the total is unlimited.
            rl_usage_per_student_checkbox.visibility = View.VISIBLE
            chk_per_student.isChecked = false
            editCodeMaximum.isFocusable = false
            editCodeMaximum.isFocusableInTouchMode = false
            editCodeMaximum.isClickable = false
        } else {
            // Unchecking restores the defaults, total 1000 and per-student 1. Each setText fires
            // validationWatcher, which recomputes formState.
            editCodeMaximum.setText("1000")
            editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
            rl_usage_per_student_checkbox.visibility = View.GONE
            editStudentMaximumError.visibility = View.GONE
            editStudentMaximum.setText("1")
            // Index 1 is the end of the one-character text "1" set just above.
            editStudentMaximum.setSelection(1)
            editCodeMaximum.isFocusable = true
            editCodeMaximum.isFocusableInTouchMode = true
            editCodeMaximum.isClickable = true
        }
    }

    // Toggling the box here fires unlimitedCheckListener, so the label behaves like the checkbox
    // itself.
    fun onCouponUnlimitedLabelClick(view: View) {
        chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
    }

    // Mirrors onCouponUnlimitedChecked for the per-student field: checked locks it at "Unlimited",
    // unchecked resets it to an editable "1".
    private fun onPerStudentChecked(buttonView: CompoundButton, isChecked: Boolean) {
        couponName.clearFocus()
        couponCode.clearFocus()

        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()

        if (isChecked) {
            editStudentMaximum.setText("Unlimited")
            editStudentMaximum.isFocusable = false
            editStudentMaximum.isFocusableInTouchMode = false
            editStudentMaximum.isClickable = false
        } else {
            editStudentMaximum.setText("1")
            editStudentMaximum.setSelection(1)
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
        }
    }

    fun onPerStudentLabelClick(view: View) {
        chk_per_student.isChecked = !chk_per_student.isChecked
    }

    // With formState not 2, it only paints the per-field errors and shows a generic message. With
    // formState 2, it checks that the total is not below the per-student limit and that the code
    // is available, then moves on to course selection.
    fun onSubmitClick(view: View) {

        // When uppercasing changes the code, setText fires the code watchers, so a code of 5 or
        // more characters is sent for an availability check again. The cursor is then moved back
        // to the end.
        if (couponCode.text.toString() != couponCode.text.toString().uppercase()) {
            couponCode.setText(couponCode.text.toString().uppercase())
        }
        couponCode.setSelection(couponCode.text.toString().length)

        // formState is 0 until the first text change. A press before any edit therefore takes this
        // validation branch too.
        if (formState != 2) {

            if (couponName.text.toString().trim().equals("")) {
                couponNameError.visibility = View.VISIBLE
                couponNameError.text = "*This field is required"
            } else {
                if (couponName.text.toString().trim().length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = "*Offer name should have atleast 3 characters"
                } else {
                    couponNameError.visibility = View.GONE
                }
            }
            if (couponCode.text.toString().trim().equals("")) {
                couponCodeError.visibility = View.VISIBLE
                couponCodeError.text = "*This field is required"
            } else {
                if (couponCode.text.toString().trim().length < 5) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = "*Coupon code should have atleast 5 characters"
                } else {
                    couponCodeError.visibility = View.GONE
                }
            }
            if (editStudentMaximum.text.toString().trim().equals("")) {
                editStudentMaximumError.visibility = View.VISIBLE
                editStudentMaximumError.text = "*This field is required"
            } else {
                // The "Unlimited" test must come before toInt, because the sentinel text is not
                // numeric.
                if (!editStudentMaximum.text.toString().trim().isBlank()
                    && !editStudentMaximum.text.toString().trim().equals("Unlimited", true)
                    && editStudentMaximum.text.toString().trim().toInt() == 0
                ) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = "*Usage per student should not be 0"
                } else {
                    editStudentMaximumError.visibility = View.GONE
                }
            }

            when {
                editCodeMaximum.text.toString().trim().equals("") -> {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = "*This field is required"
                }
                !editCodeMaximum.text.toString().trim().equals("Unlimited", true) -> {
                    if (!editCodeMaximum.text.toString().trim().isBlank()
                        && editCodeMaximum.text.toString().trim().toInt() == 0
                    ) {
                        editCodeMaximumError.visibility = View.VISIBLE
                        editCodeMaximumError.text = "*Number of times code can be used should not be 0"
                    } else {
                        editCodeMaximumError.visibility = View.GONE
                    }
                }
            }

            showMessage("Enter all compulsory fields")
        } else if (formState == 2) {
            // The comparison is skipped when the total is unlimited, because its text is the
            // sentinel. For example, total 10 with per-student 20 is rejected, while 10 with 10
            // passes.
            if (!chk_coupon_unlimited.isChecked) {
                if (editCodeMaximum.text.isNotBlank() && editStudentMaximum.text.isNotBlank()) {
                    if (editCodeMaximum.text.toString().toInt() < editStudentMaximum.text.toString().toInt()) {
                        showError("Number of times code be used must be greater than Usage for student")
                        return
                    }
                }
            }
            // Returns silently while a check is pending or the code was rejected; the code field's
            // own error or green tick tells the user why.
            if (!isCouponCodeAvailable) return
            openCourseDetails()
        }
    }

    fun onCourseSelectionInfoClick(view: View) {
        showBottomSheet(getBottomSheetTexts(couponMinimumKey))
        bottomSheetDialog?.show()
    }

    fun onCouponTypeInfoClick(view: View) {
        showBottomSheet(getBottomSheetTexts(couponTypeKey))
        bottomSheetDialog?.show()
    }

    fun onBottomSheetDoneClick(view: View) {
        bottomSheetDialog?.dismiss()
    }

    // A non-blank code goes to the presenter, which answers through onCouponCodeValid or
    // onCouponCodeUnavailable. A blank value clears the tick and hides the error.
    fun onCouponCodeDebounced(it: String) {
        if (it.isNotBlank()) {
            presenter.checkCouponCodeAvailability(it)
        } else {
            greenTick.visibility = View.GONE
            couponCodeError.text = "*This field is required"
            couponCodeError.visibility = View.GONE
        }
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

    // Enables the button directly, whatever formState is; the button background stays as the last
    // updateButtonState set it.
    override fun onCouponCodeValid(message: String) {
        isCouponCodeAvailable = true
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = "*This field is required"
        couponCodeError.visibility = View.GONE
        button.isEnabled = true
    }

    // Disables the button and shows the rejection, which also blocks onSubmitClick through
    // isCouponCodeAvailable.
    override fun onCouponCodeUnavailable(couponModel: CouponBaseModel) {
        isCouponCodeAvailable = false
        greenTick.visibility = View.GONE
        couponCodeError.text = "Coupon Code not available"
        couponCodeError.visibility = View.VISIBLE
        button.isEnabled = false
    }

    private fun hideErrorViews() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }

    // Error views are hidden first, so none stay visible when the user returns to this screen.
    private fun openCourseDetails() {
        hideErrorViews()

        val courseDetails = Intent(this, CouponCourseDetails::class.java)
        // buildCouponModel writes the form values into couponCreateModel and returns that same
        // object, which is then sent as JSON.
        pendingModel = buildCouponModel()

        courseDetails.putExtra(
            "PARAM_COUPON_BUNDLE",
            gson.toJson(pendingModel)
        )

        courseDetails.putExtra("PARAM_EDIT_COUPON", isEditCoupon)

        // Each matching pair of type and scope starts the activity with its own type string. A
        // single launch depends on only one of each pair being checked, and if neither of a pair
        // is checked nothing starts.
        if ( publicCoupon.isChecked && assignAll.isChecked ) {
            courseDetails.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(courseDetails)
        }
        if ( privateCoupon.isChecked && assignAll.isChecked ) {
            courseDetails.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(courseDetails)
        }
        if ( publicCoupon.isChecked && assignSpecific.isChecked ) {
            courseDetails.putExtra("PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(courseDetails)
        }
        if ( privateCoupon.isChecked && assignSpecific.isChecked ) {
            courseDetails.putExtra("PARAM_COUPON_TYPE", "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(courseDetails)
        }
    }

    private fun setInfoClickListeners() {
        ivCouponType.setOnClickListener { onCouponTypeInfoClick(it) }
        ivCourseSelectionInfo.setOnClickListener { onCourseSelectionInfoClick(it) }
    }

    // The order matters here. The layout must exist before any view access, and injection must
    // come before onAttach. populateEditForm runs before the text watchers are added, so its
    // setText calls trigger no validation or availability check. It calls updateButtonState itself
    // instead.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coupon_creation)

        getActivityComponent().inject(this)
        presenter.onAttach(this)

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Create Coupon Code")

        setupBottomSheet()
        setInfoClickListeners()

        // The incoming model is kept and later filled in by buildCouponModel rather than replaced.
        couponCreateModel = gson.fromJson(
            intent.getStringExtra("PARAM_COUPON_BUNDLE"),
            CouponCreateModel::class.java
        )

        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditCoupon) {
            supportActionBar?.setTitle("Edit Coupon Code")
            editCouponListModel = gson.fromJson(
                intent.getStringExtra("PARAM_COUPON_CODE"),
                CouponListModel::class.java
            )
            populateEditForm(editCouponListModel)
        }

        // In edit mode the code field is locked by populateEditForm, so no availability watcher is
        // needed.
        if (!isEditCoupon) {
            setupCouponCodeWatcher()
        }

        couponName.addTextChangedListener(validationWatcher)
        // The code watcher from setupCouponCodeWatcher was added first and runs before this one.
        // By the time afterTextChanged calls updateButtonState, isCouponCodeAvailable already
        // reflects the new code.
        couponCode.addTextChangedListener(validationWatcher)

        editStudentMaximum.addTextChangedListener(validationWatcher)
        editCodeMaximum.addTextChangedListener(validationWatcher)

        unlimitedCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onCouponUnlimitedChecked(buttonView, isChecked)
        }
        // The listener fields were still null while populateEditForm ran, so its detach and
        // reattach set null, and the real listeners are attached only here.
        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckListener)

        tv_chk_coupon_unlimited.setOnClickListener { view -> onCouponUnlimitedLabelClick(view) }

        perStudentCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            onPerStudentChecked(buttonView, isChecked)
        }
        chk_per_student.setOnCheckedChangeListener(perStudentCheckListener)

        tv_chk_per_student.setOnClickListener { view -> onPerStudentLabelClick(view) }

        button.setOnClickListener { view -> onSubmitClick(view) }
    }

    // Disposing stops pending debounced results from reaching destroyed views, and dismissing the
    // dialog keeps it from outliving the activity window.
    override fun onDestroy() {
        if (couponCodeDisposable != null && !couponCodeDisposable!!.isDisposed) {
            couponCodeDisposable!!.dispose()
        }
        bottomSheetDialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    // Codes longer than four trimmed characters, such as "SAVE10", are sent for checking; "SAVE"
    // instead shows the five-character error. A zero-millisecond debounce does not wait for a
    // pause in typing, so each qualifying keystroke may start a check. Results are delivered on
    // the main thread.
    private fun setupCouponCodeWatcher() {
        couponCode.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().trim().length > 4) {
                    // Marked unavailable before the presenter answers, so updateButtonState, which
                    // runs afterwards, disables the button while the check is pending.
                    isCouponCodeAvailable = false
                    couponCodeSubject?.onNext(s.toString().trim())
                    couponCodeError.text = "*This field is required"
                    couponCodeError.visibility = View.GONE

                } else {
                    couponCodeError.text = "*Coupon code should have atleast 5 characters"
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                    // A short code is not sent, so it must not leave the button blocked on a check
                    // that will never be answered.
                    isCouponCodeAvailable = true
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The subject is created after the watcher is registered; the watcher's safe call covers
        // any edit made in between.
        couponCodeSubject = PublishSubject.create()
        couponCodeDisposable =
            couponCodeSubject?.debounce(0, TimeUnit.MILLISECONDS)?.subscribeOn(
                Schedulers.io()
            )?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { onCouponCodeDebounced(it) },
                    { logError(it) }
                )
    }

    // Any failed rule gives state 1. For example, name "Sale", code "SAVE10", per-student "1" and
    // total "Unlimited" give state 2, but per-student "0" gives state 1. The rules match the
    // checks in onSubmitClick, trimmed the same way.
    private fun updateButtonState() {
        formState = if (couponName.text.toString().trim().length < 3 ||
            couponCode.text.toString().trim().length < 5 ||
            editStudentMaximum.text.toString().trim().equals("") ||
            (!editStudentMaximum.text.toString().trim().isBlank()
                && !editStudentMaximum.text.toString().trim().equals("Unlimited", true) &&
                editStudentMaximum.text.toString().trim().toInt() == 0) ||
            editCodeMaximum.text.toString().trim().equals("") ||
            (!editCodeMaximum.text.toString().trim().isBlank()
                && !editCodeMaximum.text.toString().trim().equals("Unlimited", true) &&
                editCodeMaximum.text.toString().trim().toInt() == 0)
        ) {
            1
        } else {
            2
        }

        // The button is enabled in both states unless the coupon code is unavailable or awaiting
        // its check, and only its background changes. A press in state 1 goes to onSubmitClick,
        // which shows the field errors.
        if (formState == 1) {
            button.isEnabled = isCouponCodeAvailable
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
        } else {
            button.isEnabled = isCouponCodeAvailable
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
        }
    }

    // A checked unlimited box is stored as -1, which is the value populateEditForm reads back as
    // unlimited. Otherwise the field text is parsed, so total "50" becomes totalLimit 50. A public
    // coupon also applies to all students; a private one does not.
    private fun buildCouponModel(): CouponCreateModel {

        couponCreateModel?.name = couponName.text.toString()
        couponCreateModel?.code = couponCode.text.toString()

        if (publicCoupon.isChecked) {
            couponCreateModel?.couponType = "PUBLIC"
            couponCreateModel?.isApplicableToAllStudents = true
        } else {
            couponCreateModel?.couponType = "PRIVATE"
            couponCreateModel?.isApplicableToAllStudents = false
        }

        // All courses is true unless assignSpecific is checked, so it also counts as all courses
        // when neither option is checked.
        couponCreateModel?.isApplicableToAllCourses = !assignSpecific.isChecked

        if (chk_coupon_unlimited.isChecked) {
            couponCreateModel?.totalLimit = -1
        } else {
            couponCreateModel?.totalLimit = editCodeMaximum.text.toString().toInt()
        }

        if (chk_per_student.isChecked) {
            couponCreateModel?.userLimit = -1
        } else {
            couponCreateModel?.userLimit = editStudentMaximum.text.toString().toInt()
        }

        couponCreateModel?.isVisible = toggle.isChecked

        return couponCreateModel as CouponCreateModel
    }

    // Clearing focusability as well as enabled keeps the view from taking input even if something
    // else re-enables it.
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    // Locks the coupon type and code and shows the green tick without a presenter check, since the
    // code already exists. A missing limit defaults to 0, which shows "0" and leaves formState at
    // 1 until the user changes it.
    private fun populateEditForm(editCouponListModel: CouponListModel?) {
        editCouponListModel?.let {

            when (it.couponType) {
                "PRIVATE" -> {
                    privateCoupon.isChecked = true
                }
                "PUBLIC" -> {
                    publicCoupon.isChecked = true
                }
            }

            disableView(publicCoupon)
            disableView(privateCoupon)

            couponName.setText("${it.name}")
            couponName.setSelection(couponName.text.toString().length)

            couponCode.setText("${it.code}")
            couponCode.setSelection(couponCode.text.toString().length)
            greenTick.visibility = View.VISIBLE
            disableView(couponCode)

            if (it.applicableToAllCourses == true) {
                assignAll.isChecked = true
            } else {
                assignSpecific.isChecked = true
            }

            val totalLimit = it.totalLimit ?: 0
            if (totalLimit == -1) {
                // Detached so setting isChecked does not run onCouponUnlimitedChecked, which would
                // overwrite the fields with defaults; the fields are set by hand below instead.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true

                editCodeMaximum.setText("Unlimited")
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                // Matches onCouponUnlimitedChecked, which shows the per-student row only while the
                // total is unlimited.
                rl_usage_per_student_checkbox.visibility = View.VISIBLE

                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckListener)

            } else {
                editCodeMaximum.setText("$totalLimit")
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
            }

            val userLimit = it.userLimit ?: 0
            if (userLimit == -1) {
                // Same detach and reattach as above, so onPerStudentChecked cannot reset the field
                // to "1".
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true

                editStudentMaximum.setText("Unlimited")
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false

                chk_per_student.setOnCheckedChangeListener(perStudentCheckListener)
            } else {
                editStudentMaximum.setText("$userLimit")
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }

            toggle.isChecked = it.isVisible ?: false

            // Called directly because the text watchers are not yet attached when onCreate runs
            // this method.
            updateButtonState()
        }
    }

    // Looks up the TextViews through the view's parent, which exists only after setupBottomSheet
    // has given the view to the dialog. labels needs at least three entries.
    private fun showBottomSheet(labels: Array<String>) {
        bottomSheetView?.let {
            (it.parent as View).apply {
                this.findViewById<TextView>(R.id.tvTitle).text = labels[0]
                this.findViewById<TextView>(R.id.tvHeading).text = labels[1]
                this.findViewById<TextView>(R.id.tvSubHeading).text = labels[2]
            }
        }
    }

    // Any key other than the two known ones yields three empty strings, so the sheet shows blank
    // text instead of failing.
    private fun getBottomSheetTexts(key: String): Array<String> {
        return when (key) {
            couponTypeKey -> {
                arrayOf(
                    "Coupon Type",
                    "Public: Public coupons will be available for all the students who’ve downloaded your app.",
                    "Private: Private coupons will be available for specific students you’d like to give access."
                )
            }
            couponMinimumKey -> {
                arrayOf(
                    "Coupon Selection Type",
                    "When all courses option is selected the coupon will be assigned to all courses that satisfies the minimum order value",
                    "Any course created in future automatically adds to the list if it satisfies the minimum order value."
                )
            }
            else -> {
                arrayOf("", "", "")
            }
        }
    }

    // A single dialog is built once and reused for both info icons; showBottomSheet rewrites its
    // texts before each show.
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog?.setContentView(bottomSheetView!!)

        bottomSheetView?.findViewById<Button>(R.id.tvDone)?.setOnClickListener { onBottomSheetDoneClick(it) }
    }

    companion object
}
