/*
 * Collects weekdays, per-day timings, a subject and a faculty for an existing batch, validates
 * them, and hands them to an injected presenter to create a class. onCreate injects and attaches
 * the presenter, requires the batch code, batch id and course id extras, passes the batch details
 * to the presenter, and only then builds the day adapter and click handlers. Weekday taps rebuild
 * the adapter's day list keyed by day number and recolour the matching circle. Subject and faculty
 * picks go through SelectActivity and come back in onActivityResult, where the presenter keeps
 * both the lists and the current selections. Done validates the form and calls
 * presenter.createClass; the onClassCreated callback logs an analytics event, returns the days to
 * the caller and finishes.
 */
package co.valmera.app.ui.tutor.createclass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.days.Day
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_create_class.*
import shared.app.core.data.analytics.EventTracker
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.dialog.picker.TimePickerFragment
import shared.app.core.ui.tutor.createclass.CreateClassPresenter
import shared.app.core.ui.tutor.createclass.CreateClassView
import shared.app.core.ui.tutor.createclass.DayAdapter
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.DateUtils2
import shared.app.core.utils.ErrorLogger
import javax.inject.Inject
import java.util.ArrayList
import java.util.HashMap

class CreateClassActivity : BaseActivity(), CreateClassView, DayAdapter.DayAdapterListener {

    /**
     * Filled by attachPresenter through the activity component; every other use of the presenter,
     * including onDetach in onDestroy, depends on that injection having run first.
     */
    @Inject
    lateinit var presenter: CreateClassPresenter<CreateClassView>

    /**
     * Stays null until setupAdapter runs, which happens only when the required extras are present;
     * its day list is the single record of which days are selected.
     */
    private var adapter: DayAdapter? = null

    /**
     * Assigned only in the valid-extras branch of onCreate; the code that reads it (the faculty
     * picker and onClassCreated) is reachable only after that branch has run.
     */
    private lateinit var batchCode: String
    /**
     * The id fields keep -1 when the matching extra is absent, the same default that onCreate
     * tests against.
     */
    private var courseId: Int = -1
    private var batchId: Int = -1
    private var ownerId: Int = -1
    private var ownerUid: Int = -1
    private var ownerName: String = ""

    companion object {
        /**
         * One request code serves both pickers; onActivityResult tells them apart by the returned
         * param_add_option_type extra.
         */
        private const val SELECT_ADD_OPTION_REQUEST = 1234
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_class)
        setSupportActionBar(toolbar)
        // Attaching comes before the extras check, so the presenter is initialised even when the
        // screen finishes at once, and onDestroy can still detach it.
        attachPresenter()
        // Only batch code, batch id and course id are required here; the owner extras are read
        // afterwards without being checked by this condition.
        if (intent == null || intent.getStringExtra("PARAM_BATCH_CODE") == null || intent.getIntExtra("PARAM_BATCH_ID", -1) == -1 || intent.getIntExtra("PARAM_COURSE_ID", -1) == -1) {
            showMessage("Error in displaying Batch !!")
            // Finishing here skips setupAdapter, so no adapter or click listeners are created for
            // this instance.
            finish()
        } else {
            batchCode = intent.getStringExtra("PARAM_BATCH_CODE")!!
            batchId = intent.getIntExtra("PARAM_BATCH_ID", -1)
            courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
            ownerId = intent.getIntExtra("PARAM_BATCH_OWNER_ID", -1)
            ownerName = intent.getStringExtra("PARAM_BATCH_OWNER_NAME")!!
            ownerUid = intent.getIntExtra("PARAM_BATCH_OWNER_UID", -1)
            presenter.setBatchId(batchId)
            presenter.setBatchDetails(batchCode, ownerUid, ownerName)
            setupAdapter()
        }
    }

    private fun attachPresenter() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupAdapter() {
        adapter = DayAdapter(arrayListOf(), this)
        rv_days.adapter = adapter
        setupClickListeners()
    }

    /**
     * A null data intent makes type null, so neither branch below runs and nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SELECT_ADD_OPTION_REQUEST -> {
                val type: AppConstants.ADD_OPTION_TYPE? = data?.getSerializableExtra("param_add_option_type") as? AppConstants.ADD_OPTION_TYPE
                when (resultCode) {
                    // OK replaces both the list and the selection and repaints the label in the
                    // filled colour.
                    Activity.RESULT_OK -> {
                        if (type == AppConstants.ADD_OPTION_TYPE.Subject) {
                            presenter.setSubjectList(data?.getParcelableArrayListExtra("param_selectable_list")
                                    ?: arrayListOf())
                            presenter.setSelectedSubject(data?.getParcelableExtra("param_selected_item"))
                            tv_select_subject.text = presenter.getSelectedSubject()?.name
                            tv_select_subject.setTextColor(this.resources.getColor(R.color.color_DE000000))
                        } else if (type == AppConstants.ADD_OPTION_TYPE.Faculty) {
                            presenter.setFacultyList(data?.getParcelableArrayListExtra("param_selectable_list")
                                    ?: arrayListOf())
                            presenter.setSelectedFaculty(data?.getParcelableExtra("param_selected_item"))
                            tv_select_faculty.text = presenter.getSelectedFaculty()?.name
                            tv_select_faculty.setTextColor(this.resources.getColor(R.color.color_DE000000))
                        }
                    }
                    // On cancel only the list is refreshed, which keeps any list the picker
                    // returned while leaving the previous selection untouched.
                    Activity.RESULT_CANCELED -> {
                        if (type == AppConstants.ADD_OPTION_TYPE.Subject) {
                            presenter.setSubjectList(data?.getParcelableArrayListExtra("param_selectable_list")
                                    ?: arrayListOf())
                        } else if (type == AppConstants.ADD_OPTION_TYPE.Faculty) {
                            presenter.setFacultyList(data?.getParcelableArrayListExtra("param_selectable_list")
                                    ?: arrayListOf())
                        }
                    }
                }
            }
        }
    }

    /**
     * Weekday indexes run 0 for Sunday to 6 for Saturday and must stay in step with the
     * index-to-view mapping in toggleDay.
     */
    private fun setupClickListeners() {
        sunText.setOnClickListener { toggleDay(0, AppConstants.DayOfWeek.SUNDAY.dayString) }
        monText.setOnClickListener {
            toggleDay(1, AppConstants.DayOfWeek.MONDAY.dayString)
        }
        tueText.setOnClickListener {
            toggleDay(2, AppConstants.DayOfWeek.TUESDAY.dayString)
        }
        wedText.setOnClickListener {
            toggleDay(3, AppConstants.DayOfWeek.WEDNESDAY.dayString)
        }
        thusText.setOnClickListener {
            toggleDay(4, AppConstants.DayOfWeek.THURSDAY.dayString)
        }
        friText.setOnClickListener {
            toggleDay(5, AppConstants.DayOfWeek.FRIDAY.dayString)
        }
        satText.setOnClickListener {
            toggleDay(6, AppConstants.DayOfWeek.SATURDAY.dayString)
        }
        ll_select_subject.setOnClickListener {
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.getSubjectList())
            intent.putExtra("param_selected_item", presenter.getSelectedSubject())
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Subject)
            // The subject picker gets the numeric batchId plus the course id, while the faculty
            // picker below gets the batchCode string as its option id.
            intent.putExtra("param_add_option_id", batchId)
            intent.putExtra("PARAM_ADD_SUBJECT_KEY", "batchId")
            intent.putExtra("PARAM_COURSE_KEY", courseId)
            startActivityForResult(intent, SELECT_ADD_OPTION_REQUEST)
        }
        ll_select_faculty.setOnClickListener {
            val intent = Intent(this@CreateClassActivity, SelectActivity::class.java)
            intent.putParcelableArrayListExtra("param_selectable_list", presenter.getFacultyList())
            intent.putExtra("param_selected_item", presenter.getSelectedFaculty())
            intent.putExtra("param_add_option_type", AppConstants.ADD_OPTION_TYPE.Faculty)
            intent.putExtra("param_add_option_id", batchCode)
            startActivityForResult(intent, SELECT_ADD_OPTION_REQUEST)
        }
        b_done.setOnClickListener {
            onDoneClicked()
        }
        // Preselect a day passed in by the caller
        if (intent.hasExtra("PARAM_DAY_SELECTED") && intent.hasExtra("PARAM_DAY_SELECTED_STR")) {
            val day = intent.getIntExtra("PARAM_DAY_SELECTED", -1)
            val dayString = intent.getStringExtra("PARAM_DAY_SELECTED_STR") ?: ""
            if (day != -1 && !TextUtils.isEmpty(dayString)) {
                toggleDay(day, dayString)
            }
        }

    }

    /**
     * If validation fails, the message has already been shown; a null adapter also ends the call
     * through the elvis return.
     */
    private fun onDoneClicked() {
        if (!isFormValid())
            return
        presenter.createClass(adapter?.getDays()
                ?: return, batchId)
    }

    override fun onDayToggled(dayNumber: Int, dayString: String?) {
        if (dayString != null) {
            toggleDay(dayNumber, dayString)
        }
    }

    // Selects the day if it is not in the list yet, otherwise removes it
    private fun toggleDay(dayNumber: Int, dayString: String) {
        // The list is rebuilt as a map keyed by dayNumber, so duplicate entries collapse into one.
        // For example, with [Mon(1)], toggling 1 removes Monday and resets its circle, while
        // toggling 3 adds DayV2(dayString, 3, true) and paints Wednesday blue.
        val currentListItems = adapter?.getDays()
        // A day number outside 0..6 maps to no view; the list is still rewritten through the map
        // but no day is added or removed.
        val textView: TextView? = when (dayNumber) {
            0 -> sunText
            1 -> monText
            2 -> tueText
            3 -> wedText
            4 -> thusText
            5 -> friText
            6 -> satText
            else -> null
        }
        val updatedMap: MutableMap<Int?, DayV2> = HashMap()
        currentListItems?.forEach { updatedMap[it.dayNumber] = it }
        if (textView != null) {
            ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity)
            if (updatedMap.containsKey(dayNumber)) {
                updatedMap.remove(dayNumber)
                textView.setTextColor(ContextCompat.getColor(this, R.color.color_DE000000))
                textView.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white, this@CreateClassActivity))
            } else {
                updatedMap[dayNumber] = DayV2(dayString, dayNumber, true)
                textView.setTextColor(ContextCompat.getColor(this, R.color.white))
                textView.setBackgroundDrawable(ErrorLogger.getDrawable(R.drawable.shape_circle_filled_white_blue, this@CreateClassActivity))
            }
        }
        // The new list follows the HashMap's iteration order, not the order in which days were
        // tapped.
        adapter?.setDays(updatedMap.values)
    }

    /**
     * Checks run in a fixed order: at least one day, then valid timings, then subject and faculty,
     * so only the first failure is reported.
     */
    private fun isFormValid(): Boolean {
        val days: ArrayList<DayV2> = adapter?.getDays() ?: arrayListOf()
        when {
            days.size < 1 -> {
                showMessage("Select at least one day for Class")
                return false
            }
            !isTimingValid(days) -> {
                showMessage(getString(R.string.batch_time_invalid))
                return false
            }
            (presenter.getSelectedSubject() == null || presenter.getSelectedSubject()?.id ?: -1 < 0) ||
                    (presenter.getSelectedFaculty() == null || presenter.getSelectedFaculty()?.id
                            ?: -1 < 0) -> {
                // This picks the message. For example, subject id 5 with faculty null gives
                // "Select faculty", and both missing gives the combined message.
                if (presenter.getSelectedSubject() == null || presenter.getSelectedSubject()?.id ?: -1 < 0) {
                    if (presenter.getSelectedFaculty() == null || presenter.getSelectedFaculty()?.id ?: -1 < 0) {
                        showMessage("Please select subject and faculty")
                        return false
                    }
                    showMessage("Select subject")
                    return false
                }
                showMessage("Select faculty")
                return false
            }
            else -> return true
        }

    }

    /**
     * The picker starts at the timing's current start or end value, and the chosen time is written
     * back into the same DayV2 object before the adapter row at adapterPosition is refreshed.
     */
    override fun showTimePicker(day: DayV2, timeIndex: Int, adapterPosition: Int, isStartTime: Boolean) {
        val timing = day.timingList[timeIndex]
        val selectedTime: String? = if (isStartTime) timing.dayStartTime else timing.dayEndTime
        val timePickerFragment = TimePickerFragment()
        timePickerFragment.setInitialTime(Day.getHour(selectedTime), Day.getMinute(selectedTime), false)
        // The new value is built as hour, colon, minute, then ":00", with each unit passed through
        // DateUtils2.formatTimeUnit, giving an hours:minutes:seconds string.
        timePickerFragment.setOnTimeSetListener { hour, minute ->
            val time = DateUtils2.formatTimeUnit(hour.toString()) + ":" + DateUtils2.formatTimeUnit(minute.toString()) + ":00"
            if (isStartTime) {
                day.timingList[timeIndex].dayStartTime = time
            } else {
                day.timingList[timeIndex].dayEndTime = time
            }
            adapter?.updateDay(day, adapterPosition)
        }
        timePickerFragment.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    // A selected day is invalid when its end time is not after its start time
    private fun isTimingValid(daysList: ArrayList<DayV2>?): Boolean {
        // An empty or null list returns false. Only days with isSelected set are checked, and a
        // timing fails when its end equals its start or parses earlier, for example start 10:00:00
        // with end 09:30:00.
        if (daysList?.size ?: 0 > 0) {
            daysList?.forEach { day ->
                day.timingList?.forEach { timing ->
                    if (day.isSelected && (timing.dayStartTime == timing.dayEndTime
                                    || DateUtils2.parseTime(timing.dayEndTime).before(DateUtils2.parseTime(timing.dayStartTime)))) {
                        return false
                    }
                }
            }
            return true
        } else
            return false
    }

    override fun onDestroy() {
        // Detaching comes before super.onDestroy so the presenter drops the view while the
        // activity is still alive.
        presenter.onDetach()
        super.onDestroy()
    }

    /**
     * This view callback updates the label only when a faculty is selected, so the placeholder
     * text stays otherwise.
     */
    override fun updateFacultyText() {
        if (presenter.getSelectedFaculty() != null) {
            tv_select_faculty.text = presenter.getSelectedFaculty()?.name
            tv_select_faculty.setTextColor(this.resources.getColor(R.color.color_DE000000))
        }
    }

    /**
     * Works the same as the faculty callback, but for the subject label.
     */
    override fun updateSubjectText() {
        if (presenter.getSelectedSubject() != null) {
            tv_select_subject.text = presenter.getSelectedSubject()?.name
            tv_select_subject.setTextColor(this.resources.getColor(R.color.color_DE000000))
        }
    }

    override fun onClassCreated() {
        // Any analytics failure is logged and swallowed, so the toast, the result and finish still
        // happen.
        try {
            val eventProperties = HashMap<String, Any>()
            eventProperties["ACTION"] = "Batch timing saved"
            eventProperties["batchId"] = batchId
            eventProperties["batchCode"] = batchCode
            EventTracker.INSTANCE.trackEvent(eventProperties, this@CreateClassActivity)
        } catch (ignore: Exception) {
            ErrorLogger.logException(ignore)
        }
        Toast.makeText(this, "Class Created Successfully", Toast.LENGTH_SHORT).show()
        val intent = Intent()
        // The caller receives the adapter's current day list under PARAM_DAYS together with
        // RESULT_OK.
        intent.putExtra("PARAM_DAYS", adapter?.getDays())
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Leaving through the home button finishes without setting a result, so the caller
            // sees the default cancelled result.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onViewReset() {
    }

    override fun onDataEmpty() {
    }
}
