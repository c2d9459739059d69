/*
 * Keeps clusters of issues joined by duplicate links, and keeps their vote counts in step with
 * those clusters. A cluster is found by walking inward duplicate links up to a root, then walking
 * outward links depth-first from that root. The result is cached per request in
 * IssueRequestDataHolder. updateDuplicateCluster stamps every surviving member's duplicateCluster
 * with the root's local id plus one, which the query methods and isDuplicateRoot then read. A
 * root's votes come from the distinct voters and reporters of its whole cluster, while any other
 * issue counts only its own voters.
 */
package jetbrains.youtrack.service

import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.links.getRemoveLinkedIssues
import jetbrains.charisma.links.hasLinksChanges
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.watchfolder.IssueRequestDataHolder
import jetbrains.exodus.core.dataStructures.hash.HashSet
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.persistent.voters

import kotlin.Pair

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Service

@Service("issueDuplicateService")
class IssueDuplicateService {
    /**
     * Per-thread switch that holds true only while processing is off; an unset value means on, so
     * turning processing back on removes the entry rather than storing false.
     */
    private val disableDuplicateProcessing = ThreadLocal<Boolean>()

    var isDuplicatesProcessingEnabled: Boolean
        get() {
            val disabled = disableDuplicateProcessing.get()
            return disabled == null || !disabled
        }
        set(value) {
            if (value) {
                disableDuplicateProcessing.remove()
            } else {
                disableDuplicateProcessing.set(true)
            }
        }

    fun isInDuplicateCluster(issue: XdIssue): Boolean {
        return issue.duplicateCluster > 0
    }

    fun getDuplicateCluster(issue: XdIssue): XdQuery<XdIssue> {
        val cluster = issue.duplicateCluster
        // A value of 0 means the issue is in no cluster, so the query holds only the issue itself.
        return if (cluster == 0L) XdIssue.queryOf(issue)
        else XdIssue.filter { it.duplicateCluster eq cluster }
    }

    fun getRootDuplicate(issue: XdIssue) = duplicatesRootSearch(issue)

    fun isDuplicateRoot(issue: XdIssue): Boolean {
        val cluster = issue.duplicateCluster
        // For example, an issue with local id 41 is a root only when its cluster value is 42.
        return cluster != 0L && cluster == issue.entityLocalId + 1
    }

    fun updateDuplicateCluster(issue: XdIssue) {
        // Nothing happens when processing is off on this thread or when none of the issue's links
        // changed.
        if (isDuplicatesProcessingEnabled && issue.hasLinksChanges()) {
            val (root, clusterList) = getDuplicateClusterUnflushed(issue)
            // The list may come from the request cache, which can still hold issues deleted in
            // this transaction.
            val cluster = clusterList.filter { !it.isRemoved }
            if (cluster.size <= 1) {
                // A lone issue leaves the cluster, but only the root's value is reset here.
                root.duplicateCluster = 0
            } else {
                // cluster id is the root's local id shifted by one, so that 0 means "no cluster"
                val clusterId = root.entityLocalId + 1
                // Issues already stamped with this id are looked up so that writing to them again
                // can be skipped.
                val markedCluster = XdIssue.query(XdIssue::duplicateCluster eq clusterId)
                // The query is instantiated to its underlying entity iterable, so membership can
                // be tested by id without loading each issue.
                val clusterInstance = ((markedCluster.entityIterable as TreeKeepingEntityIterable).instantiate() as EntityIterableBase).source
                if (clusterInstance != EntityIterableBase.EMPTY) {
                    val clusterSet = clusterInstance.toSet(persistentEntityStore.currentTransaction!!)
                    val issueTypeId = issue.entityId.typeId
                    for (clusterIssue in cluster) {
                        // The passed issue's type id is used for every member, since all members
                        // are issues.
                        if (!clusterSet.contains(issueTypeId, clusterIssue.entityId.localId)) {
                            clusterIssue.duplicateCluster = clusterId
                        }
                    }
                } else {
                    for (clusterIssue in cluster) {
                        clusterIssue.duplicateCluster = clusterId
                    }
                }
            }
        }
    }

    fun recountVotes(issue: XdIssue) {
        val dto = IssueRequestDataHolder.get()
        // With a request holder, each issue is recounted at most once per request; without one,
        // every call recounts.
        if (dto != null && dto.areVotesRecountedFor(issue)) return

        val duplicate = issueLinkTypeAux.duplicate!!
        val duplicates = duplicate.getDirectedLink(LinkDirection.INWARD)
        val duplicatedIssues = issue.getLinkedIssues(duplicates)

        // An inward duplicate link means the issue is not a root, so it counts only its own
        // voters.
        if (duplicatedIssues.isNotEmpty) {
            issue.votes = issue.voters.size()
        } else {
            // Root case: distinct user ids across the whole cluster, leaving out this issue's
            // reporter. If the root is reported by A with voters B and C, and a duplicate is
            // reported by D with voters B and A, the set is {B, C, D} and votes becomes 3.
            val cluster = getDuplicateClusterUnflushed(issue).second.filter { !it.isRemoved }
            // A missing reporter gives -1 here, so the comparisons below need no null check.
            val reporterId = issue.getSafe(XdIssue::reporter)?.entityId?.localId ?: -1L
            val votersAndReporters = LongHashSet()
            for (linkedIssue in cluster) {
                for (user in linkedIssue.voters.asIterable()) {
                    val userId = user.entityId.localId
                    if (userId != reporterId)
                        votersAndReporters.add(userId)
                }
                val linkedUserId = linkedIssue.getSafe(XdIssue::reporter)?.entityId?.localId ?: -1L
                if (linkedUserId != reporterId)
                    votersAndReporters.add(linkedUserId)
            }
            issue.votes = votersAndReporters.size()
        }
        dto?.votesRecountedFor(issue)
    }

    fun findVotersForDuplicates(issue: XdIssue): Map<XdUser, XdIssue> {
        val cluster = issue.duplicateCluster
        // Only a root reports extra voters; any other issue gets an empty map.
        if (isDuplicateRoot(issue)) {
            if (cluster != 0L) {
                // The query keeps only members that have voters or whose reporter differs from the
                // root's.
                val query = XdIssue.query(
                        (XdIssue::duplicateCluster eq cluster) and
                                ((XdIssue::voters.isNotEmpty()) or (XdIssue::reporter ne issue.reporter))
                )
                val voterToIssue = java.util.HashMap<XdUser, XdIssue>()
                val votersForRoot = issue.voters.toHashSet()
                // The root's own voters and reporter are left out of the result.
                votersForRoot.add(issue.reporter)
                for (linkedIssue in query) {
                    if (linkedIssue != issue) {
                        for (user in linkedIssue.voters) {
                            if (!votersForRoot.contains(user)) {
                                // A voter found on several members maps to the last member
                                // iterated.
                                voterToIssue[user] = linkedIssue
                            }
                        }
                        val linkedReporter = linkedIssue.reporter
                        // A reporter never replaces an entry already made for that user as a
                        // voter.
                        if (!votersForRoot.contains(linkedReporter) && !voterToIssue.containsKey(linkedReporter)) {
                            voterToIssue[linkedReporter] = linkedIssue
                        }
                    }
                }
                return voterToIssue
            }
        }
        return emptyMap()
    }

    fun getDuplicatesWithTag(issue: XdIssue, tag: XdIssueTag): XdQuery<XdIssue> {
        return getDuplicateCluster(issue).filter { it.tags contains tag }
    }

    /**
     * Builds the cluster from the current links, including changes not yet flushed, rather than
     * from the stored duplicateCluster values. The root comes first, followed by the rest in
     * depth-first order, and the cache is keyed by the root.
     */
    private fun getDuplicateClusterUnflushed(issue: XdIssue): Pair<XdIssue, MutableList<XdIssue>> {
        val root = duplicatesRootSearch(issue)
        val cached = getCachedDuplicateClusterUnflushed(root)
        if (cached != null) return root to cached
        val result = arrayListOf<XdIssue>()
        result.add(root)
        recursiveDuplicateSearch(root, result, LongHashSet())
        setCachedDuplicateClusterUnflushed(root, result)
        return root to result
    }

    @Suppress("UNCHECKED_CAST")
    private fun getCachedDuplicateClusterUnflushed(issue: XdIssue) = IssueRequestDataHolder.get()?.getDuplicateClusterUnflushed(issue) as? MutableList<XdIssue>

    private fun setCachedDuplicateClusterUnflushed(issue: XdIssue, cluster: List<XdIssue>) {
        IssueRequestDataHolder.get()?.setDuplicateClusterUnflushed(issue, cluster)
    }

    private fun recursiveDuplicateSearch(issue: XdIssue, output: MutableList<XdIssue>, visited: LongHashSet) {
        // The issue is marked before its links are followed, so a cycle of links stops the
        // recursion.
        visited.add(issue.entityLocalId)

        val duplicate = issueLinkTypeAux.duplicate!!
        val duplicates = duplicate.getDirectedLink(LinkDirection.OUTWARD)
        val linkedIssues = issue.getLinkedIssues(duplicates)
        for (linkedIssue in linkedIssues) {
            // Issues are tracked by local id only.
            if (!visited.contains(linkedIssue.entityLocalId)) {
                output.add(linkedIssue)
                recursiveDuplicateSearch(linkedIssue, output, visited)
            }
        }
    }

    /**
     * Follows inward duplicate links until an issue has no unvisited parent left. The visited set
     * is created at the first link and passed down, so a cycle ends at the first issue whose
     * parents are all already visited.
     */
    private fun duplicatesRootSearch(issue: XdIssue, was: MutableSet<XdIssue>? = null): XdIssue {
        val duplicatedParent = issueLinkTypeAux.duplicate!!.getDirectedLink(LinkDirection.INWARD)
        for (duplicatedIssue in issue.getLinkedIssues(duplicatedParent)) {
            val processed = was
                    ?: HashSet<XdIssue>()
            processed.add(issue)
            // Only the first unvisited parent is followed; the issue's other parents are not
            // explored.
            if (!processed.contains(duplicatedIssue)) return duplicatesRootSearch(duplicatedIssue, processed)
        }
        return issue
    }

    internal fun updateVotesForDuplicates(issue: XdIssue) {
        val toRecount = HashSet<XdIssue>()
        val duplicate = issueLinkTypeAux.duplicate!!
        val duplicates = duplicate.getDirectedLink(LinkDirection.INWARD)
        // This is the former target of the issue's duplicate link, if one was removed in this
        // transaction.
        var oldDup = issue.getRemoveLinkedIssues(duplicates).firstOrNull()
        if (oldDup != null) {
            oldDup = try {
                // The round trip through the persistent id reloads the issue; if it was deleted in
                // the database, it counts as having no old target.
                DnqUtils.fromPersistentId(DnqUtils.toPersistentId(oldDup.entity)).toXd<XdIssue>()
            } catch (e: EntityRemovedInDatabaseException) {
                null
            }
        }
        val newDup = issue.getLinkedIssues(duplicates).firstOrNull()
        val currentUser = xdLoggedInUserOrNull
        // A drop in votes while the current user no longer votes for the issue is treated as an
        // unvote. That unvote is carried to every cluster member the user voted on, and each of
        // those members is recounted.
        if ((issue.getOldValue(XdIssue::votes) ?: 0) > issue.votes
                && !issue.voters.contains(currentUser)) {
            val cluster = getDuplicateClusterUnflushed(issue).second.filter { !it.isRemoved }
            for (clusterIssue in cluster) {
                if (clusterIssue.voters.isNotEmpty && currentUser != null && clusterIssue.voters.contains(currentUser)) {
                    clusterIssue.voters.remove(currentUser)
                    toRecount.add(clusterIssue)
                }
            }
        }

        // When the duplicate target changes, the old and new roots are recounted; a newly linked
        // issue adds the new root only when its old vote count is not 0.
        if (oldDup != newDup) {
            if (oldDup != null) {
                if (!oldDup.isRemoved) {
                    toRecount.add(duplicatesRootSearch(oldDup))
                }
            }
            if (newDup != null) {
                if (oldDup == null) {
                    if (issue.getOldValue(XdIssue::votes) != 0) {
                        toRecount.add(duplicatesRootSearch(newDup))
                    }
                } else {
                    toRecount.add(duplicatesRootSearch(newDup))
                }
            }
            // Gaining or losing its only link moves the issue between root counting and non-root
            // counting.
            if (newDup == null || oldDup == null) {
                toRecount.add(issue)
            }
        }
        if (issue.hasChanges(XdIssue::voters)) {
            toRecount.add(issue)
        }
        // The issue's own root is always recounted, and the set ensures each issue is recounted
        // once.
        toRecount.add(duplicatesRootSearch(issue))
        toRecount.forEach { issueDuplicateService.recountVotes(it) }
    }
}
