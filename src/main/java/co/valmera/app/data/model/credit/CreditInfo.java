/*
 * Holds the coin-earning reasons and the terms text as read-only data with no setters.
 */
package co.valmera.app.data.model.credit;

import java.util.ArrayList;

/** How coins are earned: the reasons with their credits, and the terms. */
public class CreditInfo {
    /**
     * Starts as an empty list, so the getter gives an empty list rather than null unless the field
     * is overwritten with null.
     */
    private ArrayList<CreditInfoItem> creditInfoItems = new ArrayList<>();
    private String termsText;

    public ArrayList<CreditInfoItem> getCreditInfoItems() {
        return creditInfoItems;
    }

    public String getTermsText() {
        return termsText;
    }

    public static class CreditInfoItem {
        private String text;
        /**
         * An int, so an item with no amount reads 0.
         */
        private int amount;

        public String getText() {
            return text;
        }

        public int getAmount() {
            return amount;
        }
    }
}
