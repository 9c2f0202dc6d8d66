/*
 * Fluent builder for the object graph: builder() starts it, appModule stores the module, and
 * build() hands that module to a new AppComponentHolder.
 */
package app.core.main.di.component;

import app.core.main.di.module.AppModule;

/** Builds the application's AppComponentHolder from its AppModule. */
public class AppComponentBuilder {
    private AppModule appModule;

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public AppComponentBuilder appModule(AppModule appModule) {
        this.appModule = appModule;
        return this;
    }

    /**
     * appModule must be set first, because the holder's constructor calls methods on the module it
     * receives.
     */
    public AppComponentHolder build() {
        return new AppComponentHolder(appModule);
    }
}
