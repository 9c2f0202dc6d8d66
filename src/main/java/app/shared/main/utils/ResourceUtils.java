/*
 * Fetches a drawable by resource id through ContextCompat, which works across Android versions.
 * The private constructor leaves it with static calls only.
 */
package app.shared.main.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static Drawable getDrawable(int drawableRes, Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
