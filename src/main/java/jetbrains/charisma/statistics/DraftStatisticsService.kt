/*
 * Reports draft creation time and UI mode through a service looked up by bean name on every
 * property read.
 */
package jetbrains.charisma.statistics

import jetbrains.springframework.configuration.runtime.ServiceLocator

public interface DraftStatisticsService {
    public fun reportDraftCreation(time: Long, useSimplifiedUI: Boolean)
}

public val draftStatisticsService: DraftStatisticsService get() {
    // The cast throws ClassCastException if the bean under this name has another type.
    return ServiceLocator.getBean("draftStatisticsService") as DraftStatisticsService
}
