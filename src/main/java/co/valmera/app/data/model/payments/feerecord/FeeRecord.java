package co.valmera.app.data.model.payments.feerecord;

import co.valmera.app.data.model.base.GsonParcelable;

/** A student's fee record (its instalments are the transactions with this userFeeId). */
public class FeeRecord extends GsonParcelable {
    public static final Creator<FeeRecord> CREATOR = creator(FeeRecord.class);

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
