package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.size
import org.springframework.stereotype.Service

@Service
@LocalScoped
class ParentIssueCache : AppLifecycleListener {
    /**
     * Stays NoCachingStrategy when start() finds more issues than the maximum; listeners still
     * call it for every issue event.
     */
    internal var currentStrategy : ParentIssueCachingStrategy = NoCachingStrategy

    override fun start() {
        // The count is taken once at startup, so the strategy never switches back later.
        val numberOfIssues = XdIssue.all().size()
        // Parents are cached only while the issue count stays within the maximum
        if (numberOfIssues <= MAX_ISSUES) {
            currentStrategy = CacheParentStrategy()
            currentStrategy.init()
        }
    }

    fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>) = currentStrategy.extractParentIds(issues, list, indices)

    companion object {
        // Read from a JVM system property, falling back to 200000 when unset or not a number.
        private val MAX_ISSUES = Integer.getInteger("jetbrains.youtrack.maxIssuesToCacheParents", 200000)
    }
}
