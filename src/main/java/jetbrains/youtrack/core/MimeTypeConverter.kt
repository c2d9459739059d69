package jetbrains.youtrack.core

import org.apache.commons.fileupload.disk.DiskFileItem
import org.apache.tika.Tika
import org.apache.tika.mime.MediaType

/**
 * Tells the MIME type of an uploaded file.
 */
object MimeTypeConverter {
    private val tika = Tika()

    /**
     * The type the client sent, unless it is missing or the generic binary type; then the type
     * read from the file's content and name.
     */
    fun calculateMimeType(item: DiskFileItem): String {
        val sent = item.contentType?.substringBefore(';')?.trim()?.lowercase()
        if (!sent.isNullOrEmpty() && sent != MediaType.OCTET_STREAM.toString()) {
            return sent
        }
        return item.inputStream.use { tika.detect(it, item.name) }
    }
}
