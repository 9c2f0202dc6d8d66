package co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/** Adding students (or, with PARAM_ADD_FACULTY, faculty) from the contacts. Shortest form. */
class AddStudentFromContactsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = if (intent.getBooleanExtra("PARAM_ADD_FACULTY", false)) "Add faculty from contacts" else "Add students from contacts"
        setContentView(TextView(this).apply { text = intent.getStringExtra("PARAM_BATCH_CODE") })
    }
}
