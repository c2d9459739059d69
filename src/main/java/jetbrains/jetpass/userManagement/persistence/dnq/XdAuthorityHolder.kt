/*
 * Stores a holder's grants as child XdProjectRole entities, each linking one project to one role.
 * addRole scans the existing grants so that a given project and role pair is stored only once.
 * Deleting the project or the role deletes the grant by cascade.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.authority.AuthorityHolder
import jetbrains.jetpass.api.security.ProjectRole
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent

/**
 * A user, group or service, with the roles it holds in projects.
 */
abstract class XdAuthorityHolder(entity: Entity) : XdUUIDObject(entity), AuthorityHolder {
    /**
     * These are owned children, so they go away with the holder.
     */
    val roles by xdChildren0_N(XdProjectRole::owner)

    override val projectRoles: Iterable<ProjectRole> get() = roles.asIterable()

    /**
     * Grants [role] in [project], unless it is held there already.
     */
    open fun addRole(project: XdProject, role: XdRole) {
        // This is a linear scan over the holder's grants. For example, a holder with developer in
        // P that is given observer in P gets a new grant, but being given developer in P again
        // adds nothing.
        if (roles.asSequence().none { it.project == project && it.role == role }) {
            roles.add(XdProjectRole.new {
                this.project = project
                this.role = role
            })
        }
    }

    companion object : XdUUIDObjectEntityType<XdAuthorityHolder>()
}

/**
 * A single grant of one role in one project to its owning holder.
 */
class XdProjectRole(entity: Entity) : XdEntity(entity), ProjectRole {
    var owner: XdAuthorityHolder by xdParent(XdAuthorityHolder::roles)
    override var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    override var role: XdRole by xdLink1(XdRole, onTargetDelete = OnDeletePolicy.CASCADE)

    companion object : XdNaturalEntityType<XdProjectRole>()
}
