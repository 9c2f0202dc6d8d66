/*
 * A one-field form, built in code, that adds a subject to a batch. The batch arrives as a
 * parcelable extra, and the screen closes at once without it. Save trims the text, refuses an
 * empty name and posts a JSON body with the name and the batch id. On success it sets the result
 * with the batch it was given and finishes.
 */
package co.valmera.app.ui.tutor.createbatch.batchupdate

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The shortest form of the batch-details editor (the assign-test screen opens it when the batch
 * has no subjects, the batch overview to edit its details): a subject taught in the batch is
 * added, then it returns 12311 with the batch.
 */
class UpdateBatchActivity : BaseActivity() {
    /**
     * Holds the latest save request so onDestroy can dispose it.
     */
    private var saving: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() alone would not stop onCreate; the return keeps it from building views with no
        // batch.
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details") ?: run { finish(); return }
        val subject = EditText(this).apply { hint = "Subject you teach" }
        val save = Button(this).apply { text = "SAVE" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(subject)
            addView(save)
        })
        save.setOnClickListener {
            val name = subject.text.toString().trim()
            // A name of only spaces trims to empty and is refused here without any request.
            if (name.isEmpty()) {
                Toast.makeText(this, "Enter a subject", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val body = JsonObject().apply {
                addProperty("name", name)
                addProperty("batchId", batch.batchId)
            }
            saving = (application as co.valmera.app.ValmeraApplication).userPrefs.api.addSubject(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The batch returned is the one received, put back into the launching intent;
                    // the reply's content is not read.
                    setResult(12311, intent.putExtra("param_batch_details", batch))
                    finish()
                }, { showError(it.message ?: "Could not save") })
        }
    }

    override fun onDestroy() {
        // Drops a pending save so its callback cannot finish an already destroyed screen.
        saving?.dispose()
        super.onDestroy()
    }
}
