/*
 * Records how long a draft existed before publishing by counting it under an event named for the
 * UI and a duration bucket. Durations that fall outside every bucket are dropped.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription
import jetbrains.youtrack.api.statistics.statisticsService
import org.springframework.stereotype.Component

@Component("draftStatisticsService")
public open class DraftStatisticsServiceImpl : DraftStatisticsService {
    /**
     * Each bucket is a half-open range [from, to) in seconds. The ranges are contiguous from 0, so
     * every non-negative interval matches exactly one.
     */
    enum class TimeBucket(val eventPrefix: String, val from: Long, val to: Long) {
        INT_0_20("0sec-20sec", 0, 20),
        INT_20_1("20sec-1min", 20, 60),
        INT_1_25("1min-2,5min", 60, 150),
        INT_25_5("2,5min-5min", 150, 300),
        INT_5_10("5min-10min", 300, 600),
        INT_10_30("10min-30min", 600, 1800),
        INT_30("30min-more", 1800, java.lang.Long.MAX_VALUE);

        fun matches(interval: Long) = interval < to && interval >= from
    }

    public override fun reportDraftCreation(time: Long, useSimplifiedUI: Boolean) {
        // Converts milliseconds to whole seconds, truncating. For example, 90000 ms gives 90,
        // which matches INT_1_25 and produces the event "classic-ui-1min-2,5min".
        val interval = time / 1000
        // A negative interval matches no bucket, so nothing is recorded.
        val bucket = findTimeBucket(interval) ?: return
        val ui: String? = if (useSimplifiedUI) "lite-ui-" else "classic-ui-"
        statisticsService.incForInstance(StatisticsFeatureDescription("publish-draft-time-interval", ui + bucket.eventPrefix))
    }

    private fun findTimeBucket(interval: Long): TimeBucket? {
        return TimeBucket.values().firstOrNull { it.matches(interval) }
    }
}
