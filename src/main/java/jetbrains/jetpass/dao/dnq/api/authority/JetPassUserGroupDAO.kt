package jetbrains.jetpass.dao.dnq.api.authority

import jetbrains.jetpass.api.authority.UserGroup
import jetbrains.jetpass.dao.api.DataAccessException
import jetbrains.jetpass.dao.api.permissionCache.PermissionCache
import jetbrains.jetpass.dao.dnq.api.EntitySecurity
import jetbrains.jetpass.dao.dnq.api.JetPassMutableDAO
import jetbrains.jetpass.rest.dto.ProjectJSON
import jetbrains.jetpass.rest.dto.UserGroupJSON
import jetbrains.jetpass.rest.dto.UserJSON
import jetbrains.jetpass.service.bean.HubPermissions
import jetbrains.jetpass.spring.bean
import jetbrains.jetpass.userManagement.persistence.dnq.XdAllUsersGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUser
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserGroup
import jetbrains.jetpass.userManagement.persistence.dnq.XdProject
import jetbrains.jetpass.userManagement.persistence.dnq.XdRole
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

class JetPassUserGroupDAO : JetPassMutableDAO<UserGroup, XdBaseUserGroup>(XdBaseUserGroup) {
    private val permissionCache: PermissionCache by bean()

    override val security = EntitySecurity<XdBaseUserGroup>(HubPermissions.createGroupPermission, HubPermissions.updateGroupPermission) { it.project }

    val rootUserGroup: UserGroup get() = XdAllUsersGroup.instance

    /**
     * `access(project: {id}, with: {role or permission id})`: groups that hold the role, or a role
     * with the permission, in the project; `user: {id}`: groups that the user is in.
     */
    override val filters: Map<String, (XdBaseUserGroup, Map<String, String>) -> Boolean> = mapOf(
            "access" to { group, args ->
                val with = args["with"]
                val inProject = permissionCache.group(group.uuid).toProject(args["project"])
                (if (XdRole.resolve(with) != null) inProject.withRole(with) else inProject.withPermission(with)).canAccess()
            },
            "user" to { group, args -> XdBaseUser.resolve(args["user"])?.let { group.contains(it) } ?: false }
    )

    fun getFirstByName(name: String): UserGroup? = XdBaseUserGroup.query(XdBaseUserGroup::name eq name).firstOrNull()

    override fun assertCreatable(item: UserGroup) {
        if (item.name.isNullOrBlank()) throw DataAccessException("A group needs a name", "name.required")
        // What the update links must exist before the group is made, so that a refused item leaves none.
        (item as? UserGroupJSON)?.let { linksOf(it) }
        super.assertCreatable(item)
    }

    override fun createEntity(item: UserGroup): XdBaseUserGroup = XdBaseUserGroup.new { name = item.name!! }

    /**
     * Sets what the item gives; what it leaves out (null) stays as it is. Members are added by id
     * or login. What it links is found before anything changes, so a refused item changes nothing.
     */
    override fun updateEntity(xd: XdBaseUserGroup, item: UserGroup) {
        val json = item as? UserGroupJSON
        val (parent, project, users) = json?.let { linksOf(it) } ?: Triple(null, null, null)
        item.name?.let { xd.name = it }
        json?.autoJoin?.let { xd.autoJoin = it }
        parent?.let { xd.parent = it }
        project?.let { xd.project = it }
        users?.forEach { xd.users.add(it) }
    }

    /**
     * The parent, project and members that [json] names, each null when it names none.
     * @throws DataAccessException if one of them is not found
     */
    private fun linksOf(json: UserGroupJSON) = Triple(json.parent?.let { resolve(it) }, json.project?.let { projectOf(it) }, json.users?.map { userOf(it) })

    private fun projectOf(project: ProjectJSON) = XdProject.resolve(project.id) ?: throw DataAccessException("Project ${project.id} is not found", "not.found")

    private fun userOf(user: UserJSON) = XdBaseUser.resolve(user.id) ?: user.login?.let { XdBaseUser.query(XdBaseUser::login eq it).firstOrNull() }
            ?: throw DataAccessException("User ${user.id ?: user.login} is not found", "not.found")
}
