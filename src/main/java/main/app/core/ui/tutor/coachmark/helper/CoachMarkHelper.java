/*
 * Builds a coach mark popup in code: a white vertical panel with the tip and a button that closes
 * it. The popup is shown as a drop-down under the anchor view, and the last popup is kept in
 * shown.
 */
package main.app.core.ui.tutor.coachmark.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.main.data.DataManager;

import javax.inject.Inject;

/** Shows a coach mark: a tip under a view with a button that closes it. */
public class CoachMarkHelper {
    /**
     * Set as soon as show runs, before the posted display happens. Each call replaces it without
     * closing the earlier popup.
     */
    public PopupWindow shown;

    @Inject
    public CoachMarkHelper() {
    }

    public void show(View anchor, String text, String ctaText, int gravity, DataManager dataManager, Integer visibilityCount, Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(24, 24, 24, 24);
        TextView tip = new TextView(activity);
        tip.setText(text);
        Button cta = new Button(activity);
        cta.setText(ctaText);
        content.addView(tip);
        content.addView(cta);
        PopupWindow popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        cta.setOnClickListener(v -> popup.dismiss());
        // Posting to the anchor delays showing until its queued work has run, and the showing is
        // skipped if the activity is already finishing.
        anchor.post(() -> {
            if (!activity.isFinishing()) popup.showAsDropDown(anchor, 0, 0, gravity);
        });
        shown = popup;
    }
}
