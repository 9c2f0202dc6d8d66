package co.valmera.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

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
        super.onDetachedFromWindow();
    }
}
