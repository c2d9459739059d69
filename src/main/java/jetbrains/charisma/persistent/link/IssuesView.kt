/*
 * Groups the issues linked to one issue into buckets keyed by link type and direction, keeping
 * only linked issues the logged-in user may see. load() walks the link iterable once and fills
 * linkedIssuesMap. It checks each target against the lazily built accessibleIssues set, lists
 * unresolved targets first, then drops empty buckets and trims each bucket to maxShow. The
 * linkedIssues getter calls load() first, so callers always get the filled map. Subclasses may
 * override issueLinks and iterable to change which links are walked.
 */
package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import java.util.LinkedList
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.session

open class IssuesView(val issue: XdIssue,
                      private val maxShow: Int = DEFAULT_MAX_SHOW) {

    companion object {
        const val DEFAULT_MAX_SHOW = 20

        operator fun get(issue: XdIssue) = IssuesView(issue)
    }

    /**
     * A value of -1 means load() has not run yet; once it is set, later load() calls return at
     * once and reuse the map.
     */
    private var size = -1
    private var permittedIssuesSize = -1
    private var hasLinks = false
    private val linkedIssuesMap: MutableMap<DirectedLink, LinkedIssuesInfo> = HashMap()
    /**
     * Evaluated on first use inside load(), without thread synchronization. It holds the IDs of
     * issues reached through any association in issueLinks that pass the permission filter and the
     * in-memory draft/deleted filter.
     */
    private val accessibleIssues by lazy(LazyThreadSafetyMode.NONE) {
        val allLinkedIssues = transientEntityStore.session.createPersistentEntityIterableWrapper(
            AssociationSemantics.getToMany(issue.entity, issueLinks.keys) as EntityIterable
        )

        val issues = permissions.applyPreserveDraftsAndDeleted(
            xdLoggedInUser,
            allLinkedIssues.asQuery(XdIssue)
        )

        // add() returns the set to keep, so the result is reassigned on every add.
        var result = EntityIdSetFactory.newSet()
        for (linked in issues.asSequence().filter(XdIssue.INMEMORY_DRAFT_AND_DELETED_FILTER)) {
            result = result.add(linked.entityId)
        }
        result
    }

    protected open val issueLinks: Map<String, DirectedLinkPrototype> = linkAssociationsCache.getAssociations(LinkDirection.BOTH)
    protected open val iterable: Iterable<LinkNameTargetOutward> = LinksModelIterable(issue, issueLinks)

    val linkedIssues: Map<DirectedLink, LinkedIssuesInfo>?
        get() {
            load()
            return linkedIssuesMap
        }

    /**
     * The one-argument constructor is for undirected links and uses one name both ways; the
     * two-argument constructor marks the link as directed.
     */
    data class LinkInfo(val sourceToTarget: String, val targetToSource: String, val directed: Boolean) {
        constructor(sourceToTarget: String) : this(sourceToTarget, sourceToTarget, false)

        constructor(sourceToTarget: String, targetToSource: String) : this(sourceToTarget, targetToSource, true)
    }

    inner class LinkedIssuesInfo {
        val issueLinks: MutableList<Link>
        var unresolvedCount = 0
        /**
         * Holds the target IDs already placed in this bucket, so a target reached twice through
         * the same DirectedLink is listed only once.
         */
        var idSet = EntityIdSetFactory.newSet()

        constructor() {
            issueLinks = LinkedList()
        }

        /**
         * Used after trimming; unresolvedCount still counts the whole bucket, not only the kept
         * page.
         */
        constructor(issueLinks: MutableList<Link>, unresolvedCount: Int) {
            this.issueLinks = issueLinks
            this.unresolvedCount = unresolvedCount
        }
    }

    fun load() {

        if (size < 0) {

            var count = 0
            val protoCache = HashMap<Long, LinkInfo>()
            var distinctLinkedIds = EntityIdSetFactory.newSet()

            iterable.forEach { data ->

                hasLinks = true

                val prototype = data.prototype
                val protoId = prototype.entityId.localId
                // Presentations are read once for each prototype local ID. A directed prototype
                // with no target-to-source name falls back to its source-to-target name.
                val names = protoCache.getOrPut(protoId) {
                    val sourceToTarget = prototype.sourceToTargetPresentation
                    if (prototype.directed) {
                        val targetToSourcePresentation = prototype.targetToSourcePresentation
                        LinkInfo(sourceToTarget, targetToSourcePresentation ?: sourceToTarget)
                    } else
                        LinkInfo(sourceToTarget)
                }
                // For a directed prototype, an outward entry gets OUTWARD and the source-to-target
                // name, and an inward entry gets INWARD and the target-to-source name. For an
                // undirected prototype, both sides get BOTH and the same name.
                val directedLink = if (data.outward) {
                    DirectedLink(prototype, if (names.directed) LinkDirection.OUTWARD else LinkDirection.BOTH, names.sourceToTarget)
                } else {
                    DirectedLink(prototype, if (names.directed) LinkDirection.INWARD else LinkDirection.BOTH, names.targetToSource)
                }
                // A bucket is created even when the target is not accessible; such buckets stay
                // empty and are removed after the loop.
                val linkedIssues = linkedIssuesMap.getOrPut(directedLink) { LinkedIssuesInfo() }
                val target = data.target
                val id = target.entityId
                if (accessibleIssues.contains(id)) {
                    if (!linkedIssues.idSet.contains(id)) {
                        linkedIssues.idSet = linkedIssues.idSet.add(id)
                        distinctLinkedIds = distinctLinkedIds.add(id)
                        val link = Link(directedLink.prototype, issue, target, data.outward, names.sourceToTarget, names.targetToSource, data.linkName)
                        // unresolved issues are listed first
                        if (target.resolved == null) {
                            ++linkedIssues.unresolvedCount
                            linkedIssues.issueLinks.add(0, link)
                        } else {
                            linkedIssues.issueLinks.add(link)
                        }
                    }
                }
                // Counts every entry visited, including inaccessible and duplicate targets.
                ++count
            }

            // drop empty groups and keep at most maxShow links per group
            val itr = linkedIssuesMap.keys.iterator()
            while (itr.hasNext()) {
                val link = itr.next()
                val linkedIssuesInfo = linkedIssuesMap[link] ?: continue
                val all = linkedIssuesInfo.issueLinks
                if (all.isEmpty()) {
                    itr.remove()
                } else {
                    // Example: with 25 links and maxShow 20, the first 20 are kept, unresolved
                    // ones first because they were prepended, and unresolvedCount still covers all
                    // 25. Replacing the value of an existing key does not change the key set being
                    // iterated.
                    val page: MutableList<Link> = all.take(maxShow).toMutableList()
                    linkedIssuesMap[link] = LinkedIssuesInfo(page, linkedIssuesInfo.unresolvedCount)
                }
            }

            this.size = count
            // Counts distinct accessible targets across all buckets, taken before trimming.
            permittedIssuesSize = distinctLinkedIds.count()
        }
    }

}
