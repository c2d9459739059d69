/*
 * Listens to store flushes and empties the permission cache when any changed entity is of a
 * security class. suspend and resume nest through a counter. Only the resume that brings the
 * counter back to zero acts, and only if a flush was noted meanwhile.
 */
package jetbrains.jetpass.dao.api.permissionCache

import java.util.concurrent.atomic.AtomicInteger
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.jetpass.userManagement.persistence.dnq.XdAuthorityHolder
import jetbrains.jetpass.userManagement.persistence.dnq.XdPermission
import jetbrains.jetpass.userManagement.persistence.dnq.XdProjectRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import kotlinx.dnq.XdModel
import org.springframework.stereotype.Component

/**
 * Drops the permission cache when a flush changes who holds which roles or what the roles give.
 * While suspended (as during an import), it only notes such changes, and drops the cache on
 * [resume].
 */
@Component("permissionCacheUpdater")
class PermissionCacheUpdater(private val permissionCache: PermissionCache) : TransientStoreSessionListener {
    private val suspended = AtomicInteger()

    @Volatile
    private var changed = false

    fun suspend() {
        suspended.incrementAndGet()
    }

    fun resume() {
        // With two suspends, the first resume leaves the counter at 1 and does nothing.
        if (suspended.decrementAndGet() == 0 && changed) {
            changed = false
            permissionCache.invalidate()
        }
    }

    override fun flushed(session: TransientStoreSession, changedEntities: Set<TransientEntityChange>) {
        val security = changedEntities.any { change ->
            val entityClass = XdModel[change.transientEntity.type]?.entityClass
            // A type unknown to XdModel gives a null class and is ignored; subclasses of the four
            // security classes count as well.
            entityClass != null && SECURITY_CLASSES.any { it.isAssignableFrom(entityClass) }
        }
        if (!security) return
        if (suspended.get() > 0) {
            // The flag is cleared only by the resume that reaches zero.
            changed = true
        } else {
            permissionCache.invalidate()
        }
    }

    companion object {
        private val SECURITY_CLASSES = listOf(XdAuthorityHolder::class.java, XdProjectRole::class.java, XdRole::class.java, XdPermission::class.java)
    }
}
