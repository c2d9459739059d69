/*
 * Extension functions that map link types to association names through linkAssociationsCache, then
 * read, filter, move or clear issue-to-issue links through the DNQ association layer. Some helpers
 * read stored links with getToMany. Others, such as the added/removed helpers and the aggregation
 * cycle check, read only the pending changes of the current transaction, so the issue's entity
 * must be a TransientEntity. Link-type overloads resolve a DirectedLink or LinkDirection to
 * association names and delegate to the set- or map-based versions.
 */
package jetbrains.charisma.links

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.DirectedLinkPrototype
import jetbrains.charisma.persistent.link.Link
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.LinkSourceTarget
import jetbrains.charisma.persistent.link.LinkSourceTargetIterable
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.iterate.EntityIteratorWithPropId
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.Or
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.security.issueSecurityService
import kotlinx.dnq.query.None
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import kotlinx.dnq.toXd
import org.apache.commons.lang.StringUtils
import kotlin.sequences.asIterable

/**
 * For every inward aggregation link added in this transaction, walks the parent chain from the new
 * parent and throws if the chain comes back to an issue already on the path.
 */
fun XdIssue.assertNoAggregationLinkCycles() {
    val inwardAssociations = linkAssociationsCache.getInwardAggregationAssociations()

    (AssociationSemantics.getAddedLinks(entity as TransientEntity, inwardAssociations.keys).iterator() as EntityIteratorWithPropId).also { iter ->
        while (iter.hasNext()) {
            // The name is read before iter.next(), and the loop relies on this to pair it with the
            // entity that call returns; the !! expects every added link to come from a key of
            // inwardAssociations.
            val associationName = iter.currentLinkName!!
            // Fails with a ClassCastException if the cached prototype is not an
            // XdIssueLinkPrototype.
            val linkPrototype = inwardAssociations[associationName]!! as XdIssueLinkPrototype

            assertNoAggregationLinkCycles(this, associationName, iter.next()?.toXd<XdIssue>(), linkPrototype)
        }
    }
}

/**
 * True when the current transaction added or removed at least one link of any association on this
 * issue.
 */
fun XdIssue.hasLinksChanges(): Boolean {
    return getAllAddedLinkedIssues().isNotEmpty || getAllRemovedLinkedIssues().isNotEmpty
}

fun XdIssue.getAllRemovedLinkedIssues(): XdQuery<XdIssue> {
    val associations = linkAssociationsCache.getAllAssociations()
    return AssociationSemantics.getRemovedLinks(entity as TransientEntity, associations).asQuery(XdIssue)
}

fun XdIssue.getAllAddedLinkedIssues(): XdQuery<XdIssue> {
    val associations = linkAssociationsCache.getAllAssociations()
    return AssociationSemantics.getAddedLinks(entity as TransientEntity, associations).asQuery(XdIssue)
}

fun XdQuery<XdIssue>.whereHasLinks(): XdQuery<XdIssue> {
    return whereHasLinks(linkAssociationsCache.getAllAssociations())
}

fun XdQuery<XdIssue>.whereHasLinks(link: DirectedLink): XdQuery<XdIssue> {
    return whereHasLinks(linkAssociationsCache.getAssociationsSet(link))
}

/**
 * Returns cover of links in the query
 */
fun XdQuery<XdIssue>.selectLinks(): Iterable<LinkSourceTarget> {
    // Only outward associations are used, so each link is reported once, from its source issue,
    // and not again from its target's inward side.
    val associations = linkAssociationsCache.getAssociations(LinkDirection.OUTWARD)
    val issuesWithLinks = whereHasLinks(associations.keys)
    return issuesWithLinks.asSequence().flatMap {
        LinkSourceTargetIterable(it, associations).asSequence()
    }.asIterable()
}

// Keeps issues linked via any of the given associations to at least one non-draft issue
private fun XdQuery<XdIssue>.whereHasLinks(associations: Set<String>) = when {
    // With no associations no issue can match, so the empty query is returned without building a
    // filter tree.
    associations.isEmpty() -> XdIssue.emptyQuery()
    else -> query(associations.fold(None as NodeBase) { dstFilter, ass ->
        Or(dstFilter, LinksEqualDecorator(ass, XdIssue::draftOwner eq null, XdIssue.entityType))
    })
}

fun XdIssue.getLinkedIssues(link: DirectedLink): XdQuery<XdIssue> {
    return getLinkedIssues(linkAssociationsCache.getAssociationsSet(link))
}

/**
 * Re-points every link of from, in both directions, to to: outward links keep to as the source and
 * inward links keep to as the target. If from has an outward link to X, afterwards to has that
 * link to X and from has none.
 */
fun moveAllLinks(from: XdIssue, to: XdIssue) {
    val associations = linkAssociationsCache.getAssociations(LinkDirection.BOTH)
    for ((ass, p) in associations) {
        val proto = p.prototype
        val outward = p.outward
        val oppIssues = AssociationSemantics.getToMany(from.entity, ass).asQuery(XdIssue)
        val iterator = oppIssues.iterator()
        while (iterator.hasNext()) {
            val oppIssue = iterator.next()
            if (outward) {
                // The new link is created before the old one is removed.
                proto.link(to, oppIssue)
                proto.unlink(from, oppIssue)
            } else {
                proto.link(oppIssue, to)
                proto.unlink(oppIssue, from)
            }
        }
    }
}

/**
 * A LinkedHashSet keeps insertion order, so the error message lists the chain in walking order.
 * Example: A gets parent B while B's parent is A, so path is {A}, then B is added, the walk
 * reaches A, which is already in path, and the message ends "A → B → A".
 */
private fun assertNoAggregationLinkCycles(
        issue: XdIssue,
        associationName: String,
        parent: XdIssue?,
        linkPrototype: XdIssueLinkPrototype) {
    val path = LinkedHashSet<XdIssue>().also { it += issue }
    var currentParent = parent
    while (currentParent != null) {
        if (path.contains(currentParent)) {
            val os = arrayOf<Any>(StringUtils.capitalize(linkPrototype.name))
            val msg = localizer.localizedMsg("IssueLinkPrototypeUtil.{link_name}_link_cycle_detected", *os)
            val message = StringBuilder(msg)
            for (item in path) {
                message.append(item.idReadable).append(" → ")
            }
            message.append(currentParent.idReadable)
            throw ConstraintsValidationException(UserConstraintValidationException(message.toString(), issue.entity))
        }
        path.add(currentParent)
        // Only the first linked issue of the association is followed, so each issue is treated as
        // having at most one parent per association.
        currentParent = AssociationSemantics.getToMany(currentParent.entity, associationName).asQuery(XdIssue).firstOrNull()
    }
}

/**
 * Both directions are read, and links whose target is a draft or fails the security service's
 * accessibility check are dropped.
 */
fun XdIssue.getAccessibleNonDraftLinks(): Iterable<Link> {
    return LinkedIssuesIterable(this, LinkDirection.BOTH).filter {
        !it.to.isDraft && issueSecurityService.isAccessible(it.to)
    }
}

/**
 * Starts from the empty query and unions the stored linked issues of each association in turn.
 */
fun XdIssue.getAllLinkedIssues(): XdQuery<XdIssue> {
    return linkAssociationsCache.getAllAssociations().fold(XdIssue.emptyQuery()) { cover, ass ->
        cover.union(AssociationSemantics.getToMany(this.entity, ass).asQuery(XdIssue))
    }
}

fun XdIssue.getLinkedIssues(associations: Set<String>): XdQuery<XdIssue> {
    // A single association uses the single-name getToMany, and several use the set overload.
    return when (associations.size) {
        0 -> XdIssue.emptyQuery()
        1 -> AssociationSemantics.getToMany(entity, associations.first()).asQuery(XdIssue)
        else -> AssociationSemantics.getToMany(entity, associations).asQuery(XdIssue)
    }
}

fun XdIssue.clearAllLinks(direction: LinkDirection) {
    clearAllLinks(linkAssociationsCache.getAssociations(direction))
}

fun XdIssue.clearAllLinks(link: DirectedLink) {
    clearAllLinks(linkAssociationsCache.getAssociations(link))
}

fun XdIssue.clearAllLinks(associations: Map<String, DirectedLinkPrototype>) {
    associations.forEach { (associationName, link) ->
        val oppositeAssociationName = link.oppositeAssociationName
        // Passing the opposite association name lets the other issue's side of each link be
        // cleared as well.
        UndirectedAssociationSemantics.clearManyToMany(entity, associationName, oppositeAssociationName)
    }
}

fun XdIssue.getAddedLinkedIssues(link: DirectedLink): XdQuery<XdIssue> {
    return AssociationSemantics
            .getAddedLinks(entity as TransientEntity, linkAssociationsCache.getAssociationsSet(link))
            .asQuery(XdIssue)
}

/**
 * Only links removed in the current transaction, for the associations of the given link.
 */
fun XdIssue.getRemoveLinkedIssues(link: DirectedLink): XdQuery<XdIssue> {
    return AssociationSemantics
            .getRemovedLinks(entity as TransientEntity, linkAssociationsCache.getAssociationsSet(link))
            .asQuery(XdIssue)
}
