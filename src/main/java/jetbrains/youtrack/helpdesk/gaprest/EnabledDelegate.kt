/*
 * Maps a project's help desk flag onto whether the project's persistent entity has help desk
 * settings attached. Reading checks whether they are present; writing true creates settings only
 * when none exist, and writing false deletes any that exist.
 */
package jetbrains.youtrack.helpdesk.gaprest

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.helpdesk.persistent.XdProjectHelpDeskSettings
import jetbrains.youtrack.helpdesk.persistent.helpDeskSettings

import kotlin.reflect.KProperty

class EnabledDelegate internal constructor(data: PropertyMetaData<ProjectHelpDeskSettings, Boolean>) : PropertyDelegate<ProjectHelpDeskSettings, Boolean>(data) {
    override fun getValue(thisRef: ProjectHelpDeskSettings, property: KProperty<*>): Boolean {
        return thisRef.project.xdEntity.helpDeskSettings != null
    }

    override fun setValue(thisRef: ProjectHelpDeskSettings, property: KProperty<*>, value: Boolean) {
        if (value) {
            // This null check makes enabling twice harmless, so existing settings are not
            // replaced.
            if (thisRef.project.xdEntity.helpDeskSettings == null) {
                thisRef.project.xdEntity.helpDeskSettings = XdProjectHelpDeskSettings.new()
            }
        } else if (!value) {
            thisRef.project.xdEntity.helpDeskSettings?.delete()
        }
    }

}
