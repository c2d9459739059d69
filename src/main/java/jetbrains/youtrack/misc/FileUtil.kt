package jetbrains.youtrack.misc

import java.io.File

import jetbrains.teamsys.dnq.runtime.util.DnqUtils

import org.apache.commons.io.FileCleaner

object FileUtil {
    @JvmOverloads
    fun createTempFile(prefix: String, suffix: String? = null): File {
        // A null suffix makes File.createTempFile use ".tmp".
        val result = File.createTempFile(prefix, suffix)
        // the file is deleted once the current transient session is garbage collected
        FileCleaner.track(result, DnqUtils.getCurrentTransientSession())
        return result
    }
}
