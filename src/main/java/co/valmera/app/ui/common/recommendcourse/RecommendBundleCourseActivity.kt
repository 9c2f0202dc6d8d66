/*
 * Shows the course parsed from the COURSE_OVERVIEW_MODEL JSON. On Continue, it hands the payable
 * amount and the order id to CommonOnlinePayActivity. When that screen returns with data, the
 * payment is verified against the same order id, with state and coupon extras taken from this
 * screen's own intent. The answer decides whether to finish with RESULT_OK or show an error.
 */
package co.valmera.app.ui.common.recommendcourse

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity
import co.valmera.app.ui.common.videostore.base.StoreOrders
import co.valmera.app.ui.common.videostore.base.StorePresenter
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Before paying for a course that has a recommended bundle: shows the course (COURSE_OVERVIEW_MODEL)
 * and pays its order (ORDER_ID); a verified payment returns RESULT_OK.
 */
class RecommendBundleCourseActivity : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    private val disposables = CompositeDisposable()
    private var course: GetOverviewModel.OverViewCourseModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        // A missing extra makes Gson return null, which leaves the title empty and sends the
        // amount as 0.
        course = Gson().fromJson(intent.getStringExtra("COURSE_OVERVIEW_MODEL"), GetOverviewModel.OverViewCourseModel::class.java)
        val pay = Button(this).apply { text = "Continue to pay" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = course?.details?.name })
            addView(pay)
        })
        pay.setOnClickListener {
            // Request code 6009 ties the pay screen's answer to onActivityResult; the order id is
            // sent with orderId as its label.
            startActivityForResult(Intent(this, CommonOnlinePayActivity::class.java)
                .putExtra("PARAM_AMOUNT", course?.priceDetails?.totalPayableAmount ?: 0)
                .putExtra("PARAM_ID", intent.getStringExtra("ORDER_ID"))
                .putExtra("PARAM_ID_LABEL", "orderId"), 6009)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled payment or a reply without data ends here, and the user stays on this screen
        // to try again.
        if (requestCode != 6009 || resultCode != RESULT_OK || data == null) return
        // Missing string extras become empty strings, except the redemption id and coupon code,
        // which pass through as null. The amount comes from the pay screen's reply, or 0 if
        // absent.
        val body = StoreOrders.payment(data.getStringExtra("PARAM_RAZORPAY_ID") ?: "", data.getLongExtra("PARAM_AMOUNT", 0), false,
            intent.getStringExtra("PARAM_STATE") ?: "", null, intent.getIntExtra("PARAM_IS_COUPON_APPLIED", 0),
            intent.getStringExtra("PARAM_REDEMPTION_ID"), intent.getStringExtra("PARAM_COUPON_CODE"))
        disposables.add(dataManager.api.verifyStorePayment(intent.getStringExtra("ORDER_ID") ?: "", body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The screen finishes only after verification succeeds; on error it stays open
                // with the message.
                setResult(RESULT_OK)
                finish()
            }, { showMessage(StorePresenter.errorMessage(it)) }))
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}
