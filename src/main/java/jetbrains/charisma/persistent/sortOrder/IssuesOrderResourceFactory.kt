package jetbrains.charisma.persistent.sortOrder

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueWithSubResources
import javax.ws.rs.NotFoundException
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/**
 * The manual order of a folder's elements of [elementClass]: GET gives it, POST moves one element
 * after another (`moved`, `leading`) or resets the order, `{path}` leads to its properties.
 */
class IssuesOrderResourceFactory(val elementClass: KClass<out Entity>) : ReadOnlyResourceFactory<IssueFolder, EntityInDatabaseOrder<*, *>> {
    override fun getSubResourceForEntity(parent: IssueFolder, property: KProperty1<IssueFolder, EntityInDatabaseOrder<*, *>>, filter: ((IssueFolder, Any?) -> Boolean)?): Any? {
        val order = property.get(parent)
        if (filter != null && !filter(parent, order)) throw NotFoundException()
        return SingleValueWithSubResources(order)
    }
}
