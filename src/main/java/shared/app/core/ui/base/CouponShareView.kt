package shared.app.core.ui.base

/** The coupon share screen: it shows nothing from its presenter. */
interface CouponShareView
