package module.app.core.ui.common.widgets.listener;

/** The buttons of a TopicDialogFragment: the text entered goes to onSubmit. */
public interface TopicDialogListener {
    void onCancel(String cancelText);

    void onSubmit(String value);
}
