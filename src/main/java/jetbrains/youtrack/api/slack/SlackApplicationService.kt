package jetbrains.youtrack.api.slack

/**
 * The Slack application connected to the server.
 */
interface SlackApplicationService {
    /**
     * Where the application is installed from; null when none is connected.
     */
    val url: String?
}
