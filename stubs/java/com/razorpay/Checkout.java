// Stand-in for Razorpay's checkout SDK (billing): every payment answers unpaid (an error to the
// activity's PaymentResultListener), unless a test itself has called setTestPaymentId.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    private static String testPaymentId;
    private static JSONObject lastOptions;

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /** Opens the payment for the options' amount; the activity hears the outcome. */
    public void open(Activity activity, JSONObject options) {
        lastOptions = options;
        String paid = testPaymentId;
        testPaymentId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            PaymentResultListener listener = (PaymentResultListener) activity;
            if (paid != null) {
                listener.onPaymentSuccess(paid);
            } else {
                listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed");
            }
        });
    }

    /** For tests only: the next payment succeeds with this payment id. */
    public static void setTestPaymentId(String paymentId) {
        testPaymentId = paymentId;
    }

    /** For tests only: the options of the last payment opened. */
    public static JSONObject getLastOptions() {
        return lastOptions;
    }
}
