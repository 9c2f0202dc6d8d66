package co.valmera.app.ui.student.cms.instructions

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The instructions before a native test (PARAM_TEST_ID). Shortest working form. */
class InstructionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Test ${intent.getIntExtra("PARAM_TEST_ID", 0)}: read each question carefully." })
    }
}
