// Stands in for the web framework's file-upload settings.
package jetbrains.mps.webr.runtime.requestProcessor

import java.io.File
import java.util.concurrent.atomic.AtomicReference
import org.springframework.stereotype.Component

/**
 * Settings from system properties: `upload.thresholdSize` (bytes kept in memory, default 10 KB),
 * `upload.maxFileSize` (bytes, default 100 MB) and `upload.tempFolder` (unset by default).
 */
@Component("fileUploadParams")
class FileUploadParams {
    var thresholdSize: Int = Integer.getInteger("upload.thresholdSize", 10 * 1024)
    var maxFileUploadSize: Long = java.lang.Long.getLong("upload.maxFileSize", 100L * 1024 * 1024)

    private val folder = AtomicReference<File>(System.getProperty("upload.tempFolder")?.let(::File))

    /**
     * The folder for uploaded files that do not fit in memory; null until set.
     */
    var tempFolder
        get() = folder.get()
        set(value) = folder.set(value)
}
