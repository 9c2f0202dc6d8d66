package co.valmera.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * A watermark that moves to a random place within its parent every few seconds while revolving,
 * so a recording of the screen always shows it somewhere.
 */
public class RevolveTextView extends AppCompatTextView {
    private static final long STEP_MS = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean revolving;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            View parent = (View) getParent();
            if (parent != null) {
                setX(random.nextFloat() * Math.max(0, parent.getWidth() - getWidth()));
                setY(random.nextFloat() * Math.max(0, parent.getHeight() - getHeight()));
            }
            handler.postDelayed(this, STEP_MS);
        }
    };

    public RevolveTextView(Context context) {
        super(context);
    }

    public RevolveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A watermark that follows Config (the homes' user watermark). */
    public static RevolveTextView following(RevolveTextView view) {
        Config.views.add(new WeakReference<>(view));
        view.followConfig();
        return view;
    }

    private void followConfig() {
        setText(Config.text);
        setVisibility(Config.visible ? View.VISIBLE : View.GONE);
        if (Config.visible) startRevolving();
        else stopRevolving();
    }

    /** The app-wide watermark: its text (the user's name and number) and whether it shows. */
    public static class Config {
        static final List<WeakReference<RevolveTextView>> views = new ArrayList<>();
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
                if (ref.get() != null) ref.get().followConfig();
            }
        }
    }

    public void startRevolving() {
        if (!revolving) {
            revolving = true;
            handler.post(step);
        }
    }

    public void stopRevolving() {
        revolving = false;
        handler.removeCallbacks(step);
    }

    public boolean isRevolving() {
        return revolving;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRevolving();
        // Off its window it follows Config no more, so no later update starts it again.
        for (Iterator<WeakReference<RevolveTextView>> it = Config.views.iterator(); it.hasNext(); ) {
            if (it.next().get() == this) it.remove();
        }
        super.onDetachedFromWindow();
    }
}
