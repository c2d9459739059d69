/*
 * Hands the ProjectPluginExtension beans to the shared resource extension mechanism for projects.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.plugin.ResourceExtensionProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("projectPluginExtensionProvider")
class ProjectPluginExtensionProvider : ResourceExtensionProvider<Project, ProjectPlugin, ProjectPluginExtension>() {
    /**
     * Injection is optional, so with no matching beans the list stays empty.
     */
    @Autowired(required = false)
    override var extensions: Collection<ProjectPluginExtension> = emptyList()
}
