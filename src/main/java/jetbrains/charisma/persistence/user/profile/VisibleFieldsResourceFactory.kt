/*
 * Supplies a read-only sub-resource for the visible fields of an issues-list profile. It builds a
 * VisibleFieldsResource from the parent alone and ignores the property reference and the filter.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.keyword.FilterField
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import kotlin.reflect.KProperty1

object VisibleFieldsResourceFactory : ReadOnlyResourceFactory<IssuesListUserProfile, List<FilterField>> {
    public override fun getSubResourceForEntity(parent: IssuesListUserProfile, property: KProperty1<IssuesListUserProfile, List<FilterField>>, filter: ((IssuesListUserProfile, Any?) -> Boolean)?): Any? = VisibleFieldsResource(parent)
}
