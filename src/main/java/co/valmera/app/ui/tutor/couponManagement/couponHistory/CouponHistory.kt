/*
 * Fetches a coupon's history entries and adds one text row per entry to a scrolling column. Each
 * row shows the entry's action and its at timestamp, formatted as day, month, year and 12-hour
 * time. Rows are added from the last array element to the first. An empty array shows a single
 * placeholder row, a failed request shows a generic message, and the up arrow acts as back.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHistory

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.DateUtils2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject

/** A coupon's history (extra PARAM_COUPON_CODE): what was done to it and when, newest first. */
class CouponHistory : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    /**
     * Kept so onDestroy can dispose the request and no row is added after the activity is gone.
     */
    private var request: Disposable? = null
    lateinit var entries: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        val code = intent.getStringExtra("PARAM_COUPON_CODE") ?: ""
        entries = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        setContentView(ScrollView(this).apply { addView(entries) })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "History of $code"
        request = dataManager.api.getCouponHistory(code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val list = reply.getAsJsonArray("data")
                if (list.size() == 0) entries.addView(TextView(this).apply { text = "No history yet" })
                // Walks from the last index down to 0, so entries A, B, C become rows C, B, A.
                // With an empty array the loop runs zero times.
                for (i in list.size() - 1 downTo 0) {
                    val entry = list[i].asJsonObject
                    // Date(Long) takes milliseconds since the epoch, so at is read in that unit.
                    val at = DateUtils2.formatDate(Date(entry.get("at").asLong), "dd MMM yyyy, hh:mm a")
                    entries.addView(TextView(this).apply { text = "${entry.get("action").asString} · $at" })
                }
            }, { showMessage("Something went wrong!!") })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the action bar's up arrow, enabled in onCreate; a tap on it behaves
        // like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
