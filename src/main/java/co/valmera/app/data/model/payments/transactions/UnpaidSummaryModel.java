package co.valmera.app.data.model.payments.transactions;

/** The total still unpaid under the current filters, and the tutor's tax rate. */
public class UnpaidSummaryModel {
    private UnpaidSummary unpaidSummary;

    public UnpaidSummary getUnpaidSummary() {
        return unpaidSummary;
    }

    public static class UnpaidSummary {
        private double amount;
        private double taxValue;

        public double getAmount() {
            return amount;
        }

        public double getTaxValue() {
            return taxValue;
        }
    }
}
