/*
 * Declares the Spring bean used as the query parser's collection key for enum field values. All of
 * its behavior is inherited from IdentityPrefixCollectionKey.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component("enumTreeKey")
open class EnumTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdEnumField>>
