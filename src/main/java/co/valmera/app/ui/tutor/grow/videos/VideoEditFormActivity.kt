/*
 * Shows a TemplateForm either as read-only "label: value" text or as one EditText per field, built
 * in code. inject runs straight after super.onCreate, because dataManager is used only after
 * injection. In editable mode Create copies the trimmed inputs back into the form's fields by
 * index and stops at the first required field left empty. It then serializes the whole form with
 * Gson, adds categoryType and posts it to the template's requests path; success closes the screen.
 */
package co.valmera.app.ui.tutor.grow.videos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.base.BaseActivity
import com.google.gson.Gson
import common.app.core.ui.tutor.attendance.AttendancePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The promo-video form (PARAM_FORM): its fields, read-only or, when PARAM_EDITABLE, to fill; Create
 * sends the filled form (with PARAM_CATEGORY_TYPE) to the server as a video request.
 */
class VideoEditFormActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context, form: TemplateForm, editable: Boolean, categoryType: String?): Intent =
            Intent(context, VideoEditFormActivity::class.java).putExtra("PARAM_FORM", form)
                .putExtra("PARAM_EDITABLE", editable).putExtra("PARAM_CATEGORY_TYPE", categoryType)
    }

    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // A missing extra makes this cast throw.
        val form = intent.getSerializableExtra("PARAM_FORM") as TemplateForm
        title = form.title
        if (!intent.getBooleanExtra("PARAM_EDITABLE", false)) {
            // A null value shows as empty, e.g. "Name: ".
            setContentView(TextView(this).apply { text = form.fields.joinToString("\n") { "${it.label}: ${it.value ?: ""}" } })
            return
        }
        // inputs keeps field order, which the copy by index in the click handler depends on.
        val inputs = form.fields.map { field -> EditText(this).apply { hint = field.label; setText(field.value) } }
        val create = Button(this).apply { text = "Create" }
        create.setOnClickListener {
            form.fields.forEachIndexed { i, field -> field.value = inputs[i].text.toString().trim() }
            // Only the first missing field is reported, e.g. "Enter Title"; nothing is sent until
            // it is filled.
            form.fields.firstOrNull { it.required && it.value.isNullOrEmpty() }?.let {
                showMessage("Enter ${it.label}")
                return@setOnClickListener
            }
            // A null category type is added as a JSON null.
            val body = Gson().toJsonTree(form).asJsonObject.apply { addProperty("categoryType", intent.getStringExtra("PARAM_CATEGORY_TYPE")) }
            disposables.add(dataManager.api.createItem("video_templates/${form.templateId}/requests", body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showMessage("Your video is requested")
                    finish()
                }, { showMessage(AttendancePresenter.message(it)) }))
        }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; inputs.forEach(::addView); addView(create) })
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
