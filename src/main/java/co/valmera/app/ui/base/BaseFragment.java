package co.valmera.app.ui.base;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.kic.R;

import javax.inject.Inject;

/** The base of the app's fragments: what BaseActivity offers, seen from a fragment. */
public abstract class BaseFragment extends Fragment {
    @Inject
    ViewModelProvider.Factory vmFactory;

    public ActivityComponent getActivityComponent() {
        return ((BaseActivity) requireActivity()).getActivityComponent();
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

    // issue 3: homes and drawer: the home tabs' loading.
    private boolean dataLoaded;

    /** Loads the tab's data; the home calls it when the tab is first shown. */
    public void loadData() {
        dataLoaded = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /** Loads the tab's data again. */
    public void refreshData() {
        loadData();
    }

    public boolean isHiddenFragment() {
        return isHidden();
    }
}
