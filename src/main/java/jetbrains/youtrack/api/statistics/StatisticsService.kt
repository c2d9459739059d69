package jetbrains.youtrack.api.statistics

import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Counts how features are used, when the administrator allows it.
 */
interface StatisticsService {
    fun isAllowedToCollectStat(): Boolean

    fun setAllowedToCollectStat(value: Boolean)

    /**
     * Adds one to the server-wide counter of [feature].
     */
    fun incForInstance(feature: StatisticsFeatureDescription): Long
}

val statisticsService: StatisticsService
    get() = ServiceLocator.getBean("statService") as StatisticsService

@JvmName("statisticsServiceBean")
fun getStatisticsService() = statisticsService
