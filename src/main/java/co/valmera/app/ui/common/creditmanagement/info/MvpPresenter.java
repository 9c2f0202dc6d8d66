/*
 * Fetches the organisation's credit info through the data manager's API and passes either the
 * result or a bare failure signal to the attached view.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.content.Context;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.kic.R;

import javax.inject.Inject;

/** Loads the credit info of the user's organisation for CreditInfoActivity. */
public class MvpPresenter<V extends CreditInfoView> extends BasePresenter<V> {
    private final String orgId;

    @Inject
    public MvpPresenter(Context context, DataManager dataManager, ThreadSchedulers schedulers) {
        super(dataManager, schedulers);
        // The organisation id is read once from a string resource at construction, so every load
        // asks for the same organisation.
        orgId = context.getString(R.string.valmera_org_id);
    }

    public void loadCreditInfo() {
        // The failure callback drops the throwable, so the view learns only that loading failed,
        // not why.
        call(getDataManager().getApi().getCreditInfo(orgId),
                info -> getView().showCreditInfo(info),
                error -> getView().showError());
    }
}
