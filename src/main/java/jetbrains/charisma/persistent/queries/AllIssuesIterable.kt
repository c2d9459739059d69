/*
 * Two iterables over the store, each paired with a Cached subclass that also answers lookups by
 * id. The issue iterable lists ids of the issue type, and its Cached keeps a snapshot of them with
 * each issue's project. The users iterable turns each user bundle's aggregatedUsers links into a
 * map from user to bundles. getOrCreateCachedInstance reuses a Cached stored under the handle as
 * the transaction's sticky object, and otherwise builds a new one.
 */
package jetbrains.charisma.persistent.queries

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.Updatable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.core.service.YouTrackQueryEngine

/**
 * All issues. Its cached instance, kept with a transaction once [register]ed, tells the project of
 * each issue.
 */
class AllIssuesIterable(private val engine: YouTrackTransientQueryEngine, txn: PersistentStoreTransaction) : EntityIterableBase(txn) {
    /**
     * Every id of the issue type in the transaction, read again on each call.
     */
    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = txn.idsOfType(engine.issueType)

    override val handle: Any get() = HANDLE

    /**
     * Reuses the instance that register stored with the transaction. Without one, a new snapshot
     * and project map are built on each call and not kept.
     */
    override fun getOrCreateCachedInstance(txn: PersistentStoreTransaction): EntityIterableBase =
            txn.getStickyObject(HANDLE) as? Cached ?: Cached(txn, ids(txn))

    /**
     * The snapshot is taken now, so register must run before getOrCreateCachedInstance for the
     * cached instance to be shared.
     */
    fun register(txn: PersistentStoreTransaction) = txn.registerStickyObject(HANDLE, Cached(txn, ids(txn)))

    private class Cached(txn: PersistentStoreTransaction, private val snapshot: List<EntityId>) :
            EntityIterableBase(txn), YouTrackQueryEngine.SingleValueGetter, Updatable {
        // Maps each issue to its first project link. An issue with no data or no project link has
        // no entry, so getValue returns null for it.
        private val projects: Map<EntityId, EntityId> = snapshot.mapNotNull { id ->
            txn.data(id)?.linkSet(PROJECT)?.firstOrNull()?.let { id to it }
        }.toMap()

        // The snapshot is fixed: issues removed since it was taken are dropped here, and issues
        // created later are not listed.
        override fun ids(txn: PersistentStoreTransaction): List<EntityId> = snapshot.filter { txn.exists(it) }

        override fun getValue(id: EntityId): EntityId? = projects[id]
    }

    companion object {
        /**
         * The same string is both the iterable's handle and the sticky-object key.
         */
        private const val HANDLE = "AllIssues"
        private const val PROJECT = "project"
    }
}

/**
 * The users of all user bundles. Its cached instance tells the bundles of each user.
 */
class AllUsersInUserBundlesIterable(private val engine: YouTrackTransientQueryEngine, txn: PersistentStoreTransaction) : EntityIterableBase(txn) {
    /**
     * Example: bundle B1 with users U1, U2 and bundle B2 with U1 give U1 to [B1, B2] and U2 to
     * [B1]. Users are ordered by the first bundle that lists them.
     */
    private fun bundlesOfUsers(txn: PersistentStoreTransaction): Map<EntityId, List<EntityId>> {
        val result = LinkedHashMap<EntityId, MutableList<EntityId>>()
        txn.idsOfType(engine.usersBundleType).forEach { bundle ->
            txn.data(bundle)?.linkSet(AGGREGATED_USERS)?.forEach { user -> result.getOrPut(user) { ArrayList() }.add(bundle) }
        }
        return result
    }

    override fun ids(txn: PersistentStoreTransaction): List<EntityId> = bundlesOfUsers(txn).keys.toList()

    override val handle: Any get() = HANDLE

    /**
     * Uses a sticky object under this handle when the transaction has one; otherwise the map is
     * rebuilt on each call.
     */
    override fun getOrCreateCachedInstance(txn: PersistentStoreTransaction): EntityIterableBase =
            txn.getStickyObject(HANDLE) as? Cached ?: Cached(txn, bundlesOfUsers(txn))

    private class Cached(txn: PersistentStoreTransaction, private val bundles: Map<EntityId, List<EntityId>>) :
            EntityIterableBase(txn), YouTrackQueryEngine.MultiValueGetter, Updatable {
        // Users deleted since the map was built are skipped here, though getValue still answers
        // for them.
        override fun ids(txn: PersistentStoreTransaction): List<EntityId> = bundles.keys.filter { txn.exists(it) }

        override fun getValue(id: EntityId): Iterable<EntityId>? = bundles[id]
    }

    companion object {
        private const val HANDLE = "AllUsersInUserBundles"
        private const val AGGREGATED_USERS = "aggregatedUsers"
    }
}
