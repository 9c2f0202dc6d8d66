package app.shared.core.ui.common.player

import android.view.Window
import android.view.WindowManager
import com.longtailvideo.jwplayer.JWPlayerView

/** Keeps the window's fullscreen flag in step with the player's fullscreen state. */
class FullscreenHelper(playerView: JWPlayerView, private val window: Window) {
    init {
        playerView.addOnFullscreenListener { fullscreen ->
            if (fullscreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }
}
