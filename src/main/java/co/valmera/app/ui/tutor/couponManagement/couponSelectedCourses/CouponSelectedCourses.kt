/*
 * Shows the courses a coupon is assigned to as text rows in a scrolling vertical column built in
 * code, with no layout file. onCreate injects the DataManager, reads the coupon code and starts
 * one request. Its reply adds the rows on the main thread. The options menu shows Edit only when
 * the caller marked the coupon editable. Choosing Edit opens CouponCourseDetails and passes along
 * the code and minimum cart value from this screen's own intent. The request is kept so onDestroy
 * can dispose it.
 */
package co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.main.data.DataManager
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.kic.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The courses a coupon is given to (extra PARAM_COUPON_CODE): name and price. An editable list
 * (PARAM_IS_EDITABLE) offers Edit, the course choice of CouponCourseDetails from the coupon's
 * minimum order value (PARAM_MINIMUM_CART_VALUE).
 */
class CouponSelectedCourses : BaseActivity() {
    @Inject
    lateinit var dataManager: DataManager
    /**
     * Kept so onDestroy can cancel a reply that has not yet arrived.
     */
    private var request: Disposable? = null
    lateinit var courses: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before dataManager is used below; reading the lateinit field first would throw.
        activityComponent.inject(this)
        // A missing code becomes an empty string and the request is still sent.
        val code = intent.getStringExtra("PARAM_COUPON_CODE") ?: ""
        courses = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        setContentView(ScrollView(this).apply { addView(courses) })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Assigned Courses"
        // Asks for at most 100 courses, so only the first 100 can ever be listed.
        request = dataManager.api.getCouponCourses(mapOf("couponCode" to code, "limit" to "100"))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reply ->
                val list = reply.courseList?.courses ?: arrayListOf()
                // An empty or missing list shows one placeholder row. Otherwise each course gets
                // one row of name and price, with the price passed through toInt().
                if (list.isEmpty()) courses.addView(TextView(this).apply { text = "No courses assigned" })
                list.forEach { course ->
                    courses.addView(TextView(this).apply { text = "${course.name} · ${getString(R.string.rupee_symbol)} ${course.price.toInt()}" })
                }
            }, { showMessage("Something went wrong!!") })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "Edit"
        // The Edit item is hidden unless the extra is true, which is also its default when the
        // extra is absent.
        menu.findItem(R.id.option_1).isVisible = intent.getBooleanExtra("PARAM_IS_EDITABLE", false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        if (item.itemId == R.id.option_1) {
            // The edit-mode flags go to CouponCourseDetails, and the code and cart value strings
            // are passed on unchanged, even when they are null.
            startActivity(Intent(this, CouponCourseDetails::class.java)
                .putExtra(CouponCourseDetails.PARAM_COUPON_TYPE, CouponCourseDetails.SPECIFIC_COURSE_EDIT)
                .putExtra(CouponCourseDetails.PARAM_COUPON_COURSE_EDIT, true)
                .putExtra(CouponCourseDetails.PARAM_COUPON_CODE, intent.getStringExtra("PARAM_COUPON_CODE"))
                .putExtra(CouponCourseDetails.PARAM_MINIMUM_CART_VALUE, intent.getStringExtra("PARAM_MINIMUM_CART_VALUE")))
            return true
        }
        // Any other item goes to the base activity.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing first means a late reply cannot add rows to a destroyed activity.
        request?.dispose()
        super.onDestroy()
    }
}
