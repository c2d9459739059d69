package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.persistent.XdPersistentFile
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink1
import java.io.InputStream

/**
 * A smaller picture of an image attachment, made for the width and height it was asked for.
 */
class XdAttachmentThumbnail(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdAttachmentThumbnail>("AttachmentThumbnail", LegacyStoreContainer) {
        /** Image types whose thumbnails are written as PNG, since no browser shows them. */
        val formatsToConvertToPNG: Set<String> = setOf("image/tiff", "image/bmp", "image/bpm", "image/vnd.adobe.photoshop")

        /** A thumbnail of the image: [content] writes it and tells the file's type in the meta data it gets. */
        fun new(file: XdBaseAttachment, width: Int, height: Int, content: (FileMeta) -> InputStream): XdAttachmentThumbnail = new {
            imageFile = file
            this.width = width
            this.height = height
            val meta = FileMeta(file)
            this.content = content(meta)
            name = file.name
            mimeType = meta.mimeType
        }
    }

    var imageFile: XdBaseAttachment by xdLink1(XdBaseAttachment, onTargetDelete = OnDeletePolicy.CASCADE)
    var width by xdIntProp()
    var height by xdIntProp()
}
