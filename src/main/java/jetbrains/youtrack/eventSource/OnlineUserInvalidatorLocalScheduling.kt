/*
 * Runs a local cron job that asks OnlineUsersCounter to recompute the online-user figures, on a
 * schedule that depends on whether the deployment is hosted.
 */
package jetbrains.youtrack.eventSource

import java.util.Random

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.scheduling.LocalCronScheduling

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service @LocalScoped
open class OnlineUserInvalidatorLocalScheduling : LocalCronScheduling() {

    companion object: KLogging()

    @Autowired
    lateinit var onlineUsersCounter: OnlineUsersCounter

    override val cron: String
        get() =
        if (ConfigurationUtil.isYoutrackHosted) {
            // hosted: every 5 minutes at a random second
            "${Random().nextInt(60)} */5 * * * ?"
        } else {
            // otherwise: once a minute
            "0 * * * * ?"
        }

    override fun execute() {
        logger.debug("Start online users calculation")
        onlineUsersCounter.invalidate()
        logger.debug("Finish online users calculation")
    }
}
