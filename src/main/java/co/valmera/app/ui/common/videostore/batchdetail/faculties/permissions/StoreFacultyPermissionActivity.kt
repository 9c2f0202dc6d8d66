/*
 * Shows a faculty's permission rules: it reads a FacultyPermissionModel from the launching intent,
 * shows its line1 as the header text, and lists every doList entry followed by every dontList
 * entry. Each entry is wrapped in a FacultyPermissionTextModel whose flag is true for do entries
 * and false for don't entries. onCreate sets the layout first because setupToolbar and
 * setupRecyclerView reach views through synthetic layout references. The toolbar's back arrow
 * closes the screen.
 */
package co.valmera.app.ui.common.videostore.batchdetail.faculties.permissions

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionModel
import co.valmera.app.data.model.videostore.overview.faculty.FacultyPermissionTextModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_store_faculty_permission.*
import shared.app.core.ui.common.videostore.batchdetail.faculties.permissions.FacultyPermissionAdapter

class StoreFacultyPermissionActivity : BaseActivity() {

    private lateinit var adapter: FacultyPermissionAdapter
    private var facultyPermission: FacultyPermissionModel? = null
    /**
     * setupRecyclerView appends to this list without clearing it, so it is filled once per
     * onCreate and handed to the adapter as is.
     */
    private var permissionTexts = arrayListOf<FacultyPermissionTextModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_faculty_permission)
        setupToolbar()
        // The launching intent must carry this extra. If it is missing, the value is null and the
        // !! on the next line throws a NullPointerException.
        facultyPermission = intent.getParcelableExtra("param_faculty_permission")
        tv_faculty_permission_text.text = facultyPermission!!.line1
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        // Do entries go in first, then don't entries. For example, doList [a, b] and dontList [c]
        // give [(a, true), (b, true), (c, false)]. Either list being null throws at its !!.
        facultyPermission?.doList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, true))
        }

        facultyPermission?.dontList!!.forEach {
            permissionTexts.add(FacultyPermissionTextModel(it, false))
        }

        with(rv_faculty_permission) {
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@StoreFacultyPermissionActivity)
            addItemDecoration(DividerItemDecoration(this@StoreFacultyPermissionActivity, DividerItemDecoration.VERTICAL))
            // The activity field and the RecyclerView property are both named adapter. The
            // qualified this picks the activity field, and the plain this on the next line picks
            // the RecyclerView.
            this@StoreFacultyPermissionActivity.adapter = FacultyPermissionAdapter(this@StoreFacultyPermissionActivity, permissionTexts)
            this.adapter = this@StoreFacultyPermissionActivity.adapter
        }
    }

    fun setupToolbar() {
        toolbar_faculty_permission.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_faculty_permission)
        supportActionBar?.title = getString(R.string.store_faculty_permission)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After finishing, control still falls through to super, whose return value is passed
            // back.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
