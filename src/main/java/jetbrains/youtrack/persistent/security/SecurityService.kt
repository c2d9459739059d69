package jetbrains.youtrack.persistent.security

import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class SecurityService {

    @Autowired(required = true)
    private lateinit var xdSecurityServices: List<XdEntitySecurityService<*>>

    /**
     * Built on first use, after Spring has injected the list; if two services share an entity
     * type, associateBy keeps the last.
     */
    private val servicesByEntityType: Map<String, XdEntitySecurityService<*>> by lazy {
        xdSecurityServices.associateBy { it.xdEntityType.entityType }
    }

    /**
     * Checks if currently logged in user has access to xd entity
     * @param xdEntity Xd entity to check the access to
     * @param operation Kind of access to the entity
     * @param user User who wants to get access. You shouldn't generally specify user, but use user from current
     * session.
     */
    fun isAccessible(
            xdEntity: XdEntity,
            project: XdProject? = null,
            operation: Operation = Operation.READ,
            user: XdUser = xdLoggedInUser,
            securityCache: SecurityCache = basicSecurityCache
    ): Boolean {
        // Defaults check read access for the logged-in user; an entity type with no registered
        // service throws IllegalArgumentException.
        return getXdSecurityService(xdEntity).isAccessible(xdEntity, project, operation, user, securityCache)
    }

    /**
     * Null when the entity's service defines no create permission.
     */
    fun getCreatePermission(xdEntity: XdEntity): Permission? {
        return getXdSecurityService(xdEntity).createPermission
    }

    private fun getXdSecurityService(xdEntity: XdEntity): XdEntitySecurityService<XdEntity> {
        // The unchecked cast holds because each service is keyed by the entity type it handles.
        return servicesByEntityType[xdEntity.entity.type] as XdEntitySecurityService<XdEntity>?
                ?: throw IllegalArgumentException("Unsupported type ${xdEntity.entity.type}")
    }

}
