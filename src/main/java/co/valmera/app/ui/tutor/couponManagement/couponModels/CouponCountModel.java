package co.valmera.app.ui.tutor.couponManagement.couponModels;

/** One of a coupon's counts: a label and its value ("No Limit", "All" or a number). */
public class CouponCountModel {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
