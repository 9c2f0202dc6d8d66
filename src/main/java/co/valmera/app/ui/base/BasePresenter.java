package co.valmera.app.ui.base;

import app.core.main.data.DataManager;
import app.core.main.utils.rx.ThreadSchedulers;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * The base of the screens' presenters: the attached view, the data source, and server calls run
 * on the io scheduler with their results delivered on the main thread while a view is attached.
 */
public class BasePresenter<V> {
    private final DataManager dataManager;
    private final ThreadSchedulers schedulers;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private V view;

    public BasePresenter(DataManager dataManager, ThreadSchedulers schedulers) {
        this.dataManager = dataManager;
        this.schedulers = schedulers;
    }

    public void onAttach(V view) {
        this.view = view;
    }

    public void onDetach() {
        disposables.clear();
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /** Runs the call; its answer or error reaches the callback only while the view is attached. */
    protected <T> void call(Single<T> single, Consumer<T> onSuccess, Consumer<Throwable> onError) {
        disposables.add(single.subscribeOn(schedulers.io()).observeOn(schedulers.ui()).subscribe(
                result -> {
                    if (view != null) {
                        onSuccess.accept(result);
                    }
                },
                error -> {
                    if (view != null) {
                        onError.accept(error);
                    }
                }));
    }

    /** The server's message for a failed call, else the error's own. */
    public static String errorMessage(Throwable error) {
        String message = serverMessage(error);
        return message != null ? message : error.getMessage();
    }

    /** The server's {"message": ...} of a failed call; null if it sent none. */
    public static String serverMessage(Throwable error) {
        if (error instanceof retrofit2.HttpException) {
            try {
                retrofit2.Response<?> response = ((retrofit2.HttpException) error).response();
                if (response != null && response.errorBody() != null) {
                    com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                    if (body.has("message")) {
                        return body.get("message").getAsString();
                    }
                }
            } catch (Exception ignored) {
                // fall through
            }
        }
        return null;
    }
}
