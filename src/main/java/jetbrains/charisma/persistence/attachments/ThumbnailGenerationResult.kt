/*
 * Pairs an attachment with an optional thumbnail and a progress flag, and picks the stored file to
 * serve: the thumbnail when present, otherwise the attachment.
 */
package jetbrains.charisma.persistence.attachments

import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import jetbrains.youtrack.persistent.XdBaseAttachment

class ThumbnailGenerationResult(val thumb: XdAttachmentThumbnail?, val attachment: XdBaseAttachment, val inProgress: Boolean) {

    fun resolveFile(): XdPersistentFile {
        return if (thumb == null) attachment else thumb
    }
}
