package jetbrains.youtrack.core

import mu.KLogger
import mu.KLogging
import mu.KotlinLogging

/**
 * A logging companion that also gives the shared `security` log, where changes of access and
 * ownership are recorded.
 */
open class KSecurityLogging : KLogging() {
    val securityLogger: KLogger = KotlinLogging.logger(SECURITY_LOGGER_NAME)

    companion object {
        const val SECURITY_LOGGER_NAME = "security"
    }
}
