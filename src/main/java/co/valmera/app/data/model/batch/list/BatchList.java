package co.valmera.app.data.model.batch.list;

/** A batch as the fee filters list it: its numeric id and name. */
public class BatchList {
    private int batchId;
    private String name;

    public int getBatchId() {
        return batchId;
    }

    public String getName() {
        return name;
    }
}
