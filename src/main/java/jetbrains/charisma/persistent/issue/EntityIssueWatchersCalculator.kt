/*
 * Works out who is notified about an issue and caches the answer until reset. It counts users
 * whose tag watch rules match the notify mask and who can read the issue, and users who starred
 * it. It also maps users who watch or starred other issues in the same duplicate cluster to that
 * duplicate. calculate fills all the cached fields. The two getters call it when their field is
 * missing, but isStarrer and isDuplicateStarrer need it to have run already.
 */
package jetbrains.charisma.persistent.issue

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.iterate.EntityIterableBase.EMPTY
import jetbrains.exodus.entitystore.util.EntityIdSetFactory.newSet
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.StaticTypedIterableDecorator
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation.READ
import jetbrains.youtrack.core.security.Permission.VIEW_WATCHERS
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.core.watch.RuleType.NOTIFY_ON_COMMENT_POST
import jetbrains.youtrack.core.watch.RuleType.NOTIFY_ON_ISSUE_RESOLVE
import jetbrains.youtrack.core.watch.RuleType.NOTIFY_ON_ISSUE_UPDATE
import jetbrains.youtrack.core.watch.RuleType.NOTIFY_ON_NEW_ISSUE
import jetbrains.youtrack.core.watch.RuleType.NOTIFY_ON_VOTE
import jetbrains.youtrack.persistent.security.issueSecurityService
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.query

class EntityIssueWatchersCalculator(override val issue: XdIssue) : WatchersCalculator {
    /**
     * A watch rule counts only when RuleType.matches accepts its mask against this combination of
     * comment, update, new issue, resolve and vote notifications.
     */
    private val mask = NOTIFY_ON_COMMENT_POST.mask or
            NOTIFY_ON_ISSUE_UPDATE.mask or
            NOTIFY_ON_NEW_ISSUE.mask or
            NOTIFY_ON_ISSUE_RESOLVE.mask or
            NOTIFY_ON_VOTE.mask

    /**
     * A null value in these fields means "not yet calculated".
     */
    private var watchers: Iterable<Entity>? = null
    private var accessible: Boolean? = null
    private var duplicatesWatchers: MutableMap<XdUser, XdIssue>? = null
    private var starrers: EntityIdSet? = null
    private var duplicateStarrers: HashSet<Entity>? = null

    fun reset() {
        accessible = null
        watchers = null
        duplicatesWatchers = null
        starrers = null
        duplicateStarrers = null
    }

    override fun isCalculated(): Boolean {
        return watchers != null && duplicatesWatchers != null
    }

    override fun getSize(): Int {
        // -1 tells the caller the watchers are not calculated yet, as distinct from zero watchers.
        if (!isCalculated()) return -1
        return QueryOperations.getSize(watchers) + (duplicatesWatchers?.size ?: 0)
    }

    override fun getWatchers(): Iterable<XdUser> {
        if (watchers == null) {
            calculate()
        }
        return watchers.asQuery(XdUser).asIterable()
    }

    override fun getDuplicatesWatchers(): Map<XdUser, XdIssue> {
        if (duplicatesWatchers == null) {
            calculate()
        }
        return duplicatesWatchers!!
    }

    override fun isStarrer(user: XdUser): Boolean {
        // starrers stays null until calculate has run, so calling this earlier throws.
        return starrers!!.contains(DnqUtils.toPersistentId(user.entity))
    }

    override fun isDuplicateStarrer(user: XdUser): Boolean {
        return duplicateStarrers!!.contains(user.entity)
    }

    private fun calculateDuplicateWachersAndStarrers(txn: PersistentStoreTransaction?): MutableMap<XdUser, XdIssue> {
        val clusterId = PrimitiveAssociationSemantics.get(issue.entity, "duplicateCluster", Long::class.java, null)!! as Number
        // A cluster id of zero is treated as having no duplicates, so no database query is made.
        if (clusterId.toLong() == 0L) {
            return HashMap()
        }
        val me = xdLoggedInUser
        // The duplicates exclude this issue and are limited to projects where the current user may
        // view watchers.
        val duplicates = permissions.apply(me, XdIssue.query(XdIssue::duplicateCluster eq clusterId.toLong()).exclude(issue), security.getProjectsUnordered(me, VIEW_WATCHERS, false)).entityIterable

        // Calculate watchers, that are in duplicates

        val result = jetbrains.exodus.core.dataStructures.hash.HashMap<XdUser, XdIssue>()

        val star = starService.starName
        // Finds every tag on any duplicate that is named like the star tag. An EMPTY source
        // becomes an empty set; any other source needs a non-null transaction to be turned into an
        // id set.
        val tkei = QueryOperations.query(QueryOperations.selectManyDistinct(duplicates, "tags"), "IssueTag", PropertyEqual("name", star)) as TreeKeepingEntityIterable
        val source = (tkei.instantiate() as EntityIterableBase).source
        val stars: EntityIdSet = if (source === EMPTY) newSet() else source.toSet(txn!!)

        // The loop variable shadows the issue field, so inside the loop issue is the duplicate.
        for (issue in duplicates) {
            addDirectTagWatchers(issue, result)

            // When no duplicate carries a star tag, the per-tag scan is skipped.
            if (stars.count() > 0) {
                addDuplicateStarrers(issue, result, stars)
            }
        }
        return result
    }

    private fun addDuplicateStarrers(issue: Entity, result: MutableMap<XdUser, XdIssue>, stars: EntityIdSet) {
        for (tag in AssociationSemantics.getToMany(issue, "tags")) {
            if (stars.contains(tag.id)) {
                val user = AssociationSemantics.getToOne(tag, "owner")
                // A user found on several duplicates keeps only the last duplicate written. The
                // star pass runs after the tag-watcher pass for the same issue, so it wins.
                result[XdUser(user!!)] = XdIssue.naturalWrap(issue)
                // duplicateStarrers must already be set; calculate creates it just before calling
                // this.
                duplicateStarrers!!.add(user)
            }
        }
    }

    private fun addDirectTagWatchers(issue: Entity, result: MutableMap<XdUser, XdIssue>) {
        for (user in getIssueTagWatchers(issue)) {
            result[XdUser(user)] = XdIssue(issue)
        }
    }

    private fun getIssueStarrers(issue: Entity, star: String): Iterable<Entity> {
        // These are the distinct owners of this issue's tags whose name equals the star name.
        return QueryOperations.selectDistinct(QueryOperations.query(AssociationSemantics.getToMany(issue, "tags"), "IssueTag", PropertyEqual("name", star)), "owner")
    }

    private fun getIssueTagWatchers(issue: Entity): Iterable<Entity> {
        val watchRules = QueryOperations.selectManyDistinct(AssociationSemantics.getToMany(issue, "tags"), "watchRules")
        val owners = HashSet<Entity>()
        val result = ArrayList<Entity>()
        for (rule in watchRules) {
            val m = PrimitiveAssociationSemantics.get(rule, "mask", Int::class.java, null)
            if (RuleType.matches((m!! as Number).toInt(), mask)) {
                val owner = AssociationSemantics.getToOne(rule, "owner")
                // The owners set means each owner is checked for access only once, even when
                // several of their rules match.
                if (!owners.contains(owner) && owner != null) {
                    owners.add(owner)
                    // Owners who cannot read the issue are left out, even though their rule
                    // matches.
                    if (issueSecurityService.isAccessible(XdIssue.naturalWrap(issue), READ, XdUser.naturalWrap(owner))) {
                        result.add(owner)
                    }
                }
            }
        }
        return result
    }

    fun calculate() {
        watchers = getIssueTagWatchers(issue.entity)

        // starrers keeps this issue's starrers as an id set, which isStarrer checks later.
        val originalStarrers = getIssueStarrers(issue.entity, starService.starName)
        val txn = persistentEntityStore.currentTransaction
        // This cast assumes the star query returned a typed decorator over a store-level iterable.
        val eib = ((originalStarrers as StaticTypedIterableDecorator).instantiate() as EntityIterableBase).source
        starrers = if (eib === EMPTY) newSet() else eib.toSet(txn!!)

        // The union makes starrers count as watchers, so they are also removed from the duplicates
        // map below.
        watchers = QueryOperations.union(watchers, originalStarrers)
        // This must come before the duplicate pass, which adds owners to this set.
        duplicateStarrers = HashSet()
        duplicatesWatchers = calculateDuplicateWachersAndStarrers(txn)
        // users who already watch this issue are not reported as watchers of its duplicates
        for (user in watchers!!) {
            duplicatesWatchers!!.remove(XdUser(user))
        }
    }
}
