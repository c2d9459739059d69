/*
 * Runs a job body on a job processor thread with the web bean container and logged-in user that
 * were current when the job was built. The companion wraps a lambda in such a job and queues it
 * from inside a transaction-safe task of the store's environment. The execute method swaps the
 * captured container in and runs doExecute inside a transaction, under a temporary server
 * principal if a user was captured. Afterwards it restores the previous container, or removes it
 * if there was none.
 */
package jetbrains.charisma.persistent

import jetbrains.exodus.core.dataStructures.Priority
import jetbrains.exodus.core.execution.Job
import jetbrains.exodus.core.execution.JobProcessor
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.core.security.getPrincipalManager
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

abstract class TransactionalImpersonatingJob : Job() {
    private val beanContainer: BeanContainer = WebLocalScope.getContainer()
    /**
     * Null when no one was logged in at construction.
     */
    private val currentUser: Entity? = getLoggedInUserOrNull()

    companion object {
        fun execute(proc: JobProcessor, priority: Priority?, job: () -> Unit) {
            val impersonatingJob = object : TransactionalImpersonatingJob() {
                override fun doExecute() {
                    job()
                }
            }
            getPersistentEntityStore().environment.executeTransactionSafeTask {
                proc.queue(impersonatingJob, priority)
            }
        }
    }

    override fun execute() {
        val oldContainer = WebLocalScope.getContainerDontCreate()
        WebLocalScope.setLocalBeanContainer(beanContainer)
        try {
            transactional {
                // The elvis branch makes doExecute run without any principal when currentUser is
                // null.
                currentUser?.run {
                    getPrincipalManager().also { principalManager ->
                        try {
                            principalManager.setTemporaryServerPrincipal(currentUser)
                            doExecute()
                        } finally {
                            // This runs in a finally block, so the temporary principal is cleared
                            // even when doExecute throws.
                            principalManager.unsetTemporaryServerPrincipal()
                        }
                    }
                } ?: doExecute()
            }
        } finally {
            oldContainer?.run { WebLocalScope.setLocalBeanContainer(oldContainer) } ?: WebLocalScope.removeLocalBeanContainer()
        }
    }

    abstract fun doExecute()
}
