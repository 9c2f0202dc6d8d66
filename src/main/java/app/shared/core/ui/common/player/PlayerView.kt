/*
 * These are the callbacks PlayerPresenter makes on the main thread: the video details or an error,
 * the reply to a subscriber update, and the blocked packages.
 */
package app.shared.core.ui.common.player

import co.valmera.app.data.model.jwplayer.JWVideoData
import co.valmera.app.data.model.jwplayer.UpdatedResponseData

/** The JW player screen as PlayerPresenter sees it. */
interface PlayerView {
    fun onVideoDetailsFetched(details: JWVideoData.JWVideoDetails?)
    fun onVideoDetailsError(error: String?)
    fun onSubscriberDataUpdated(response: UpdatedResponseData?)
    fun refreshView()
    fun onBlockedPackagesFetched(blockedPackages: ArrayList<String>)
}
