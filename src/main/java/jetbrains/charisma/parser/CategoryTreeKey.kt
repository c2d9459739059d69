/*
 * Registers a named Spring bean that acts as the identity key for a prefix collection of field
 * nodes.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component("categoryTreeKey")
class CategoryTreeKey : IdentityPrefixCollectionKey<BaseFieldNode<*>>
