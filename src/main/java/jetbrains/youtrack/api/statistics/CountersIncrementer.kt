package jetbrains.youtrack.api.statistics

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.springframework.stereotype.Component

/**
 * Keeps the usage counters: one per feature for the server and one per feature and user.
 */
interface CountersIncrementer {
    /**
     * Adds [count] to the counter of [feature] for the user of [userId]; returns the new value.
     */
    fun incForUser(feature: StatisticsFeatureDescription, count: Long, userId: String): Long

    /**
     * Adds [count] to the server's counter of [feature]; returns the new value.
     */
    fun incForServer(feature: StatisticsFeatureDescription, count: Long): Long
}

/**
 * Counters kept in memory for the lifetime of the server.
 */
@Component("countersIncrementer")
class InMemoryCountersIncrementer : CountersIncrementer {
    private val counters = ConcurrentHashMap<Pair<StatisticsFeatureDescription, String?>, AtomicLong>()

    override fun incForUser(feature: StatisticsFeatureDescription, count: Long, userId: String) = inc(feature, userId, count)

    override fun incForServer(feature: StatisticsFeatureDescription, count: Long) = inc(feature, null, count)

    private fun inc(feature: StatisticsFeatureDescription, userId: String?, count: Long) =
            counters.computeIfAbsent(feature to userId) { AtomicLong() }.addAndGet(count)
}
