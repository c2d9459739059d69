package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdAttachmentThumbnail
import kotlinx.dnq.query.toList

/**
 * Deletes the thumbnails of JPEG pictures, so that they are made again as they are asked for.
 */
open class RefactoringRebuildJpegThumbnails : XdRefactoring() {
    override fun apply() {
        XdAttachmentThumbnail.all().toList()
                .filter { it.imageFile.mimeType?.lowercase() in setOf("image/jpeg", "image/jpg") }
                .processInBatches("Deleted %d JPEG thumbnails") { it.delete() }
        markApplied()
    }
}
