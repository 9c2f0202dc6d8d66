package co.valmera.app.ui.live;

import android.view.View;

import androidx.annotation.NonNull;

import co.valmera.app.ui.base.BaseActivity;

/**
 * A screen whose views are all in its layout: Kotlin callers get them as non-null types, while a
 * lookup of an optional view (the base screen's watermark) still gets null.
 */
public abstract class LiveScreenActivity extends BaseActivity {
    @NonNull
    @Override
    @SuppressWarnings("NullableProblems")
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
