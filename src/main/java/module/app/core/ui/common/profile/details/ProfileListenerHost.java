package module.app.core.ui.common.profile.details;

/** A host of the profile's details part. */
public interface ProfileListenerHost {
    interface Listener {
    }
}
