package jetbrains.youtrack.api.slack

import org.springframework.stereotype.Component

/**
 * The Slack application connected to the server.
 */
interface SlackApplicationService {
    /**
     * Where the application is installed from; null when none is connected.
     */
    val url: String?
}

/**
 * No Slack application is connected to this server.
 */
@Component("slackApplicationService")
class NoSlackApplicationService : SlackApplicationService {
    override val url: String? get() = null
}
