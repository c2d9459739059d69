// Stand-in for the Slack integration: no Slack application is connected.
package jetbrains.youtrack.api.slack

import org.springframework.stereotype.Component

/**
 * No Slack application is connected to this server.
 */
@Component("slackApplicationService")
class NoSlackApplicationService : SlackApplicationService {
    override val url: String? get() = null
}
