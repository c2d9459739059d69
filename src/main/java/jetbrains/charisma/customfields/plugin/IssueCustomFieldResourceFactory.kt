/*
 * Exposes an issue's custom fields as a read-only resource: each request builds a sequence bound
 * to that issue, whose elements are found by id or name and served as single-value resources.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import kotlin.reflect.KProperty1

/**
 * As an object, one shared instance serves every issue; per-issue state lives only in the
 * sequences that getSubResourceForEntity returns.
 */
object IssueCustomFieldResourceFactory : ReadOnlyResourceFactory<Issue, List<IssueCustomField>> {

    /**
     * Builds a new sequence on each call and passes childSecurityFilter() to it.
     */
    override fun getSubResourceForEntity(parent: Issue, property: KProperty1<Issue, List<IssueCustomField>>, filter: ((Issue, Any?) -> Boolean)?) =
            object : ReadOnlySequenceWithSubResources<Issue, IssueCustomField>(parent, property, childSecurityFilter()) {
                // A match on id wins over a match on name. If neither matches, elementNotFound is
                // thrown.
                override fun getElementById(id: String) = (getAll().find { it.id == id }
                        ?: getAll().find { it.name == id }
                        ?: throw elementNotFound(id)).let { getElementResource(it) }

                // Lookups by id and by name both end here.
                override fun getElementResource(element: IssueCustomField) = element.singleValueWithSubResources()
            }
}
