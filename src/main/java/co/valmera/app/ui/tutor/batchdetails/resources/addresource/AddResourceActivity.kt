/*
 * Builds a form in code with two text fields and a button. A tap posts the typed title and link to
 * the injected API as a YOUTUBE resource. The request body also carries the parent folder from
 * PARENT_FOLDER_ID, which is 0 when absent, and carries the batch code unless PARAM_FREE_RESOURCE
 * is set. On success the activity hands its own launching intent back with RESULT_OK and closes;
 * on failure it shows the error text and stays open.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/** Adds a YouTube video to a batch's (or the free) study material. Returns RESULT_OK. */
class AddResourceActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills dataManager, which the click handler below reads through the lateinit property.
        activityComponent.inject(this)
        title = "New Video"
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        val name = EditText(this).apply { hint = "Title" }
        val link = EditText(this).apply { hint = "YouTube link" }
        val save = Button(this).apply { text = "Add" }
        save.setOnClickListener {
            // isBlank treats whitespace-only input as empty, so "  " in either field stops the
            // request before anything is sent.
            if (name.text.isBlank() || link.text.isBlank()) {
                showMessage("Enter the title and the link")
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("title", name.text.toString().trim())
                addProperty("key", link.text.toString().trim())
                addProperty("type", "YOUTUBE")
                // isHidden is always sent as 0 from this screen.
                addProperty("isHidden", 0)
                addProperty("folderId", intent.getIntExtra("PARENT_FOLDER_ID", 0))
                // With PARAM_FREE_RESOURCE true the body has no batchCode key at all; otherwise
                // the key holds the passed batch's code.
                if (!intent.getBooleanExtra("PARAM_FREE_RESOURCE", false)) addProperty("batchCode", batch?.batchCode)
            }
            // The request runs on the io scheduler and its result is handled on the main thread.
            // The disposable is kept so onDestroy can drop a reply that is still pending.
            disposables.add(dataManager.api.addResource(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, { showMessage(AttendancePresenter.message(it)) }))
        }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(name); addView(link); addView(save) })
    }

    override fun onDestroy() {
        // Clearing pending subscriptions keeps a late reply from calling finish or showMessage on
        // a destroyed activity.
        disposables.clear()
        super.onDestroy()
    }
}
