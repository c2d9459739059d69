/*
 * Works out, on first request, who watches an issue and caches the result. Direct watchers are the
 * owners of matching tag watch rules who can read the issue, plus the users who starred it.
 * Duplicate watchers come from other issues in the same duplicate cluster, limited to projects
 * where the logged-in user may view watchers, and each is mapped to the duplicate that brought
 * them in. Calling getWatchers or getDuplicatesWatchers runs calculate, which fills all the cached
 * fields together. isStarrer and isDuplicateStarrer depend on that having happened.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.getSize
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.toIdSet
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.issueSecurityService
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery

/**
 * Holds one issue's watcher data for the life of the instance, with no way to recompute it.
 */
class XdIssueWatchersCalculator(override val issue: XdIssue) : WatchersCalculator {

    /**
     * RuleTypes which are accountable for watching an issue
     */
    private val mask = RuleType.NOTIFY_ON_COMMENT_POST.mask or
            RuleType.NOTIFY_ON_ISSUE_UPDATE.mask or
            RuleType.NOTIFY_ON_NEW_ISSUE.mask or
            RuleType.NOTIFY_ON_ISSUE_RESOLVE.mask or
            RuleType.NOTIFY_ON_VOTE.mask

    /**
     * Null means calculate has not run yet.
     */
    private var _watchers: Iterable<XdUser>? = null

    /**
     * Evaluated on first access and then reused; NONE mode adds no locking.
     */
    val accessible: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        issueSecurityService.isAccessible(issue, Operation.VIEW_WATCHERS)
    }

    /**
     * Maps each user found through a duplicate to the last duplicate issue that contributed them.
     */
    private var _duplicatesWatchers: MutableMap<XdUser, XdIssue>? = null
    /**
     * Persistent ids of users whose star tag is on this issue itself.
     */
    private var starrers: EntityIdSet? = null
    private var duplicateStarrers: HashSet<XdUser>? = null

    override fun isCalculated(): Boolean =
        _watchers != null && _duplicatesWatchers != null

    /**
     * Returns -1 before calculation; otherwise, for example, 3 direct watchers and 2 duplicate
     * watchers give 5.
     */
    override fun getSize(): Int =
        if (!isCalculated()) -1
        else (_watchers?.getSize() ?: 0) + (_duplicatesWatchers?.size ?: 0)

    override fun getWatchers(): Iterable<XdUser> {
            if (_watchers == null) {
                calculate()
            }
            return _watchers ?: emptyList<XdUser>()
        }

    override fun getDuplicatesWatchers(): Map<XdUser, XdIssue> {
            if (_duplicatesWatchers == null) {
                calculate()
            }
            return _duplicatesWatchers ?: emptyMap<XdUser, XdIssue>()
        }

    override fun isStarrer(user: XdUser): Boolean {
        // Needs calculate to have run, otherwise the !! on starrers throws; users are matched by
        // persistent entity id.
        return starrers!!.contains(DnqUtils.toPersistentId(user.entity) as EntityId)
    }

    override fun isDuplicateStarrer(user: XdUser): Boolean {
        return duplicateStarrers!!.contains(user)
    }

    private fun calculateDuplicateWatchersAndStarrers(txn: PersistentStoreTransaction?): MutableMap<XdUser, XdIssue> {
        val clusterId = issue.duplicateCluster
        // A duplicate cluster of 0 means the issue has no duplicates, so there is nothing to
        // collect.
        if (clusterId == 0L) return HashMap()
        val me: XdUser = xdLoggedInUser
        val projectsWithWatchers = security.getProjectsUnordered(me, Permission.VIEW_WATCHERS, false)
        // Keeps only other issues in the cluster that the logged-in user may see in projects with
        // VIEW_WATCHERS, and leaves out this issue.
        val duplicates: XdQuery<XdIssue> = permissions.apply(
                me,
                (XdIssue.query(XdIssue::duplicateCluster eq clusterId)).exclude(issue), projectsWithWatchers)
        val result: MutableMap<XdUser, XdIssue> = jetbrains.exodus.core.dataStructures.hash.HashMap<XdUser, XdIssue>()
        val star: String = starService.starName
        val tagQuery = duplicates
                .flatMapDistinct(XdIssue::tags)

        val stars = (tagQuery.query(XdIssueTag::name eq star)
                .entityIterable as TreeKeepingEntityIterable)
                .instantiate()
                .let {
                    // An empty source becomes a fresh empty id set; any other source is
                    // materialized with the transaction, which must then be non-null.
                    when(val source = (it as EntityIterableBase).source) {
                        EntityIterableBase.EMPTY -> EntityIdSetFactory.newSet()
                        else -> source.toSet(txn!!)
                    }
                }


        // Entries for a user seen again in a later duplicate overwrite earlier ones, so only the
        // last issue is kept.
        for (issue in duplicates.asIterable()) {
            addDirectTagWatchers(issue, result)
            // Tag scanning for stars is skipped entirely when no duplicate carries a star tag.
            if (stars.count() > 0) {
                addDuplicateStarrers(issue, result, stars)
            }
        }
        return result
    }

    private fun addDuplicateStarrers(issue: XdIssue, result: MutableMap<XdUser, XdIssue>, stars: EntityIdSet) {
        for (tag in issue.tags.asIterable()) {
            if (stars.contains(tag.entityId)) {
                val user = tag.owner
                result[user] = issue
                // Relies on calculate having created duplicateStarrers before this runs.
                duplicateStarrers!!.add(user)
            }
        }
    }

    private fun addDirectTagWatchers(issue: XdIssue, result: MutableMap<XdUser, XdIssue>) {
        for (user in getIssueTagWatchers(issue)) {
            result[user] = issue
        }
    }

    private fun getIssueStarrers(issue: XdIssue, star: String): XdQuery<XdUser> {
        val tags = issue.tags
        return tags.query(XdIssueTag::name eq star)
                .mapDistinct(XdIssueTag::owner)
    }

    private fun getIssueTagWatchers(issue: XdIssue): Iterable<XdUser> {
        val tags = issue.tags
        val watchRules = tags.flatMapDistinct(XdIssueTag::watchRules)
        val owners = HashSet<XdUser>()
        val result = ArrayList<XdUser>()
        for (rule in watchRules.asIterable()) {
            // Only rules whose mask matches at least the notification rule types above are
            // counted.
            if (RuleType.matches(rule.mask, mask)) {
                val owner = rule.owner
                // The owners set makes sure an owner with several matching rules gets a single
                // READ check and appears only once.
                if (!owners.contains(owner)) {
                    owners.add(owner)
                    if (issueSecurityService.isAccessible(issue, Operation.READ, owner)) {
                        result.add(owner)
                    }
                }
            }
        }
        return result
    }

    private fun calculate() {
        // Must be created first, because calculateDuplicateWatchersAndStarrers adds to it through
        // addDuplicateStarrers.
        duplicateStarrers = HashSet()
        val watchers = getIssueTagWatchers(issue)
        val originalStarrers = getIssueStarrers(issue, starService.starName)
        val txn = persistentEntityStore.currentTransaction
        starrers = originalStarrers.toIdSet()
        // union removes users who are both tag watchers and starrers.
        _watchers = watchers.union(originalStarrers.asIterable())
        val duplicatesWatchers = calculateDuplicateWatchersAndStarrers(txn)
        // Direct tag watchers of this issue are removed from the duplicate map, so they are
        // reported only as direct watchers.
        for (user in watchers) {
            duplicatesWatchers.remove(user)
        }
        // Assigned last, so isCalculated turns true only after both results exist.
        _duplicatesWatchers = duplicatesWatchers
    }
}
