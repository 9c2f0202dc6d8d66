package app.shared.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/** Shares texts through the apps on the device: WhatsApp, or whichever the user picks. */
public class ShareHelper2 {
    private static final ShareHelper2 INSTANCE = new ShareHelper2();

    public static ShareHelper2 getInstance() {
        return INSTANCE;
    }

    /** Shares a coupon code with the message (and the image's address, if any) on WhatsApp. */
    public void shareOnWhatsApp(Context context, String message, String imageUrl, String couponCode) {
        StringBuilder text = new StringBuilder();
        if (couponCode != null) {
            text.append("Use coupon code ").append(couponCode).append("\n");
        }
        text.append(message);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            text.append("\n").append(imageUrl);
        }
        Intent intent = textIntent(text.toString()).setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(textIntent(text.toString()), "Share"));
        }
    }

    /** Shares a coupon: its amount and code, and the link to the store. */
    public void shareCoupon(Context context, String link, String amount, String couponCode) {
        String text = "Get " + (amount == null ? "a discount" : amount) + " with coupon code " + couponCode + "\n" + link;
        context.startActivity(Intent.createChooser(textIntent(text), "Share coupon"));
    }

    /** A course's expiryDateType to its label. */
    public java.util.Map<Integer, String> getExpiryTypes() {
        java.util.Map<Integer, String> types = new java.util.HashMap<>();
        types.put(1, "Days");
        types.put(2, "Months");
        types.put(3, "Years");
        return types;
    }

    /** Shares the link, with the text before it when there is one. */
    public void shareLink(Context context, String link, String text) {
        String body = text == null || text.isEmpty() ? link : text + "\n" + link;
        context.startActivity(Intent.createChooser(textIntent(body), "Share via"));
    }

    private static Intent textIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    // Batch details
    /** Shares a text through whichever app the user picks. */
    public void shareText(String text, Context context) {
        context.startActivity(Intent.createChooser(textIntent(text), "Share"));
    }
}
