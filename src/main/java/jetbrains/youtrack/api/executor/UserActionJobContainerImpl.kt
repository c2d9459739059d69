/*
 * Runs user-action jobs one at a time on a single worker thread. The container tracks queued and
 * running jobs in one shared list. Submitting a job cancels any not-yet-started job with the same
 * name and entity set. Each job removes itself from the list when it ends. Cancellation is checked
 * under the same lock the job takes as it starts, so a job either runs or is dropped.
 */
package jetbrains.youtrack.api.executor

import java.util.concurrent.CopyOnWriteArrayList
import javax.annotation.PostConstruct
import javax.annotation.PreDestroy
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.XdEntity
import mu.KLogging
import org.springframework.stereotype.Component
import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor

/**
 * The one worker thread of the user-action jobs.
 */
@LocalScoped
@Component("userActionJobProcessor")
class UserActionJobProcessor : BeanContainerAwareSingleThreadDelegatingJobProcessor("UserActionJobProcessor") {
    @PostConstruct
    override fun start() {
        super.start()
    }

    @PreDestroy
    override fun finish() {
        super.finish()
    }
}

@LocalScoped
@Component("userActionJobContainer")
class UserActionJobContainerImpl(private val processor: UserActionJobProcessor) : UserActionJobContainer {
    /**
     * A copy-on-write list, so hasUnfinishedJobs can scan it without the lock. Changes that must
     * agree with each other are made while holding its monitor.
     */
    private val unfinished = CopyOnWriteArrayList<UserActionJob>()

    override fun submitOrReplaceSilentJob(user: XdUser, name: String, entities: Array<out XdEntity>, job: () -> Unit) {
        submit(UserActionJob(name, user.entity, entities.map { it.entityId }.toSet(), job))
    }

    override fun submitOrReplaceTransactionalSafeSilentJob(user: XdUser, name: String, vararg entities: XdEntity, job: () -> Unit) =
            submitOrReplaceSilentJob(user, name, entities, job)

    override fun submitJobIfAbsent(name: String, job: () -> Unit) {
        synchronized(unfinished) {
            // Keyed by name only, whatever the entities. While a job of that name is unfinished,
            // the call does nothing.
            if (unfinished.any { it.name == name }) return
            val userActionJob = UserActionJob(name, null, emptySet(), job)
            unfinished.add(userActionJob)
            processor.queue(userActionJob)
        }
    }

    override fun hasUnfinishedJobs(entity: XdEntity): Boolean {
        val id = entity.entityId
        return unfinished.any { id in it.entityIds }
    }

    private fun submit(job: UserActionJob) {
        synchronized(unfinished) {
            // Only jobs not yet started are replaced. A running job is left to finish, so the new
            // job runs after it on the same thread.
            unfinished.filter { !it.started && it.name == job.name && it.entityIds == job.entityIds }.forEach {
                it.cancelled = true
                unfinished.remove(it)
            }
            unfinished.add(job)
        }
        // Queuing is deferred until the transactions in progress have ended, as the interface
        // promises.
        persistentEntityStore.environment.executeTransactionSafeTask { processor.queue(job) }
    }

    /**
     * With a [user] the job runs in a transaction as that user; without one it runs as it is.
     */
    private inner class UserActionJob(name: String, val user: Entity?, val entityIds: Set<EntityId>, val block: () -> Unit) : CharismaJob(name) {
        @Volatile
        var cancelled = false
        @Volatile
        var started = false

        override fun execute() {
            synchronized(unfinished) {
                // Checked under the lock that submit uses. A replaced job returns here, and once
                // started a job can no longer be cancelled.
                if (cancelled) return
                started = true
            }
            try {
                if (user == null) {
                    block()
                } else {
                    transactional {
                        // The block runs as the submitting user. The finally clears that principal
                        // even when the block throws, before the transaction ends.
                        principalManager.setTemporaryServerPrincipal(user)
                        try {
                            block()
                        } finally {
                            principalManager.unsetTemporaryServerPrincipal()
                        }
                    }
                }
            } catch (e: Throwable) {
                // Failures are logged and swallowed, so the worker thread goes on to the next job.
                logger.error(e) { "Job '$name' failed" }
            } finally {
                // Removed in every case, including failure, so hasUnfinishedJobs and
                // submitJobIfAbsent stop seeing it.
                unfinished.remove(this)
            }
        }
    }

    companion object : KLogging()
}
