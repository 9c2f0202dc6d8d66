package app.shared.main.ui.tutor.coupons.models;

/** A text shown with its colour ("#rrggbb"). */
public class UsageExhaustedModel {
    private String text;
    private String color;

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
