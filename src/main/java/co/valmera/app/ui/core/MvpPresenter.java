package co.valmera.app.ui.core;

/** A screen's presenter, bound to its view type V. */
public interface MvpPresenter<V> {
}
