// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar showing the position within the duration; a controller keeps it up to date. */
public class DefaultTimeBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long position;
    private long duration;

    public DefaultTimeBar(Context context) {
        super(context);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    /**
     * Unlike ExoPlayer's bar, this draws no buffered part or scrubber and takes no touch input, so
     * it never seeks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(Math.max(2f, getHeight() / 8f));
        paint.setColor(0x33FFFFFF);
        canvas.drawLine(0, y, getWidth(), y, paint);
        if (duration > 0) {
            paint.setColor(isEnabled() ? Color.WHITE : Color.GRAY);
            canvas.drawLine(0, y, getWidth() * Math.min(1f, (float) position / duration), y, paint);
        }
    }
}
