package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.api.security.Project
import kotlinx.dnq.xdRequiredStringProp

/**
 * A project of the sign-in server: roles are granted in projects, and those granted in the global
 * project hold in every project.
 */
class XdProject(entity: Entity) : XdUUIDObject(entity), Project {
    override var name by xdRequiredStringProp(trimmed = true)

    companion object : XdUUIDObjectEntityType<XdProject>("AuthProject")
}
