/*
 * Extension functions on XdIssue that change the custom order of its linked issues within a
 * folder. moveLinkedIssue finds or creates the matching XdLinkedIssuesOrder and moves one issue
 * after another within the current set of linked, reported issues. resetLinkedIssueOrder removes
 * an issue from an existing record and does nothing when there is none. Both use the same defaults
 * as findBy, so the same arguments reach the same record.
 */
@file:JvmName("XdLinkedIssuesOrderKt")

package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.firstOrNull

fun XdIssue.moveLinkedIssue(issueFolder: XdIssueFolder,
                            movedIssue: XdIssue, prevIssue: XdIssue?,
                            parentToChildLink: XdIssueLinkPrototype = issueLinkTypeAux.subtask!!,
                            parentToChildLinkDirection: LinkDirection = LinkDirection.OUTWARD) {
    // Computed once so the new record's flag and the getLinkedIssues call use the same direction
    // that findBy queries.
    val outward = parentToChildLinkDirection == LinkDirection.OUTWARD
    val findExistingQuery = XdLinkedIssuesOrder.findBy(this, issueFolder, parentToChildLink, parentToChildLinkDirection)
    // The initializer runs only when nothing matches. It sets all four keys to the searched
    // values, so a later findBy finds this record. Inside the block, this refers to the new order,
    // so the parent issue is this@moveLinkedIssue.
    val customOrder = XdLinkedIssuesOrder.findOrNew(findExistingQuery) {
        issue = this@moveLinkedIssue
        this.issueFolder = issueFolder
        linkPrototype = parentToChildLink
        this.outward = outward
    }
    // A null prevIssue passes a null previous id. The last argument holds the sorted local ids of
    // linked issues whose isReported is true; for example, ids 7, 3 and 5 become {3, 5, 7}.
    customOrder.move(
            movedIssue.entityLocalId,
            prevIssue?.entityLocalId,
            parentToChildLink
                    .getLinkedIssues(this, outward)
                    .asIterable()
                    .filter { it.isReported }
                    .map { it.entityLocalId }
                    .toSortedSet())
}

fun XdIssue.resetLinkedIssueOrder(issueFolder: XdIssueFolder,
                                  movedIssue: XdIssue,
                                  parentToChildLink: XdIssueLinkPrototype = issueLinkTypeAux.subtask!!,
                                  parentToChildLinkDirection: LinkDirection = LinkDirection.OUTWARD) {
    // Never creates a record: with no existing order there is nothing to reset.
    val customOrder = XdLinkedIssuesOrder.findBy(this, issueFolder, parentToChildLink, parentToChildLinkDirection).firstOrNull() ?: return
    customOrder.removeFromOrder(movedIssue.entityLocalId)
}
