/*
 * Holds a notification's recipient choice while the user edits it, using this activity's own
 * intent as the store. The caller's extras seed it. pick sends one type's current choice to
 * RecipientDetailsActivity, onActivityResult writes the answer back under that type's keys, and
 * labels redraws the counts from the same extras. done copies both types' extras into the result,
 * plus the app-downloads entry when it is ticked.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import co.valmera.app.data.model.notifications.RecipientModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity

/**
 * A notification's recipients, in their shortest form: batches and courses (each picked in
 * RecipientDetailsActivity) and the app-downloads group; Done returns them to the composer.
 */
class NotificationRecipientsActivity : BaseActivity() {
    /**
     * The single app-downloads recipient, which done returns only while the checkbox is ticked.
     */
    private val appDownloads = RecipientModel(1, "All app downloads")
    private lateinit var batches: TextView
    private lateinit var courses: TextView
    private lateinit var downloads: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Select recipients"
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        batches = TextView(this).apply { setPadding(48, 36, 48, 36); setOnClickListener { pick("batch") } }
        courses = TextView(this).apply { setPadding(48, 36, 48, 36); setOnClickListener { pick("course") } }
        // Starts ticked whenever the caller's intent already carried the app-downloads extra,
        // whatever its value.
        downloads = CheckBox(this).apply { text = appDownloads.name; isChecked = intent.hasExtra("PARAM_APP_DOWNLOADS_OBJECT") }
        root.addView(batches)
        root.addView(courses)
        root.addView(downloads)
        root.addView(Button(this).apply { text = "Done"; setOnClickListener { done() } })
        setContentView(root)
        labels()
    }

    private fun labels() {
        // Counts come from the selected arrays only, and an absent array shows 0. For example,
        // three picked batches and no courses give Batches (3 selected) and Courses (0 selected).
        batches.text = "Batches (${intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_BATCHES_ARRAY")?.size ?: 0} selected)"
        courses.text = "Courses (${intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_COURSES_ARRAY")?.size ?: 0} selected)"
    }

    private fun pick(type: String) {
        val key = if (type == "batch") "BATCHES" else "COURSES"
        // The details screen always receives lists, empty when this type has no choice yet, and 0
        // for select-all when none was passed. Request code 143 is matched again in
        // onActivityResult.
        startActivityForResult(Intent(this, RecipientDetailsActivity::class.java)
            .putExtra("PARAM_RECIPIENT_TYPE", type)
            .putExtra("PARAM_ALL_SELECTED", intent.getIntExtra("PARAM_ALL_${key}_SELECTED", 0))
            .putExtra("PARAM_SELECTED_ARRAY", intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_${key}_ARRAY") ?: ArrayList<RecipientModel>())
            .putExtra("PARAM_UNSELECTED_ARRAY", intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_${key}_ARRAY") ?: ArrayList<RecipientModel>()), 143)
    }

    /** RecipientDetailsActivity answers with result code 143; its selection is kept in this screen's intent. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 143 && resultCode == 143 && data != null) {
            // Only a returned type of course maps to COURSES; anything else, including a missing
            // type, is stored as BATCHES.
            val key = if (data.getStringExtra("PARAM_RECIPIENT_TYPE") == "course") "COURSES" else "BATCHES"
            // Writing into this activity's intent makes the answer the input both of the next pick
            // for this type and of done.
            intent.putExtra("PARAM_SELECTED_${key}_ARRAY", data.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_ARRAY"))
            intent.putExtra("PARAM_UNSELECTED_${key}_ARRAY", data.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_ARRAY"))
            intent.putExtra("PARAM_ALL_${key}_SELECTED", data.getIntExtra("PARAM_ALL_SELECTED", 0))
            labels()
        }
    }

    private fun done() {
        val out = Intent()
        for (key in listOf("BATCHES", "COURSES")) {
            out.putExtra("PARAM_SELECTED_${key}_ARRAY", intent.getParcelableArrayListExtra<RecipientModel>("PARAM_SELECTED_${key}_ARRAY"))
            out.putExtra("PARAM_UNSELECTED_${key}_ARRAY", intent.getParcelableArrayListExtra<RecipientModel>("PARAM_UNSELECTED_${key}_ARRAY"))
            // The fallback here is -1, not the 0 that pick sends, so the composer gets -1 for a
            // type whose select-all state was never set.
            out.putExtra("PARAM_ALL_${key}_SELECTED", intent.getIntExtra("PARAM_ALL_${key}_SELECTED", -1))
        }
        if (downloads.isChecked) out.putExtra("PARAM_APP_DOWNLOADS_OBJECT", appDownloads)
        setResult(Activity.RESULT_OK, out)
        finish()
    }
}
