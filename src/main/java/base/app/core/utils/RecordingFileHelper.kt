package base.app.core.utils

import android.content.Context
import java.io.File
import java.io.IOException

/** Files that voice notes are recorded into. */
object RecordingFileHelper {
    /** A new, empty .m4a file in the app's recordings folder; null when none can be made. */
    @JvmStatic
    fun createAudioFile(context: Context): File? = try {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "recordings")
        dir.mkdirs()
        File.createTempFile("voice_note_", ".m4a", dir)
    } catch (e: IOException) {
        null
    }
}
