/*
 * Hosts a ResourcesFragment full-screen and points it at one folder by adding the folder's id to
 * the fragment's arguments. The fragment reports readiness back through ResourcesListener, and
 * only then are its resources loaded.
 */
package co.valmera.app.ui.common.freeresources.multilevelFolderDetails

import android.os.Bundle
import app.core.main.data.DataManager
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.batchdetails.resources.ResourcesFragment
import javax.inject.Inject

/**
 * A folder of study material (PARAM_ID, PARAM_FOLDER_NAME, param_batch_details, PARAM_FREE_RESOURCE):
 * what it holds, listed and opened as the Resources tab does, by its ResourcesFragment on the folder.
 */
class MultilevelFolderDetailsActivity : BaseActivity(), ResourcesFragment.ResourcesListener {
    @Inject
    lateinit var dataManager: DataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        title = intent.getStringExtra("PARAM_FOLDER_NAME")
        // After recreation the fragment manager restores the existing fragment, so returning here
        // avoids adding a second one on top.
        if (savedInstanceState != null) return
        val batch = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")
        val folder = ResourcesFragment.newInstance(batch, intent.getParcelableExtra("param_coowner_settings"),
            intent.getBooleanExtra("PARAM_FREE_RESOURCE", false), batch?.batchId ?: -1)
        // This is written into the arguments newInstance built, before the commit, so the fragment
        // has the parent folder when it starts. It is 0 when PARAM_ID is absent.
        folder.requireArguments().putInt("PARAM_PARENT_FOLDER", intent.getIntExtra("PARAM_ID", 0))
        supportFragmentManager.beginTransaction().replace(android.R.id.content, folder).commit()
    }

    /**
     * The fragment is found by its container id rather than kept in a field, so this also reaches
     * one restored after recreation.
     */
    override fun onFragmentReady() = (supportFragmentManager.findFragmentById(android.R.id.content) as ResourcesFragment).loadResources()

    /**
     * Whether the screen is allowed follows whether the data manager reports a login.
     */
    override fun isUserAllowed() = dataManager.isLoggedIn
}
