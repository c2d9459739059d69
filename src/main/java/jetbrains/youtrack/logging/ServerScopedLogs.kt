/*
 * In hosted mode, runs an action with MDC "domain" set to the server-scoped marker and then
 * restores the previous value; otherwise runs it unchanged.
 */
package jetbrains.youtrack.logging

import jetbrains.charisma.main.config.ConfigurationUtil
import org.slf4j.MDC

fun <T> serverScopedLogs(action: () -> T): T {
    return if (ConfigurationUtil.isYoutrackHosted) {
        val oldMDCValue = MDC.get("domain")
        MDC.put("domain", MultiplexingFileAppender.SERVER_SCOPED_LOGS)
        try {
            action()
        } finally {
            MDC.put("domain", oldMDCValue)
        }
    } else action()
}
