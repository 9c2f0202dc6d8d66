/*
 * Shows a name field and a Save button that creates or renames a study-material folder on the
 * server, then finishes with RESULT_OK. PARAM_TYPE 5 or 6 calls the update endpoint with PARAM_ID;
 * any other value calls create. The request body carries the trimmed name, the parent folder and,
 * when given, the batch code.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Creates (PARAM_TYPE 2 free, 3 batch) or renames (5 free, 6 batch, PARAM_ID) a folder of study
 * material; a batch's folder names the batch (PARAM_BATCH_RESOURCE). Returns RESULT_OK.
 */
class NewFolderActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // A missing PARAM_TYPE defaults to 2, the create path.
        val type = intent.getIntExtra("PARAM_TYPE", 2)
        title = if (type == 5 || type == 6) "Edit folder" else "New folder"
        // For a rename, PARAM_NAME prefills the current name; when it is absent the field starts
        // empty.
        val name = EditText(this).apply { hint = "Folder name"; setText(intent.getStringExtra("PARAM_NAME")) }
        val save = Button(this).apply { text = "Save" }
        save.setOnClickListener {
            // Blank or whitespace-only names are refused before any request is sent.
            if (name.text.isBlank()) {
                name.error = "Enter a name"
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("name", name.text.toString().trim())
                // A missing parent folder is sent as 0.
                addProperty("parentId", intent.getIntExtra("PARAM_PARENT_FOLDER", 0))
                intent.getStringExtra("PARAM_BATCH_RESOURCE")?.let { addProperty("batchCode", it) }
            }
            // A rename without PARAM_ID sends -1 as the folder id.
            val request = if (type == 5 || type == 6) dataManager.api.updateResourceFolder(intent.getIntExtra("PARAM_ID", -1), body)
            else dataManager.api.createResourceFolder(body)
            disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                setResult(Activity.RESULT_OK)
                finish()
            }, { showMessage(AttendancePresenter.message(it)) }))
        }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(name); addView(save) })
    }

    override fun onDestroy() {
        // Clearing disposes requests still in flight, so their callbacks do not run on a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
