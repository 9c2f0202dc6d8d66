package main.app.core.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.kic.R;

/** The page of a tab whose screen this version of the app doesn't know. */
public class PlaceholderFragment extends BaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        text.setText(R.string.nothing_here);
        text.setPadding(32, 32, 32, 32);
        return text;
    }
}
