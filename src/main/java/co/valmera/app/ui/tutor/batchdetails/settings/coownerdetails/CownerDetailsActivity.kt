package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity

/** Adding (type 78) or showing (type 79) a batch's co-owner. Shortest form: names the batch. */
class CownerDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        title = if (intent.getIntExtra("param_cowner_type", 78) == 78) "Add Faculty" else "Faculty"
        setContentView(TextView(this).apply { text = batch?.name })
    }
}
