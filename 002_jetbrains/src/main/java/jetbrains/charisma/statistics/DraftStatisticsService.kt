package jetbrains.charisma.statistics

import jetbrains.springframework.configuration.runtime.ServiceLocator

public interface DraftStatisticsService {
    public fun reportDraftCreation(time: Long, useSimplifiedUI: Boolean)
}

public fun getDraftStatisticsService(): DraftStatisticsService {
    return ServiceLocator.getBean("draftStatisticsService") as DraftStatisticsService
}
