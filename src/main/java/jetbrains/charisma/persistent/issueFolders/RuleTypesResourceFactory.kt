/*
 * Exposes a watch rule's list of rule types as a read-only sub-resource. For the requested
 * property it returns a sequence resource over the parent rule. Each element of that sequence is
 * served as a single value that can carry sub-resources of its own.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources

import kotlin.reflect.KProperty1

object RuleTypesResourceFactory : ReadOnlyResourceFactory<WatchRule, List<UserWatchRuleType>> {

    override fun getSubResourceForEntity(parent: WatchRule, property: KProperty1<WatchRule, List<UserWatchRuleType>>, filter: ((WatchRule, Any?) -> Boolean)?): Any? {
        return object : ReadOnlySequenceWithSubResources<WatchRule, UserWatchRuleType>(parent, property) {
            override fun getElementResource(element: UserWatchRuleType): Any {
                return singleValueWithSubResources(element)
            }
        }
    }
}
