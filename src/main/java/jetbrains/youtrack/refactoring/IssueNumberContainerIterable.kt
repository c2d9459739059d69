package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.*

/**
 * Utility class used for defragmentation of issue numbers. It basically iterates over both issues and
 * issue keys of the specified project (starting from the given number) and returns both issue and/or its keys with the
 * next numberInProject in order.
 * Repeats the operation until both XdIssue and XdIssueKey numbers are not left to check.
 */
internal class IssueNumberContainerIterable(val project: XdProject, val fromNumber: Long) : Iterable<IssueNumberContainer> {

    override fun iterator() = object : Iterator<IssueNumberContainer> {

        // Draft issues (non-null draftOwner) are excluded, so their numbers are never yielded.
        private val issuesIter = XdIssue.query(
                (XdIssue::project eq project) and
                        (XdIssue::numberInProject ge fromNumber) and
                        (XdIssue::draftOwner eq null)).asIterable().iterator()
        private val issueKeysIter = XdIssueKey.query(
                (XdIssueKey::project eq project) and
                (XdIssueKey::numberInProject ge fromNumber)).asIterable().iterator()
        private var nextIssue: XdIssue? = null
        private var nextIssueKey: XdIssueKey? = null
        private var next: IssueNumberContainer? = null

        override fun hasNext(): Boolean {
            findNext()
            return next != null
        }

        private fun findNext() {
            // A found element stays cached until next() takes it, so repeated hasNext() calls
            // consume nothing.
            if (next == null) {
                // Each source holds one lookahead, and only the side taken last time is refilled.
                if (nextIssue == null && issuesIter.hasNext()) {
                    nextIssue = issuesIter.next()
                }
                if (nextIssueKey == null && issueKeysIter.hasNext()) {
                    nextIssueKey = issueKeysIter.next()
                }
                // An exhausted side counts as Long.MAX_VALUE, and equal numbers go to the key
                // first. For example, issue 5 and key 5 yield the key, then the issue. If both are
                // null, next stays null.
                next = if (nextIssue?.numberInProject ?: Long.MAX_VALUE < nextIssueKey?.numberInProject ?: Long.MAX_VALUE) {
                    nextIssue?.let { IssueContainer(it) }.also {
                        nextIssue = null
                    }
                } else {
                    nextIssueKey?.let { IssueKeyContainer(it) }.also {
                        nextIssueKey = null
                    }
                }
                next?.let {
                    RefactoringDefragmentIssueIds.logger.trace { "${it.entityType} with number ${it.number} is the next in the sequence" }
                }
            }
        }

        override fun next(): IssueNumberContainer {
            findNext()
            val result = next
            if (result != null) {
                next = null
                return result
            }
            throw NoSuchElementException()
        }
    }
}
