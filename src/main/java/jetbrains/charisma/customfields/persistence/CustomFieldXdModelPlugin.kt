/*
 * Registers the project prototypes property as an extension of the persistent model, as a Spring
 * component.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component

@Component
open class CustomFieldXdModelPlugin: XdModelPlugin {
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(XdProject::prototypes)
}
