package jetbrains.youtrack.api.time

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * The current time, in milliseconds since the epoch.
 */
interface SystemTimeService {
    val now: Long
}

val systemTimeService: SystemTimeService
    get() = ServiceLocator.getBean("systemTimeService") as SystemTimeService
