// Stand-in for the circleprogress library's DonutProgress (not served here): a view that keeps its
// progress, max and text and draws the text; no ring.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class DonutProgress extends android.widget.TextView {
    private int progress;
    private int max = 100;

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setText(String text) {
        super.setText(text);
    }
}
