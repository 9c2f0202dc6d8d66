package co.valmera.app.ui.common.leaderboard

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A test's leaderboard (PARAM_BATCH_TEST_ID, PARAM_TEST_ID, PARAM_LIMIT). Shortest working form. */
class LeaderBoardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Top ${intent.getIntExtra("PARAM_LIMIT", 0)}" })
    }
}
