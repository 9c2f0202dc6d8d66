/*
 * Shows a screen with a list of credit entries and a terms text. On creation it inflates the
 * layout, injects and binds its fields, and attaches itself to the presenter. It then asks the
 * presenter to load data, but only when isNetworkConnected reports a connection; otherwise it
 * shows a message and finishes before any load starts. Results arrive through the CreditInfoView
 * methods, which either fill the adapter and terms text or show an error and close the screen.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.ui.base.ActivityComponent;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.kic.R;

import java.util.ArrayList;

import javax.inject.Inject;

public class CreditInfoActivity extends BaseActivity implements CreditInfoView {

    @BindView(R.id.recycler_credit_info)
    public RecyclerView recyclerCreditInfo;
    @BindView(R.id.tv_credit_terms)
    public TextView tv_credit_terms;

    @Inject
    public MvpPresenter<CreditInfoView> presenter;

    /**
     * Created with an empty list in initViews and later refilled in place by showCreditInfo.
     */
    public CreditInfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because the binding step in injectDependencies looks
        // up views inside it.
        setContentView(R.layout.activity_credit_info);
        injectDependencies();
        // Runs last because it needs both the injected presenter and the bound RecyclerView.
        initViews();
    }

    @Override
    public ActivityComponent provideActivityComponent() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the back arrow enabled in setupToolbar, so it behaves like the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void injectDependencies() {
        // Injection fills the presenter, binding fills the view fields, and only then is the
        // activity attached as the presenter's view; reordering leaves one of these null when it
        // is used.
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Earn Coins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initViews() {
        setupToolbar();
        // Turns off the list's own nested scrolling, leaving scrolling to its parent.
        ViewCompat.setNestedScrollingEnabled(recyclerCreditInfo, false);
        adapter = new CreditInfoAdapter(new ArrayList<>(), this);
        recyclerCreditInfo.setAdapter(adapter);
        recyclerCreditInfo.setLayoutManager(new LinearLayoutManager(this));
        if (isNetworkConnected()) {
            presenter.loadCreditInfo();
        } else {
            // Offline, no load is attempted at all and the screen closes right after the message.
            showMessage("Internet connection error !!");
            finish();
        }
    }

    @Override
    public void showCreditInfo(CreditInfo creditInfo) {
        // Replaces every row of the adapter with the loaded items and sets the terms text from the
        // same object.
        adapter.updateItems(creditInfo.getCreditInfoItems());
        tv_credit_terms.setText(creditInfo.getTermsText());
    }

    @Override
    public void showError() {
        // An error closes the screen after the message rather than leaving an empty list on show.
        showMessage("Error showing credit values !!");
        finish();
    }
}
