package core.common.app.ui.base;

/** The base of a screen's view model; a screen without one returns null from getViewModel(). */
public abstract class BaseViewModel {
}
