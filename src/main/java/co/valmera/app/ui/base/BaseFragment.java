package co.valmera.app.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.Unbinder;
import co.valmera.app.ValmeraApplication;
import co.valmera.kic.R;

import javax.inject.Inject;

/** The base of the app's fragments: what BaseActivity offers, seen from a fragment. */
public abstract class BaseFragment extends Fragment {
    @Inject
    ViewModelProvider.Factory vmFactory;

    private boolean loaded;

    public ActivityComponent getActivityComponent() {
        return ((BaseActivity) requireActivity()).getActivityComponent();
    }

    /** Whether the fragment has loaded its data (tabs load lazily, when first shown). */
    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Loads (again) what the fragment shows. */
    public void refreshContent() {
    }

    public ViewModelProvider.Factory getVmFactory() {
        return vmFactory;
    }

    public String getOrganizationId() {
        return getString(R.string.valmera_org_id);
    }

    public boolean isNetworkConnected() {
        return ((BaseActivity) requireActivity()).isNetworkConnected();
    }

    public void showToast(int messageId) {
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        ((BaseActivity) requireActivity()).showMessage(message);
    }

    public void onError(String message) {
        if (message != null) {
            showMessage(message);
        }
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void hideKeyboard() {
        ((BaseActivity) requireActivity()).hideKeyboard();
    }

    // Homes and drawer: the home tabs' loading.
    /** Loads the tab's data; the home calls it when the tab is first shown. */
    public void loadData() {
        loaded = true;
    }

    public boolean isDataLoaded() {
        return loaded;
    }

    /** Loads the tab's data again. */
    public void refreshData() {
        loadData();
    }

    public boolean isHiddenFragment() {
        return isHidden();
    }

    // The tab fragments' life cycle (ChatsListFragment): whether the host asked for data, the
    // views bound by ButterKnife, the first load on the first resume, permission requests.
    public boolean performApiWork;
    private Unbinder unbinder;
    private boolean loadRequested;

    public void bindViews(Unbinder unbinder) {
        this.unbinder = unbinder;
    }

    /** The object graph, from the application: a host may return no component of its own. */
    public ActivityComponent getFragmentComponent() {
        return new ActivityComponent(((ValmeraApplication) requireActivity().getApplication()).appComponentHolder);
    }

    /** True while the fragment is resumed and shown. */
    public boolean isUserVisible() {
        return isResumed() && !isHidden();
    }

    /** Records that the data was asked for; the first resume asks only when nothing was. */
    public void requestLoad(boolean requested) {
        this.loadRequested = requested;
    }

    public Context getHostContext() {
        return requireActivity();
    }

    public void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsSafely(int requestCode, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            onPermissionResult(requestCode, true);
        } else {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        boolean granted = results.length > 0;
        for (int r : results) {
            granted &= r == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, granted);
    }

    public void onPermissionResult(int requestCode, boolean isPermissionGranted) {
    }

    /** Called with the fragment's view once it is made, holding its empty-state views. */
    public void onEmptyViewInflated(View view) {
    }

    /** Called when the fragment comes into view without its data asked for yet. */
    public void refreshOnFocus() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onEmptyViewInflated(view);
        onViewCreated(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (performApiWork && !loadRequested) {
            refreshOnFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /** Sets up the fragment's views once its root view is made (initViews). */
    public void initRootView(android.view.ViewGroup root) {
        initViews(root);
    }

    public void initViews(View view) {
    }

    // Batch details
    private android.widget.ProgressBar loader;

    /** Called with the fragment's view once it is made. */
    public void onViewCreated(View view) {
    }

    /** The view the loader shows over. */
    public void setupRootView(android.view.ViewGroup root) {
        loader = new android.widget.ProgressBar(root.getContext());
        loader.setVisibility(View.GONE);
        root.addView(loader);
    }

    public void showLoader() {
        setLoadingState(true);
    }

    public void hideLoader() {
        setLoadingState(false);
    }

    public void setLoadingState(boolean loading) {
        if (loader != null) {
            loader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void showMessageRes(int messageId) {
        showToast(messageId);
    }

    public void showErrorMessage(int messageId) {
        showToast(messageId);
    }

    public BaseActivity requireBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    /** The message in a dialog the user dismisses (the tests tab's access errors). */
    public void showErrorDialog(int messageId) {
        showAlert(getString(messageId));
    }
}
