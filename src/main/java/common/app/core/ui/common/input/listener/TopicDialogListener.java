package common.app.core.ui.common.input.listener;

/** The choice made in TopicDialogFragment, with the text entered. */
public interface TopicDialogListener {
    void onDone(String topicName);

    void onCancel(String topicName);
}
