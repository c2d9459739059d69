package jetbrains.youtrack.api.misc

import jetbrains.youtrack.core.persistent.XdPersistentFile

/**
 * Sizes and URLs of stored images.
 */
interface ImageSupport {
    /**
     * The file's URL with its image size appended.
     */
    fun getAttachmentUrl(file: XdPersistentFile): String

    fun getDimension(file: XdPersistentFile): Dimension

    /**
     * Whether thumbnails of other sizes can be made of the file.
     */
    fun canResize(file: XdPersistentFile): Boolean

    interface Dimension {
        val width: Int
        val height: Int

        /**
         * The size as URL parameters.
         */
        val stringValue: String
    }
}
