/*
 * Maps issue id strings made of a project short name, a dash and a number to issue entities,
 * keeping an in-memory cache from that string to the issue's EntityId. fromId checks the cache
 * under the lock and validates a hit against the persistent store: the issue and its project must
 * not be removed, and the issue must not be flagged deleted. A valid hit is then reloaded through
 * the current transient session, and a stale one is evicted. On a miss, fromId can parse the
 * string and resolve it through fromProjectAndId, which tries live issues first, then XdIssueKey
 * records, and caches what it finds.
 */
package jetbrains.charisma.service

import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.util.concurrent.locks.ReentrantLock
import jetbrains.exodus.core.dataStructures.ObjectCache
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.findNotArchivedByKey
import kotlin.concurrent.withLock
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.session
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@LocalScoped
@Service("issueIdCache")
class IssueIdCache {
    companion object : KLogging()

    @Autowired
    lateinit var persistentEntityStore: PersistentEntityStore

    @Autowired
    lateinit var transientEntityStore: TransientEntityStore

    private val lock = ReentrantLock()
    /**
     * Capacity comes from the system property jetbrains.youtrack.issue_id_cache.size, defaulting
     * to 10000 entries; every read or write of the cache in this class holds lock.
     */
    private var cache: ObjectCache<String, EntityId> = ObjectCache(Integer.getInteger("jetbrains.youtrack.issue_id_cache.size", 10000))

    fun fromId(id: String?): Entity? = fromId(id, false)

    fun fromId(id: String?, tryResolve: Boolean): Entity? {
        if (id == null) {
            return null
        }
        val cacheHit = lock.withLock {
            cache.tryKey(id)
        }
        if (cacheHit != null) {
            // the cached id is stale if the issue or its project was removed or the issue is marked deleted
            var entity: Entity = persistentEntityStore.getEntity(cacheHit)
            // A missing project link makes the let result null, and null compared with true is
            // false, so such a hit is treated as stale and evicted.
            if (!EntityOperations.isRemoved(entity) && entity.getProperty("deleted") != true && entity.getLink("project")?.let { !EntityOperations.isRemoved(it) } == true) {
                // The hit is fetched again through the current session so the caller gets a
                // session entity rather than the persistent-store one checked above.
                entity = transientEntityStore.session.getEntity(cacheHit)
                if (!EntityOperations.isRemoved(entity)) {
                    val issueName = entity.toIdString()
                    logger.trace("Issue is cache hit. Id $issueName returned for key $id")
                    return entity
                }
            }
            logger.debug("Evicting value ${entity.toIdString()} with the key $id")
            removeIssueFromCache(id)
        }
        if (!tryResolve) {
            logger.debug("Issue id cache miss. No lookup for $id requested, returning null")
            return null
        }
        logger.debug("Issue id cache miss. Looking up $id...")
        // Only ids with exactly one dash are resolved: "ABC-12" gives project ABC and number 12,
        // while "A-B-1" splits into three parts and returns null.
        val list = id.split("-")
        if (list.size != 2) {
            return null
        }
        val projectShortName = list[0]
        val issueNumberTex = list[1]
        val project = XdProject.findNotArchivedByKey(projectShortName) ?: return null
        val numberInProject: Long
        // A non-numeric suffix such as "ABC-x" returns null instead of propagating the parse
        // error.
        try {
            numberInProject = java.lang.Long.parseLong(issueNumberTex)
        } catch (th: Throwable) {
            return null
        }

        return fromProjectAndId(numberInProject, project, id)
    }

    fun fromProjectAndId(numberInProject: Long, project: XdProject, id: String): Entity? {
        // Non-deleted, non-draft issues matching project and number are tried first; the
        // XdIssueKey lookup runs only when none is found.
        val result = XdIssue.filter {
            it.project.eq(project) and it.numberInProject.eq(numberInProject) and it.deleted.ne(true) and it.draftOwner.eq(null)
        }.firstOrNull() ?: fromProjectTrace(numberInProject, project) ?: run {
            logger.debug("Nothing found for the key $id. It may be deleted, be a draft or not existing in the first place.")
            return null
        }
        lock.withLock {
            // Removing before storing replaces any earlier entry for the same key.
            cache.remove(id)
            cache.cacheObject(id, result.entity.id)
            logger.debug("Stored ${result.entity.id} for the key $id...")
        }
        return result.entity
    }

    fun clear() {
        lock.withLock {
            cache.clear()
            logger.debug("Cache has been cleared")
        }
    }

    /**
     * Finds the XdIssueKey for this project and number, then returns a non-deleted issue whose
     * projectTrace contains it, or null if either step finds nothing.
     */
    private fun fromProjectTrace(numberInProject: Long, project: XdProject): XdIssue? {
        val projectTrace = XdIssueKey.filter { it.project.eq(project) and it.numberInProject.eq(numberInProject) }
                .firstOrNull() ?: return null
        return XdIssue.filter {
            it.projectTrace.contains(projectTrace) and it.deleted.ne(true)
        }.firstOrNull()
    }

    private fun removeIssueFromCache(id: String) {
        lock.withLock {
            cache.remove(id)
        }
    }
}
