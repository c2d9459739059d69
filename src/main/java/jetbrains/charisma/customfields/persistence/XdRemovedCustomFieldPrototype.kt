/*
 * Records a custom field prototype that has been removed as a separate persistent entity. It
 * copies the identifying data of the original prototype, gives it a negative ordinal and links it
 * to every project that uses the original. Access is read-only and limited to users with
 * admin-read or project-update permission.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query

@ApiClass
class XdRemovedCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {

    /**
     * Reads are allowed with either ADMIN_READ_APP or UPDATE_PROJECT; every other operation is
     * denied, whatever the user's permissions.
     */
    override fun isAccessible(operation: Operation, user: XdUser): Boolean {
        if (operation == Operation.READ) {
            return user.hasPermission(Permission.ADMIN_READ_APP) || user.hasPermission(Permission.UPDATE_PROJECT)
        } else {
            return false
        }
    }

    companion object : XdNaturalEntityType<XdRemovedCustomFieldPrototype>("RemovedCustomFieldPrototype", LegacyStoreContainer) {
        /**
         * The ordinal is mapped to minus the ordinal minus one, so ordinal 0 becomes -1 and
         * ordinal 5 becomes -6. Every non-negative ordinal therefore ends up negative, and
         * distinct ordinals stay distinct.
         */
        fun new(prototype: XdCustomFieldPrototype): XdRemovedCustomFieldPrototype {
            return XdRemovedCustomFieldPrototype.new {
                this.id = prototype.id
                this.name = prototype.name
                this.typeName = prototype.typeName
                // removed prototypes get a negative ordinal derived from the original one
                this.ordinal = -prototype.ordinal - 1
                // Each project whose prototypes already contain the original also gets the removed
                // copy. The link to the original is not removed here.
                XdProject.query(XdProject::prototypes contains prototype).asIterable().forEach { project ->
                    project.prototypes.add(this)
                }
            }
        }
    }
}
