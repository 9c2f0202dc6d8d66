package co.valmera.app.data.model.leaderboard

import android.graphics.Bitmap

/** An image and its caption to share on WhatsApp. */
class WhatsAppSharingContent(val bitmap: Bitmap, val text: String?)
