/*
 * Answers checks built as a chain: a holder, then a project, then a role or a permission, then
 * canAccess. The grants of each holder and the permission closure of each role are read lazily,
 * one transaction per miss. A single generation counter lets invalidate void results that were
 * computed across it.
 */
package jetbrains.jetpass.dao.api.permissionCache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.XdAuthorityHolder
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * Who holds which roles in which projects, and which permissions the roles give, read from the
 * store once and kept until [invalidate]. A user holds the roles of its groups too; roles held in
 * the global project hold in every project.
 */
@Component("permissionCache")
class PermissionCache {
    private val grants = ConcurrentHashMap<String, Set<Pair<String, String>>>()
    private val rolePermissions = ConcurrentHashMap<String, Set<String>>()
    private val generation = AtomicLong()

    /**
     * All three give the same Holder; the kind of holder is only found when grantsOf resolves the
     * id.
     */
    fun user(id: String?) = Holder(id)

    fun group(id: String?) = Holder(id)

    fun service(id: String?) = Holder(id)

    fun invalidate() {
        generation.incrementAndGet()
        grants.clear()
        rolePermissions.clear()
    }

    /**
     * The cached value of [key], else the one [compute] gives, kept only if no invalidate ran while
     * it was computed.
     */
    private fun <V : Any> ConcurrentHashMap<String, V>.getOrCompute(key: String, compute: () -> V): V =
            get(key) ?: generation.get().let { seen ->
                compute().also {
                    // If another thread put first, its value stays cached. Example: seen is 3 and
                    // an invalidate during compute makes it 4, so the value just put is removed
                    // again, yet it is still returned to this caller.
                    putIfAbsent(key, it)
                    if (generation.get() != seen) remove(key, it)
                }
            }

    private fun grantsOf(holderId: String): Set<Pair<String, String>> = grants.getOrCompute(holderId) {
        legacyTransactional {
            // A user takes its authorityHolders, a group its withParents, and any other holder
            // only itself; an unknown id is cached as having no grants.
            val holders = when (val holder = XdAuthorityHolder.resolve(holderId)) {
                is XdBaseUser -> holder.authorityHolders
                is XdBaseUserGroup -> holder.withParents
                null -> emptySequence()
                else -> sequenceOf(holder)
            }
            holders.flatMap { it.roles.asSequence() }.map { it.project.uuid to it.role.uuid }.toSet()
        }
    }

    private fun permissionsOf(roleId: String): Set<String> = rolePermissions.getOrCompute(roleId) {
        legacyTransactional {
            val permissions = XdRole.resolve(roleId)?.xdPermissions?.asSequence() ?: emptySequence()
            // Adds implied permissions until a step adds none, when takeIf gives null and last is
            // the closure. Example: A implies B and B implies C gives {A}, then {A,B}, then
            // {A,B,C}. Cycles end too, as the set only grows.
            generateSequence(permissions.toSet()) { found ->
                (found + found.flatMap { it.implied.asSequence() }).takeIf { it.size > found.size }
            }.last().map { it.uuid }.toSet()
        }
    }

    inner class Holder(private val holderId: String?) {
        fun toProject(projectId: String?) = InProject(holderId, projectId)
    }

    inner class InProject(private val holderId: String?, private val projectId: String?) {
        fun withRole(roleId: String?) = Check(holderId, projectId) { it == roleId }

        /**
         * A null permission id matches no role.
         */
        fun withPermission(permissionId: String?) = Check(holderId, projectId) { permissionId in permissionsOf(it) }
    }

    inner class Check(private val holderId: String?, private val projectId: String?, private val roleMatches: (String) -> Boolean) {
        /**
         * A null holder is refused without reading the store.
         */
        fun canAccess(): Boolean = holderId != null && grantsOf(holderId).any { (project, role) ->
            (project == projectId || project == XdRoots.GLOBAL_PROJECT_ID) && roleMatches(role)
        }
    }
}
