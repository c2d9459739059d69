/*
 * Exposes a project's ring ID as a nullable string property: reads go to ringDataStore for the
 * project's persistent entity, and writes create an XdProjectExportSpec for that entity.
 */
package jetbrains.charisma.ring

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.persistent.XdProjectExportSpec
import kotlin.reflect.KProperty

class ProjectUuidDelegate : PropertyDelegate<Project, String?>(simple()) {
    override fun getValue(thisRef: Project, property: KProperty<*>): String? {
        return ringDataStore.getProjectRingId(thisRef.xdEntity)
    }

    override fun setValue(thisRef: Project, property: KProperty<*>, value: String?) {
        // Assigning null does nothing here.
        if (value != null) {
            XdProjectExportSpec.new(thisRef.xdEntity, value)
        }
    }
}
