/*
 * Supplies the current time in epoch milliseconds, read fresh from the system clock on each read
 * of now.
 */
package jetbrains.youtrack.service

import jetbrains.youtrack.api.time.SystemTimeService

import org.springframework.stereotype.Service

/**
 * Wrapper for {System.currentTimeMillis}.
 */
@Service("systemTimeService")
open class SystemTimeServiceImpl : SystemTimeService {
    override val now get() = System.currentTimeMillis()
}
