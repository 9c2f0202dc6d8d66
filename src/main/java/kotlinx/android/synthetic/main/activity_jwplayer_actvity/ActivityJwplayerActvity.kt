// The views of layout activity_jwplayer_actvity, as kotlin-android-extensions named them.
package kotlinx.android.synthetic.main.activity_jwplayer_actvity

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import co.valmera.app.utils.RevolveTextView
import co.valmera.kic.R
import com.longtailvideo.jwplayer.JWPlayerView

/**
 * Typed as JWPlayerView from the JW Player SDK, so the layout must hold that class at
 * R.id.jwplayer or reading this throws ClassCastException.
 */
val Activity.jwplayer: JWPlayerView get() = findViewById<JWPlayerView>(R.id.jwplayer)!!
val Activity.ivRotation: ImageView get() = findViewById<ImageView>(R.id.ivRotation)!!
val Activity.tvSamplingTime: TextView get() = findViewById<TextView>(R.id.tvSamplingTime)!!
/**
 * Typed as the app's own RevolveTextView, so only that class fits this id.
 */
val Activity.rotationView: RevolveTextView get() = findViewById<RevolveTextView>(R.id.rotationView)!!
