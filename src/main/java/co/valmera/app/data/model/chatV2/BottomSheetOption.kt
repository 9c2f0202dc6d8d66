package co.valmera.app.data.model.chatV2

import co.valmera.app.data.model.common.deeplink.DeeplinkModel

/** An option of the chats list's new-chat sheet: a title and the screen it opens. */
class BottomSheetOption(var title: String? = null, var deeplink: DeeplinkModel? = null)
