// Stand-in for the payment gateway's checkout (Razorpay in the app's build): no money moves here.
// It answers unpaid to every checkout; only a test's own call to payNextCheckoutForTest() makes
// the next checkout succeed, with a made-up payment id.
package co.valmera.stubs.billing;

import java.util.UUID;

public final class PaymentGateway {
    private static boolean payNext;

    private PaymentGateway() {
    }

    /** Test-only: the next checkout is paid. */
    public static synchronized void payNextCheckoutForTest() {
        payNext = true;
    }

    /** A checkout of the amount (paise) for an order or item: the payment id, or null when unpaid. */
    public static synchronized String checkout(String orderOrItemId, long amount) {
        if (!payNext) {
            return null;
        }
        payNext = false;
        return "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
    }
}
