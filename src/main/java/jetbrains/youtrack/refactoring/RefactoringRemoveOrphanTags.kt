/*
 * Finds every issue tag whose owner reads as null, removes it from each issue that carries it,
 * deletes it and flushes, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe
import mu.KLogging

open class RefactoringRemoveOrphanTags : XdRefactoring() {

    companion object: KLogging()

    override fun apply() {
        val toRemove = HashSet<XdIssueTag>()

        /**
         * All orphans are collected into a set before any deletion starts, so the tag query is not
         * changed while it is being read.
         */
        XdIssueTag.all().asSequence().forEach { tag -> if (tag.getSafe(XdIssueTag::owner) == null) toRemove.add(tag) }

        toRemove.forEach {
            tag ->
            logger.warn { "Remove tag ${tag.getSafe(XdIssueTag::name)}"  }
            // Unlinking from issues comes before the delete, so no issue is left pointing at a
            // removed tag.
            XdIssue.query(XdIssue::tags contains tag).processInBatchesReducingSequence("Processed %d issues") { issue -> issue.tags.remove(tag)}
            tag.delete()
            // Flushing once per tag saves each removal before the next tag is handled.
            flush()
        }
        this.markApplied()
    }
}
