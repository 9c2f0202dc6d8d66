package co.valmera.app.ui.tutor.grow.videos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.data.model.grow.videos.TemplateForm
import co.valmera.app.ui.base.BaseActivity

/** The promo-video form, in its shortest form: it opens on a TemplateForm and shows its fields. */
class VideoEditFormActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context, form: TemplateForm, editable: Boolean, categoryType: String?): Intent =
            Intent(context, VideoEditFormActivity::class.java).putExtra("PARAM_FORM", form)
                .putExtra("PARAM_EDITABLE", editable).putExtra("PARAM_CATEGORY_TYPE", categoryType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val form = intent.getSerializableExtra("PARAM_FORM") as? TemplateForm
        title = form?.title
        setContentView(TextView(this).apply { text = form?.fields?.joinToString("\n") { "${it.label}: ${it.value ?: ""}" } })
    }
}
