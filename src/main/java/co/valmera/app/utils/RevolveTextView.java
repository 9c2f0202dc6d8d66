package co.valmera.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The watermark over protected screens: the user's name and number, shown while Config says so.
 * Config is app-wide; every watermark on screen follows it.
 */
public class RevolveTextView extends AppCompatTextView {
    private static final List<WeakReference<RevolveTextView>> views = new ArrayList<>();

    public RevolveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        views.add(new WeakReference<>(this));
        show();
    }

    private void show() {
        setText(Config.text);
        setVisibility(Config.visible ? View.VISIBLE : View.GONE);
    }

    public static class Config {
        static String text = "";
        static boolean visible;

        public static void setText(String text) {
            Config.text = text;
            update();
        }

        public static void setVisible(boolean visible) {
            Config.visible = visible;
            update();
        }

        public static boolean isVisible() {
            return visible;
        }

        public static String getText() {
            return text;
        }

        private static void update() {
            for (WeakReference<RevolveTextView> ref : views) {
                if (ref.get() != null) ref.get().show();
            }
        }
    }
}
