package co.valmera.app.event.coupon;

/** Sent on the app's event bus when a coupon has been created or edited. */
public class CouponCreatedEvent {
}
