package jetbrains.youtrack.scheduling

import jetbrains.youtrack.core.legacy.transactional
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * The block as a task that runs, on whatever thread, in the bean container (the domain) of this
 * one, and in a transaction of its own.
 */
fun BeanContainer.asLocalRunnable(block: () -> Unit): Runnable = asNonTxLocalRunnable { transactional { block() } }

/** As [asLocalRunnable], without a transaction. */
fun BeanContainer.asNonTxLocalRunnable(block: () -> Unit): Runnable {
    val container = this
    return Runnable {
        val previous = WebLocalScope.getContainerDontCreate()
        WebLocalScope.setLocalBeanContainer(container)
        try {
            block()
        } finally {
            if (previous != null) WebLocalScope.setLocalBeanContainer(previous) else WebLocalScope.removeLocalBeanContainer()
        }
    }
}
