/*
 * Stores one custom ordering record for each combination of issue, issue folder, link prototype
 * and direction, with XdSortOrder holding the order itself. findBy matches on all four keys and
 * turns the direction into the boolean outward flag. Each of the three links cascades, so the
 * record is deleted along with its issue, folder or prototype.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.order.XdSortOrder
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1

/**
 * Custom order of the issues linked to an issue within an issue folder
 */
class XdLinkedIssuesOrder(entity: Entity) : XdSortOrder(entity) {
    /**
     * Registered under the entity type name "LinkedIssuesOrder" in LegacyStoreContainer.
     */
    companion object : XdNaturalEntityType<XdLinkedIssuesOrder>("LinkedIssuesOrder", LegacyStoreContainer) {
        /**
         * Returns a query rather than an entity, so callers choose firstOrNull or findOrNew. The
         * default prototype uses a non-null assertion on issueLinkTypeAux.subtask. For example,
         * LinkDirection.INWARD matches records with outward == false.
         */
        fun findBy(issue: XdIssue,
                   issueFolder: XdIssueFolder,
                   linkPrototype: XdIssueLinkPrototype = issueLinkTypeAux.subtask!!,
                   parentToChildLinkDirection: LinkDirection = LinkDirection.OUTWARD): XdQuery<XdLinkedIssuesOrder> = query(
                (XdLinkedIssuesOrder::issue eq issue) and
                        (XdLinkedIssuesOrder::issueFolder eq issueFolder) and
                        (XdLinkedIssuesOrder::linkPrototype eq linkPrototype) and
                        (XdLinkedIssuesOrder::outward eq (parentToChildLinkDirection == LinkDirection.OUTWARD)))
    }

    /**
     * The parent issue whose linked issues are ordered by this record.
     */
    var issue: XdIssue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)
    var issueFolder: XdIssueFolder by xdLink1(XdIssueFolder, onTargetDelete = OnDeletePolicy.CASCADE)
    var linkPrototype: XdIssueLinkPrototype by xdLink1(XdIssueLinkPrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    /**
     * True only when the direction was LinkDirection.OUTWARD; any other direction is stored as
     * false.
     */
    var outward by xdBooleanProp()
}
