/*
 * Provides the REST layer with a Boolean property delegate for a project field's visibility,
 * stored in the persistent field's private flag. Both reading and writing convert the REST
 * object's entity to an XdProjectCustomField on every call, so the delegate keeps no copy of the
 * value.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomFieldVisibilityDelegate
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyDelegate
import kotlin.reflect.KProperty
import kotlinx.dnq.toXd
import org.springframework.stereotype.Service

@Service("projectCustomFieldVisibilityDelegate")
open class ProjectCustomFieldVisibilityDelegateImpl : ProjectCustomFieldVisibilityDelegate {
    // visibility is the inverse of the field's private flag
    override fun getVisibilityDelegate(projectField: ProjectCustomField): PropertyDelegate<ProjectCustomField, Boolean> {
        // A new delegate is built per call, and it reads and writes through thisRef.
        return object: PropertyDelegate<ProjectCustomField, Boolean>() {
            override fun getValue(thisRef: ProjectCustomField, property: KProperty<*>): Boolean {
                // For example, isPrivate true reads as visible false. The cast throws if the
                // entity is not an Exodus Entity.
                return !(thisRef.entity as Entity).toXd<XdProjectCustomField>().isPrivate
            }

            /**
             * Writing visible true stores isPrivate false on the persistent field.
             */
            override fun setValue(thisRef: ProjectCustomField, property: KProperty<*>, value: Boolean) {
                (thisRef.entity as Entity).toXd<XdProjectCustomField>().isPrivate = !value
            }
        }
    }
}
