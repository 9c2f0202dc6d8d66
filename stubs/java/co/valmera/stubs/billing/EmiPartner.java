// Stand-in for the EMI credit partner's checkout (billing): every application answers not
// approved, unless a test itself has called setTestApproval.
package co.valmera.stubs.billing;

import android.os.Handler;
import android.os.Looper;

public final class EmiPartner {
    public interface Callback {
        void onApproved(String loanReference);

        void onDeclined(String reason);
    }

    private static String testLoanReference;
    private static long lastAmountPaise;

    private EmiPartner() {
    }

    /** Applies for EMI on the amount (paise); the callback hears the answer on the main thread. */
    public static void apply(long amountPaise, Callback callback) {
        lastAmountPaise = amountPaise;
        String approved = testLoanReference;
        testLoanReference = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (approved != null) {
                callback.onApproved(approved);
            } else {
                callback.onDeclined("EMI not approved");
            }
        });
    }

    /** For tests only: the next application is approved with this reference. */
    public static void setTestApproval(String loanReference) {
        testLoanReference = loanReference;
    }

    /** For tests only: the amount (paise) of the last application. */
    public static long getLastAmount() {
        return lastAmountPaise;
    }
}
