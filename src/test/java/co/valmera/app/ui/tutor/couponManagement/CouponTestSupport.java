/*
 * Shared helpers for the coupon screen tests. They seed and read coupons directly in the test
 * server's coupon collection, and find what the screens show: view text, list rows, the latest
 * toast and the latest dialog. Seeding and lookup both synchronize on the TestServer instance, so
 * they take the same lock.
 */
package co.valmera.app.ui.tutor.couponManagement;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.TestServer;
import co.valmera.kic.R;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;

/** Seed coupons of a test's own, and what the coupon screens show. */
final class CouponTestSupport {
    private CouponTestSupport() {
    }

    /** A coupon of the seed tutor, straight into the server's store (start now - 1 day, no end). */
    static JsonObject seedCoupon(String code, boolean active, String type) {
        // Sets each field the coupon tests read. The returned object is the stored one, so a test
        // can change it afterwards, as the course test does to restrict courses.
        JsonObject c = new JsonObject();
        c.addProperty("id", TestServer.get().nextId());
        c.addProperty("code", code);
        c.addProperty("name", "Test " + code);
        c.addProperty("couponType", type);
        c.addProperty("isApplicableToAllCourses", true);
        c.addProperty("totalLimit", 10);
        c.addProperty("userLimit", 2);
        c.addProperty("isVisible", true);
        c.addProperty("discountType", "FLAT");
        c.addProperty("amount", 75);
        // Starting a day (86,400,000 ms) before now makes the coupon already valid; endDateTime -1
        // is what the details screen shows as Unlimited.
        c.addProperty("startDateTime", String.valueOf(System.currentTimeMillis() - 86_400_000L));
        c.addProperty("endDateTime", "-1");
        c.addProperty("minimumCartValueAllowed", 300);
        c.addProperty("isActive", active);
        c.addProperty("createdBy", "1");
        c.add("courseIds", new com.google.gson.JsonArray());
        c.add("studentIds", new com.google.gson.JsonArray());
        synchronized (TestServer.get()) {
            TestServer.get().collection("coupons").add(c);
        }
        return c;
    }

    static JsonObject coupon(String code) {
        synchronized (TestServer.get()) {
            // Returns the first stored coupon whose code matches, as the stored object itself, or
            // null once it is deleted. Each stored coupon needs a code, or getAsString fails.
            for (com.google.gson.JsonElement e : TestServer.get().collection("coupons")) {
                if (code.equals(e.getAsJsonObject().get("code").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Searches the coupon list once its first page is in (the search stream subscribes on an io thread). */
    static void search(Activity listing, String query) {
        // Passing false to setQuery only changes the query text without submitting, so the
        // filtering the tests see follows from the text change.
        TestServer.waitFor(() -> text(listing, R.id.tv_description).startsWith("YOUR COUPON CODES"));
        ((androidx.appcompat.widget.SearchView) listing.findViewById(R.id.search_view)).setQuery(query, false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a wait passes at once if the same text was the
        // last toast shown. The tests that wait in a row use different texts.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row of a list whose texts include the given one. */
    static View row(RecyclerView list, String text) {
        // Measuring and laying out at 1080 by 4000 pixels makes the list create its rows. Only
        // rows laid out within that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean contains(View v, String text) {
        // Searches depth-first. A TextView matches only on its whole text, exactly and
        // case-sensitively, and a group matches if any descendant does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Dialog latestDialog() {
        // Fails the test right here when no dialog has been shown, instead of with a null pointer
        // later.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }
}
