/*
 * Settings screen for one online batch, identified by the PARAM_BATCH_CODE extra. It offers two
 * actions: reordering tabs, which opens BatchTabsSettingsActivity with the same code, and deleting
 * the batch. Deletion goes through a RestrictionDialog whose listener asks the injected presenter
 * to delete. The presenter is attached in onCreate and detached in onDestroy. The presenter
 * reports back through showError, which either shows a message or sets result 70 and closes.
 */
package co.valmera.app.ui.common.videostore.batchdetail.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity
import co.valmera.kic.R
import kotlinx.android.synthetic.main.activity_online_batch_settings.*
import co.valmera.app.ui.common.utils.dialogs.RestrictionDialog
import co.valmera.app.ui.common.utils.listeners.RestrictionDialogListener
import shared.app.core.ui.common.videostore.batchdetail.settings.OnlineBatchSettingsView
import shared.app.core.ui.common.videostore.batchdetail.settings.Presenter
import co.valmera.app.utils.AppConstants
import javax.inject.Inject

class OnlineBatchSettingsActivity : BaseActivity(), OnlineBatchSettingsView{

    @Inject
    lateinit var presenter : Presenter<OnlineBatchSettingsView>
    /**
     * Set only through setBatchCode. getBatchCode throws if it is read before being set, which
     * onCreate prevents by finishing early when the extra is missing.
     */
    private lateinit var batchCode : String

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_batch_settings)
        // This local val shadows the field. The field is filled only through setBatchCode on the
        // next line.
        val batchCode = intent.getStringExtra("PARAM_BATCH_CODE")
        batchCode?.let { setBatchCode(it) }
        // With no code, the screen finishes before injection and listener setup. That is why
        // onDestroy checks whether the presenter was initialized.
        if(batchCode == null) return finish()
        initPresenter()
        setupClickListeners()
    }
    fun setupToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Settings"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returning true without inflating anything gives an empty options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun setupClickListeners(){
        setupToolbar()
        // These function references take a View, matching View.OnClickListener.
        ll_reorder_tabs.setOnClickListener(::onBatchTabsClicked)
        ll_delete.setOnClickListener(::onDeleteClicked)
    }
    private fun onBatchTabsClicked(view: View){
        onBatchTabsOderClicked()
    }
    fun onBatchTabsOderClicked(){
        startActivity(Intent(this, BatchTabsSettingsActivity::class.java).putExtra("PARAM_BATCH_CODE", getBatchCode()))
    }


    private fun onDeleteClicked(view: View){
        AppConstants.trackEvent(this,"Online batch delete")
        showDeleteConfirmation()
    }
    fun initPresenter(){
        getActivityComponent()
                .inject(this)
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        // The presenter is never injected when onCreate finished early, so detach only when it
        // was.
        if (::presenter.isInitialized) presenter.onDetach()
        super.onDestroy()
    }

    fun setBatchCode(code : String){
        this.batchCode = code
    }
    fun getBatchCode() : String{
        return batchCode
    }
    /**
     * A non-null error appears in a dismissable dialog. A null error instead sets result code 70
     * for the caller and closes the screen.
     */
    override fun showError(error: String?) {
        error?.let {
            AlertDialog.Builder(this)
                    .setMessage(it)
                    .setNeutralButton("OK") { dialog, which -> dialog.dismiss() }
                    .setCancelable(true)
                    .create().show()
        } ?: run {
            setResult(70)
            finish()
        }    }
    fun showDeleteConfirmation(){
        val restrictionDialog = RestrictionDialog.newInstance("Cancel","Delete batch",
                "Delete batch?",
                "Are you sure ? All the batch data including students, attendance, announcements etc will be deleted.")
        restrictionDialog.setListener(BatchDeleteListener(restrictionDialog,this))
        restrictionDialog.show(supportFragmentManager, RestrictionDialog.TAG)
    }
    /**
     * A nested class, not inner, so it holds the activity explicitly. On confirm it asks the
     * presenter to delete the current batch code and then closes the dialog.
     */
    class BatchDeleteListener(private val dialog: RestrictionDialog, private val activity: OnlineBatchSettingsActivity): RestrictionDialogListener{
        override fun onConfirm() {
            activity.presenter.deleteBatch(activity.getBatchCode())
            dialog.dismiss()
        }

        override fun onCancel() {
            dialog.dismiss()
        }

    }

}
