package app.core.main.data.source.repository;

import app.core.main.data.DataManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The logged-in user's data, read through the DataManager. */
@Singleton
public class UserRepository {
    private final DataManager dataManager;

    @Inject
    public UserRepository(DataManager dataManager) {
        this.dataManager = dataManager;
    }
}
