package jetbrains.charisma.executor

import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.executor.CharismaJob
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.core.security.principalManager
import mu.KLogging
import org.springframework.stereotype.Component
import webr.framework.controller.BeanContainerAwareSingleThreadDelegatingJobProcessor
import javax.annotation.PostConstruct
import javax.annotation.PreDestroy

/**
 * Small pieces of work a page leaves behind, such as making a thumbnail or noting the size of an
 * image: each runs later, one after another, in a transaction of its own, on behalf of the user
 * who left it.
 */
@LocalScoped
@Component("userUIActionsContainer")
class UserUIActionsContainer {
    private val processor = BeanContainerAwareSingleThreadDelegatingJobProcessor("UserUIActionsProcessor")

    @PostConstruct
    fun start() = processor.start()

    @PreDestroy
    fun finish() = processor.finish()

    /** Queues the action on behalf of the logged-in user, if any. */
    fun addAction(action: () -> Unit) {
        queue(getLoggedInUserOrNull(), action)
    }

    fun addActionBy(user: XdUser, action: () -> Unit) {
        queue(user.entity, action)
    }

    private fun queue(user: Entity?, action: () -> Unit) {
        processor.queue(object : CharismaJob("UI action") {
            override fun execute() {
                try {
                    transactional {
                        if (user != null) principalManager.setTemporaryServerPrincipal(user)
                        try {
                            action()
                        } finally {
                            if (user != null) principalManager.unsetTemporaryServerPrincipal()
                        }
                    }
                } catch (e: Throwable) {
                    logger.error(e) { "UI action failed" }
                }
            }
        })
    }

    companion object : KLogging()
}

val userUIActionsContainer: UserUIActionsContainer
    get() = ServiceLocator.getBean("userUIActionsContainer") as UserUIActionsContainer
