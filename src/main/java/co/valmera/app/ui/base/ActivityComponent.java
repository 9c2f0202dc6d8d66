package co.valmera.app.ui.base;

import app.core.main.di.component.AppComponentHolder;

/** An activity's view of the object graph: inject(target) fills the target's @Inject fields. */
public class ActivityComponent {
    private final AppComponentHolder appComponent;

    public ActivityComponent(AppComponentHolder appComponent) {
        this.appComponent = appComponent;
    }

    public void inject(Object target) {
        appComponent.inject(target);
    }
}
