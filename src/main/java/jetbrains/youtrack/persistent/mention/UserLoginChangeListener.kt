/*
 * Reacts to a change of a user's login by queueing a background job that passes the old and new
 * login to each mention provider's rename handling.
 */
package jetbrains.youtrack.persistent.mention

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import jetbrains.youtrack.api.executor.CharismaJob
import kotlinx.dnq.util.hasChanges
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class UserLoginChangeListener : SelfRegisteredXdListener<XdUser>() {
    companion object : KLogging()

    override fun updatedSync(old: XdUser, current: XdUser) {
        if (old.hasChanges(XdUser::login)) {
            // Both logins are read here, when the change is detected, and captured by the queued
            // job, which runs later.
            val newLogin = current.login
            val oldLogin = old.login

            userActionJobProcessor.queue(object : CharismaJob(current.entity) {
                override fun execute() {
                    processMentionChange { it.processRename(current, oldLogin, newLogin) }
                }
            })
        }
    }
}
