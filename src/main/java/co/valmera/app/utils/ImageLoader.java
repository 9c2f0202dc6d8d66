package co.valmera.app.utils;

import android.text.TextUtils;
import android.widget.ImageView;

/** Loads a user's picture into an image view; without a picture, the view keeps its placeholder. */
public class ImageLoader {
    public static void load(ImageView view, String url, String name) {
        view.setContentDescription(name);
        if (!TextUtils.isEmpty(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
        }
    }
}
