package main.app.core.ui.common.profile.sections;

import co.valmera.app.ui.base.BaseFragment;

/** The profile's sections part; its host implements Listener. */
public class ProfileSectionsFragment extends BaseFragment {
    public interface Listener {
    }
}
