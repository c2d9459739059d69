/*
 * Registers the two visibility links declared as extensions on `XdPropertyVisibility` with the DNQ
 * model through a Spring-managed plugin, so the links become part of the entity model.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.persistent.XdPropertyVisibility
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModelPlugin
import org.springframework.stereotype.Component

@Component
class PropertyVisibilityModelPlugin : XdModelPlugin {
    /**
     * A new list is built on each read, holding property references rather than values.
     */
    override val typeExtensions: List<KProperty1<out XdEntity, *>>
        get() = listOf(
                XdPropertyVisibility::shownFields,
                XdPropertyVisibility::hiddenFields
        )
}
