package jetbrains.charisma.customfields.rest

import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.charisma.plugin.ResourceExtensionProvider
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * A value that a plug-in gives a project field.
 */
interface ProjectCustomFieldPlugin

/**
 * A plug-in that gives project fields a value under its name.
 */
interface ProjectCustomFieldPluginExtension : ResourceExtension<ProjectCustomField, ProjectCustomFieldPlugin>

/**
 * The plug-ins of project fields.
 */
@Component("projectCustomFieldPluginExtensionProvider")
class ProjectCustomFieldPluginExtensionProvider : ResourceExtensionProvider<ProjectCustomField, ProjectCustomFieldPlugin, ProjectCustomFieldPluginExtension>() {
    @Autowired(required = false)
    override var extensions: Collection<ProjectCustomFieldPluginExtension> = emptyList()
}
