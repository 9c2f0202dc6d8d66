/*
 * One instalment of a student's fee, passed between screens through GsonParcelable. Its fields
 * have getters only; userFeeId links it to its FeeRecord.
 */
package co.valmera.app.data.model.payments.transactions;

import co.valmera.app.data.model.base.GsonParcelable;

/** One instalment of a student's fee (dueDate in GMT, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"). */
public class FeeTransaction extends GsonParcelable {
    /**
     * Parcelable needs a static CREATOR; creator is given this class so parcels are rebuilt as
     * FeeTransaction objects.
     */
    public static final Creator<FeeTransaction> CREATOR = creator(FeeTransaction.class);

    private int id;
    private int userFeeId;
    private String transactionName;
    private int instalmentNumber;
    private double discountedAmount;
    private int taxType;
    private double taxValue;
    /**
     * Kept as the raw GMT string in the pattern above; callers must parse it before comparing
     * dates.
     */
    private String dueDate;
    private String remarks;
    /**
     * Flags arrive as ints rather than booleans.
     */
    private int isActive;
    private int ezEMIActive;
    private Student student;
    /**
     * A Java boolean, so it reads as false when the data leaves it out.
     */
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }

    public int getId() {
        return id;
    }

    public int getUserFeeId() {
        return userFeeId;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public int getInstalmentNumber() {
        return instalmentNumber;
    }

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public int getTaxType() {
        return taxType;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getEzEMIActive() {
        return ezEMIActive;
    }

    public Student getStudent() {
        return student;
    }

    /**
     * Carries only the student's name.
     */
    public static class Student {
        private String name;

        public String getName() {
            return name;
        }
    }
}
