package jetbrains.youtrack.api.statistics

/**
 * A usage counter: a feature within a group of features.
 */
data class StatisticsFeatureDescription(val group: String, val name: String)
