/*
 * Holds one named, nullable string value owned by a plugin usage. Its parent link is the reverse
 * side of XdPluginUsage.parameters, so it is filled in when the child is added to that collection.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlin.reflect.KProperty1

class XdPluginUsageParameter(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdPluginUsageParameter>("PluginUsageParameter", LegacyStoreContainer) {
        /**
         * The composite index over name and parent keeps each name unique within one usage while
         * the same name may appear under different usages.
         */
        override val compositeIndices: List<List<KProperty1<XdPluginUsageParameter, *>>> = listOf(
                listOf(XdPluginUsageParameter::name, XdPluginUsageParameter::pluginUsage)
        )
    }


    var name by xdRequiredStringProp()
    var value by xdStringProp()

    val pluginUsage: XdPluginUsage by xdParent(XdPluginUsage::parameters)
}
