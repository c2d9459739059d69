/*
 * Fills the entity store's query caches at startup; secondary nodes skip it. The environment is
 * first switched to read-only, and a latch waits up to a minute for in-flight transactions to
 * finish. Then one exclusive transaction registers the query engine's sticky objects. When caching
 * is on and the host check allows, it also evaluates a fixed set of entity-type and property
 * queries, plus any custom property indices. The read-only flag is restored afterwards even on
 * failure.
 */
package jetbrains.charisma.main

import jetbrains.charisma.persistent.isReadonly
import jetbrains.charisma.persistent.multinode.isSecondary
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.core.execution.locks.Latch
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.config.persistentDataEnvironment
import jetbrains.charisma.persistent.xdApplicationMetaData
import mu.KLogging

object YouTrackWarmUp : KLogging() {
    /**
     * The bean is fetched from ServiceLocator on every access, not held in a field.
     */
    private val queryEngine: YouTrackTransientQueryEngine
        get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

    fun warmUp() {
        if (isSecondary) return
        logger.info({ "EntityIterableCache warm-up started" })
        val warmUpStarted = System.currentTimeMillis()
        val ec = persistentDataEnvironment.environmentConfig
        // The current read-only state is captured before overriding it, so the finally block
        // restores the prior value rather than forcing false.
        val ro = isReadonly()
        try {
            ec.setEnvIsReadonly(true)
            val latch = Latch.create()
            // The latch is taken here, so the timed acquire below blocks until the
            // transaction-safe task runs release. That task runs once earlier transactions are
            // done.
            latch.acquire()
            persistentDataEnvironment.executeTransactionSafeTask(Runnable { latch.release() })
            // The timeout is 1000 × 60 = 60000 ms. On timeout only an error is logged, and the
            // warm-up still proceeds.
            if (!latch.acquire(1000L * 60)) {
                logger.error({ "Failed to wait for all transactions to finish" })
            }
            persistentEntityStore.executeInExclusiveTransaction { txn ->
                queryEngine.registerStickyObjects(txn as PersistentStoreTransaction)
                // Warm-up runs only when caching is enabled and either the instance is not hosted
                // or the system property jetbrains.youtrack.hosted.forceWarmUp is true.
                if (!persistentEntityStore.config.isCachingDisabled &&
                        (!isYoutrackHosted() || java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted.forceWarmUp"))) {
                    AMD(xdApplicationMetaData.entity as TransientEntity).warmUpAll()
                    warmupCustomPropertyIndices(txn as PersistentStoreTransaction)
                }
            }
        } finally {
            ec.setEnvIsReadonly(ro)
        }
        logger.info({ "EntityIterableCache warm-up took ${System.currentTimeMillis() - warmUpStarted} ms." })
    }

    /**
     * Holds one entity whose persistent form serves as the search target that forces queries to be
     * evaluated.
     */
    private class AMD(val amd: TransientEntity) {

        fun warmUpAll() {
            // The current thread's persistent session is used, so this must be called inside a
            // transaction such as the exclusive one opened in warmUp.
            val txn = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
            val engine = queryEngine
            WarmupableEntitiesOfTypeIterable(txn, engine.projectType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.userType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.userGroupType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.issueTagType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.savedQueryType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.watchRuleType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.issueCommentType).warmUp()
            WarmupableEntitiesOfTypeIterable(txn, engine.persistentEventType).warmUp()
            WarmupablePropertiesIterable(txn, engine.issueType, engine.createdPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.issueType, engine.updatedPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.issueType, engine.resolvedPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.issueType, engine.deletedPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.issueType, engine.numberInProjectPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.userType, engine.loginPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.userType, engine.emailPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.userType, engine.bannedPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.userGroupType, engine.namePropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.userGroupType, engine.maskPropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.persistentEventType, engine.memberNamePropertyId).warmUp()
            WarmupablePropertiesIterable(txn, engine.importedPersistentEventType, engine.memberNamePropertyId).warmUp()
            (txn.find("User", "banned", java.lang.Boolean.TRUE) as EntityIterableBase).toSet(txn)
            val iterable = txn.findWithLinks("Issue", "draftOwner")
            warmUp(iterable)
        }

        private fun warmUp(iterable: EntityIterable): Int {
            // Searching the iterable for the wrapped entity makes the query run. The position
            // found is returned, but warmUpAll ignores it.
            return iterable.indexOf(amd.persistentEntity)
        }
    }
}
