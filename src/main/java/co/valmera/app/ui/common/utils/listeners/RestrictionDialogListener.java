package co.valmera.app.ui.common.utils.listeners;

/** RestrictionDialog's buttons: the positive one confirms, the negative one cancels. */
public interface RestrictionDialogListener {
    void onConfirm();

    void onCancel();
}
