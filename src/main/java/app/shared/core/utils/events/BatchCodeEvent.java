package app.shared.core.utils.events;

/** A batch got a new code: screens showing it load it under the new one. */
public class BatchCodeEvent {
    private final String batchCode;

    public BatchCodeEvent(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchCode() {
        return batchCode;
    }
}
