package jetbrains.youtrack.api.webr

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.core.legacy.transactional
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * A bean that remembers the bean container it was made in, so calls from outside any request (JMX)
 * can run in it.
 */
interface ContainerAware {
    val container: BeanContainer

    fun <T> transactionalInScope(action: (TransientStoreSession) -> T): T = container.transactionalInScope(action)
}

/**
 * Runs [action] in a transaction with this container as the thread's bean container.
 */
fun <T> BeanContainer.transactionalInScope(action: (TransientStoreSession) -> T): T {
    val previous = WebLocalScope.getContainerDontCreate()
    WebLocalScope.setLocalBeanContainer(this)
    try {
        return transactional(block = action)
    } finally {
        WebLocalScope.setLocalBeanContainer(previous)
    }
}
