/*
 * Drives a category questionnaire shown in a bottom sheet. The presenter fetches categories, the
 * sheet displays them, and selection or Next events go back to the presenter to load further
 * categories. Submitting copies the chosen set and sends it to the presenter. Its success callback
 * closes the sheet and shows a thank-you dialog that navigates on by deeplink.
 */
package co.valmera.app.ui.common.chatV2.options

import android.os.Bundle
import android.text.TextUtils

import co.valmera.app.data.model.chatV2.Category
import co.valmera.app.data.model.chatV2.CategoryResponseModel
import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.kic.R

import co.valmera.app.ui.base.ActivityComponent
import shared.app.main.ui.common.chatv2.options.CategoryPresenter
import shared.app.main.ui.common.chatv2.options.CategoryView
import shared.app.main.ui.common.chatv2.options.OptionsBottomSheet
import co.valmera.app.ui.base.common.dialogs.ConfirmationDialog
import app.shared.core.utils.DeeplinkHandler

import javax.inject.Inject

class CategoryActivity : BaseActivity(), OptionsBottomSheet.Listener, CategoryView {

    private var optionsSheet: OptionsBottomSheet? = null
    private var selectedCategories: HashSet<Category> = HashSet()

    @Inject
    lateinit var presenter: CategoryPresenter<CategoryView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        // Injection must happen before onAttach and fetchCategories, since both use the injected
        // presenter.
        getActivityComponent().inject(this)
        presenter.onAttach(this)

        // The sheet is shown before fetching, so onCategoriesFetched and the progress callbacks
        // have a sheet to update.
        optionsSheet = OptionsBottomSheet(this)
        optionsSheet?.show(supportFragmentManager, "OptionsBottomSheet")
        presenter.fetchCategories()
    }

    override fun provideActivityComponent(): ActivityComponent? = null

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    /**
     * Back inside the sheet calls fetchCategories again instead of leaving the screen.
     */
    override fun onBackClicked() {
        presenter.fetchCategories()
    }

    override fun onCategoriesFetched(response: CategoryResponseModel.CategoryResponse) {
        optionsSheet?.showCategories(response)
    }

    override fun onNextClicked(selectedItems: HashSet<Category>) {
        presenter.loadNextCategories(selectedItems)
    }

    /**
     * An empty or null message falls back to the built-in text, so the non-null assertion only
     * runs on a non-empty message.
     */
    override fun onCategoriesSubmitted(message: String?, deeplinkModel: DeeplinkModel?) {
    optionsSheet?.dismiss()
        ConfirmationDialog(this, 3,
            R.drawable.ic_publish_dialog, "Thank You, ${presenter.getCurrentUser().name}!", if (TextUtils.isEmpty(message))
                "We will add you to a community group, where you can interact and learn with your coaching friends online."
            else message!!, "OKAY", object : ConfirmationDialog.ConfirmDialogListener {
                // The activity finishes first and then navigates, passing the current user's type
                // to the deeplink handler.
                override fun onPositiveClick(which: Int) {
                    finish()
                    // Without a deeplink from the server, fall back to the chats screen
                    if (deeplinkModel == null){
                        val deeplink = DeeplinkModel()
                        deeplink.screen = "SCREEN_CHATS"
                        DeeplinkHandler.DeeplinkNavigator(this@CategoryActivity, deeplink, presenter.getCurrentUser().type)
                    }else{
                        DeeplinkHandler.DeeplinkNavigator(this@CategoryActivity, deeplinkModel, presenter.getCurrentUser().type)
                    }
                }

                override fun onNegativeClick(which: Int) {

                }
            }, false).show()

    }

    /**
     * Replaces the previous selection with a copy of the sheet's set before submitting it.
     */
    override fun onSubmitClicked(selectedItems: HashSet<Category>) {
        selectedCategories.clear()
        selectedCategories.addAll(selectedItems)
        presenter.submitCategories(selectedCategories)
    }

    /**
     * Any change in selection is handled like Next: the presenter loads the categories that follow
     * from it.
     */
    override fun onSelectionChanged(selectedItems: HashSet<Category>) {
        presenter.loadNextCategories(selectedItems)
    }

    override fun closeScreen() {
        finish()
    }

    override fun hideOptionsProgress() {
        optionsSheet?.hideProgress()
    }

    override fun showOptionsProgress() {
        optionsSheet?.showProgress()
    }

}
