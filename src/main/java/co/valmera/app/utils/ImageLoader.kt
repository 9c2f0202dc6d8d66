package co.valmera.app.utils

import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions

/** Loads a picture from a URL into an ImageView, showing the placeholder meanwhile and when there is none. */
object ImageLoader {
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, placeholder: Int) {
        val loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
        if (url.isNullOrEmpty() || !loader.isInited) {
            view.setImageResource(placeholder)
            return
        }
        val options = DisplayImageOptions.Builder().showImageOnLoading(placeholder)
            .showImageOnFail(placeholder).showImageForEmptyUri(placeholder).build()
        loader.displayImage(url, view, options)
    }
}
