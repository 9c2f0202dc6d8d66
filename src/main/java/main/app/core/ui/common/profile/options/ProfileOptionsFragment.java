package main.app.core.ui.common.profile.options;

import co.valmera.app.ui.base.BaseFragment;

/** The profile's options part; its host implements Listener. */
public class ProfileOptionsFragment extends BaseFragment {
    public interface Listener {
    }
}
