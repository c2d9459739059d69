/*
 * Base for prefix-tree installers that index fields by keyword and also listen to entity changes;
 * subclasses handle the specific entity type.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

abstract class FieldKeyWordInstaller<F : IField, E : XdEntity>(treeKey: IdentityPrefixCollectionKey<BaseFieldNode<*>>)
    : PrefixTreeInstaller<F, BaseFieldNode<*>>(treeKey), XdEntityListener<E> {
    // the field is keyed by its first alias
    override fun getKey(entity: F): Iterable<Pair<String, Int>> = listOf(Pair<String, Int>(entity.aliases.first().alias, 0))
}
