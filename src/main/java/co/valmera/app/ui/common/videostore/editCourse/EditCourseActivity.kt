/*
 * Builds a vertical form with two fields and a Save button in code, fills it from the course
 * overview, and on Save sends the trimmed name and description as the course settings. All calls
 * go into one CompositeDisposable that is cleared in onDestroy. Callers start the screen through
 * getIntent and check for RESULT_OK on return.
 */
package co.valmera.app.ui.common.videostore.editCourse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.videostore.base.StorePresenter
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** The owner edits an online course's name and description; saved: RESULT_OK. */
class EditCourseActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun getIntent(context: Context, courseId: Int): Intent = Intent(context, EditCourseActivity::class.java).putExtra("PARAM_COURSE_ID", courseId)
    }

    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // Falls back to -1 when the extra is missing, and both calls then still run with that id.
        val courseId = intent.getIntExtra("PARAM_COURSE_ID", -1)
        val name = EditText(this).apply { hint = "Course name" }
        val description = EditText(this).apply { hint = "Description" }
        val save = Button(this).apply { text = "Save" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(name, description, save).forEach { addView(it) }
        })
        // If the overview arrives after the user has started typing, setText replaces what was
        // typed.
        disposables.add(dataManager.api.getCourseOverview(courseId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null anywhere along the chain leaves the field empty.
                name.setText(it.data?.overViewCourseModel?.details?.name)
                description.setText(it.data?.overViewCourseModel?.details?.description)
            }, { showMessage(StorePresenter.errorMessage(it)) }))
        save.setOnClickListener {
            // isBlank also rejects a name made only of spaces; the description may be left empty.
            if (name.text.isBlank()) return@setOnClickListener showMessage("Enter the course name")
            val body = JsonObject().apply {
                addProperty("name", name.text.toString().trim())
                addProperty("description", description.text.toString().trim())
            }
            disposables.add(dataManager.api.updateCourseSettings(courseId, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setResult(RESULT_OK)
                    // The screen closes only on success. On an error it stays open with the typed
                    // text, so Save can be tried again.
                    finish()
                }, { showMessage(StorePresenter.errorMessage(it)) }))
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
