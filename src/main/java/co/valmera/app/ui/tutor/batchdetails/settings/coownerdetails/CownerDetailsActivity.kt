/*
 * Builds a form with name and mobile fields, two permission check boxes and a Save button. In add
 * mode the fields take input; otherwise they show the passed owner's values and are disabled. Save
 * sends one person, wrapped in a faculties request, to addBatchMembers for the batch's code. The
 * add form sends name and mobile, the other form sends the owner's id, and both send each
 * permission as 1 or 0. Success sets RESULT_OK and closes; failure shows the error text.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.batch.settings.BatchOwner
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * A batch's (param_batch_details) co-owner: type 78 (param_cowner_type) adds one by name and mobile
 * number, type 79 shows one (param_cowner_details); the owner sets what they may do (batch edit,
 * student management). Returns RESULT_OK.
 */
class CownerDetailsActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    /**
     * Holds the latest save request so onDestroy can dispose it; each tap on Save reassigns it.
     */
    private var saving: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // Without batch details there is no batch code to send to, so the screen closes at once.
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details") ?: run { finish(); return }
        val owner = intent.getParcelableExtra<BatchOwner>("param_cowner_details")
        // A missing extra counts as 78 and opens the add form; any other value opens the form for
        // an existing owner.
        val add = intent.getIntExtra("param_cowner_type", 78) == 78
        title = if (add) "Add Faculty" else "Faculty"
        val name = EditText(this).apply { hint = "Name"; setText(owner?.name); isEnabled = add }
        val mobile = EditText(this).apply { hint = "Mobile number"; inputType = InputType.TYPE_CLASS_PHONE; setText(owner?.mobile); isEnabled = add }
        // A box starts ticked only when the permission is exactly 1; a null owner leaves both
        // boxes unticked.
        val edit = CheckBox(this).apply { text = "Can edit the batch's details"; isChecked = owner?.batchEditPermission == 1 }
        val students = CheckBox(this).apply { text = "Can manage students"; isChecked = owner?.studentManagementPermission == 1 }
        val save = Button(this).apply { text = "Save" }
        save.setOnClickListener {
            // Only adding needs a mobile number; the name may stay blank.
            if (add && mobile.text.isBlank()) {
                showMessage("Enter the mobile number")
                return@setOnClickListener
            }
            val person = JsonObject().apply {
                if (add) {
                    addProperty("name", name.text.toString().trim())
                    addProperty("mobile", mobile.text.toString().trim())
                } else addProperty("id", owner?.id)
                addProperty("batchEditPermission", if (edit.isChecked) 1 else 0)
                addProperty("studentManagementPermission", if (students.isChecked) 1 else 0)
            }
            // people is an array even for one person, the same shape
            // AddStudentFromContactsActivity sends for several.
            val body = JsonObject().apply { addProperty("type", "faculties"); add("people", JsonArray().apply { add(person) }) }
            saving = dataManager.api.addBatchMembers(batch.batchCode, body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { showMessage(AttendancePresenter.message(it)) })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(name, mobile, edit, students, save).forEach(::addView)
        })
    }

    override fun onDestroy() {
        saving?.dispose()
        super.onDestroy()
    }
}
