package main.app.core.ui.tutor.home;

import app.core.main.data.DataManager;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.main.home.BasePresenter2;
import co.valmera.app.ui.main.home.HomeView;

import javax.inject.Inject;

/** The tutor home's presenter: the batches tab's FAB and the tracking switch. */
public class HomePresenter<V extends HomeView> extends BasePresenter2<V> {
    public static final String PREF_KEY_BATCH_COUNT = "PREF_KEY_BATCH_COUNT";

    @Inject
    public HomePresenter(DataManager dataManager) {
        super(dataManager);
    }

    /** Whether the batches list's own add button takes the FAB's place (no: its "Add batch" header shows beside it). */
    public boolean isFabVisible() {
        return false;
    }

    /** Whether the tutor's batches tab last loaded any batch. */
    public boolean hasBatches() {
        String count = dataManager.getString(PREF_KEY_BATCH_COUNT);
        return count != null && Integer.parseInt(count) > 0;
    }

    public boolean isTrackingEnabled() {
        return ValmeraApplication.isTrackingEnabled;
    }
}
