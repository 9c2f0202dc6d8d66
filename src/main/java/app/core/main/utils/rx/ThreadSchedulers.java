package app.core.main.utils.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The schedulers that network work runs on (io) and that results are delivered on (ui). */
@Singleton
public class ThreadSchedulers {
    @Inject
    public ThreadSchedulers() {
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
