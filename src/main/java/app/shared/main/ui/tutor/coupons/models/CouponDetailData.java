/*
 * Holds one coupon's details for display. No method here sets a field, so each getter returns
 * whatever filled the object. Labels and their colours are grouped in UsageExhaustedModel.
 */
package app.shared.main.ui.tutor.coupons.models;

import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponCountModel;

import java.util.ArrayList;

/**
 * A coupon as its details screen shows it. Start and end are epoch milliseconds ("-1": no end);
 * counts are usage, students, courses, minimum order, usage limit and usage per student.
 */
public class CouponDetailData {
    /**
     * A code paired with its label.
     */
    public static class CouponCode {
        private String label;
        private String code;

        public String getLabel() {
            return label;
        }

        public String getCode() {
            return code;
        }
    }

    private String amount;
    /**
     * usageExhausted, couponType and status each carry a text with its colour rather than a code.
     */
    private UsageExhaustedModel usageExhausted;
    /**
     * This field is a primitive, so it reads 0 when never set, while the other fields stay null.
     */
    private float minimumCartValue;
    private String couponUrl;
    private String createdBy;
    private String name;
    private UsageExhaustedModel couponType;
    private UsageExhaustedModel status;
    private CouponCode couponCode;
    private ArrayList<CouponCountModel> counts;
    /**
     * Both dates are kept as strings, so parse them before comparing, and test endDate for "-1"
     * first.
     */
    private String startDate;
    private String endDate;

    public String getAmount() {
        return amount;
    }

    public UsageExhaustedModel getUsageExhausted() {
        return usageExhausted;
    }

    public float getMinimumCartValue() {
        return minimumCartValue;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getName() {
        return name;
    }

    public UsageExhaustedModel getCouponType() {
        return couponType;
    }

    public UsageExhaustedModel getStatus() {
        return status;
    }

    public CouponCode getCouponCode() {
        return couponCode;
    }

    public ArrayList<CouponCountModel> getCounts() {
        return counts;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
