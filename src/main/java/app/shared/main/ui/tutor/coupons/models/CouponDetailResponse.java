/*
 * The reply holding one coupon's details, which CouponDetailsPresenter passes to
 * showCouponDetails.
 */
package app.shared.main.ui.tutor.coupons.models;

public class CouponDetailResponse {
    private CouponDetailData data;

    public CouponDetailData getData() {
        return data;
    }
}
