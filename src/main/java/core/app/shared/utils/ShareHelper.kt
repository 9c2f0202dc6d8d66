package core.app.shared.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

/** Shares text through an app of the user's choosing, or a given app when it is installed. */
class ShareHelper private constructor() {
    companion object {
        @JvmField
        val INSTANCE = ShareHelper()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    private fun textIntent(text: String?) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    fun shareText(context: Context, text: String?, title: String?) =
        context.startActivity(Intent.createChooser(textIntent(text), title ?: "Share via"))

    /** To the app with this package; the chooser when it isn't installed. */
    fun shareToApp(context: Context, packageName: String, url: String?, text: String?) {
        val body = listOfNotNull(text, url).joinToString("\n")
        try {
            context.startActivity(textIntent(body).setPackage(packageName))
        } catch (e: ActivityNotFoundException) {
            shareWithChooser(context, body)
        }
    }

    /** An image with its caption to WhatsApp (the chooser when it isn't installed). */
    fun shareOnWhatsApp(context: Context, content: co.valmera.app.data.model.leaderboard.WhatsAppSharingContent) {
        val path = android.provider.MediaStore.Images.Media.insertImage(context.contentResolver, content.bitmap, "score", null)
        val intent = textIntent(content.text).setType("image/*").setPackage("com.whatsapp")
        if (path != null) intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(path))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent.createChooser(intent.setPackage(null), null))
        }
    }

    fun dpToPx(dp: Int): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

    fun shareWithChooser(context: Context, text: String?) = shareText(context, text, null)
}
