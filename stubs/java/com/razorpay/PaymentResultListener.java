// Stand-in for Razorpay's checkout SDK (billing; not used for real here): the listener of a payment.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
