/*
 * Rewrites each attachment's stored mime type as trimmed lower case, in batches of 1000, then
 * marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdIssueAttachment
import java.util.Locale

/**
 * Writes the types of attachments in lower case, without surrounding spaces.
 */
open class RefactoringNormalizeAttachmentMimes : XdRefactoring() {
    override fun apply() {
        XdIssueAttachment.all().processInBatches("Normalized mime types of %d attachments", 1000) {
            // Attachments with no type are skipped.
            val mimeType = it.mimeType ?: return@processInBatches
            val normalized = mimeType.trim().lowercase(Locale.ROOT)
            // Only changed values are written: " Image/PNG " becomes "image/png", while
            // "image/png" is left as it is.
            if (normalized != mimeType) it.mimeType = normalized
        }
        markApplied()
    }
}
