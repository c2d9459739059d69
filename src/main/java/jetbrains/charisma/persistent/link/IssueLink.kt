/*
 * Presents, as a REST entity, the issues linked to one issue through one directed link type. The
 * owning IssuesView and the DirectedLink together select the LinkedIssuesInfo used for the counts
 * and the default issue list, and an optional iterableGetter replaces that list. trimmedIssues
 * pages the visible linked issues with unresolved ones first. updateFrom applies an incoming issue
 * set as a diff, checking link permission on each issue it adds or removes.
 */
package jetbrains.charisma.persistent.link

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.IterableDecorator
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.OneWayDelegateImpl
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.isAccessible

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query

@RestPublic
open class IssueLink(
        @JsonIgnore private val issuesView: IssuesView? = null,
        @JsonIgnore private val directedLink: DirectedLink? = null,
        @JsonIgnore private val iterableGetter: (() -> Iterable<XdIssue>)? = null,
        open val direction: LinkDirection? = directedLink?.direction,
        open val linkType: IssueLinkType? = directedLink?.prototype?.let { prototype ->
            XodusDatabase.wrap(IssueLinkType::class.java, (prototype as XdEntity).entity) as IssueLinkType
        }

) : DelegateProvider<jetbrains.charisma.persistent.link.IssueLink>() {

    @RestInternal
    open val issuesSize: Int by readOnlyDelegate {
        // Counts every linked issue in the view before any permission or draft filtering; with no
        // view entry it is 0.
        issuesView()?.issueLinks?.size ?: 0
    }

    @RestInternal
    open val unresolvedIssuesSize: Int by readOnlyDelegate {
        issuesView()?.unresolvedCount ?: 0
    }

    var issues: MutableCollection<Issue> by delegate {
        OneWayDelegateImpl({ issueLink: IssueLink, name: String, _: Class<out Issue> -> LinkValues(issueLink, name) },
                Issue::class.java,
                LinkMetaData(null, CustomChildLinkSequenceResourceFactory, reportedIssuesChildFilter()))
    }

    open val trimmedIssues: List<Issue> by readOnlyDelegate {
        // A non-numeric $topLinks or $skipLinks counts as absent.
        val top = gapRequest?.getParameter("\$topLinks")?.toIntOrNull() ?: 20
        // A non-positive top returns nothing before any query runs; with no request the defaults
        // are top 20 and skip 0.
        if (top <= 0) return@readOnlyDelegate listOf<Issue>()
        val skip = gapRequest?.getParameter("\$skipLinks")?.toIntOrNull() ?: 0
        val unres = ArrayList<XdIssue>()
        val res = ArrayList<XdIssue>()
        val query = gapRequest?.getParameter("\$trimmedLinksQuery")
        val prefix = issue.project.shortName
        // How many issues must be collected so that skip of them can be dropped and top still
        // remain.
        val find = top.toLong() + skip

        val entities = entityIterable()
        // A known-empty collection goes straight to an empty query; otherwise the entities are
        // wrapped into a query so the permission filter can run on them.
        val linkedIssues = if (entities is Collection<*> && entities.isEmpty()) {
            XdIssue.emptyQuery()
        } else {
            XdIssue.all().query(IterableDecorator(entities.filterNotNull().map { it.entity }))
        }

        // Keeps issues the logged-in user may see, then drops deleted ones and drafts; a non-blank
        // query must occur, ignoring case, in "prefix-number summary", where prefix is this
        // issue's project short name.
        val removed = permissions.applyPreserveDraftsAndDeleted(xdLoggedInUser, linkedIssues)
                .asIterable().filter {
                    (query.isNullOrBlank() || "$prefix-${it.numberInProject} ${it.summary}".contains(query!!, ignoreCase = true)) &&
                            it.deleted.not() &&
                            it.draftOwner == null
                }

        // unresolved issues go first, resolved ones only fill up to skip + top
        removed.forEach {
            // Example: top 2 and skip 1 give find 3; input R1, U1, R2, U2 (R resolved) gives unres
            // [U1, U2] and res [R1, R2], and [U1, U2, R1, R2] pages to [U2, R1].
            if (it.resolved == null) {
                unres.add(it!!)
                if (unres.size >= find) return@forEach
            } else {
                // A resolved issue is kept only while fewer than find issues are held in total.
                val full = unres.size + res.size
                if (full < find) {
                    res.add(it!!)
                }
            }
        }

        (unres + res).asSequence().drop(skip).take(top).map { it.asIssue }.toList()
    }

    val issue: XdIssue
        @JsonIgnore get() = issuesView!!.issue

    override val id: String get() = directedLink!!.issueLinkId()

    override fun canAccess(): Boolean = true

    // Editing needs LINK permission on the owning issue.
    override fun canUpdate(): Boolean = issue.isAccessible(Operation.LINK)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        (that as IssueLink).let { thatIssueLink ->
            if (thatIssueLink.provides(IssueLink::issues)) {
                val thatIssues = (thatIssueLink.issues as MutableCollection<DatabaseEntity>)
                        .map { it.find() as Issue }.toMutableSet()
                val toRemove = LinkedHashSet<Issue>()
                for (issue in issues as MutableCollection<Issue>) {
                    if (!thatIssues.contains(issue)) {
                        issue.assertCanLink()
                        toRemove.add(issue)
                    } else {
                        // Issues that are already linked leave the incoming set, so only the ones
                        // to add remain in it.
                        thatIssues.remove(issue)
                    }
                }
                // Every issue to remove has passed its permission check before any link is
                // removed.
                issues.removeAll(toRemove)
                thatIssues.forEach { it.assertCanLink() }
                issues.addAll(thatIssues)
            }
        }
    }

    // Sources in order: iterableGetter if given, else the target end of each link in the view,
    // else an empty list.
    internal open fun entityIterable(): Iterable<XdIssue> = iterableGetter?.invoke() ?: issuesView()?.issueLinks?.let { issueLinks ->
        object : Iterable<XdIssue> {

            override fun iterator(): Iterator<XdIssue> = object : Iterator<XdIssue> {

                private val itr = issueLinks.iterator()

                override fun next(): XdIssue {
                    return itr.next().to
                }

                override fun hasNext(): Boolean {
                    return itr.hasNext()
                }
            }

        }
    } ?: listOf()

    // The DirectedLink is the map key, so the lookup matches on prototype and direction and
    // ignores role.
    internal fun issuesView(): IssuesView.LinkedIssuesInfo? = issuesView!!.linkedIssues?.get(directedLink)
}

/**
 * The prototype's entity id followed by s for OUTWARD or t for INWARD; BOTH adds nothing.
 */
fun DirectedLink.issueLinkId(): String {
    val entityId = prototype.entityId
    return entityId.toString() + direction?.presentation()
}

fun LinkDirection.presentation() =
        when (this) {
            LinkDirection.OUTWARD -> "s"
            LinkDirection.INWARD -> "t"
            else -> ""
        }
