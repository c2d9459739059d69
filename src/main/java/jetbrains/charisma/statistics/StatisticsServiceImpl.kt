/*
 * Gates statistics counters on a persisted permission flag and forwards increments, per user or
 * for the whole instance, to the countersIncrementer bean. The flag is read from application
 * metadata once and then cached; setAllowedToCollectStat updates both the store and the cache.
 * When collection is off and feedback is not requested, or no user id can be found, increments
 * return 0 without counting anything.
 */
package jetbrains.charisma.statistics

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.ring.ringDataStore
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.statistics.CountersIncrementer
import jetbrains.youtrack.api.statistics.StatisticsFeatureDescription
import jetbrains.youtrack.api.statistics.StatisticsService
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.legacy.transactionalReadonly
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.xdBooleanProp
import mu.KLogging
import org.springframework.stereotype.Component

@Component("statService")
@LocalScoped
public open class StatisticsServiceImpl : StatisticsService {

    /**
     * Looked up from the service locator on every access instead of being held in a field.
     */
    private val countersIncrementer: CountersIncrementer
            get() = ServiceLocator.getBean ("countersIncrementer") as CountersIncrementer

    /**
     * Cached permission flag, null until the first read or set.
     */
    private var _isAllowedToCollectStat: Boolean? = null

    /**
     * On a cache miss, reads the stored flag in a read-only transaction and caches the result
     * while holding the instance lock.
     */
    override fun isAllowedToCollectStat(): Boolean {
        return _isAllowedToCollectStat ?:
            transactionalReadonly {
                xdApplicationMetaData.allowStatisticsCollection
            } .apply {
                synchronized(this@StatisticsServiceImpl){ _isAllowedToCollectStat = this }
            }
    }

    /**
     * Persists the value first and then updates the cache, so later reads skip the transaction.
     */
    override fun setAllowedToCollectStat(value: Boolean) {
        transactional {
            xdApplicationMetaData.allowStatisticsCollection = value
        }
        synchronized(this@StatisticsServiceImpl) { _isAllowedToCollectStat = value }
    }

    public fun incForUser(feature: StatisticsFeatureDescription, count: Long): Long =
            incForUser(feature, count, false)

    @JvmOverloads
    public fun incForUser(feature: StatisticsFeatureDescription, feedback: Boolean = false): Long =
            incForUser(feature, 1L, feedback)

    /**
     * With feedback set, counting happens even when collection is off. If no user id can be
     * resolved, nothing is counted and 0 is returned.
     */
    public fun incForUser(feature: StatisticsFeatureDescription, count: Long, feedback: Boolean) =
            if ((isAllowedToCollectStat() || feedback)) {
                getUserId()?.let {
                    countersIncrementer.incForUser(feature, count, it)
                } ?: 0L
            } else 0L


    public fun incForInstance(feature: StatisticsFeatureDescription, count: Long) =
            if (isAllowedToCollectStat()) {
                countersIncrementer.incForServer(feature, count)
            } else 0L

    override fun incForInstance(feature: StatisticsFeatureDescription) = incForInstance(feature, 1L)

    companion object : KLogging()

    /**
     * Any failure while resolving the ring id is logged and treated the same as having no user.
     */
    private fun getUserId():String? {
        try {
            return xdLoggedInUserOrNull?.let { ringDataStore.getUserRingId(it) }
        }
        catch (e: Throwable) {
            logger.warn(e) { "Error getting user id in stat event registration" }
            return null
        }
    }
}

/**
 * A persisted boolean on the application metadata. Its setter is private to this file, so changes
 * go through setAllowedToCollectStat.
 */
var XdApplicationMetaData.allowStatisticsCollection: Boolean by xdBooleanProp()
    private set
