/*
 * Registers the issue plugin resource extensions as a Spring bean.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.charisma.plugin.ResourceExtensionProvider
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issuePluginExtensionProvider")
class IssuePluginExtensionProvider : ResourceExtensionProvider<Issue, IssuePlugin, ResourceExtension<Issue, IssuePlugin>>() {
    /**
     * With required = false and no extension beans, the list stays empty.
     */
    @Autowired(required = false)
    override var extensions: Collection<ResourceExtension<Issue, IssuePlugin>> = emptyList()
}
