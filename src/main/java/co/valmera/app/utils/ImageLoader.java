package co.valmera.app.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/** Pictures and colours for views (colours given as "#rrggbb" strings). */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** The text colour, or the fallback when the colour is missing or can't be read. */
    public static void applyTextColor(TextView view, String color, String fallback) {
        view.setTextColor(parse(color, fallback));
    }

    public static void applyBackgroundColor(Drawable background, int color) {
        if (background != null) {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The text colour and the tint of the text's drawables. */
    public static void tintView(TextView view, String textColor, String tintColor) {
        view.setTextColor(parse(textColor, "#000000"));
        TextViewCompat.setCompoundDrawableTintList(view, ColorStateList.valueOf(parse(tintColor, "#000000")));
    }

    /** Loads a user's picture into an image view; without a picture, the view keeps its placeholder. */
    public static void load(ImageView view, String url, String name) {
        view.setContentDescription(name);
        if (!TextUtils.isEmpty(url) && com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
        }
    }

    /** Loads a picture from its address, showing the placeholder meanwhile and when there is none. */
    public static void loadImage(android.widget.ImageView view, String url, int placeholder) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (url == null || url.isEmpty() || !loader.isInited()) {
            view.setImageResource(placeholder);
            return;
        }
        loader.displayImage(url, view, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder).build());
    }

    private static int parse(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor(fallback);
        }
    }

    // Batch details
    /** Shows the picture at url (Universal Image Loader), the placeholder until it arrives. */
    public static void loadImage(android.widget.ImageView view, String url, Drawable placeholder) {
        view.setImageDrawable(placeholder);
        if (url != null && !url.isEmpty()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
        }
    }

    public static void loadIcon(android.widget.ImageView view, String url, int placeholderRes) {
        loadImage(view, url, androidx.core.content.ContextCompat.getDrawable(view.getContext(), placeholderRes));
    }

    /** A user's picture; the name describes it until (or if) none arrives. */
    public static void loadUserImage(android.widget.ImageView view, String url, String name) {
        view.setContentDescription(name);
        loadImage(view, url, null);
    }

    public static void loadBackgroundImage(android.view.View view, String url) {
        if (url != null && !url.isEmpty()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String uri, android.view.View v, android.graphics.Bitmap bitmap) {
                            view.setBackground(new android.graphics.drawable.BitmapDrawable(view.getResources(), bitmap));
                        }
                    });
        }
    }

    // Notifications and chat
    /** Shows the picture stored at a local path. */
    public static void loadFromPath(android.widget.ImageView view, String path) {
        if (path != null && !path.isEmpty()) {
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(path));
        }
    }
}
