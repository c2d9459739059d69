package jetbrains.youtrack.api.notifications

import javax.mail.internet.MimeMessage
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactionalReadonly
import org.springframework.stereotype.Component
import webr.framework.controller.WebLocalScope

/**
 * Makes listeners that run their callbacks in the bean container they were made in, in a read-only
 * transaction, so that they may read entities (a resumed response writes its entity there).
 */
@LocalScoped
@Component("mailSendListenerFactory")
class MailSendListenerFactory {
    fun createContainerAwareListener(onSent: (MimeMessage, String?) -> Unit, onFailure: (Throwable) -> Unit): MailSendListener {
        val container = WebLocalScope.getContainer()
        return object : MailSendListener {
            override fun sent(message: MimeMessage, messageId: String?) = inContainer { onSent(message, messageId) }

            override fun failed(e: Throwable) = inContainer { onFailure(e) }

            private fun inContainer(callback: () -> Unit) {
                val previous = WebLocalScope.getContainerDontCreate()
                WebLocalScope.setLocalBeanContainer(container)
                try {
                    transactionalReadonly { callback() }
                } finally {
                    WebLocalScope.setLocalBeanContainer(previous)
                }
            }
        }
    }
}
