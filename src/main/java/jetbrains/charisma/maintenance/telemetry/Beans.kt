/*
 * Looks up the session manager bean by name on every access.
 */
package jetbrains.charisma.maintenance.telemetry

import jetbrains.springframework.configuration.runtime.ServiceLocator

val sessionManager: SessionManager
    get() = ServiceLocator.getBean("sessionManager") as SessionManager
