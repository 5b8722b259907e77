package recording

import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import com.quavatia.app.piano.R
import playback.RecordingController
import java.io.File
import java.util.ArrayList

// Recording storage layout and file operations.
//
// Layout, under the app's external files directory (internal files
// directory when external storage isn't mounted):
//   rec_temp          temp file used while recording
//   recording/        finalized recordings (.cpr, .aac)
object RecordingFiles {

    class RecordingInfo {
        lateinit var fullPath: String
        lateinit var name: String
        lateinit var extension: String
        lateinit var recordingType: RecordingController.Mode
    }

    /**
     * Returns null only for a null context. When external storage isn't mounted, files go to
     * internal storage. Otherwise they go to the first entry of the external files directories.
     */
    private fun externalRoot(context: Context?): File? {
        if (context == null) return null
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return context.filesDir
        }
        return ContextCompat.getExternalFilesDirs(context, null)[0]
    }

    fun createRecordingDir(context: Context?) {
        val root = externalRoot(context) ?: return
        val dir = File(root, "recording")
        if (!dir.exists()) dir.mkdirs()
    }

    /**
     * Without a context this falls back to "rec_".
     */
    fun getRecordingPrefix(context: Context?): String =
        context?.getString(R.string.recording_prefix) ?: "rec_"

    // Full path to a finalized recording. extension includes the leading dot.
    fun getRecordingPath(context: Context, name: String, extension: String): String =
        File(externalRoot(context), "recording/$name$extension").absolutePath

    // Path of the temp recording file.
    fun getTempPath(context: Context): String =
        File(externalRoot(context), "rec_temp").absolutePath

    // Enumerates .cpr / .aac entries in the recording folder, newest first.
    // Returns null if the folder doesn't exist yet.
    fun listRecordings(context: Context?): ArrayList<RecordingInfo>? {
        val root = externalRoot(context) ?: return null
        val folder = File(root, "recording")
        if (!folder.exists()) return null
        // A null result from listFiles, such as on an I/O error, is reported the same way as a
        // missing folder. The filter guarantees every name contains a dot.
        val files = folder.listFiles { _, name ->
            name.endsWith(".cpr") || name.endsWith(".aac")
        } ?: return null
        // Sorts newest first by modification time.
        files.sortWith { a, b -> b.lastModified().compareTo(a.lastModified()) }
        val results = ArrayList<RecordingInfo>()
        for (file in files) {
            val info = RecordingInfo()
            info.fullPath = file.absolutePath
            // Only the last dot splits the name. "take.v2.cpr" gives name "take.v2" and extension
            // ".cpr".
            info.name = file.name.substringBeforeLast(".")
            info.extension = "." + file.name.substringAfterLast('.', "")
            // Anything other than .cpr is treated as a mic recording, which given the filter means
            // .aac.
            info.recordingType = if (".cpr" == info.extension) RecordingController.Mode.MIDI else RecordingController.Mode.MIC
            results.add(info)
        }
        return results
    }

    // Returns true on success.
    fun deleteFile(fullName: String?): Boolean {
        if (fullName == null || fullName.isEmpty()) return false
        val file = File(fullName)
        // A missing file counts as failure.
        return file.exists() && file.delete()
    }

    fun renameFile(oldName: String?, newName: String?): Boolean {
        if (oldName == null || oldName.isEmpty()) return false
        if (newName == null || newName.isEmpty()) return false
        val src = File(oldName)
        val dest = File(newName)
        // newName is used as a path exactly as given. Returns false when the source is missing or
        // renameTo fails.
        return src.exists() && src.renameTo(dest)
    }

    fun fileExists(fullName: String?): Boolean {
        if (fullName == null || fullName.isEmpty()) return false
        return File(fullName).exists()
    }
}
