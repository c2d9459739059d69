package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionAux
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.user.userRegistrationHandlers
import jetbrains.springframework.configuration.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import mu.KLogger
import mu.KotlinLogging

/**
 * A user account. Every user is a member of the all-users group; system users (such as those
 * background jobs run as) and service users of other applications pass every permission check.
 */
open class XdUser(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdUser>("User", LegacyStoreContainer), XdNaturalWrapper {
        const val GUEST_LOGIN = "guest"

        val logger: KLogger = KotlinLogging.logger(XdUser::class.java.name)

        /**
         * The shared log of changes of access.
         */
        val securityLogger: KLogger = logger("security")

        fun logger(name: String): KLogger = KotlinLogging.logger(name)

        override fun naturalWrap(entity: Entity): XdUser = XdUser(entity)

        /**
         * Sets up what a user needs besides the user itself (see [userRegistrationHandlers]).
         */
        override fun new(init: XdUser.() -> Unit): XdUser = super.new(init).also { userRegistrationHandlers.register(it) }

        /**
         * The accounts of people: every user but the system and service ones.
         */
        val allUsers: XdQuery<XdUser>
            get() = all().exclude(XdSuperUser.all()).exclude(XdSystemUser.all())

        /**
         * The user with the login, of any kind.
         */
        fun findUser(login: String): XdUser? = query(XdUser::login eq login).firstOrNull()

        /**
         * The administrator account, if it is set up.
         */
        fun findRoot(): XdUser? = query(XdUser::root eq true).firstOrNull()
    }

    var login by xdRequiredStringProp(unique = true)
    var fullName by xdStringProp()
    var email by xdStringProp()
    var jabberAccountName by xdStringProp()
    var banned by xdBooleanProp()

    /**
     * Whether the user is the administrator account.
     */
    var root by xdBooleanProp()

    /**
     * When the user was created.
     */
    var registered by xdLongProp()

    private var passwordHash by xdStringProp(dbName = "password")

    /**
     * The hash of the password (see [jetbrains.youtrack.core.user.PasswordGenerator]).
     */
    var password: String
        get() = passwordHash ?: ""
        set(value) {
            passwordHash = value
        }

    var salt by xdStringProp()

    /**
     * The secret that the user's signed links are made with.
     */
    var secret by xdStringProp()

    /**
     * The groups the user is a member of, the all-users group among them.
     */
    val groups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::users, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val draftIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::draftOwner, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    val userGroupsExcludingAllUserGroups: XdQuery<XdUserGroup>
        get() = groups.query(XdUserGroup::allUsersGroup ne true)

    open val isSystem: Boolean get() = false

    open val isService: Boolean get() = false

    val isGuest: Boolean get() = login == GUEST_LOGIN

    open val visibleName: String
        get() = fullName?.takeIf { it.isNotBlank() } ?: login

    open val visibleNameWithLogin: String
        get() = if (visibleName == login) login else "$visibleName ($login)"

    open val visibleNameWithEmail: String
        get() = email?.takeIf { it.isNotBlank() }?.let { "$visibleName <$it>" } ?: visibleName

    /**
     * How the user is named in logs.
     */
    val readableId: String get() = login

    /**
     * Whether the user has the search request that keeps the user's saved searches.
     */
    open fun hasSearchRequest(): Boolean = entity.getLink("searchRequest") != null

    /**
     * Whether the user holds the permission in some project.
     */
    fun hasPermission(permission: Permission): Boolean = security.hasPermission(this, permission)

    /**
     * Whether the user may do the operation on entities of the type: in the project, or else in
     * some project.
     */
    fun hasPermission(entityType: String, operation: Operation, project: XdProject? = null): Boolean {
        val permission = (ServiceLocator.getBean("permissionAux") as PermissionAux).findPermission(entityType, operation)
        return if (project == null) security.hasPermission(this, permission) else security.hasPermission(this, permission, project)
    }

    /**
     * Whether the user holds the permission in each of the projects.
     */
    fun hasPermissionInProject(permission: Permission, vararg projects: XdProject): Boolean =
            projects.all { security.hasPermission(this, permission, it) }

    /**
     * Whether [user] may do the operation on this user's account; a user may always read their own.
     */
    fun isAccessible(operation: Operation, user: XdUser): Boolean =
            (user == this && (operation == Operation.READ || operation == Operation.READ_BASIC)) || user.hasPermission(entityType, operation)

    fun isInGroup(group: XdUserGroup): Boolean = group.allUsersGroup || group in groups

    /**
     * Stamps the registration, joins the all-users group and stores the kind of the user, so that
     * queries can tell system and service users apart.
     */
    override fun constructor() {
        super.constructor()
        registered = System.currentTimeMillis()
        entity.setProperty(XdUser::isSystem.name, isSystem)
        entity.setProperty(XdUser::isService.name, isService)
        XdUserGroupRoot.allUsersGroup.users.add(this)
    }
}
