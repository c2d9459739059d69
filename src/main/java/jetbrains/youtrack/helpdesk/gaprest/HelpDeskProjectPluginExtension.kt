/*
 * Spring service registering the help desk plugin under the name helpDeskSettings; each get call
 * wraps the given project in a new ProjectHelpDeskSettings.
 */
package jetbrains.youtrack.helpdesk.gaprest

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPluginExtension

import org.springframework.stereotype.Service

/**
 * @see ProjectHelpDeskSettings
 */
@Service
class HelpDeskProjectPluginExtension : ProjectPluginExtension {
    override fun get(resource: Project): ProjectHelpDeskSettings {
        return ProjectHelpDeskSettings(resource)
    }

    override val name = "helpDeskSettings"
}
