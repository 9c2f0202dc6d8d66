package co.valmera.app.data.model.videostore.content

import java.io.Serializable

/**
 * A course content item (a video) as the server sends it: where it plays, its ids, and its
 * count, duration (ms) and sampling limits (-1: no limit).
 */
class ContentBaseModel : Serializable {
    var id: Int? = null
    var courseId: Int? = null
    var type: Int? = null
    var sourceType: Int? = null
    var name: String? = null
    var description: String? = null
    var url: String? = null
    var vidKey: String? = null
    var thumbnailUrl: String? = null
    var watermarkUrl: String? = null
    var lastSeek: Long? = null
    var videoMaxCount: Int? = null
    var videoMaxDuration: Long? = null
    var videoDurationAvailable: Long? = null
    var durationInMiliSecond: Long? = null
    var isSamplingEnabled: Int? = null
    var samplingDuration: Long? = null
    // The video store's content tree: a folder (1) or an item, its folder, and free items (1), and items locked for this user (1).
    var isFolder: Int? = null
    var folderId: Int? = null
    var isFree: Int? = null
    var isLocked: Int? = null
    // A test in the store's content: its batch test and the attempts it allows.
    var batchTestId: String? = null
    var numberOfAttempts: Int? = null
}
