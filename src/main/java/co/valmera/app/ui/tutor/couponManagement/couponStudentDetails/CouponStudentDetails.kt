/*
 * Lists the students eligible for a coupon, page by page, and lets an editable screen open
 * CouponStudentSelection to change them. onCreate attaches the presenter and reads the coupon code
 * and editable flag from the intent. setupRecyclerView then asks the presenter for the first page,
 * and a scroll listener asks for later ones. Results come back through onStudentsFetched, which
 * either replaces the list and sets the count, empty state and Edit option, or appends a page.
 * studentCount and isEditable are shared by the options menu and the two toolbar helpers, so the
 * Edit item stays hidden until a non-empty list is known.
 */
package co.valmera.app.ui.tutor.couponManagement.couponStudentDetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponStudentBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection
import co.valmera.kic.R

import kotlinx.android.synthetic.main.coupon_studentlist.*

import co.valmera.app.ui.base.ActivityComponent
import shared.app.core.ui.tutor.coupon.students.CouponStudentDetailsPresenter
import shared.app.core.ui.tutor.coupon.students.CouponStudentDetailsView
import shared.app.core.ui.tutor.coupon.students.StudentListAdapter

import javax.inject.Inject

class CouponStudentDetails : BaseActivity(), CouponStudentDetailsView {

    /**
     * Read from the "PARAM_COUPON_CODE" extra, so it is null if the caller sent none. It is passed
     * to every fetch and to the selection screen.
     */
    var couponCode : String? = null

    @Inject
    lateinit var presenter: CouponStudentDetailsPresenter<CouponStudentDetailsView>
    var adapter: StudentListAdapter? = null
    /**
     * Stays null until a successful fetch. Every visibility check treats null as 0, so the Edit
     * item stays hidden until then.
     */
    var studentCount: Int? = null
    var isEditable: Boolean = false

    companion object {

        const val PARAM_IS_EDITABLE = "PARAM_IS_EDITABLE"

    }

    override fun provideActivityComponent(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.coupon_studentlist)

        // The presenter is attached before setupRecyclerView, which starts the first fetch.
        // couponCode is read before that call so the first request carries the code.
        setUpPresenter()

        setupToolbar()

        couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
        isEditable = intent.getBooleanExtra(PARAM_IS_EDITABLE, false)

        setupRecyclerView()

        // Opens the same edit flow as the toolbar's Edit item. onStudentsFetched makes this button
        // visible only when the list is empty and the screen is editable.
        emptyStateStudent.findViewById<Button>(R.id.empty_button).setOnClickListener {
            val intent = Intent(this,CouponStudentSelection::class.java)
            intent.putExtra("PARAM_COUPON_COURSE_EDIT",true)
            intent.putExtra("PARAM_COUPON_CODE",couponCode)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        menu.findItem(R.id.option_1).title = "Edit"
        // For example, isEditable true with studentCount null gives 0 > 0, so the item is hidden.
        // With studentCount 3 it is shown.
        menu.findItem(R.id.option_1).isVisible = isEditable && (studentCount ?: 0) > 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home ->
                onBackPressed()

            // Starts CouponStudentSelection in edit mode for this coupon, the same intent as the
            // empty-state button.
            R.id.option_1 -> {
                val intent = Intent(this,CouponStudentSelection::class.java)
                intent.putExtra("PARAM_COUPON_COURSE_EDIT",true)
                intent.putExtra("PARAM_COUPON_CODE",couponCode)
                startActivity(intent)
            }

            else ->
                return super.onOptionsItemSelected(item)
        }
        // Home and Edit are consumed here. Any other item goes to the superclass.
        return true
    }

    /**
     * Before the options menu is inflated into the toolbar findItem returns null; the menu then
     * takes the same visibility when it is created.
     */
    fun updateEditOption(){
        toolbar.menu.findItem(R.id.option_1)?.isVisible = isEditable && (studentCount ?: 0) > 0
    }

    fun hideEditOption(){
        toolbar.menu.findItem(R.id.option_1)?.isVisible = false
    }

    /**
     * When success is true, the count, empty state, Edit option and full list are all replaced.
     * Otherwise the page's students are only appended to the adapter.
     */
    override fun onStudentsFetched(success: Boolean, model: CouponStudentBaseModel?) {
        if(success){
            studentCount = model?.data?.code?.studentCount
            // A missing count leaves studentCount null, which is not equal to 0, so it takes the
            // else branch.
            if (studentCount == 0) {
                emptyStateStudent.visibility = View.VISIBLE
                hideEditOption()
                if (isEditable)
                    emptyStateStudent.findViewById<Button>(R.id.empty_button).visibility = View.VISIBLE
            }
            else {
                updateEditOption()
                emptyStateStudent.visibility = View.GONE
                // For example, a count of 12 reads "STUDENT LIST (12)".
                selectedCount.text = "STUDENT LIST (" + "$studentCount" + ")"
                adapter?.setStudents(model?.data?.code?.students)
            }
        }else{
            adapter?.addStudents(model?.data?.code?.students)
        }
    }

    fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        adapter = StudentListAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // The first page is requested with true before the scroll listener exists. Later pages
        // pass false, so their results are appended.
        presenter.fetchStudents(true,couponCode)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                val numItems = recyclerView.adapter?.itemCount

                // Load the next page once the last item is visible.
                if (lastVisibleItemPos + 1 == numItems && !presenter.isLoading() && presenter.hasMore()) {
                    presenter.fetchStudents(false,couponCode)
                }

            }
        })
    }

    fun setUpPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Eligible Students"
    }

}
