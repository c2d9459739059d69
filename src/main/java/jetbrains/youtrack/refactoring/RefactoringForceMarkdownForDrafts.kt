/*
 * Sets the Markdown flag on every draft issue and every draft comment, then records the
 * refactoring as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

/**
 * Drafts of issues and comments are written in Markdown.
 */
open class RefactoringForceMarkdownForDrafts : XdRefactoring() {
    override fun apply() {
        // An issue counts as a draft when its draftOwner is set.
        XdIssue.query(XdIssue::draftOwner ne null).processInBatches("Switched %d draft issues to Markdown") {
            it.usesMarkdown = true
        }
        XdDraftComment.all().processInBatches("Switched %d draft comments to Markdown") {
            it.usesMarkdown = true
        }
        markApplied()
    }
}
