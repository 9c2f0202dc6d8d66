package co.valmera.app.ui.common.freeresources.multilevelFolderDetails

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.ui.base.BaseActivity

/** A folder of study material (PARAM_FOLDER_NAME, PARAM_ID). Shortest form: its name. */
class MultilevelFolderDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("PARAM_FOLDER_NAME")
        setContentView(TextView(this).apply { text = title })
    }
}
