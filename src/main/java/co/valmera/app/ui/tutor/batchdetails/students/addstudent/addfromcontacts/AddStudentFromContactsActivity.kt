/*
 * Reads the device's phone contacts once READ_CONTACTS is granted, asking for the permission when
 * it is missing, and lists each name with its number in a multiple-choice list. contacts and the
 * ListView rows share positions, so add maps each checked row index back to its pair. add then
 * posts the chosen pairs to addBatchMembers as people of type students or faculties. An empty
 * selection is refused before any request, and a denied permission leaves the list empty with a
 * message.
 */
package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The device's contacts (name and number) to tick; Add puts them into the batch's (PARAM_BATCH_CODE)
 * students, or with PARAM_ADD_FACULTY its faculties, and returns RESULT_OK.
 */
class AddStudentFromContactsActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()
    /**
     * Name and number pairs in query order; index i here is row i of the list.
     */
    private val contacts = ArrayList<Pair<String, String>>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        val faculty = intent.getBooleanExtra("PARAM_ADD_FACULTY", false)
        title = if (faculty) "Add faculty from contacts" else "Add students from contacts"
        list = ListView(this).apply { choiceMode = ListView.CHOICE_MODE_MULTIPLE }
        val add = Button(this).apply { text = "Add" }
        add.setOnClickListener { add(if (faculty) "faculties" else "students") }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 makes the list take the space left above the button.
            addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(add)
        })
        // CONTACTS identifies this permission request.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) load() else askPermissions(CONTACTS, Manifest.permission.READ_CONTACTS)
    }

    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        if (granted) load() else showMessage("Allow access to the contacts to add from them")
    }

    private fun load() {
        // Rows are sorted by display name. A null cursor leaves the list empty, and use closes the
        // cursor even if reading throws.
        contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME)?.use {
            // The query runs over phone entries, so a contact with two numbers gives two rows.
            while (it.moveToNext()) contacts.add(it.getString(0) to it.getString(1))
        }
        // Each row shows the name above the number, split by a line break.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, contacts.map { "${it.first}\n${it.second}" })
    }

    private fun add(type: String) {
        val people = JsonArray()
        // If rows 0 and 2 are checked, people gets two objects holding those rows' names and
        // numbers.
        contacts.forEachIndexed { i, (name, number) ->
            if (list.isItemChecked(i)) people.add(JsonObject().apply { addProperty("name", name); addProperty("mobile", number) })
        }
        if (people.size() == 0) {
            showMessage("Select the contacts to add")
            return
        }
        val body = JsonObject().apply { addProperty("type", type); add("people", people) }
        // The batch code is read from the intent at send time and goes to the same endpoint
        // CownerDetailsActivity uses.
        disposables.add(dataManager.api.addBatchMembers(intent.getStringExtra("PARAM_BATCH_CODE"), body)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                setResult(Activity.RESULT_OK)
                finish()
            }, { showMessage(AttendancePresenter.message(it)) }))
    }

    override fun onDestroy() {
        // Drops a pending request so its reply can't set a result on or finish a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    private companion object {
        const val CONTACTS = 436
    }
}
