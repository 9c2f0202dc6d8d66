/*
 * Shows a course's resell permissions in one of two modes: view (type 0) or update (type 1).
 * Callers build the intent with newIntent, and onCreate reads back the same keys.
 * setupRecyclerView sets up the toolbar, the adapter, the divider and the Done button. In update
 * mode, Done returns the adapter's current items to the caller with RESULT_OK. In view mode,
 * tapping a permission highlights the header, shows the owner disclaimer toast and vibrates
 * briefly. Every tap is reported to Analytics first, whatever the mode.
 */
package co.valmera.app.ui.common.videostore.batchdetail.overview.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import co.valmera.app.data.model.videostore.overview.ResellPermissionModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_course_resell_permissions.*
import co.valmera.app.analytics.events.Analytics
import co.valmera.app.ui.common.utils.ViewUtils
import shared.app.core.ui.common.utils.decoration.DividerItemDecorator
import shared.app.core.ui.common.videostore.batchdetail.overview.permissions.ResellPermissionsAdapter

class CourseResellPermissionsActivity : BaseActivity(), ResellPermissionsAdapter.Listener {

    private var permissionsList: ArrayList<ResellPermissionModel>? = null
    private var permissionsAdapter: ResellPermissionsAdapter? = null
    private var courseId: Int = 0
    private var courseName: String? = null
    private var type: Int = 0 // 0 -> view, 1 -> update
    private var title : String ?= null

    companion object {
        /**
         * These extra keys must match the ones read in onCreate. Title is always put here, so a
         * screen opened through newIntent always has PARAM_TITLE.
         */
        fun newIntent(context: Context, courseId : Int, courseName : String, title: String, courseResellList : ArrayList<ResellPermissionModel> , type : Int) =
                Intent(context, CourseResellPermissionsActivity::class.java)
                        .putExtra("PARAM_COURSE_ID", courseId)
                        .putExtra("PARAM_COURSE_NAME", courseName)
                        .putExtra("PARAM_TITLE", title)
                        .putExtra("PARAM_TYPE", type)
                        .putExtra("PARAM_PERMISSIONS_LIST", courseResellList)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_resell_permissions)
        permissionsList = intent.getParcelableArrayListExtra<ResellPermissionModel>("PARAM_PERMISSIONS_LIST")
        courseId = intent.getIntExtra("PARAM_COURSE_ID", 0)
        type = intent.getIntExtra("PARAM_TYPE", 0)
        courseName = intent.getStringExtra("PARAM_COURSE_NAME")
        // Without the extra, title stays null and setupToolbar falls back to "Edit Permissions".
        if(intent.hasExtra("PARAM_TITLE")) {
            title = intent.getStringExtra("PARAM_TITLE")
        }
        injectDependencies()
        setupRecyclerView()
    }

    fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    fun setupToolbar(){
        toolbar_permission_resell.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar_permission_resell)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A title that is null or an empty string both give "Edit Permissions".
        supportActionBar?.title = if(title.isNullOrEmpty()) "Edit Permissions" else title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Leaving this way sets no result here, so the caller gets Android's default
                // RESULT_CANCELED.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupRecyclerView() {
        // The toolbar is set up from here, so onCreate needs only this call to prepare both the
        // toolbar and the list.
        setupToolbar()
        // The adapter starts empty and is attached before the items are added further down. A null
        // permissionsList leaves the list empty.
        permissionsAdapter = ResellPermissionsAdapter(this, arrayListOf(), this, type)

        rv_course_permissions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_course_permissions.adapter = permissionsAdapter
        // The !! throws if the divider drawable cannot be resolved.
        val itemDivider = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        rv_course_permissions.addItemDecoration(itemDivider)
        permissionsList?.let { permissionsAdapter?.addItems(it) }

        // Done is shown only in update mode.
        btn_done.setVisibility(if(type == 1) View.VISIBLE else View.GONE)

        btn_done.setOnClickListener {onDoneClicked(it) }
    }

    private fun onDoneClicked(view: View?) {
        if(type == 1) {
            val returnIntent = Intent().apply {
                // The edited items go back under the same key newIntent used for the input, so the
                // caller reads its result with the key it already knows.
                putExtra("PARAM_PERMISSIONS_LIST", permissionsAdapter?.getItems())
            }
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }else{
            onBackPressed()
        }
    }

    /**
     * Analytics runs for every tap in either mode. A null courseName is sent as "", but a null
     * label throws at the !!.
     */
    override fun onPermissionSelected(permissionModel: ResellPermissionModel) {
        Analytics.trackResellerPermissionClick(this, hashMapOf<String, Any>().apply {
            put("courseId", courseId)
            put("courseName", courseName ?: "")
            put("resellerPermissionLabel", permissionModel.label!!)
        })
        if(type == 0) {  //Done only for the view purpose
            // tv_header is a synthetic view that may be null, so the highlight is skipped when the
            // view is absent.
            this.tv_header?.let { ViewUtils.highlightView(it) }
            Toast.makeText(this, getString(R.string.owner_change_permission_disclaimer), Toast.LENGTH_SHORT)
                .show()
           val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // On API 26 and up, this is a 100 ms one-shot at default amplitude (-1). Older
               // devices use the plain 100 ms call.
               vibrator.vibrate(VibrationEffect.createOneShot(100, -1))
           }else{
               vibrator.vibrate(100)
           }
        }
    }

}
