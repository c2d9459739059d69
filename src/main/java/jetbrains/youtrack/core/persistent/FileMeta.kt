package jetbrains.youtrack.core.persistent

import java.awt.Dimension
import javax.imageio.ImageIO

/**
 * What is told about a file when it is served or turned into a thumbnail: its name, its type and
 * the image format it is written in.
 */
class FileMeta(file: XdPersistentFile) {
    val name: String = file.name
    var mimeType: String? = file.mimeType
        private set
    var size: Long = file.size

    /** The image format the file is written in, like "png" or "jpeg"; null while not known. */
    var format: String? = formatOf(mimeType)
        private set

    /** Writes in PNG when the file's own type is no image format that can be written. */
    fun usePngAsDefault() {
        if (format == null) forcePng()
    }

    fun forcePng() {
        mimeType = PNG_MIME_TYPE
        format = "png"
    }

    companion object {
        /** Below this ratio of the thumbnail's size to the image's, the image is scaled in one fast step. */
        const val MAX_RESAMPLING_RATIO = 0.5

        private const val PNG_MIME_TYPE = "image/png"

        private fun formatOf(mimeType: String?): String? =
                mimeType?.let { ImageIO.getImageWritersByMIMEType(it).asSequence().firstOrNull() }
                        ?.originatingProvider?.formatNames?.firstOrNull()?.lowercase()

        /** The width and height of the file's image, read from its header; -1 for what cannot be read. */
        fun countDimension(file: XdPersistentFile, mimeType: String?): Dimension {
            val reader = mimeType?.let { ImageIO.getImageReadersByMIMEType(it).asSequence().firstOrNull() } ?: return Dimension(-1, -1)
            return try {
                file.withContent { content ->
                    ImageIO.createImageInputStream(content).use { input ->
                        reader.input = input
                        Dimension(reader.getWidth(0), reader.getHeight(0))
                    }
                } ?: Dimension(-1, -1)
            } catch (e: Exception) {
                XdPersistentFile.logger.debug(e) { "Can't read image dimensions of ${file.name}" }
                Dimension(-1, -1)
            } finally {
                reader.dispose()
            }
        }
    }
}
